/*
 * Defines a two-method Binder interface for querying a media player across processes, with a Stub
 * that servers extend and a Proxy that clients call. asInterface returns the local object when the
 * binder lives in the same process and wraps it in a Proxy otherwise. The Proxy writes each call
 * into a Parcel under the descriptor token and sends it with a transaction code. Stub.onTransact
 * checks the token, runs the real method and writes a no-exception marker followed by the result.
 */
package com.elnoren.video.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaPlayerControler extends IInterface {
	boolean isPlaying() throws RemoteException;
	String getPlayerInfo() throws RemoteException;
	/**
	 * The local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IMediaPlayerControler {
	    /**
	     * Interface token written by the Proxy and checked by enforceInterface; both ends must use
	     * this exact string or enforceInterface throws.
	     */
	    private static final String DESCRIPTOR = "com.elnoren.video.player.IMediaPlayerControler";
	    
	    /** Construct the stub at attach it to the interface. */
	    public Stub() {
	        this.attachInterface(this, DESCRIPTOR);
	    }
	    
	    /**
	     * Cast an IBinder object into an IMediaPlayerControler interface,
	     * generating a proxy if needed.
	     */
	    public static IMediaPlayerControler asInterface(IBinder obj) {
	        if (obj == null) {
	            return null;
	        }
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        // A local hit skips Parcel marshalling entirely, so in-process calls go straight to
	        // the implementation.
	        if (iin != null && iin instanceof IMediaPlayerControler) {
	            return (IMediaPlayerControler) iin;
	        }
	        return new Proxy(obj);
	    }

	    @Override 
	    public IBinder asBinder() {
	        return this;
	    }
	    
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException {
	        switch (code) {

	        case INTERFACE_TRANSACTION: {
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }

	        case TRANSACTION_isPlaying: {
	            data.enforceInterface(DESCRIPTOR);
	            boolean result = this.isPlaying();
	            reply.writeNoException();
	            // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
	            // non-zero value as true.
	            reply.writeInt(((result) ? (1) : (0)));
	            return true;
	        }
	        case TRANSACTION_getPlayerInfo: {
	            data.enforceInterface(DESCRIPTOR);
	            String result = this.getPlayerInfo();
	            reply.writeNoException();
	            reply.writeString(result);
	            return true;
	        }
	        }
	        // Unknown codes fall through to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }
	    
	    /**
	     * Proxy object
	     */
		private static class Proxy implements IMediaPlayerControler {
	        private IBinder remote;

	        Proxy(IBinder remote) {
	            this.remote = remote;
	        }

	        @Override 
	        public IBinder asBinder() {
	            return remote;
	        }

	        public String getInterfaceDescriptor() {
	            return DESCRIPTOR;
	        }
	        
	        @Override
	        public boolean isPlaying() throws RemoteException {
	        	Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            boolean result;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                remote.transact(TRANSACTION_isPlaying, data, reply, 0);
	                // Rethrows on the client any exception the server wrote in place of
	                // writeNoException.
	                reply.readException();
	                result = reply.readInt() != 0;
	            } finally {
	                // Parcels come from a pool, so both are recycled even when transact or
	                // readException throws.
	                reply.recycle();
	                data.recycle();
	            }
	            return result;
	        }
	        @Override
	        public String getPlayerInfo() throws RemoteException {
	        	Parcel data = Parcel.obtain();
	            Parcel reply = Parcel.obtain();
	            String result;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                remote.transact(TRANSACTION_getPlayerInfo, data, reply, 0);
	                reply.readException();
	                result = reply.readString();
	            } finally {
	                reply.recycle();
	                data.recycle();
	            }
	            return result;
	        }
	    }

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; Proxy and Stub must share this numbering
		 * or a call reaches the wrong method.
		 */
		static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getPlayerInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}
}

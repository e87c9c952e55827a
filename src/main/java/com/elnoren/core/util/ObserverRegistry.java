/*
 * Keeps a set of EventTarget subscribers and forwards each event to every one that is not marked
 * removed. Register, unregister and dispatch all run under the shared read lock and guard the map
 * with the probe's monitor, so they can overlap. Unregistering only sets a flag, and the next
 * onEvent that meets a flagged entry sweeps such entries out under the write lock.
 */
package com.elnoren.core.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p>ObserverRegistry的整体是线程安全的，但是对订阅的增删非原子性操作。
 * 发送事件时回调抛出的异常会被捕获并记录日志。
 * 
 * <p>注册的正常路径不会阻塞发送事件，
 * 注销只做标记，在发送事件之后加写锁统一移除。
 */
public abstract class ObserverRegistry<T extends EventTarget> {
    /**
     * Set by onEvent when it passes a flagged entry; removeMarked clears it after sweeping.
     */
    private volatile boolean pendingRemoval = false;
    final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	final Lock readLock = rwLock.readLock();
	final Lock writeLock = rwLock.writeLock();
	/**
	 * Each Subscription maps to itself, so a lookup with the probe returns the stored instance,
	 * whose flag can then be changed.
	 */
	final HashMap<Subscription, Subscription> entries = new HashMap<Subscription, Subscription>();
    private static final String logTag = "a";

    // 保存读的Map的Key，减少new对象，只作为临时key
    private final Subscription probe = new Subscription(null);

    protected void onEvent(int eventId, Object... param) {
        this.readLock.lock();
        try {
            ArrayList<Subscription> snapshot;
            synchronized (this.probe) {
                // The copy is taken under the probe's monitor so a concurrent register cannot
                // change the map mid-copy, and the callbacks then run outside that monitor.
                snapshot = new ArrayList<Subscription>(this.entries.keySet());
            }
            for (Subscription sub : snapshot) {
                try {
                    if (!sub.removed) {
                        sub.target.onEvent(eventId, param);
                    } else {
                        pendingRemoval = true;
                    }
                } catch (Exception ee) {
                    Log.e(logTag, ee.getMessage(), ee);
                }
            }
        } finally {
            this.readLock.unlock();
        }

        // Checked after the read lock is released, because a ReentrantReadWriteLock cannot upgrade
        // a held read lock to the write lock.
        if (pendingRemoval) {
            removeMarked();
        }
    }

    public void register(T callback) {
        this.readLock.lock();
        try {
            Subscription sub;
            synchronized (this.probe) {
                this.probe.target = callback;
                sub = this.entries.get(this.probe);
            // Registering a target that is already present, even one flagged for removal, reuses
            // its entry and clears the flag instead of adding a second one.
            if (sub != null) {
                sub.removed = false;
            } else {
                Subscription new_sub = this.createSubscription(callback);

                this.entries.put(new_sub, new_sub);
            }
            }
        } finally {
            this.readLock.unlock();
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName()).append("@").append(this.hashCode());
        sb.append("@size:" + entries.size() + "@[");
        for (Subscription sub : this.entries.keySet()) {
            sb.append("(" + sub.target + "," + sub.removed + "),");
        }
        sb.append("]");
        return sb.toString();
    }

    public void unregister(T callback) {
        this.readLock.lock();
        try {
            Subscription forRemoval;
            synchronized (this.probe) {
                this.probe.target = callback;
                forRemoval = this.entries.get(this.probe);
            }
            // A target that was never registered is ignored.
            if (forRemoval != null) {
                forRemoval.removed = true;
            }
        } finally {
            this.readLock.unlock();
        }
    }


	private void removeMarked(){
        this.writeLock.lock();
        try {
            // Another dispatch may have swept the entries while this thread waited for the lock.
            if (!this.pendingRemoval) return;

            Iterator<Subscription> itor = this.entries.keySet().iterator();
            while(itor.hasNext()) {
            	Subscription sub = itor.next();
                if (sub.removed) {
                    itor.remove();
                }
            }
            pendingRemoval = false;
        } finally {
            this.writeLock.unlock();
        }
	}
    
    private Subscription createSubscription(T callback) {
        return new Subscription(callback);
    }

    class Subscription {
        T target;
        boolean removed;

        Subscription(T callback) {
            this.target = callback;
        }

        @Override
        public boolean equals(Object obj) {
            // Targets match by identity or by their own equals, and hashCode uses the target's, so
            // two equal targets share one subscription.
            T tar = ((Subscription)obj).target;
            return tar == this.target || this.target.equals(tar);
        }

        @Override
        public int hashCode() {
            return this.target.hashCode();
        }
    }
}

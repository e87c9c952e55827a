/*
 * Carries four int values named add, delete, update and topSet and passes them between components
 * as a Parcelable. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyAuth implements Parcelable {
	/**
	 * These fields are package-private, so classes in this package can read them directly without
	 * the getters.
	 */
	int add;
	int delete;
	int update;
	int topSet;
	
	public ReplyAuth(){
		
	}
	/**
	 * Reads topSet before update, matching writeToParcel rather than the field declaration order.
	 * Changing the order in only one of the two methods would swap those two values.
	 */
	protected ReplyAuth(Parcel source){
		add=source.readInt();
		delete=source.readInt();
		topSet=source.readInt();
		update=source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(add);
		dest.writeInt(delete);
		dest.writeInt(topSet);
		dest.writeInt(update);
	}
	
	public static final Parcelable.Creator<ReplyAuth> CREATOR=new Parcelable.Creator<ReplyAuth>(){

		@Override
		public ReplyAuth createFromParcel(Parcel source) {
			return new ReplyAuth(source);
		}

		@Override
		public ReplyAuth[] newArray(int size) {
			return new ReplyAuth[size];
		}
		
	};

	public int getAdd() {
		return add;
	}

	public void setAdd(int add) {
		this.add = add;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getTopSet() {
		return topSet;
	}

	public void setTopSet(int topSet) {
		this.topSet = topSet;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}
}

/*
 * Carries nine int values, one for each topic operation named by the fields, and passes them
 * between components as a Parcelable. The Parcel constructor and writeToParcel handle the nine
 * ints in one fixed order, and CREATOR builds instances through that constructor. The getters and
 * setters store values unchanged.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class OperationAuth implements Parcelable{
	private int add;
	private int delete;
	private int update;
	private int topSet;
	private int reply;
	private int addTopicToFolder;
	private int delTopicFromFolder;
	private int choiceSet;
	//星标话题
	private int scoreSet;
	
	
	/**
	 * The no-arg constructor leaves every value at 0.
	 */
	public OperationAuth(){}
	
	/**
	 * Reads the ints in the order writeToParcel wrote them. A new field must be added at the same
	 * position in both methods, or every later value shifts into the wrong field without any
	 * error.
	 */
	public OperationAuth(Parcel source) {
		add=source.readInt();
		delete=source.readInt();
		update=source.readInt();
		topSet=source.readInt();
		reply=source.readInt();
		addTopicToFolder=source.readInt();
		delTopicFromFolder=source.readInt();
		choiceSet = source.readInt();
		scoreSet = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(add);
		dest.writeInt(delete);
		dest.writeInt(update);
		dest.writeInt(topSet);
		dest.writeInt(reply);
		dest.writeInt(addTopicToFolder);
		dest.writeInt(delTopicFromFolder);
		dest.writeInt(choiceSet);
		dest.writeInt(scoreSet);
	}

	/**
	 * Android calls createFromParcel to rebuild an instance and newArray to allocate an array of
	 * the given size.
	 */
	public static final Parcelable.Creator<OperationAuth> CREATOR= new Creator<OperationAuth>() {

		@Override
		public OperationAuth createFromParcel(Parcel source) {
			return new OperationAuth(source);
		}

		@Override
		public OperationAuth[] newArray(int size) {
			return new OperationAuth[size];
		}
	};
	
	public int getAddTopicToFolder() {
		return addTopicToFolder;
	}

	public void setAddTopicToFolder(int addTopicToFolder) {
		this.addTopicToFolder = addTopicToFolder;
	}

	public int getDelTopicFromFolder() {
		return delTopicFromFolder;
	}

	public void setDelTopicFromFolder(int delTopicFromFolder) {
		this.delTopicFromFolder = delTopicFromFolder;
	}

	public int getScoreSet() {
		return scoreSet;
	}

	public void setScoreSet(int scoreSet) {
		this.scoreSet = scoreSet;
	}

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
	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	public int getTopSet() {
		return topSet;
	}
	public void setTopSet(int topSet) {
		this.topSet = topSet;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getChoiceSet() {
		return choiceSet;
	}

	public void setChoiceSet(int choiceSet) {
		this.choiceSet = choiceSet;
	}
}

/*
 * Bundles a list of reward givers with a separate total count and makes the pair Parcelable. The
 * count is stored on its own and is not derived from the list size, so a list of 5 entries can
 * carry a count of 20.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RewardUserInfo implements Parcelable{
	//打赏者
	private List<RewardListUserBean> rewardLists = new ArrayList<RewardListUserBean>();
	//打赏总人数
	private int rewardCount;
	
	/**
	 * The field initializer runs before this body, so the empty ArrayList is replaced by whatever
	 * was parcelled, which is null if a null list had been set and written.
	 */
	protected RewardUserInfo(Parcel in) {
		rewardLists = in.createTypedArrayList(RewardListUserBean.CREATOR);
		rewardCount = in.readInt();
	}
	
	public RewardUserInfo() {
	}
	
	public List<RewardListUserBean> getRewardLists() {
		return rewardLists;
	}
	public void setRewardLists(List<RewardListUserBean> rewardLists) {
		this.rewardLists = rewardLists;
	}
	
	public int getRewardCount() {
		return rewardCount;
	}
	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(rewardLists);
		dest.writeInt(rewardCount);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<RewardUserInfo> CREATOR = new Creator<RewardUserInfo>() {
		@Override
		public RewardUserInfo createFromParcel(Parcel source) {
			return new RewardUserInfo(source);
		}

		@Override
		public RewardUserInfo[] newArray(int size) {
			return new RewardUserInfo[size];
		}
	};
}

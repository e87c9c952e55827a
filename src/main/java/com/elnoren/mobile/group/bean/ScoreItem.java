/*
 * Holds rating data for an item: a count, a summed score, the viewer's own score, an average and
 * an optional min/max range. It supports both Android parcelling and Java serialization. The two
 * paths are independent: Parcelable uses the mirrored constructor and writeToParcel, while
 * Serializable writes the fields reflectively and needs ScoreRange to be Serializable as well.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ScoreItem implements Parcelable, Serializable {

	private int total_num;
	private float total_score;
	private float my_score;
	/**
	 * avg_score is a double stored as given and is not computed here from total_score and
	 * total_num, so a caller setting 10 and 4 must also set 2.5 itself.
	 */
	private double avg_score;
	private ScoreRange scoreRange;

	/**
	 * Reads an int, float, float, double and the nested range in that order, matching
	 * writeToParcel; scoreRange is null if null was written.
	 */
	protected ScoreItem(Parcel in) {
		total_num = in.readInt();
		total_score = in.readFloat();
		my_score = in.readFloat();
		avg_score = in.readDouble();
		scoreRange = in.readParcelable(ScoreRange.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(total_num);
		dest.writeFloat(total_score);
		dest.writeFloat(my_score);
		dest.writeDouble(avg_score);
		dest.writeParcelable(scoreRange, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ScoreItem> CREATOR = new Creator<ScoreItem>() {
		@Override
		public ScoreItem createFromParcel(Parcel source) {
			return new ScoreItem(source);
		}

		@Override
		public ScoreItem[] newArray(int size) {
			return new ScoreItem[size];
		}
	};
	
	public ScoreItem(){
		
	}

	public ScoreRange getScoreRange() {
		return scoreRange;
	}

	public void setScoreRange(ScoreRange scoreRange) {
		this.scoreRange = scoreRange;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	public float getTotal_score() {
		return total_score;
	}

	public void setTotal_score(float total_score) {
		this.total_score = total_score;
	}

	public float getMy_score() {
		return my_score;
	}

	public void setMy_score(float my_score) {
		this.my_score = my_score;
	}

	public double getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(double avg_score) {
		this.avg_score = avg_score;
	}

	/**
	 * A static nested class, so it can be parcelled and serialized without a ScoreItem instance;
	 * minscore and maxscore are not checked against each other.
	 */
	public static class ScoreRange implements Parcelable, Serializable {
		private float minscore;
		private float maxscore;

		protected ScoreRange(Parcel in) {
			minscore = in.readFloat();
			maxscore = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(minscore);
			dest.writeFloat(maxscore);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<ScoreRange> CREATOR = new Creator<ScoreRange>() {
			@Override
			public ScoreRange createFromParcel(Parcel source) {
				return new ScoreRange(source);
			}

			@Override
			public ScoreRange[] newArray(int size) {
				return new ScoreRange[size];
			}
		};

		public float getMinscore() {
			return minscore;
		}

		public void setMinscore(float minscore) {
			this.minscore = minscore;
		}

		public float getMaxscore() {
			return maxscore;
		}

		public void setMaxscore(float maxscore) {
			this.maxscore = maxscore;
		}
	}

	
}

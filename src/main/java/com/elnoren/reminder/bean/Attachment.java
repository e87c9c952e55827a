/*
 * Wraps one attachment as an int type plus optional topic, note, notice and live payloads.
 * getAttachmentFromJson builds it from JSON, decoding each nested object with Gson into its
 * payload class and leaving absent ones null. The Parcelable methods carry the type and all four
 * payloads between components in a fixed order, and null payloads round-trip as null.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment implements Parcelable {
	/**
	 * Holds one of the TYPE_ constants or whatever int the JSON supplied. Nothing checks that it
	 * is one of those values.
	 */
	private int attachmentType;
	public static final int TYPE_TOPIC = 0x01;
	public static final int TYPE_NOTE = 0x02;
	public static final int TYPE_NOTICE = 0x08;//通知
	public static final int TYPE_LIVE = 0x42;

	private AttTopic att_topic;
	private AttNote att_note;
	private NoticeInfo att_notice;

	private LiveParams att_live;

	public Attachment() {
	}

	public static Attachment getAttachmentFromJson(String obj) {
		try {
			// Returns null when the string is not valid JSON. Any later failure is absorbed by the
			// JSONObject overload.
			return getAttachmentFromJson(new JSONObject(obj));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Never returns null, because the object is created before anything can fail. An exception,
	 * for example from a null json, yields an attachment with type 0 and all payloads null, or
	 * with whichever fields were set before the failure.
	 */
	public static Attachment getAttachmentFromJson(JSONObject json) {
		Attachment attachment = null;
		try {
			attachment = new Attachment();
			attachment.setAttachmentType(json.optInt("attachmentType"));

			// The mere presence of a description key overrides any attachmentType value. For
			// example, attachmentType 2 combined with a description key ends up as TYPE_LIVE.
			if (json.has("description")) {
				attachment.setAttachmentType(Attachment.TYPE_LIVE);
			}

			Gson gson = new Gson();

			JSONObject topicJson = json.optJSONObject("att_topic");
			if (topicJson != null) {
				attachment.setAtt_topic(gson.fromJson(topicJson.toString(), AttTopic.class));
			}

			JSONObject noteJson = json.optJSONObject("att_note");
			if (noteJson != null) {
				attachment.setAtt_note(gson.fromJson(noteJson.toString(), AttNote.class));
			}

			JSONObject noticeJson = json.optJSONObject("att_notice");
			if (noticeJson != null) {
				attachment.setAtt_notice(gson.fromJson(noticeJson.toString(), NoticeInfo.class));
			}

			// optJSONObject returns null when description is missing or is not an object. A
			// description given as a plain string therefore sets the type to TYPE_LIVE but leaves
			// att_live null.
			JSONObject descriptionJson = json.optJSONObject("description");
			if (descriptionJson != null) {
				attachment.setAtt_live(gson.fromJson(descriptionJson.toString(), LiveParams.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachment;
	}


	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	public AttTopic getAtt_topic() {
		return att_topic;
	}

	public void setAtt_topic(AttTopic att_topic) {
		this.att_topic = att_topic;
	}

	public AttNote getAtt_note() {
		return att_note;
	}

	public void setAtt_note(AttNote att_note) {
		this.att_note = att_note;
	}

	public NoticeInfo getAtt_notice() {
		return att_notice;
	}

	public void setAtt_notice(NoticeInfo att_notice) {
		this.att_notice = att_notice;
	}


	public LiveParams getAtt_live() {
		return att_live;
	}

	public void setAtt_live(LiveParams att_live) {
		this.att_live = att_live;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(attachmentType);
		dest.writeParcelable(att_topic, flags);
		dest.writeParcelable(att_note, flags);
		dest.writeParcelable(att_notice, flags);
		dest.writeParcelable(att_live, flags);
	}

	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel wrote them. Each payload uses its own class's
	 * class loader so that readParcelable can resolve the class name stored in the Parcel.
	 */
	protected Attachment(Parcel in) {
		attachmentType = in.readInt();
		att_topic = in.readParcelable(AttTopic.class.getClassLoader());
		att_note = in.readParcelable(AttNote.class.getClassLoader());
		att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
		att_live = in.readParcelable(LiveParams.class.getClassLoader());
	}
}

/*
 * Serializable note category holding an id, a name, a 0/1 default flag, a parent id and a
 * subcategory string, plus an in-memory change flag. Boolean accessors translate to and from the
 * int flag, and detailInfo dumps every field for logging.
 */
package com.elnoren.document;

import java.io.Serializable;

public class Classify implements Serializable {
	/**
	 * Fixed so previously serialized instances still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = -272515768853287885L;
	
	/**
	 * Same 0 and 1 values that setDefault writes into isDefault.
	 */
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_DEFAULT = 1;
	
	public Classify() {
		
	}
	
	public Classify(String uid, String n) {
		uuid = uid;
		name = n;
	}
	
	public String uuid;				//id
	public String name;				//分类名称
	public int isDefault = 0;		//是否默认 1－默认
	private String fatherID;
	private String subcategory;

	/**
	 * Not transient, so it is serialized along with the other fields.
	 */
	private boolean isChanged = false;
	
	/**
	 * Includes the private fields, which toString leaves out.
	 */
	public String detailInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Classify:[");
			sb.append("uuid:").append(this.uuid).append(", ");
			sb.append("name:").append(this.name).append(", ");
			sb.append("isDefault:").append(this.isDefault).append(", ");
			sb.append("fatherID:").append(this.fatherID).append(", ");
			sb.append("subcategory:").append(this.subcategory).append(", ");
			sb.append("isChanged:").append(this.isChanged);
		sb.append("]");
		return sb.toString();
	}

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Only the name is returned, so string conversion shows the category name, not its uuid.
		return name;
	}

	public String getFatherID() {
		return fatherID;
	}

	public void setFatherID(String fatherID) {
		this.fatherID = fatherID;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	/**
	 * Only exactly 1 counts as default; a value such as 2 reads as false.
	 */
	public boolean getDefault() {
		return isDefault == 1;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault ? 1 : 0;
	}

	public boolean getChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	
}

/*
 * Holds a series summary in public fields that start as empty strings, so an unset field reads as
 * empty rather than null unless a setter stores null.
 */
package com.elnoren.video.document;

public class VideoDetailInfo {
	public String cateId = "";
	public String serid = "";
	public String title = "";
	public String cover = "";
	public String abstracts = "";
	public String institution = "";
	
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}
	
	public String getCateId() {
		return cateId;
	}
	
	public String getSerid() {
		return serid;
	}
	
	public void setSerid(String serid) {
		this.serid = serid;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getCover() {
		return cover;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public String getAbstracts() {
		return abstracts;
	}
	
	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}
	
	public String getInstitution() {
		return institution;
	}
	
	public void setInstitution(String institution) {
		this.institution = institution;
	}

	/**
	 * The alias accessors read and write the same cateId and serid fields as the plain ones, so
	 * either pair changes one value.
	 */
	public String getCateIdAlias() {
			return cateId;
	}

	public void setCateIdAlias(String cateId) {
		this.cateId = cateId;
	}

	public String getSeridAlias() {
		return serid;
	}

	public void setSeridAlias(String serid) {
		this.serid= serid;
	}
}

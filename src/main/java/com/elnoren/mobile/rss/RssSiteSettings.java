/*
 * Holds a site's name, link and cover image as plain mutable fields with getters and setters.
 */
package com.elnoren.mobile.rss;

public class RssSiteSettings {

	private String name;
	private String link;
	private String cover;

	public String getName() {
		return name;
	}

	public void setName(
			String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}

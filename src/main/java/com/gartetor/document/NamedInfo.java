package com.gartetor.document;

/**
 * An entry of a list that has an id and a name, such as a category.
 */
public class NamedInfo {

	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}

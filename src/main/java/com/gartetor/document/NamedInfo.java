package com.gartetor.document;

/**
 * An entry of a list that has an id and a name, such as a category.
 */
public class NamedInfo {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds an id and a bindnum count, both defaulting to 0.
 */
package com.elnoren.document;

public class ULibInfo {
	public int id;
	public int bindnum;
}

/*
 * An empty class carrying no data, so its type alone is what it conveys.
 */
package com.elnoren.mobile.note.holder;

public class ShowImagesEvent {
}

/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.elnoren.mobile.live.data;

public class EmptyData {
}

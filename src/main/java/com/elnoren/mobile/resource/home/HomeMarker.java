/*
 * Declares an empty class with no fields or methods.
 */
package com.elnoren.mobile.resource.home;

public class HomeMarker {
}

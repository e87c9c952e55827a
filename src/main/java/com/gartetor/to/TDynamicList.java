package com.gartetor.to;

/**
 * A page of the dynamic (activity) list; it has the fields of {@link TList}.
 */
public class TDynamicList<T> extends TList<T> {
}

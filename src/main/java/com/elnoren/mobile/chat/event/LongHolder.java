/*
 * Holds a single long that is set by the constructor and read through getValue.
 */
package com.elnoren.mobile.chat.event;

public class LongHolder {
  private long value;

  public LongHolder(long value) {
    this.value = value;
  }

  public long getValue() {
    return value;
  }
}

/*
 * Holds a single int from the constructor, with a getter and no setter.
 */
package com.elnoren.mobile.chat.event;

public class NumberHolder {
  private int value;

  public int getValue() {
    return value;
  }

  public NumberHolder(int value) {
    this.value = value;
  }
}

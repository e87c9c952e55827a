/*
 * Wraps one label string that the constructor sets and nothing changes afterwards.
 */
package com.elnoren.mobile.chat.event;

public class LabelHolder {
  private String label;

  public LabelHolder(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}

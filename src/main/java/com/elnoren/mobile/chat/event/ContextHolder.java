/*
 * Keeps one Context given to the constructor and returns it from getContext, with no setter.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class ContextHolder {
  private Context context;

  public ContextHolder(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}

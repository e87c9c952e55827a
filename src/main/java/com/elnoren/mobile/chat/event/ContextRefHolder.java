/*
 * Stores one Context from the constructor; getContext returns it and nothing can replace it.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class ContextRefHolder {
  private Context context;

  public Context getContext() {
    return context;
  }

  public ContextRefHolder(Context context) {
    this.context = context;
  }
}

/*
 * Wraps a single Android Context passed at construction and exposes it through a getter only.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class AppContextHolder {
  private Context context;

  public AppContextHolder(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }
}

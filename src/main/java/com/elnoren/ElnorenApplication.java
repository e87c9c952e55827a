/*
 * Builds a CloudSetsEx after the base application setup; cloudSets stays null until onCreate runs.
 */
package com.elnoren;

import com.elnoren.core.CoreApplication;
import com.elnoren.document.CloudSetsEx;

public class ElnorenApplication extends CoreApplication {

  public CloudSetsEx cloudSets;

  @Override
  public void onCreate() {
    super.onCreate();
    cloudSets = new CloudSetsEx();
  }

}

/*
 * Declares one shared constant: the configuration name ss_Config.
 */
package com.elnoren;

public interface ConfigKeys {
  public static final String CONFIG_NAME = "ss_Config";
}

/*
 * Setup task base whose default is deferred, not immediate, execution.
 */
package com.elnoren.core;

  public abstract class BaseSetupTask
      extends com.elnoren.core.util.PriorityRunnable.DefaultPrioritizedRunnable
  {
    public boolean isImmediate() {
      return false;
    }
  }

/*
 * Holds the custom permission string used for JPush messages.
 */
package com.rennovia.smallrichman;

public final class Manifest {
  public static final class  permission {
    public static final String JPUSH_MESSAGE = "com.rennovia.smallrichman.permission.JPUSH_MESSAGE";
  }
}

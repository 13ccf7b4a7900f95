/*
 * Holds the app's custom permission names as string constants; each is the application id followed
 * by ".permission." and a name, grouped in the nested permission class for use as
 * Manifest.permission.NAME.
 */
package com.dorvanex.easternqianyuan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dorvanex.easternqianyuan.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.dorvanex.easternqianyuan.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.dorvanex.easternqianyuan.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.dorvanex.easternqianyuan.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.dorvanex.easternqianyuan.permission.PUSH_WRITE_PROVIDER";
  }
}

/*
 * Exposes the app's custom push-receive permission name as a compile-time constant.
 */
package com.weltelor.chenaxiu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.weltelor.chenaxiu.permission.MIPUSH_RECEIVE";
  }
}

/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lanneren.docomics;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lanneren.docomics.permission.C2D_MESSAGE";
  }
}

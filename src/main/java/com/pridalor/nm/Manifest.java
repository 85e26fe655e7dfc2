/*
 * Holds the C2D_MESSAGE permission name as a compile-time constant.
 */
package com.pridalor.nm;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.radien.app.permission.C2D_MESSAGE";
  }
}

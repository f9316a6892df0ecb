/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.lanvaria.satvaras984877;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.lanvaria.satvaras984877.permission.C2D_MESSAGE";
  }
}

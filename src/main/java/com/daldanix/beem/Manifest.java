package com.daldanix.beem;

public final class Manifest {
  /**
   * Follows the GCM convention of application id plus ".permission.C2D_MESSAGE".
   */
  public static final class permission {
    /**
     * Permission used in order to register for the GCM, to get the data
     */
    public static final String C2D_MESSAGE = "com.daldanix.beem.glanbia.permission.C2D_MESSAGE";
  }
}

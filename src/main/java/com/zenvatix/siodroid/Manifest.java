package com.zenvatix.siodroid;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application id, com.zenvatix.siodroid.
     */
    public static final String C2D_MESSAGE = "com.zenvatix.siodroid.permission.C2D_MESSAGE";
  }
}

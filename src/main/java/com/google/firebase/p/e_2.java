package com.google.firebase.p;

/** Returns null when the class providing the version is not available. */
public final class e_2 {
  public static String a() {
    try {
      // Any other failure propagates to the caller.
      return version.SemanticVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}

package com.google.firebase.platforminfo;

/** Returns null when the class providing the version is not available. */
public final class KotlinDetector {
  public static String detectVersion() {
    try {
      // Any other failure propagates to the caller.
      return version.SemanticVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // This error is raised when version.SemanticVersion is absent at run time.
      return null;
    }
  }
}

package com.google.firebase.platforminfo;

/** Gives the registered libraries as one "name/version name/version" string. */
public interface UserAgentPublisher {
  /**
   * Entries are separated by spaces, so a name or version that contains a space cannot be split
   * back apart.
   */
  String getUserAgent();
}

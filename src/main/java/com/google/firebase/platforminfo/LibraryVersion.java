package com.google.firebase.platforminfo;

import java.util.Objects;

/** One library's name and version; equal entries collapse into one in a set. */
public final class LibraryVersion {

  private final String libraryName;
  private final String version;

  private LibraryVersion(String name, String version) {
    this.libraryName = name;
    this.version = version;
  }

  /**
   * The name and version are stored as given, without checks.
   */
  static LibraryVersion create(String name, String version) {
    return new LibraryVersion(name, version);
  }

  /** The library's name. */
  public String getLibraryName() {
    return libraryName;
  }

  /** The library's version. */
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LibraryVersion)) {
      return false;
    }
    LibraryVersion other = (LibraryVersion) obj;
    // libraryName is dereferenced, so a null name throws here. version may be null and is compared
    // null-safely.
    return libraryName.equals(other.libraryName) && Objects.equals(version, other.version);
  }

  @Override
  public int hashCode() {
    // The hash uses the same two fields as equals, so a set treats equal entries as one.
    return Objects.hash(libraryName, version);
  }
}

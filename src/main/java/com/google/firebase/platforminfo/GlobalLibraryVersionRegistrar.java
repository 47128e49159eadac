package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The single registry of library versions known outside any component container. */
final class GlobalLibraryVersionRegistrar {

  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

  /**
   * Because this is a HashSet, equal LibraryVersion entries are kept only once.
   */
  private final Set<LibraryVersion> infos = new HashSet<>();

  private GlobalLibraryVersionRegistrar() {}

  static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  /** A read-only view of the registered entries. */
  Set<LibraryVersion> getRegisteredVersions() {
    // The view cannot be modified by callers, but it reflects later changes to infos.
    return Collections.unmodifiableSet(infos);
  }
}

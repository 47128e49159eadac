/*
 * Builds a LibraryVersion when the container asks for one, pairing a fixed library name with a
 * version read from the container's Context by a VersionExtractor. The extractor runs only inside
 * create, not when the factory is made.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor;

final class LibraryVersionFactory implements ComponentFactory<LibraryVersion> {

  private final String libraryName;
  private final VersionExtractor extractor;

  private LibraryVersionFactory(String name, VersionExtractor extractor) {
    this.libraryName = name;
    this.extractor = extractor;
  }

  public static ComponentFactory<LibraryVersion> of(String name, VersionExtractor extractor) {
    return new LibraryVersionFactory(name, extractor);
  }

  @Override
  public LibraryVersion create(ComponentContainer container) {
    // The Context must be registered in the container, because LibraryVersionComponent declares it
    // as a required dependency.
    String version = extractor.extract(container.get(Context.class));
    // The extractor's result is used as it is. A null version is stored as null, and
    // LibraryVersion.equals compares it through Objects.equals.
    return LibraryVersion.create(libraryName, version);
  }
}

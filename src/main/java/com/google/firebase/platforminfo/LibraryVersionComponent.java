package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Builds components that each add one LibraryVersion to the set that DefaultUserAgentPublisher
 * collects.
 */
public class LibraryVersionComponent {

  /**
   * Registers a LibraryVersion whose version is computed lazily from the Context by the extractor.
   */
  public static Component<?> fromContext(String name, VersionExtractor<Context> extractor) {
    Component.Builder<LibraryVersion> builder = Component.intoSetBuilder(LibraryVersion.class);
    // Declares Context as required so LibraryVersionFactory can always resolve it.
    builder.add(Dependency.required(Context.class));
    builder.factory(LibraryVersionFactory.of(name, extractor));
    return builder.build();
  }

  /**
   * Registers a fixed name and version as a LibraryVersion value with no dependencies.
   */
  public static Component<?> create(String name, String version) {
    // The value is built now, when the component is created, unlike in fromContext.
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * Whatever extract returns becomes the version string, as given.
   */
  public interface VersionExtractor<T> {
    /**
     * Extract version given a value
     *
     * @param value value
     * @return the version
     */
    String extract(T value);
  }
}

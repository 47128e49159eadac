package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Produces a space-separated "name/version" string from the container's LibraryVersion entries,
 * with the GlobalLibraryVersionRegistrar entries appended after them.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String userAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
    // The container set is joined once, here. The global entries are read on every getUserAgent
    // call, so the result follows their current contents.
    this.userAgent = toUserAgent(set);
    this.registrar = registrar;
  }

  /** Joins the entries as "first/second", separated by spaces. */
  private static String toUserAgent(Set<LibraryVersion> set) {
    StringBuilder builder = new StringBuilder();
    // The order of entries follows the set's iterator, so the text order is fixed only for an
    // ordered set.
    for (Iterator<LibraryVersion> iter = set.iterator(); iter.hasNext(); ) {
      LibraryVersion libraryVersion = iter.next();
      builder.append(libraryVersion.getLibraryName()).append('/')
          .append(libraryVersion.getVersion());
      // The separator goes only between entries. For example, {a/1, b/2} gives "a/1 b/2", and an
      // empty set gives "".
      if (iter.hasNext()) {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  /**
   * The component depends on the whole set of LibraryVersion entries, so any number of them,
   * including none, can be registered.
   */
  public static Component<UserAgentPublisher> component() {
    Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(UserAgentPublisherFactory.getInstance());
    return builder.build();
  }

  @Override
  public String getUserAgent() {
    // Skips the separator so an empty GlobalLibraryVersionRegistrar set adds no trailing space.
    if (registrar.getRegisteredVersions().isEmpty()) {
      return userAgent;
    }
    // The global entries always come after the container's entries.
    return userAgent + ' ' + toUserAgent(registrar.getRegisteredVersions());
  }
}

package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless factory shared through a single instance; every call builds a new
 * DefaultUserAgentPublisher.
 */
final class UserAgentPublisherFactory implements ComponentFactory<UserAgentPublisher> {

  /**
   * The factory holds no state, so one instance can serve every container.
   */
  private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

  private UserAgentPublisherFactory() {}

  public static ComponentFactory<UserAgentPublisher> getInstance() {
    return INSTANCE;
  }

  /**
   * The registrar is the process-wide singleton, so every publisher shares its entries.
   */
  @Override
  public UserAgentPublisher create(ComponentContainer container) {
    // Gathers every LibraryVersion registered in the container as a set, so each registered
    // library contributes one entry.
    return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class),
        GlobalLibraryVersionRegistrar.getInstance());
  }
}

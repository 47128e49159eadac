package com.google.firebase.p;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless factory shared through a single instance; every call builds a new c_2.
 */
final class b_2 implements ComponentFactory<i> {

  private static final b_2 a = new b_2();

  private b_2() {}

  public static ComponentFactory<i> a() {
    return a;
  }

  @Override
  public i create(ComponentContainer container) {
    // Gathers every f_2 registered in the container as a set, so each registered library
    // contributes one entry.
    return new c_2(container.setOf(f_2.class), d_2.b());
  }
}

package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class g implements ComponentFactory<f_2> {

  private final String a;
  private final h.a_2 b;

  /**
   * The extractor runs when the component is first resolved, not at construction.
   */
  private g(String name, h.a_2 extractor) {
    this.a = name;
    this.b = extractor;
  }

  public static ComponentFactory<f_2> a(String name, h.a_2 extractor) {
    return new g(name, extractor);
  }

  @Override
  public f_2 create(ComponentContainer container) {
    // The Context must be registered in the container, because h declares it as a required
    // dependency.
    String version = b.a(container.get(Context.class));
    return f_2.a(a, version);
  }
}

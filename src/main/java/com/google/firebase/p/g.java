package com.google.firebase.p;

import android.content.Context;

final class g implements com.google.firebase.components.h {

  private final String a;
  private final h.a_2 b;

  /**
   * The extractor runs when the component is first resolved, not at construction.
   */
  private g(String name, h.a_2 extractor) {
    this.a = name;
    this.b = extractor;
  }

  public static com.google.firebase.components.h a(String name, h.a_2 extractor) {
    return new g(name, extractor);
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // The Context must be registered in the container, because h declares it as a required
    // dependency.
    String version = b.a(container.a(Context.class));
    return f_2.a(a, version);
  }
}

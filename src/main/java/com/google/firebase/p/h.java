package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

  /**
   * Registers an f_2 whose version is computed lazily from the Context by the extractor.
   */
  public static com.google.firebase.components.d_2<?> a(String name, a_2<Context> extractor) {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.b(f_2.class);
    // Declares Context as required so g can always resolve it.
    builder.a(q.c(Context.class));
    builder.a(g.a(name, extractor));
    return builder.a();
  }

  /**
   * Registers a fixed name and version as an f_2 value with no dependencies.
   */
  public static com.google.firebase.components.d_2<?> a(String name, String version) {
    return com.google.firebase.components.d_2.a(f_2.a(name, version), f_2.class);
  }

  public interface a_2<T> {
    /**
     * Extract version given a value
     *
     * @param value value
     * @return the version
     */
    String a(T value);
  }
}

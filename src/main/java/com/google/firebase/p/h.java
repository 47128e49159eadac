package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {

  /**
   * Registers an f_2 whose version is computed lazily from the Context by the extractor.
   */
  public static Component<?> a(String name, a_2<Context> extractor) {
    Component.Builder<f_2> builder = Component.intoSetBuilder(f_2.class);
    // Declares Context as required so g can always resolve it.
    builder.add(Dependency.required(Context.class));
    builder.factory(g.a(name, extractor));
    return builder.build();
  }

  /**
   * Registers a fixed name and version as an f_2 value with no dependencies.
   */
  public static Component<?> a(String name, String version) {
    return Component.intoSet(f_2.a(name, version), f_2.class);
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

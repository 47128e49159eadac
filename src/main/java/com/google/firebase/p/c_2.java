package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Produces a space-separated "name/version" string from the container's f_2 entries, with the d_2
 * entries appended after them.
 */
public class c_2 implements i {

  private final String a;
  private final d_2 b;

  c_2(Set<f_2> set, d_2 b) {
    this.a = a(set);
    this.b = b;
  }

  /** Joins the entries as "first/second", separated by spaces. */
  private static String a(Set<f_2> set) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f_2> iter = set.iterator(); iter.hasNext(); ) {
      f_2 libraryVersion = iter.next();
      builder.append(libraryVersion.a()).append('/').append(libraryVersion.b());
      if (iter.hasNext()) {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  /**
   * The component depends on the whole set of f_2 entries, so any number of them, including none,
   * can be registered.
   */
  public static Component<i> b() {
    Component.Builder<i> builder = Component.builder(i.class);
    builder.add(Dependency.setOf(f_2.class));
    builder.factory(b_2.a());
    return builder.build();
  }

  @Override
  public String a() {
    // Skips the separator so an empty d_2 set adds no trailing space.
    if (b.a().isEmpty()) {
      return a;
    }
    return a + ' ' + a(b.a());
  }
}

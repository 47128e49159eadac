package com.google.firebase.p;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The single registry of library versions known outside any component container. */
final class d_2 {

  private static final d_2 b = new d_2();

  private final Set<f_2> a = new HashSet<>();

  private d_2() {}

  static d_2 b() {
    return b;
  }

  /** A read-only view of the registered entries. */
  Set<f_2> a() {
    return Collections.unmodifiableSet(a);
  }
}

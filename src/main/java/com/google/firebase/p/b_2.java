package com.google.firebase.p;

/**
 * Stateless factory shared through a single instance; every call builds a new c_2.
 */
final class b_2 implements com.google.firebase.components.h {

  private static final b_2 a = new b_2();

  private b_2() {}

  public static com.google.firebase.components.h a() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // Gathers every f_2 registered in the container as a set, so each registered library
    // contributes one entry.
    return new c_2(container.b(f_2.class), d_2.b());
  }
}

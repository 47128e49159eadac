package com.google.firebase.p;

import java.util.Objects;

/** One library's name and version; equal entries collapse into one in a set. */
public final class f_2 {

  private final String a;
  private final String b;

  private f_2(String name, String version) {
    this.a = name;
    this.b = version;
  }

  static f_2 a(String name, String version) {
    return new f_2(name, version);
  }

  /** The library's name. */
  public String a() {
    return a;
  }

  /** The library's version. */
  public String b() {
    return b;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof f_2)) {
      return false;
    }
    f_2 other = (f_2) obj;
    return a.equals(other.a) && Objects.equals(b, other.b);
  }

  @Override
  public int hashCode() {
    return Objects.hash(a, b);
  }
}

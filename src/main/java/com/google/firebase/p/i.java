package com.google.firebase.p;

/** Gives the registered libraries as one "name/version name/version" string. */
public interface i {
  String a();
}

package com.google.firebase.p;

public final class f_2 {

  /**
   * @return the string form of {@code i.d_2.i_3}, or {@code null} if that class is not available.
   */
  public static String a() {
    try {
      return i.d_2.i_3.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}

package com.google.firebase.platforminfo;

public final class KotlinDetector {

  /**
   * @return the string form of {@code kotlin.KotlinVersion.CURRENT}, or {@code null} if that class is not available.
   */
  public static String detectVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}

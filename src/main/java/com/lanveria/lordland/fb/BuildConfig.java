package com.lanveria.lordland.fb;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

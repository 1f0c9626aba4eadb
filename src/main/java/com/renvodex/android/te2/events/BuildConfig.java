package com.renvodex.android.te2.events;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

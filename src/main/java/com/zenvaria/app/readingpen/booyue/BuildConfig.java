package com.zenvaria.app.readingpen.booyue;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

package com.evsaro.connectall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

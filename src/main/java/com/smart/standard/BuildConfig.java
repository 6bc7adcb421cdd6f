package com.smart.standard;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}

package com.cynelor;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

package com.weltero.dict;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final String TAG_PREFIX = "Lib.";

	public static final boolean DEBUG = Boolean.parseBoolean("false");

	public static final String APPLICATION_ID = "com.weltero.dict";

	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "mi";

	public static final int VERSION_CODE = 1;

	public static final String VERSION_NAME = "1.0";

	public static final int SERVER = 1;

	public static final int CHANNEL = 2;

}

package com.ralbetec.babybus.babysongfm;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

/*
 * Holds the version-check result. A true tag marks the update as mandatory.
 */
package com.ralbetec.babybus.babysongfm.bean;

/**
 * tag is true when the latest version must be installed (forced update).
 */
public class VersionUpdateInfoResp {
	private boolean tag;

	public boolean isTag() {
		return tag;
	}
}

/*
 * Lazily creates one shared ServerConfig and resolves the server base address on every call. The
 * system property "fyt.serverHome" wins when non-empty; otherwise the manifest meta-data
 * "serverHome" is used.
 */
package com.ixvebex.fyt.core;

import com.ixvebex.fyt.util.AppUtils;

/**
 * 服务器地址：取AndroidManifest中meta-data "serverHome"，系统属性"fyt.serverHome"可另行指定
 */
public class ServerConfig {
	/**
	 * Double-checked locking relies on volatile so another thread never sees a partly constructed
	 * instance.
	 */
	private static volatile ServerConfig instance;

	public static ServerConfig getInstance() {
		if (instance == null) {
			synchronized (ServerConfig.class) {
				if (instance == null) {
					instance = new ServerConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * 服务器根地址，以"/"结尾
	 */
	public String getServerHome() {
		String home = System.getProperty("fyt.serverHome");
		if (home == null || home.length() == 0) {
			home = AppUtils.getMetaData("serverHome");
		}
		// Appends the slash only when it is missing, e.g. "base" becomes "base/" and "base/" stays
		// as is.
		return home.endsWith("/") ? home : home + "/";
	}
}

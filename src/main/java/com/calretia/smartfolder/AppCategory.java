/*
 * Groups AppInfo entries under a display title and a key, keeping them in a copy-on-write list so
 * one thread can iterate while others add or remove.
 */
package com.calretia.smartfolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppCategory {
	private List<AppInfo> appInfoList;
	private String title;
	private String key;

	public AppCategory(String t, String k) {
		title = t;
		key = k;
		// loader threads add while the main thread reads
		appInfoList = new CopyOnWriteArrayList<AppInfo>();
	}

	/**
	 * Returns the live list rather than a copy; iterating it walks a snapshot, so concurrent adds
	 * do not throw.
	 */
	public List<AppInfo> getAppInfoList() {
		return appInfoList;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public void addAppInfo(AppInfo appinfo) {
		synchronized (appInfoList) {
			appInfoList.add(appinfo);
		}

	}
	/**
	 * AppInfo does not override equals, so this removes the first entry that is the very same
	 * object.
	 */
	public void removeAppInfo(AppInfo appinfo) {
		synchronized (appInfoList) {
			appInfoList.remove(appinfo);
		}
		
	}

	@Override
	public String toString() {
		synchronized (appInfoList) {
			
			return "AppCategory{" + "title='" + title + '\'' + ", key='" + key + '\'' + ", appInfoList=" + appInfoList + '}';
		}

	}
}

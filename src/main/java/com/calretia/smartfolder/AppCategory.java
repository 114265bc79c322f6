package com.calretia.smartfolder;

import java.util.ArrayList;
import java.util.List;

public class AppCategory {
	private List<AppInfo> appInfoList;
	private String title;
	private String key;

	public AppCategory(String t, String k) {
		title = t;
		key = k;
		appInfoList = new ArrayList<AppInfo>();
	}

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

/*
 * Describes one launchable app by package name and category key, with an optional ResolveInfo that
 * supplies its label and icon. It is Serializable, and only the @Expose fields are written when
 * Gson is set to require that annotation.
 */
package com.calretia.smartfolder;

import android.content.pm.ResolveInfo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AppInfo implements Serializable {
	public static final String EXTRA_APPINFO = "appinfo";
	@Expose String packageName;
	@Expose String categoryKey;
	/**
	 * No constructor sets this, so it stays null unless assigned within the package or filled in
	 * by deserialization.
	 */
	@Expose String categoryTitle;
	ResolveInfo resolveInfo;
	
	/**
	 * Leaves resolveInfo null; AppInfoAdapter calls getResolveInfo().loadLabel and loadIcon, so
	 * setResolveInfo must be called before such an entry is shown.
	 */
	public AppInfo(String p, String c) {
		packageName = p;
		categoryKey = c;
	}
	public AppInfo(String p, String c, ResolveInfo resolve){
		packageName = p;
		categoryKey = c;
		resolveInfo = resolve;
	}
	public String getPackageName() {
		return packageName;
	}
	
	public String getCategoryKey(){
		return categoryKey;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}
	public void setResolveInfo(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}
	
	/**
	 * categoryTitle is left out of this text.
	 */
	@Override
	public String toString() {
		return "AppInfo{" + "packageName='" + packageName + '\'' + ", categoryKey='" + categoryKey + '\''
				+ ", resolveInfo=" + resolveInfo + '}';
	}
}

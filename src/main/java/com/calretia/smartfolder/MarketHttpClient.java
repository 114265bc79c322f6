package com.calretia.smartfolder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Fetches an app's details page from the store. The page address is the system property
 * STORE_URL_PROPERTY; without it, the store's own details page.
 */
public class MarketHttpClient {
	public static final String STORE_URL_PROPERTY = "smartfolder.store.url";
	private static final String STORE_URL = "https://play.google.com/store/apps/details";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String packageName, AsyncHttpResponseHandler handler) {
		String url = System.getProperty(STORE_URL_PROPERTY, STORE_URL);
		client.get(url, new RequestParams("id", packageName), handler);
	}
}

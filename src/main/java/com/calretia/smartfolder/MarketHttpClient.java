/*
 * Issues an asynchronous GET for an app's store details page, with the package name sent as the id
 * query parameter. The given handler receives the response through the loopj client's callbacks.
 * Every caller goes through one static client.
 */
package com.calretia.smartfolder;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Fetches an app's details page from the store. The page address is the system property
 * STORE_URL_PROPERTY; without it, the store's own details page.
 */
public class MarketHttpClient {
	public static final String STORE_URL_PROPERTY = "smartfolder.store.url";
	private static final String STORE_URL = "https://play.google.com/store/apps/details";

	/**
	 * One client for the whole process, so all requests share its connection and thread pools.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Each request gets a context of its own: with the one shared context, a request that
		 * runs beside others could read their released connection and fail as shut down.
		 */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			// new BasicHttpContext(parent) creates a child context that holds its own attributes
			// and falls back to the shared parent for lookups.
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	public static void get(String packageName, AsyncHttpResponseHandler handler) {
		// The property is read on every call, so setting it before a request redirects that
		// request. For example, package com.example.chess gives the chosen address with
		// ?id=com.example.chess.
		String url = System.getProperty(STORE_URL_PROPERTY, STORE_URL);
		client.get(url, new RequestParams("id", packageName), handler);
	}
}

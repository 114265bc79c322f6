/*
 * Stand-in for the app store's details pages, a local web server on 127.0.0.1. For
 * /store/apps/details?id=<package> it answers a page with the link to the package's store
 * category, taken from its catalog (package=category id); 404 for a package it does not list.
 */
package com.calretia.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServer {
	private static final String PATH = "/store/apps/details";

	private final HttpServer mServer;
	private final Map<String, String> mCatalog;

	/** Serves the given catalog; later changes to the map are served too. */
	public StoreServer(Map<String, String> catalog) throws IOException {
		mCatalog = catalog;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String category = mCatalog.get(packageOf(exchange.getRequestURI().getRawQuery()));
				byte[] body = (category == null ? "<html><body>Not found</body></html>"
						: page(category)).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(category == null ? 404 : 200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		mServer.start();
	}

	public static Map<String, String> readCatalog(File file) throws IOException {
		Map<String, String> catalog = new ConcurrentHashMap<String, String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("=");
			if (parts.length == 2 && !line.startsWith("#")) {
				catalog.put(parts[0].trim(), parts[1].trim());
			}
		}
		return catalog;
	}

	/** The address of the details page, without the query. */
	public String detailsUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
	}

	public void stop() {
		mServer.stop(0);
	}

	private static String packageOf(String query) {
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("id=")) {
					return URLDecoder.decode(param.substring(3), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static String page(String category) {
		String genre = category.toLowerCase().replace('_', ' ');
		return "<html><head><title>details</title></head><body>\n"
				+ "<a class=\"document-subtitle category\" href=\"/store/apps/category/" + category
				+ "\"><span itemprop=\"genre\">" + genre + "</span></a>\n"
				+ "<div class=\"description\">this page is served by the store stand-in for the"
				+ " app's details.</div>\n</body></html>\n";
	}
}

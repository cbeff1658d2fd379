/*
 * Stands in for the game's news and promotion web servers (news.example and www.promo-hub.example).
 * An HTTPS server on loopback port 443 that answers the news path with news.json and the promotion
 * path with promo.json of the given folder (404 if the file is missing). The JVM's settings do the
 * rest: -Djdk.net.hosts.file points both host names at 127.0.0.1, -Djavax.net.ssl.keyStore is the
 * server's certificate for them and -Djavax.net.ssl.trustStore makes the app's client trust it.
 */
package com.cylafen.emergencymobile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import javax.net.ssl.SSLContext;

public class WebStandIn {
	private final HttpsServer server;

	private WebStandIn(File folder) throws Exception {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/news/", exchange -> answer(exchange, new File(folder, "news.json")));
		server.createContext("/redirect/mobile-to-hq.php", exchange -> answer(exchange, new File(folder, "promo.json")));
		server.start();
	}

	public static WebStandIn start(File folder) throws Exception {
		return new WebStandIn(folder);
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, File file) throws IOException {
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

// Stand-in for the ringtone site, which can't be had here: a small HTTP server on loopback, at the port that the
// JVM's HTTP proxy setting (http.proxyHost, http.proxyPort) names, so the app's requests come to it whatever
// address they are for. An address ending in a .mp3 name gets the audio file of that name beside this file
// (404 if there is none); any other address gets the ringtone list, list.xml.
package ringtonesite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RingtoneSite {

	static final Path FILES = Paths.get("stubs/ringtone-site/ringtonesite");
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = path.endsWith(".mp3") ? FILES.resolve(path.substring(path.lastIndexOf('/') + 1)) : FILES.resolve("list.xml");
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}
}

/*
 * Stand-in for the app's server that a browser Task sends its commands to (that server can't be
 * had here). It takes each HTTP request, prints its request line, keeps it in received, and answers
 * with that same line.
 *
 * Start: java -cp CLASSPATH stubs.AppServerStandIn PORT
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

public final class AppServerStandIn {
	public static final List<String> received = new Vector<String>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
		server.createContext("/", exchange -> {
			String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			System.out.println("app server got: " + line);
			received.add(line);
			byte[] answer = ("got " + line + "\n").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}
}

// Stand-in for the PHP scripts at phpURL (`/<script>.php/?…`, GET or POST): php_get_* and
// php_gt_get_* answer with data/<script>.txt; php_file_upload stores the multipart file in
// uploads/; php_file_download lists and serves documents/; every other script (put, delete,
// clock in/out, inventory update) is only logged and answered "OK". Every request goes to php.log.
package stubs.servers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PhpServer {

	private final ServerSocket server;

	PhpServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		StubServers.daemon("stubs-php", this::serve);
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				StubServers.daemon("stubs-php-request", () -> handle(socket));
			} catch (IOException e) {
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String requestLine = readLine(in);
			int length = 0;
			String contentType = "";
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				int colon = header.indexOf(':');
				String name = header.substring(0, Math.max(colon, 0)).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(header.substring(colon + 1).trim());
				} else if (name.equalsIgnoreCase("Content-Type")) {
					contentType = header.substring(colon + 1).trim();
				}
			}
			byte[] body = in.readNBytes(length);
			// the app puts some values in the URL as they are, spaces included
			String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
			String method = requestLine.substring(0, requestLine.indexOf(' '));
			StubServers.log("php.log", StubServers.phpRequests, method + " " + target);

			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
			if (!path.contains(".php")) {
				reply(s, "404 Not Found", new byte[0]);
				return;
			}
			String script = path.substring(path.lastIndexOf('/', path.indexOf(".php")) + 1, path.indexOf(".php"));
			if (script.equals("php_file_upload")) {
				reply(s, "200 OK", upload(contentType, body));
			} else if (script.equals("php_file_download")) {
				download(s, param(query, "GetDirectory"));
			} else if (script.contains("_get_")) {
				File data = new File(StubServers.dataDir, script + ".txt");
				reply(s, "200 OK", data.isFile() ? Files.readAllBytes(data.toPath()) : new byte[0]);
			} else {
				reply(s, "200 OK", "OK".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
		}
	}

	// multipart/form-data with one part; the part's filename (the device's path) gives the name
	private static byte[] upload(String contentType, byte[] body) throws IOException {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int headersEnd = text.indexOf("\r\n\r\n");
		int end = text.indexOf("\r\n" + boundary, headersEnd);
		String headers = text.substring(0, headersEnd);
		int name = headers.indexOf("filename=\"") + 10;
		String fileName = new File(headers.substring(name, headers.indexOf('"', name))).getName();
		File dir = StubServers.uploadsDir();
		dir.mkdirs();
		Files.write(new File(dir, fileName).toPath(), Arrays.copyOfRange(body, headersEnd + 4, end));
		return ("OK " + fileName).getBytes(StandardCharsets.UTF_8);
	}

	// GetDirectory=True: the names in documents/ joined by ';'; GetDirectory=<name>: that file
	private static void download(Socket s, String name) throws IOException {
		File documents = new File(StubServers.dataDir, "documents");
		if ("True".equals(name)) {
			List<String> names = new ArrayList<>();
			File[] files = documents.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						names.add(file.getName());
					}
				}
			}
			names.sort(null);
			reply(s, "200 OK", String.join(";", names).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(documents, name == null ? "" : name);
		if (name == null || !file.isFile() || !file.getParentFile().equals(documents)) {
			reply(s, "404 Not Found", new byte[0]);
			return;
		}
		reply(s, "200 OK", Files.readAllBytes(file.toPath()));
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static void reply(Socket s, String status, byte[] body) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}
}

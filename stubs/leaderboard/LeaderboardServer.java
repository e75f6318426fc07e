// Stand-in for the game's leaderboard server, which cannot be had here. It holds no leaderboard or
// user logic: it checks appid and sig as the real server would and answers with what it received.
// It reads HTTP on a plain socket, as the JDK's HttpServer refuses the raw UTF-8 that a username may hold.
// Start: java stubs/leaderboard/LeaderboardServer.java PORT APPID SECRET
package leaderboard;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LeaderboardServer {

	static final String[] PATHS = { "/user/login", "/user/bind", "/user/guest", "/user/appuser",
			"/leaderboard/update", "/leaderboard/query", "/leaderboard/my", "/leaderboard/range" };

	public static void main(String[] args) throws IOException {
		ServerSocket socket = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("leaderboard stand-in on port " + socket.getLocalPort());
	}

	public static ServerSocket start(int port, String appId, String secret) throws IOException {
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket client = socket.accept()) {
					answer(client, appId, secret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return socket;
	}

	static void answer(Socket client, String appId, String secret) throws IOException {
		InputStream in = new BufferedInputStream(client.getInputStream());
		String[] request = line(in).split(" ");
		int length = 0;
		for (String header = line(in); !header.isEmpty(); header = line(in)) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		String method = request[0];
		String[] target = request[1].split("\\?", 2);
		String path = target[0];
		String query = "POST".equals(method) ? new String(in.readNBytes(length), StandardCharsets.UTF_8)
				: target.length > 1 ? target[1] : "";
		int at = query.indexOf("&sig=");
		String signed = at < 0 ? query : query.substring(0, at);
		String sig = at < 0 ? "" : URLDecoder.decode(query.substring(at + 5), "UTF-8");
		String given = null;
		StringBuilder params = new StringBuilder();
		for (String pair : signed.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? kv[1] : "";
			given = kv[0].equals("appid") ? value : given;
			params.append(params.length() == 0 ? "" : ",").append(quote(kv[0])).append(':')
					.append(quote(URLDecoder.decode(value, "UTF-8")));
		}
		boolean known = Arrays.asList(PATHS).contains(path);
		boolean ok = known && appId.equals(given) && sig.equals(sign(secret, method + "&" + path + "&" + signed));
		String status = ok ? "200 OK" : known ? "403 Forbidden" : "404 Not Found";
		byte[] body = (ok ? "{\"path\":\"" + path + "\",\"params\":{" + params + "}}" : "{\"error\":\"" + status + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
			if (b != '\r') {
				bytes.write(b);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String sign(String secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for the outside stream server (a shoutcast-style internet radio server) that the
 * stations' URLs name. The real server can't be had, so this small HTTP server plays its part on
 * this machine (localhost), in-process for the tests and the start, or alone through main:
 *
 *   GET /stream, /stream/<name>   a live stream: audio/mpeg with icy-name and icy-br headers,
 *                                 silent MP3 frames sent at about 128 kbps until the client closes;
 *                                 while open it counts as a listener
 *   GET /7.html                   the shoutcast v1 status page,
 *                                 CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE
 *                                 with figures counted from the streams opened here
 *   GET /files/<name>             a remote audio file: .wav a generated one-second tone, .mp3 one
 *                                 second of silent frames; .txt answers text/plain
 *   GET /playlist/<station>.m3u   an extended m3u listing a few remote files on this server
 *
 * Alone: java -Dradio.stream.port=8765 com.ixrelix.radio.stubs.StreamServer
 */
package com.ixrelix.radio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StreamServer {

	static final String DEFAULT_NAME = "Radio Stand-in";
	static final int MAX_LISTENERS = 32;
	static final int BITRATE = 128;

	/** One silent MPEG-1 layer III frame: 128 kbps, 44.1 kHz, no padding, so 417 bytes. */
	private static final byte[] FRAME = new byte[417];
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Set<String> uniqueClients = ConcurrentHashMap.newKeySet();
	private int current;
	private int peak;
	private volatile String songTitle = DEFAULT_NAME;

	private StreamServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stream-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on localhost; port 0 takes any free port. */
	public static StreamServer start(int port) throws IOException {
		StreamServer s = new StreamServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StreamServer s = start(Integer.getInteger("radio.stream.port", 8765));
		System.out.println("Stream server stand-in on http://localhost:" + s.getPort() + "/");
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	private void handle(HttpExchange h) throws IOException {
		String path = h.getRequestURI().getPath();
		try {
			if (path.equals("/stream") || path.startsWith("/stream/")) {
				stream(h, path.length() > 8 ? path.substring(8) : DEFAULT_NAME);
			} else if (path.equals("/7.html")) {
				int[] f = figures();
				send(h, "text/html", "<html><body>" + f[0] + ",1," + f[1] + "," + MAX_LISTENERS + ","
						+ f[2] + "," + BITRATE + "," + songTitle + "</body></html>");
			} else if (path.startsWith("/files/") && path.length() > 7) {
				file(h, path.substring(7));
			} else if (path.startsWith("/playlist/") && path.endsWith(".m3u")) {
				playlist(h, path.substring(10, path.length() - 4));
			} else {
				send(h, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			h.close();
		}
	}

	/** CURRENT, PEAK and UNIQUE as they stand now. */
	private synchronized int[] figures() {
		return new int[] {current, peak, uniqueClients.size()};
	}

	private synchronized void listenerChange(int by) {
		current += by;
		peak = Math.max(peak, current);
	}

	private void stream(HttpExchange h, String name) throws IOException {
		h.getResponseHeaders().set("Content-Type", "audio/mpeg");
		h.getResponseHeaders().set("icy-name", name);
		h.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
		h.sendResponseHeaders(200, 0);
		songTitle = name;
		uniqueClients.add(h.getRemoteAddress().getAddress().getHostAddress());
		listenerChange(1);
		byte[] chunk = mp3(10); // about a quarter of a second
		try (OutputStream out = h.getResponseBody()) {
			while (!Thread.currentThread().isInterrupted()) {
				out.write(chunk);
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException e) {
			// the client closed the stream, or the server stops
		} finally {
			listenerChange(-1);
		}
	}

	private void file(HttpExchange h, String name) throws IOException {
		if (name.endsWith(".txt")) {
			send(h, "text/plain", "This is not audio: " + name + "\n");
		} else if (name.endsWith(".wav")) {
			send(h, 200, "audio/x-wav", wav(name.hashCode()));
		} else if (name.endsWith(".mp3")) {
			send(h, 200, "audio/mpeg", mp3(38)); // about one second
		} else {
			send(h, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void playlist(HttpExchange h, String station) throws IOException {
		String host = h.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/files/" + station;
		StringBuilder m3u = new StringBuilder("#EXTM3U\n");
		String[] files = {"-morning.mp3", "-noon.wav", "-evening.mp3"};
		for (int i = 0; i < files.length; i++) {
			m3u.append("#EXTINF:-1,Station ").append(station).append(" Track ").append(i + 1).append('\n');
			m3u.append(base).append(files[i]).append('\n');
		}
		send(h, "audio/x-mpegurl", m3u.toString());
	}

	private static byte[] mp3(int frames) {
		byte[] b = new byte[FRAME.length * frames];
		for (int i = 0; i < frames; i++) {
			System.arraycopy(FRAME, 0, b, i * FRAME.length, FRAME.length);
		}
		return b;
	}

	/** One second of a sine tone, 8 kHz 16-bit mono; the pitch follows the seed. */
	private static byte[] wav(int seed) {
		int rate = 8000;
		double hz = 330 + Math.floorMod(seed, 7) * 55;
		ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2);
		b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
		for (int i = 0; i < rate; i++) {
			b.putShort((short) (12000 * Math.sin(2 * Math.PI * hz * i / rate)));
		}
		return b.array();
	}

	private static void send(HttpExchange h, String type, String body) throws IOException {
		send(h, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange h, int code, String type, byte[] body) throws IOException {
		h.getResponseHeaders().set("Content-Type", type);
		h.sendResponseHeaders(code, body.length);
		try (OutputStream out = h.getResponseBody()) {
			out.write(body);
		}
	}
}

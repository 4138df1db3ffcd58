package com.ixrelix.radio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * The HTTP steps of FileDownloader: the connection, the content type check and the transfer.
 */
final class HttpUtils {
	/** Least time between two PROGRESS broadcasts of a download. */
	private static final long PROGRESS_INTERVAL_MS = 500;

	/**
	 * A GET connection to spec that follows redirects, with the Accept header (when given), the
	 * other headers (when given) and the timeouts in milliseconds.
	 */
	static HttpURLConnection openConnection(String spec, String accept, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(spec).openConnection();
		conn.setRequestMethod("GET");
		conn.setInstanceFollowRedirects(true);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		if (accept != null) {
			conn.setRequestProperty("Accept", accept);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	/**
	 * True when the response's content type, without its parameters, is one of types.
	 */
	static boolean isUnacceptableContentType(HttpURLConnection conn, Collection<?> types) {
		String contentType = conn.getContentType();
		if (contentType == null) {
			return false;
		}
		int semicolon = contentType.indexOf(';');
		String baseType = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
		return types.contains(baseType.trim().toLowerCase());
	}

	/**
	 * Writes the response body to destination, broadcasting PROGRESS through the task's
	 * downloader. When the task is cancelled, or the transfer fails, the part written is deleted;
	 * a cancelled download returns, a failed one throws.
	 */
	static void download(HttpURLConnection conn, File destination, DownloadTask task) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			long total = conn.getContentLength();
			long bytes = 0;
			long lastBroadcast = 0;
			boolean complete = false;
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				for (int n; !task.cancelled && (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					bytes += n;
					long now = System.currentTimeMillis();
					if (now - lastBroadcast >= PROGRESS_INTERVAL_MS) {
						task.downloader.broadcastProgress(task.uri, bytes, total);
						lastBroadcast = now;
					}
				}
				complete = !task.cancelled;
			} finally {
				out.close();
				if (!complete) {
					destination.delete();
				}
				in.close();
			}
			if (complete) {
				task.downloader.broadcastProgress(task.uri, bytes, total);
			}
		} finally {
			conn.disconnect();
		}
	}
}

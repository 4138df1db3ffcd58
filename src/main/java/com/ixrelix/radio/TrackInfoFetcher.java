package com.ixrelix.radio;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Reads a live stream's status from its server's shoutcast v1 status page (/7.html on the
 * stream's host and port): CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE. Hands the result,
 * or StreamMetadata.getEmpty() when there is none, to the listener on the main thread.
 */
public class TrackInfoFetcher extends AsyncTask<String, Void, StreamMetadata> {
	// The status page answers browsers; other clients may get the stream instead.
	private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
	private static final int TIMEOUT = 15000;

	private final StreamMetadataListener listener;

	public TrackInfoFetcher(StreamMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			URL streamUrl = new URL(urls[0]);
			URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
			connection = HttpUtils.openConnection(statusUrl.toString(), null,
					Collections.singletonMap("User-Agent", USER_AGENT), TIMEOUT, TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamMetadata.getEmpty();
			}
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					page.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			String body = page.toString("UTF-8");
			int start = body.indexOf("<body>");
			int end = body.indexOf("</body>");
			if (start < 0 || end < start) {
				return StreamMetadata.getEmpty();
			}
			// The song title is last and may itself hold commas.
			String[] fields = body.substring(start + "<body>".length(), end).split(",", 7);
			if (fields.length < 7) {
				return StreamMetadata.getEmpty();
			}
			return new StreamMetadata(fields[6].trim(), //
					Integer.parseInt(fields[1].trim()), // status
					Integer.parseInt(fields[0].trim()), // current
					Integer.parseInt(fields[4].trim()), // unique
					Integer.parseInt(fields[2].trim()), // peak
					Integer.parseInt(fields[3].trim()), // max
					Integer.parseInt(fields[5].trim())); // bitrate
		} catch (IOException e) {
			return StreamMetadata.getEmpty();
		} catch (NumberFormatException e) {
			return StreamMetadata.getEmpty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		if (!isCancelled()) {
			listener.onMetadata(metadata);
		}
	}
}

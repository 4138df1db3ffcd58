package com.ixrelix.radio;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

final class HttpUtils {
	// SKELETON (issue 6)
	static HttpURLConnection openConnection(String spec, String accept, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException { return null; }
	static boolean isUnacceptableContentType(HttpURLConnection conn, java.util.Collection<?> types) { return false; }
	static void download(HttpURLConnection conn, File destination, DownloadTask task) throws IOException { }
}

package com.ixrelix.radio;

/**
 * One running download of FileDownloader: the downloader and uri that progress is reported for,
 * and the flag that stops HttpUtils.download.
 */
final class DownloadTask {
	final FileDownloader downloader;
	final String uri;
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String spec) {
		this.downloader = downloader;
		this.uri = spec;
	}
}

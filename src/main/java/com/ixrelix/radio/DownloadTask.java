package com.ixrelix.radio;

final class DownloadTask {
	// SKELETON (issue 6)
	volatile boolean cancelled;
	DownloadTask(FileDownloader downloader, String spec) { }
}

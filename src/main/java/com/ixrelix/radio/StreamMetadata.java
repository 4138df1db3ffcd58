/*
 * Immutable holder for the values read from a stream server's status page; TrackInfoFetcher builds
 * one per fetch and passes it to a StreamMetadataListener.
 */
package com.ixrelix.radio;

/**
 * What a stream server's status page tells of a live stream. getEmpty() is the one object that
 * means no data; callers compare it by identity.
 */
public class StreamMetadata {
	/**
	 * Name empty and every count 0; because callers test for this exact instance, a fetched page
	 * whose values are all zero is still a separate object and not "no data".
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0);

	private final String streamName;
	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;

	/**
	 * Package-private, so only code in this package builds one; TrackInfoFetcher maps the page's
	 * CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE order into this argument order.
	 */
	StreamMetadata(String streamName, int status, int currentListeners, int uniqueListeners,
			int peakListeners, int maxListeners, int bitrate) {
		this.streamName = streamName;
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
	}

	public static StreamMetadata getEmpty() {
		return EMPTY;
	}

	public String getStreamName() {
		return streamName;
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}
}

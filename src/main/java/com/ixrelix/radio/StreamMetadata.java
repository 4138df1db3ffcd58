package com.ixrelix.radio;

public class StreamMetadata {
	// SKELETON (issue 5)
	public static StreamMetadata getEmpty() { throw new UnsupportedOperationException("SKELETON"); }
	public String getStreamName() { return ""; }
	public int getStatus() { return 0; }
	public int getCurrentListeners() { return 0; }
	public int getUniqueListeners() { return 0; }
	public int getPeakListeners() { return 0; }
	public int getMaxListeners() { return 0; }
	public int getBitrate() { return 0; }
}

package com.ixrelix.radio;

final class EmptyTrackCallback implements StreamMetadataListener {
	// SKELETON (issue 5): Radio115572's twin of Radio115573MetadataCallback
	final Radio115572 radio;
	final AudioItem item;
	EmptyTrackCallback(Radio115572 radio, AudioItem item) { this.radio = radio; this.item = item; }
	public final void onMetadata(StreamMetadata metadata) { }
}

package com.ixrelix.radio;

import android.media.MediaMetadataRetriever;

/**
 * The tags of an audio file: artist, album and year (null where the file has none).
 */
public class TrackDetails {
	private final String artist;
	private final String album;
	private final String year;

	/** Reads the tags from a retriever whose data source is set. */
	TrackDetails(MediaMetadataRetriever retriever) {
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}

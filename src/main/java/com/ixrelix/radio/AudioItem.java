package com.ixrelix.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it plays from, what it is called and what kind of source it is.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private final String artist;
	private final String album;
	private final String year;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this(uri, title, description, type, null, null, null);
	}

	public AudioItem(String uri, String title, String description, TrackType type, String artist, String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * The one item that stands for no track.
	 */
	public static AudioItem getEmpty() {
		return EMPTY;
	}

	/**
	 * True when both are null or both name the same uri.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.uri != null ? a.uri.equals(b.uri) : b.uri == null;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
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

	public TrackType getSourceType() {
		return type;
	}

	/**
	 * A remote file can be downloaded into the cache; streams and assets cannot.
	 */
	public boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	/**
	 * An asset file in the playlist's folder.
	 */
	public boolean isLocal() {
		return type == TrackType.ASSET;
	}

	/**
	 * A live stream, whose shared text carries the stream's uri.
	 */
	public boolean isShoutcast() {
		return type == TrackType.LIVE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
					in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}

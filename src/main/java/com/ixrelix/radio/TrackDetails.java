package com.ixrelix.radio;

public class TrackDetails {
	// SKELETON (issue 5)
	public String getArtist() { return null; }
	public String getAlbum() { return null; }
	public String getYear() { return null; }
}

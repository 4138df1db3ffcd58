/*
 * Adapter that maps a Playlist onto list rows. getCount and getItem read the held playlist
 * directly, so setPlaylist swaps the data and notifies the list to redraw. getView reuses or
 * inflates a row, fills its two text views from the item and bolds the current track.
 */
package com.ixrelix.radio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows each track of a playlist in the station's row layout and marks the current one: its
 * title (android.R.id.text1) is bold. A null playlist has no rows.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override public int getCount() { return playlist != null ? playlist.size() : 0; }
	@Override public AudioItem getItem(int position) { return playlist != null ? playlist.getItem(position) : null; }
	/**
	 * The id is just the position, so ids shift when the playlist changes.
	 */
	@Override public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = getItem(position);
		// getView assumes a non-null playlist; a null one gives a count of 0, so the list asks for
		// no rows.
		boolean current = playlist.isCurrent(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		title.setText(item.getTitle());
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		return row;
	}
}

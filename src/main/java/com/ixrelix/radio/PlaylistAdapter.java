package com.ixrelix.radio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows each track of a playlist in the station's row layout and marks the current one.
 */
public class PlaylistAdapter extends BaseAdapter {

	// SKELETON: bodies to be completed (issue 3)
	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) { }
	public void setPlaylist(Playlist playlist) { }
	@Override public int getCount() { return 0; }
	@Override public Object getItem(int position) { return null; }
	@Override public long getItemId(int position) { return position; }
	@Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
}

/*
 * Adapter over a list of Song that shows each row with the built-in two-line layout, title above
 * artist. The list can be filled item by item with addItem or swapped whole with setData.
 */
package com.jalrerix.foobar2000controller.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrerix.foobar2000controller.common.holder.Song;

import java.util.ArrayList;

/**
 * Rows of one playlist page, each showing the title over the artist.
 */
public class PlayListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private ArrayList<Song> songs = new ArrayList<Song>();

	/**
	 * page and pipp are not kept.
	 */
	public PlayListAdapter(Context context, String page, String pipp) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(Song song) {
		// Does not notify the list view, unlike setData.
		songs.add(song);
	}

	public ArrayList<Song> getData() {
		// Returns the adapter's own list, not a copy, so changes to it show up in the rows.
		return songs;
	}

	public void setData(ArrayList<Song> songs) {
		this.songs = songs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Song getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reorders.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are overwritten.
		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(songs.get(position).title);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(songs.get(position).artist);
		return convertView;
	}
}

/*
 * Track details shown by the widgets and playlists, plus parsers for the player's time and rating
 * texts.
 */
package com.jalrerix.foobar2000controller.common.holder;

public class Song {

	public String title;
	public String artist;
	public String album;
	public int volume;
	/** Length in seconds. */
	public int length;
	public int rating;
	public int position_in_playlist;

	public Song(String title, String artist, String album) {
		this.title = title;
		this.artist = artist;
		this.album = album;
	}

	/**
	 * Copies every field, so changes to the copy leave the original as it was.
	 */
	public Song(Song song) {
		this(song.title, song.artist, song.album);
		volume = song.volume;
		length = song.length;
		rating = song.rating;
		position_in_playlist = song.position_in_playlist;
	}

	public int getPositionInPlaylist() {
		return position_in_playlist;
	}

	/**
	 * "m:ss" (or "h:mm:ss") to seconds; 0 when it is not a time.
	 */
	public static int convertTimeToInt(String time) {
		// Each part shifts the total up by one base-60 place, so "1:02:03" is ((1 * 60) + 2) * 60
		// + 3 = 3723.
		int seconds = 0;
		try {
			for (String part : time.split(":"))
				seconds = seconds * 60 + Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// Any part that is not an integer, such as "?" or "", makes the whole result 0.
			return 0;
		}
		return seconds;
	}

	/**
	 * 0 when the track has no rating.
	 */
	public static int convertRatingToInt(String rating) {
		try {
			// Surrounding spaces are trimmed. Any other text gives 0.
			return Integer.parseInt(rating.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

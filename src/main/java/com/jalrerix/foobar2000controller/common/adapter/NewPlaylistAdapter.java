/*
 * Maps a row on one page of a paged playlist to its position in the whole playlist.
 */
package com.jalrerix.foobar2000controller.common.adapter;

public class NewPlaylistAdapter {

	/**
	 * The playlist position of the row at index on a page of pipp items, offset by the pages before
	 * it; page 0 (an unknown page) applies no offset.
	 */
	public static int getPositionInPlaylist(int pipp, int page, int index) {
		// With pipp 50, page 3 and index 4, the result is 4 + 50 * 2 = 104.
		return index + pipp * (page == 0 ? 0 : page - 1);
	}
}

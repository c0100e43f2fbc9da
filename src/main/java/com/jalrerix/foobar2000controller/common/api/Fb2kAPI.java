/*
 * Static wrappers that map player actions to command names and parameters for Foovar.sendRequest.
 * They ignore the boolean result, so a failed send goes unnoticed.
 */
package com.jalrerix.foobar2000controller.common.api;

import com.jalrerix.foobar2000controller.common.Foovar;

/**
 * Player commands sent through a Foovar; none of them needs an answer.
 */
public class Fb2kAPI {

	/**
	 * Any param3 other than "state.json" leaves the Foovar's stored state as it is.
	 */
	private static final String NO_RESPONSE = "NoResponse";

	public static void NextSong(Foovar foo) {
		foo.sendRequest("StartNext", null, null, NO_RESPONSE);
	}

	public static void PreviousSong(Foovar foo) {
		foo.sendRequest("StartPrevious", null, null, NO_RESPONSE);
	}

	public static void PlayPause(Foovar foo) {
		foo.sendRequest("PlayOrPause", null, null, NO_RESPONSE);
	}

	public static void Stop(Foovar foo) {
		foo.sendRequest("Stop", null, null, NO_RESPONSE);
	}

	public static void FastForward(Foovar foo, int seconds) {
		foo.sendRequest("SeekDelta", String.valueOf(seconds), null, NO_RESPONSE);
	}

	public static void Rewind(Foovar foo, int seconds) {
		// Rewinding is a negative seek, so 10 seconds is sent as "-10".
		foo.sendRequest("SeekDelta", String.valueOf(-seconds), null, NO_RESPONSE);
	}

	/**
	 * Moves the item at position by delta places in the active playlist.
	 */
	public static void MoveElement(Foovar foo, int position, int delta) {
		// For example, position 5 with delta -1 sends param1 "5" and param2 "-1".
		foo.sendRequest("Move", String.valueOf(position), String.valueOf(delta), NO_RESPONSE);
	}
}

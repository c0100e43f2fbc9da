/*
 * Builds a Foovar for a given server, or for the server whose id is saved under
 * "selectedServerId".
 */
package com.jalrerix.foobar2000controller.common;

import android.content.Context;

import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.holder.Server;

public class PlayControl {

	/**
	 * A null server means the one selected in the settings.
	 */
	public static Foovar createFoovar(Context context, Server server) {
		if (server == null)
			server = new Server((int) Preferences.getLongPreference("selectedServerId", context), context);
		return new Foovar(server.host, server.port);
	}
}

/*
 * Reads one server's host and port from the default preferences, keyed by the server's id.
 */
package com.jalrerix.foobar2000controller.common.holder;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A player server's address, as saved on the settings screen under its id.
 */
public class Server {

	public String host;
	public String port;

	public Server(int id, Context context) {
		// For id 2 the keys are "server_host_2" and "server_port_2". A missing host is "", and a
		// missing port is "8888".
		host = PreferenceManager.getDefaultSharedPreferences(context).getString("server_host_" + id, "");
		port = PreferenceManager.getDefaultSharedPreferences(context).getString("server_port_" + id, "8888");
	}
}

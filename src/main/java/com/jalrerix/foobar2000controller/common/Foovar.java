/*
 * Sends commands to the player's HTTP control page as query strings, and keeps the JSON answer of
 * the last state request. Callers run sendRequest off the main thread and then read the answer
 * through getField. The answer is kept in one shared field, so a failed state request replaces it
 * with an empty object, and every field then reads as "".
 */
package com.jalrerix.foobar2000controller.common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Link to the player's HTTP control interface: sends commands and keeps the last state it answered.
 */
public class Foovar {

	private static final String TEMPLATE = "remote";
	private final String url;
	private JSONObject state = new JSONObject();

	public Foovar(String host, String port) {
		// The URL ends in "?", so the query pairs are appended straight after it.
		url = "http://" + host + ":" + port + "/" + TEMPLATE + "/?";
	}

	/**
	 * Null parameters are left out. With param3 "state.json" the answer becomes the state that
	 * getField reads. Returns false when the server could not be reached.
	 */
	public boolean sendRequest(String cmd, String param1, String param2, String param3) {
		try {
			String[] names = { "cmd", "param1", "param2", "param3" };
			String[] values = { cmd, param1, param2, param3 };
			StringBuilder query = new StringBuilder(url);
			// Each pair is URL-encoded and followed by '&'. With every parameter null, only the
			// base URL is requested.
			for (int i = 0; i < names.length; i++)
				if (values[i] != null)
					query.append(names[i]).append('=').append(URLEncoder.encode(values[i], "UTF-8")).append('&');
			HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
			// Without these timeouts, an unreachable host could keep the calling thread waiting
			// indefinitely.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			// The "\\A" delimiter makes the whole stream one token. An empty body has no token,
			// hence the "" fallback.
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			// Only state requests replace the stored state. Command-only calls leave the last
			// answer in place.
			if ("state.json".equals(param3))
				state = new JSONObject(body);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed state request clears the state, so later getField calls return "" and not
			// values from an earlier answer.
			if ("state.json".equals(param3))
				state = new JSONObject();
			return false;
		}
	}

	/**
	 * A field of the last state: a nested object as its JSON text, "" when the state lacked it.
	 */
	public String getField(String name) {
		// opt returns null for a missing key, which maps to "".
		Object value = state.opt(name);
		return value == null ? "" : value.toString();
	}

	public static String removeXMLentities(String text) {
		// "&amp;" is replaced last, so "&amp;lt;" becomes the literal "&lt;" and is not turned
		// into "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}

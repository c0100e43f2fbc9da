/*
 * IntentService that downloads one cover on its worker thread into a single cache file. It
 * broadcasts either the file's path or a "nocover" flag, so receivers get exactly one answer per
 * request.
 */
package com.jalrerix.foobar2000controller.common.service;

import android.app.IntentService;
import android.content.Intent;

import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.holder.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches the cover at the server path given in the "albumart" extra into a file, then broadcasts
 * its path as "album_art_path", or "nocover" when there is none.
 */
public class AlbumArtService extends IntentService {

	/**
	 * The action that cover receivers register for.
	 */
	public static final String BROADCAST_ACTION = "com.jalrerix.foobar2000controllerpro.ALBUM_ART";

	public AlbumArtService() {
		super("AlbumArtService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent result = new Intent(BROADCAST_ACTION);
		String path = intent.getStringExtra("albumart");
		// The server is read on every request, so a change of selected server applies to the next
		// cover.
		Server server = new Server((int) Preferences.getLongPreference("selectedServerId", this), this);
		// A null or empty path skips the download and reports "nocover".
		if (path != null && path.length() > 0) {
			try {
				// A single file is overwritten on every request, so the broadcast path is always
				// the same.
				File file = new File(getCacheDir(), "albumart");
				// The path is appended right after the port, so the server's path must start with
				// "/".
				InputStream in = new URL("http://" + server.host + ":" + server.port + path).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies 8 KB at a time until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				result.putExtra("album_art_path", file.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!result.hasExtra("album_art_path"))
			result.putExtra("nocover", true);
		sendBroadcast(result);
	}
}

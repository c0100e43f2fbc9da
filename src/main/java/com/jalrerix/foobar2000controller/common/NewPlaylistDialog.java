/*
 * Builds an AlertDialog around a single text field. OK passes the typed text to the
 * PlaylistManageFragment that fills the activity's content area, and Cancel only closes the
 * dialog.
 */
package com.jalrerix.foobar2000controller.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.jalrerix.foobar2000controllerpro.R;

/**
 * Asks for a name, then has the playlist screen create a playlist with it.
 */
public class NewPlaylistDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so that the click listener can read the text when OK is pressed.
		final EditText name = new EditText(getActivity());
		name.setHint(R.string.playlist_name);
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.new_playlist).setView(name)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((PlaylistManageFragment) getFragmentManager().findFragmentById(android.R.id.content))
								.createPlaylist(name.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}

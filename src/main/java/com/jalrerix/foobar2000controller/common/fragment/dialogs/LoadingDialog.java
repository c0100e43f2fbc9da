/*
 * Modal progress dialog showing the loading string. FileBrowser shows it while a playlist page
 * loads.
 */
package com.jalrerix.foobar2000controller.common.fragment.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalrerix.foobar2000controllerpro.R;

public class LoadingDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// ProgressDialog shows an indeterminate spinner by default.
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		return dialog;
	}
}

/*
 * Confirmation dialog whose title, message and button labels are string resource ids set before it
 * is shown. Pressing the positive button calls onDialogPositive with the stored id on the activity
 * given at construction. The negative button only closes the dialog.
 */
package com.jalrerix.foobar2000controller.common.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirmation dialog. Its positive button reports the dialog's id to the activity that made it.
 */
public class CustomDialogFragment extends DialogFragment {

	public interface OnPositiveListener {
		/**
		 * Lets one activity handle several dialogs by their id.
		 */
		void onDialogPositive(int id);
	}

	/**
	 * Must implement OnPositiveListener. Otherwise the positive click throws a ClassCastException.
	 */
	private final Activity activity;
	/**
	 * title, message, positive and negative are resource ids. id is the caller's own code.
	 */
	private int title, message, positive, negative, id;

	public CustomDialogFragment(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public void setPositiveButton(int positive) {
		this.positive = positive;
	}

	public void setNegativeButton(int negative) {
		this.negative = negative;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The setters must all be called before the dialog is built here. Values set later are not
		// shown.
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((OnPositiveListener) activity).onDialogPositive(id);
					}
				}).setNegativeButton(negative, null).create();
	}
}

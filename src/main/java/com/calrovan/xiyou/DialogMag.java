/*
 * Builds the quit-confirmation dialog for a screen and returns the builder unshown, so the caller
 * decides when to call show(). Both button listeners close over the activity passed in, so a
 * builder must not be reused for another activity.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog builders shared by the screens.
 */
public class DialogMag {

	/**
	 * Asks whether to quit: OK finishes the activity, Cancel only closes the dialog.
	 */
	public static AlertDialog.Builder buildDialog3(final Activity activity) {
		// Each label is looked up in the activity's resources at build time, so the text follows
		// that activity's configuration.
		return new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.quit))
				.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
				.setNegativeButton(activity.getString(R.string.cannel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
	}
}

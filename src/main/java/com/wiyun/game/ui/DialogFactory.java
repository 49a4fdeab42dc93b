package com.wiyun.game.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the SDK's confirm dialogs. */
public final class DialogFactory {
	/** A dialog with OK and Cancel; OK hands the dialog id to the callback. */
	public static Dialog createConfirmDialog(Context context, final int id, String title, String message,
			int okText, int cancelText, final ActivityCallback callback) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onDialogResult(id);
					}
				}).setNegativeButton(cancelText, null).create();
	}
}

/*
 * Shows a short toast with one of two string resources, chosen by whether PinsApplication reports
 * a connection.
 */
package com.belribex.pins;

import android.content.Context;
import android.widget.Toast;

import com.cameras.pintucam.R;

public final class ToastHelper {

	public static void showStatusToast(Context context) {
		if (!PinsApplication.isConnected()) {
			Toast.makeText(context, context.getString(R.string.c9), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, context.getString(R.string.c8), Toast.LENGTH_SHORT)
					.show();
		}
	}

}

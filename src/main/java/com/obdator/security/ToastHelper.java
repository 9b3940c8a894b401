package com.obdator.security;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.complete.R;

public class ToastHelper {

    public static Toast createToastFromResource(Context context, int stringResource, int length) {
        return createToast(context, context.getText(stringResource), length);
    }

	/**
	 * Inflates the given text into a custom toast layout.
	 */
	public static Toast createToast(Context context, CharSequence sequence, int length) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.webroot_toast, null);

        // The layout must contain a TextView with id text.
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(sequence);

        Toast toast = new Toast(context);
        // Pinned to the bottom with zero offsets.
        toast.setGravity(Gravity.BOTTOM, 0, 0);

        toast.setView(layout);
        toast.setDuration(length);

        return toast;
	}

    public static void showToastResource(Context context, int toastTextResourceID, int length) {
        showToast(context, context.getString(toastTextResourceID), length);
    }

	/**
	 * Shows a toast with the specified text for the specified amount of time.
     *
	 * @param length the number of times to release the toast
	 */
	public static void showToast(Context context, String text, int length) {
		// length is a repeat count. Below 1 gives one short toast. Otherwise that many long toasts
		// are queued, e.g. 3 gives three LENGTH_LONG toasts.
		int duration = Toast.LENGTH_LONG;
		if (length < 1) {
			length = 1;
			duration = Toast.LENGTH_SHORT;
		}
		for (int i = 0; i < length; ++i) {
			createToast(context, text, duration).show();
		}
	}
}

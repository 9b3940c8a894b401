/*
 * Matches a gesture drawn on the About screen against the activity's gesture library and opens
 * SupportActivity when the first prediction scores above 1.5.
 */
package com.obdator.security;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import java.util.ArrayList;

class AboutGestureListener implements GestureOverlayView.OnGesturePerformedListener {

	final NewAboutActivity activity;
	
	AboutGestureListener(NewAboutActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

		// recognize the gesture - if it matches, launch user support
		//
		ArrayList<Prediction> predictions = activity.gestureLibrary.recognize(gesture);

		// An empty prediction list means nothing matched, so nothing happens.
		if (predictions.size() > 0) {

			Prediction prediction = predictions.get(0);

			Logger.debug("WebrootSecurity", "score: " + prediction.score);

			// A weak match such as 1.2 is only logged and opens nothing.
			if (prediction.score > 1.5) {

				Intent i = new Intent(activity, SupportActivity.class);

				activity.startActivity(i);
			}
		}
	}
}

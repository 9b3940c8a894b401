package com.obdator.security.browser.controls;

import android.webkit.WebView;

/*
 * Package-private helper class for an event listener associated with the find toolbar.
 */
/* package-private */ class FindResultListener implements WebView.FindListener {

    final FindBarController controller;

	FindResultListener(FindBarController controller) {
		this.controller = controller;
	}

	@Override
	public void onFindResultReceived(int activeMatchOrdinal,
			int numberOfMatches, boolean isDoneCounting) {
		// Partial counts are skipped, so only the final count and active ordinal reach the
		// controller.
		if (isDoneCounting) {
			controller.onFindResult(activeMatchOrdinal, numberOfMatches);
		}
	}
}

package com.obdator.security.browser.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdator.security.browser.BrowserStrings;
import com.obdator.security.browser.ViewIds;

import java.lang.reflect.Method;

/**
 * Controller for the find-on-page bar.
 */
public class FindBarController {

    private final Context context;
    private LinearLayout findBar;
    private InputMethodManager inputMethodManager;
    private WebView webView;

    private boolean autoShowKeyboard;
    private int matchCount;
    private int activeMatch;
    private Button nextButton;
    private ImageView previousButton;
    private ImageView closeButton;
    private ImageView searchButton;
    /**
     * These are package-visible so the listener classes can read and set them. When searchMode is
     * true the search button shows; when false the next/match-count button shows.
     */
    boolean searchMode;
    boolean queryEmpty;
    EditText findInput;
    /**
     * Set when an async search starts, so only the first result of that search makes the
     * reflective setFindIsUp call.
     */
    private boolean searchStarted = false;

    public FindBarController(Activity activity, InputMethodManager inputManager, boolean autoShowKeyboard) {

        context = activity;
        findBar = (LinearLayout) activity.findViewById(ViewIds.find_bar);
        inputMethodManager = inputManager;
        this.autoShowKeyboard = autoShowKeyboard;

        matchCount = 0;
        activeMatch = 0;
        nextButton = null;
        previousButton = null;
        closeButton = null;
        searchButton = null;
        searchMode = true;
        queryEmpty = true;
        findInput = null;

        // Views must be found here, because updateButtons uses them without null checks. This also
        // makes the bar visible.
        initViews();
    }

    /**
     * Update the web content with the find query.
     * Starts searching and highlights the first match in the document.
     */
    public void find(CharSequence query) {

        // Without an attached WebView the query is ignored, so attach must come first.
        if (webView == null) {
            return;
        }

        // An empty query does nothing here. The text watcher already cleared the matches when the
        // text changed.
        if (query != null && nextButton != null && previousButton != null && searchButton != null) {
            if (query.length() > 0) {
                if (Build.VERSION.SDK_INT >= 16) {

                    // newer WebView reports results asynchronously through a FindListener
                    webView.setFindListener(new FindResultListener(this));

                    // the first result of this search shows the find UI
                    searchStarted = true;

                    webView.findAllAsync(query.toString());
                } else {
                    // older WebView returns the match count directly
                    int matches = webView.findAll(query.toString());

                    // The synchronous path always reports the first match as active.
                    onFindResult(0, matches);
                }
            }
        }
    }

    /**
     * Reached from the synchronous path and from FindResultListener once counting is done. The
     * count is stored even when it is zero.
     */
    final void onFindResult(int activeMatch, int matchCount) {

        this.matchCount = matchCount;

        if (matchCount > 0) {

            // On newer releases only the first result after find() marks find as up. Results from
            // moving between matches skip that step.
            if (Build.VERSION.SDK_INT < 16 || searchStarted) {

                searchStarted = false;

                try {

                    // WebView.setFindIsUp() is not public, so it is called through reflection;
                    // failures are ignored
                    Method[] methods = WebView.class.getDeclaredMethods();

                    for (Method method : methods) {

                        if (method.getName().equals("setFindIsUp")) {
                            method.setAccessible(true);
                            method.invoke(webView, true);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }

            // The ordinal is zero-based; updateButtons adds one for display.
            this.activeMatch = activeMatch;
        } else {
            // none found, show a toast
            Toast toast = Toast.makeText(context, context.getResources().getString(BrowserStrings.find_none), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        updateButtons();
    }

    /**
     * Navigate to the next match in the current search.
     */
    public void findNext() {

        // This does not wrap. Example: with 3 matches and active 2, nothing moves.
        if (activeMatch < matchCount - 1) {

            // true = next
            webView.findNext(true);
            activeMatch++;
        }

        // later versions of WebView update the buttons from the FindListener
        if (Build.VERSION.SDK_INT < 16) {

            updateButtons();
        }
    }

    /**
     * Navigate to the previous match in the current search.
     */
    public void findPrevious() {

        // This does not wrap; at the first match nothing moves.
        if (activeMatch > 0) {

            // false = previous
            webView.findNext(false);
            activeMatch--;
        }

        // later versions of WebView update the buttons from the FindListener
        if (Build.VERSION.SDK_INT < 16) {

            updateButtons();
        }
    }

    /**
     * Clear all matches in the current document.
     * This method does not update the bar visibility or modify the user-entered text - it resets the
     * search state.
     */
    public void clearMatches() {

        // The WebView is only used when matchCount is above 0, for example not before attach or
        // after an empty result.
        if (matchCount > 0) {

            activeMatch = 0;
            matchCount = 0;

            webView.clearMatches();
        }

        updateButtons();
    }

    /**
     * Reset search data to a clean state.
     */
    public void reset() {

        // Same steps as clearMatches, plus a return to search mode.
        if (matchCount > 0) {

            activeMatch = 0;
            matchCount = 0;

            webView.clearMatches();
        }

        // put back in search mode
        searchMode = true;

        updateButtons();
    }

    /**
     * Update the visibility, enabled/disabled state, etc of the buttons in the UI based on recent interaction.
     */
    private void updateButtons() {

        previousButton.setEnabled(activeMatch > 0);

        if (searchMode) {

            nextButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setEnabled(!queryEmpty);
        } else {

            nextButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            // Next stays enabled while matches remain after the active one. Example: 5 matches
            // with active 3 gives 1 (enabled); active 4 gives 0 (disabled).
            nextButton.setEnabled(matchCount - activeMatch - 1 > 0);

            String matchesLabel;

            if (matchCount == 0) {
                matchesLabel = context.getString(BrowserStrings.find_matches, 0, 0);
            } else {
                // Shown one-based, so active 0 of 5 matches reads as 1 and 5.
                matchesLabel = context.getString(BrowserStrings.find_matches, activeMatch + 1, matchCount);
            }

            nextButton.setText(matchesLabel);
        }
    }

    /**
     * Leaving search mode before find makes the button area show the match count instead of the
     * search button.
     */
    void onSearchSubmit(TextView findTextView) {
        CharSequence query = findTextView.getText();
        queryEmpty = query.length() == 0;

        searchMode = false;

        find(query);

        // hide soft keyboard
        inputMethodManager.hideSoftInputFromWindow(findTextView.getWindowToken(), 0);
    }

    private void initViews() {

        findBar.setVisibility(View.VISIBLE);

        nextButton = (Button) findBar.findViewById(ViewIds.find_next);
        nextButton.setEnabled(false);

        searchButton = (ImageView) findBar.findViewById(ViewIds.find_search);
        searchButton.setEnabled(false);

        previousButton = (ImageView) findBar.findViewById(ViewIds.find_previous);
        previousButton.setEnabled(false);
        previousButton.setOnClickListener(new FindPreviousClickListener(this));

        findInput = (EditText) findBar.findViewById(ViewIds.edit_find);
        queryEmpty = findInput.getText().length() == 0;

        // control the keyboard submit button
        findInput.setOnEditorActionListener(new FindEditorActionListener(this));

        // return to search mode and clear matches whenever the text changes
        findInput.addTextChangedListener(new FindTextWatcher(this));

        nextButton.setOnClickListener(new FindNextClickListener(this));

        // search button submits the query
        searchButton.setOnClickListener(new FindSearchClickListener(this));

        closeButton = (ImageView) findBar.findViewById(ViewIds.find_close);
        closeButton.setOnClickListener(new FindCloseClickListener(this));
    }

    /**
     * Close this FindBar controller.
     * Hides the UI and resets its state. Call this when the user is finished using the controller or the widget is
     * being hidden externally.
     */
    public void close() {
        // reset highlights
        clearMatches();

        // The search button's window token is used to hide the keyboard from the bar's window.
        inputMethodManager.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);

        // hide self
        hide();
    }

    /**
     * Hide the FindBar without clearing webpage highlights or losing the search term.
     */
    public void hide() {

        findBar.setVisibility(View.GONE);
    }

    /**
     * Check if the FindBar is currently visible or not.
     */
    public boolean isVisible() {

        return findBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Set up the FindBar for a particular web view.
     * Resets the view state and focuses the input field. Call this method every time the FindBar is shown.
     */
    public void attach(WebView webView) {

        // find, findNext, findPrevious and clearMatches all act on this WebView.
        this.webView = webView;

        searchMode = true;
        updateButtons();

        findBar.setVisibility(View.VISIBLE);

        if (!autoShowKeyboard) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        findInput.requestFocus();
        // Selecting the previous term lets typing replace it. The old highlights remain until the
        // text changes.
        findInput.selectAll();
    }
}

package com.obdator.security.browser.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.EditText;

import com.obdator.security.browser.DrawableIds;

/**
 * EditText for entering a URL, includes refresh/stop and secure site buttons reported through a listener.
 */
public class UrlAddressEdit extends EditText {

    /**
     * Extra pixels accepted on each side of an icon's horizontal span when matching a touch.
     */
    private final int touchSlop = 10;
    private Drawable refreshDrawable = null;
    private Drawable stopDrawable = null;
    private Drawable secureDrawable = null;
    private UrlAddressListener listener = null;
    /**
     * This is the refresh or stop icon on the right. While it is null, right-side touches are not
     * matched.
     */
    private Drawable currentDrawable = null;
    /**
     * Left-side touches count as a secure click only while the lock is drawn.
     */
    private boolean secureShown = false;

    public UrlAddressEdit(Context context) {

        super(context);
    }

    public UrlAddressEdit(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public UrlAddressEdit(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Set the listener for event callbacks from the UrlAddressEdit.
     */
    public void setListener(UrlAddressListener listener) {
        this.listener = listener;
    }

    /**
     * Show the icon for refreshing.
     */
    public void showRefreshIcon(boolean secure) {

        currentDrawable = this.refreshDrawable;

        // security lock only when secure
        setCompoundDrawables(secure ? this.secureDrawable : null, null, this.refreshDrawable, null);

        secureShown = secure;
    }

    /**
     * Show the icon for stopping the download.
     */
    public void showStopIcon() {

        currentDrawable = this.stopDrawable;

        setCompoundDrawables(null, null, this.stopDrawable, null);

        // The stop state never shows the lock, so secure-site touches are ignored while loading.
        secureShown = false;
    }

    /**
     * Load the icons from resources.
     * Must be called after the widget has already been laid out, since the height is used to compute the icon size.
     */
    public void loadDrawables() {

        // reduce the button images to be square and half as tall as the entire box
        int height = getHeight() / 2;

        // Example: a box 60px tall gives 30x30 icons. Before layout getHeight is 0, so the icons
        // get zero size.
        Resources resources = getResources();
        refreshDrawable = resources.getDrawable(DrawableIds.btn_refresh);
        refreshDrawable.setBounds(0, 0, height, height);

        stopDrawable = resources.getDrawable(DrawableIds.btn_stop);
        stopDrawable.setBounds(0, 0, height, height);

        secureDrawable = resources.getDrawable(DrawableIds.btn_securesite);
        secureDrawable.setBounds(0, 0, height, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // handle touches on the refresh/stop and secure site icons
            int touchX = (int) event.getX() + getLeft();

            // check the right-hand refresh/stop icon
            if (currentDrawable != null && listener != null) {

                // touchX is in parent coordinates (event x plus getLeft), matching the getRight
                // and getLeft values used for the icon spans.
                Rect bounds = currentDrawable.getBounds();
                // This is the left edge of the right padding. Example: right 500, paddingRight 10
                // and an icon 30 wide put the hit span at 450 to 500.
                int padding = getRight() - getPaddingRight();

                // allow 10px outside of actual bounds
                if (touchX >= padding - bounds.width() - touchSlop && touchX <= padding + touchSlop) {
                    playSoundEffect(SoundEffectConstants.CLICK);

                    // check for stop/refresh buttons
                    if (currentDrawable == stopDrawable) {
                        listener.onStopClick();
                    } else if (currentDrawable == refreshDrawable) {
                        listener.onRefreshClick();
                    }

                    // The press is taken as a button click: it is marked cancelled and false is
                    // returned, so the text field does not handle it and no further events of this
                    // gesture come here.
                    event.setAction(MotionEvent.ACTION_CANCEL);

                    return false;
                }
            }

            // if not handled yet, could be a click on the secure button
            if (secureDrawable != null && secureShown) {

                Rect bounds = secureDrawable.getBounds();
                // Hit span runs from left + paddingLeft - slop to left + paddingLeft + icon width
                // + slop.
                int padding = getLeft() + getPaddingLeft();

                // allow 10px outside of actual bounds
                if (touchX >= padding - touchSlop && touchX <= padding + bounds.width() + touchSlop) {
                    playSoundEffect(SoundEffectConstants.CLICK);

                    listener.onSecureClick();

                    event.setAction(MotionEvent.ACTION_CANCEL);

                    return false;
                }
            }
        }

        // otherwise pass to superclass for stock handling
        return super.onTouchEvent(event);
    }
}

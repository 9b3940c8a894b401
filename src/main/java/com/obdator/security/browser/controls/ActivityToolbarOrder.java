/*
 * Lets the user reorder the enabled toolbar tools. Each tool from a ToolbarItemStore becomes a
 * RadioButton in a RadioGroup, and the four image buttons move the checked button within the
 * group. On pause, the group's child order is written back into the items and saved. The activity
 * finishes at once with RESULT_CANCELED when fewer than two tools are enabled.
 * ToolbarOrderCheckListener and moveButton both call updateButtons, so the move buttons follow the
 * checked button's position.
 */
package com.obdator.security.browser.controls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdator.security.browser.LayoutIds;
import com.obdator.security.browser.ViewIds;

import java.util.List;

/**
 * Activity with controls to reorder the toolbar.
 */
public class ActivityToolbarOrder extends Activity {

    /**
     * Holds one RadioButton per tool, and its child order is the working toolbar order; it stays
     * null when onCreate finishes early.
     */
    private RadioGroup toolbarGroup;

    private ImageView topButton;
    private ImageView upButton;
    private ImageView downButton;
    private ImageView bottomButton;

    /**
     * Loaded once in onCreate; saveOrder writes the new positions into its items before saving it.
     */
    private ToolbarItemStore itemStore;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // only include the tools that are enabled
        itemStore = new ToolbarItemStore(this, false);

        // 0 or 1 is not enough to reorder
        if (itemStore.getCount() < 2) {

            setResult(RESULT_CANCELED);
            finish();
        } else {
            setContentView(LayoutIds.activity_toolbar_order);

            toolbarGroup = (RadioGroup) findViewById(ViewIds.toolbar_order_tool_group);

            int toolbarId = 0;
            for (ToolbarItem item : (List<ToolbarItem>) itemStore.getItems()) {
                RadioButton radioToolbar = new RadioButton(this);
                radioToolbar.setText(item.getLabel());
                // Ids 0 to n-1 record only the starting positions; a moved button keeps its id, so
                // position lookups scan the group rather than map an id to an index.
                radioToolbar.setId(toolbarId);
                // The tag links the button back to its ToolbarItem, which saveOrder reads to store
                // the new position.
                radioToolbar.setTag(item);
                toolbarGroup.addView(radioToolbar);
                toolbarId++;
            }

            // select the first button
            if (toolbarId > 0) {
                // Checks the button with id 0, the first tool in the loaded order, so the move
                // buttons start with a selection.
                toolbarGroup.check(0);
            }

            toolbarGroup.setOnCheckedChangeListener(new ToolbarOrderCheckListener(this));

            topButton = (ImageView) findViewById(ViewIds.toolbar_order_top);
            upButton = (ImageView) findViewById(ViewIds.toolbar_order_up);
            downButton = (ImageView) findViewById(ViewIds.toolbar_order_down);
            bottomButton = (ImageView) findViewById(ViewIds.toolbar_order_bottom);

            // Runs only after the four image buttons are looked up, since updateButtons uses them;
            // the listener was attached after the first check, so this call sets the initial
            // state.
            updateButtons();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // The order is saved on every pause; there is no separate save step. An activity that
        // finished in onCreate (fewer than two tools) has no list to save.
        if (toolbarGroup != null)
            saveOrder();
    }

    public void onTop(View view) {

        int index = getCheckedIndex();
        if (index != -1) {
            // Target 0 inserts the button ahead of all others.
            moveButton((RadioButton) toolbarGroup.getChildAt(index), 0);
        }
    }

    public void onUp(View view) {

        int index = getCheckedIndex();
        // The first item cannot move up, so with index 0 nothing happens.
        if (index != -1 && index > 0) {
            RadioButton button = (RadioButton) toolbarGroup.getChildAt(index);
            moveButton(button, index - 1);
        }
    }

    public void onDown(View view) {

        int index = getCheckedIndex();
        int lastIndex = toolbarGroup.getChildCount() - 1;
        // Example: four tools give lastIndex 3, so a checked button at 3 stays put.
        if (index != -1 && index < lastIndex) {
            RadioButton button = (RadioButton) toolbarGroup.getChildAt(index);
            moveButton(button, index + 1);
        }
    }

    public void onBottom(View view) {

        int index = getCheckedIndex();
        if (index != -1) {
            // Target -1 makes moveButton append the button after all others.
            moveButton((RadioButton) toolbarGroup.getChildAt(index), -1);
        }
    }

    /*
     * Update the buttons for moving the checked item.
     * Enables or disables up/down/top/bottom based on what would make sense for
     * the current layout.
     * Package-private so it can be accessed from the radio group listener class.
     */
    final void updateButtons() {

        int size = toolbarGroup.getChildCount();
        int index = getCheckedIndex();

        // Example: with three tools and the middle one checked, index 1 enables all four buttons;
        // with the last one checked, index 2 disables down and bottom.
        boolean up = size > 1 && index > 0;
        boolean down = size > 1 && index < (size - 1);

        topButton.setEnabled(up);
        upButton.setEnabled(up);
        downButton.setEnabled(down);
        bottomButton.setEnabled(down);
    }

    private int getCheckedIndex() {

        if (toolbarGroup == null) {
            return -1;
        } else {
            int size = toolbarGroup.getChildCount();

            if (size == 0) {
                return -1;
            } else {
                // Scans by position because button ids stop matching positions after a move;
                // returns -1 when no button is checked.
                for (int index = 0; index < size; index++) {
                    RadioButton button = (RadioButton) toolbarGroup.getChildAt(index);
                    if (button.isChecked()) {
                        return index;
                    }
                }

                return -1;
            }
        }
    }

    private void moveButton(RadioButton button, int toIndex) {

        // Because the button is removed first, toIndex counts positions among the remaining
        // buttons. Moving index 2 to 1 places it directly before the button now at 1.
        toolbarGroup.removeView(button);

        if (toIndex >= 0) {
            toolbarGroup.addView(button, toIndex);
        } else {
            toolbarGroup.addView(button);
        }

        // reselect it
        toolbarGroup.check(button.getId());

        updateButtons();
    }

    private void saveOrder() {

        // Positions 0 to n-1 become each item's order, replacing the values the store assigned
        // when loading.
        int lastItem = toolbarGroup.getChildCount();
        for (int index = 0; index < lastItem; index++) {
            RadioButton button = (RadioButton) toolbarGroup.getChildAt(index);
            ToolbarItem item = (ToolbarItem) button.getTag();

            item.setOrder(index);
        }

        itemStore.save();
    }
}

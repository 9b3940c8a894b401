/*
 * Groups compound views. Each one inflates a fixed layout into itself from the two-argument
 * constructor used for XML inflation, then offers setters that find child views by id and fill in
 * text, images, click listeners and visibility. Setters that take resource ids turn them into
 * strings through the stored Context and pass them to the String setters. AntivirusBand and
 * ButtonBar show coloured CalloutBadge children. Every setter needs its ids to exist in the
 * inflated layout; a missing id gives null from findViewById and a NullPointerException when it is
 * used.
 */
package com.obdator.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdator.security.complete.R;

/**
 * Holds the custom views the layouts name as CustomLayouts$X, each a static nested class.
 */
public class CustomLayouts {

	/**
	 * Band that shows a title plus either a safe text or an unsafe layout with a badge, switched
	 * by setSafeState.
	 */
	public static class AntivirusBand extends LinearLayout {

		/**
		 * Kept so the resource-id setter can resolve strings after construction.
		 */
		private Context context = null;

		public AntivirusBand(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing this as the root attaches the inflated views as children, which is why the
			// setters can find them with this.findViewById.
			li.inflate(R.layout.new_band_antivirus, this);
		}

		/**
		 * All three ids are resolved before anything is set, so an invalid id such as 0 throws
		 * Resources.NotFoundException and no text changes.
		 */
		public void setTextResources(int title, int good, int bad) {
			this.setTexts(context.getString(title), context.getString(good), context.getString(bad));
		}

		public void setTexts(String title, String good) {
			// Passes an empty unsafe text, so any earlier unsafe text is cleared rather than left
			// behind.
			setTexts(title, good, "");
		}

		public void setTexts(String title, String good, String bad) {
			((TextView) findViewById(R.id.mainLabel)).setText(title);
			((TextView) findViewById(R.id.safeText)).setText(good);
			((TextView) findViewById(R.id.unsafeText)).setText(bad);
		}

		/**
		 * Flagged hides the safe text and shows the unsafe layout. The colour is applied only in
		 * that branch, so when not flagged the hidden badge keeps whatever colour it had last.
		 */
		public void setSafeState(boolean flagged, CalloutColor color) {
			if (flagged) {
				findViewById(R.id.safeText).setVisibility(View.GONE);
				findViewById(R.id.unsafeLayout).setVisibility(View.VISIBLE);
				((CalloutBadge) findViewById(R.id.unsafeCallout)).setColor(color);
			} else {
				findViewById(R.id.safeText).setVisibility(View.VISIBLE);
				findViewById(R.id.unsafeLayout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Box with a title, a detail line and an arrow; the arrow and the whole container share one
	 * listener, so a tap on either runs the same action.
	 */
	public static class ArrowBox extends LinearLayout {

		private Context context = null;

		public ArrowBox(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_band_arrow_box, this);
		}

		public void setContent(String title, String detail, View.OnClickListener arrowAction) {
			// A null title or detail leaves the view's current text unchanged instead of clearing
			// it.
			if (title != null) {
				TextView titleText = (TextView) findViewById(R.id.abTitle);
				titleText.setText(title);
			}
			if (detail != null) {
				TextView detailText = (TextView) findViewById(R.id.abDetail);
				detailText.setText(detail);
			}
			// The listener is set on both views even when it is null, which removes any earlier
			// action.
			findViewById(R.id.abArrow).setOnClickListener(arrowAction);
			findViewById(R.id.abContainer).setOnClickListener(arrowAction);
		}

		public void setContentResources(int title, int detail, View.OnClickListener arrowAction) {
			// Both ids are resolved to non-null strings, so the null-skipping in setContent never
			// applies on this path.
			setContent(context.getString(title), context.getString(detail), arrowAction);
		}
	}

	/**
	 * Only inflates its background layout and has no setters.
	 */
	public static class BodyBackgroundBand extends RelativeLayout {

		public BodyBackgroundBand(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_band_body_background, this);
		}
	}

	public static class BreadCrumbs extends LinearLayout {

		private Context context = null;

		public BreadCrumbs(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_band_bread_crumbs, this);
		}

		/**
		 * Puts imageResource as the left drawable of the finish button, where 0 means no drawable.
		 * The title view is looked up and cast as a Button.
		 */
		private void setCrumbDetails(String finishText, int imageResource, View.OnClickListener finishAction, OnClickListener moreAction) {

			Button finishButton = (Button)findViewById(R.id.bcFinishButton);
			finishButton.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
			finishButton.setOnClickListener(finishAction);
			if(finishText != null) {
				Button finishLabel = (Button)findViewById(R.id.bcTitle);
				finishLabel.setText(finishText);
			}
			// The layout may not have a "more" view, so the null check lets the same code work
			// without it.
			View moreButton = this.findViewById(R.id.more);
			if(moreButton != null) {
				// The more button shows only when an action is given and LicenseManager reports
				// the app as unlicensed; a licensed app hides it even when an action is passed.
				if(moreAction == null) {
					// make it invisible for the default
					moreButton.setVisibility(View.GONE);
				} else {
					if (LicenseManager.isLicensed(context)) {
						moreButton.setVisibility(View.GONE);
					} else {
						moreButton.setOnClickListener(moreAction);
						moreButton.setVisibility(View.VISIBLE);
					}
				}
			}

		}
		/**
		 * Passes a null more action, so the more button stays hidden.
		 */
		public void setCrumb(int finishTextResourceId, int imageResource, View.OnClickListener finishAction) {
			setCrumbDetails(context.getString(finishTextResourceId), imageResource, finishAction, null);
		}
		public void setCrumbWithMore(int finishTextResourceId, int imageResource, View.OnClickListener finishAction, View.OnClickListener moreAction) {
			setCrumbDetails(context.getString(finishTextResourceId), imageResource, finishAction, moreAction);
		}

	}

	/**
	 * Bar of four slots numbered 1 to 4. Each slot is a container that holds a button and a
	 * callout badge, and slots share the width through layout weights.
	 */
	public static class ButtonBar extends LinearLayout {

	    private Context context = null;

	    public ButtonBar(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        li.inflate(R.layout.new_band_button_bar, this);
	    }

	    /**
	     * A resourceId of 0 becomes an empty string, which hides the slot instead of resolving the
	     * id.
	     */
	    public Button configureButtonResource(int id, int resourceId, View.OnClickListener clickListener) {
	        String text = ((resourceId == 0) ? "" : context.getString(resourceId));
	        return(configureButton(id, text, clickListener));
	    }

	    /**
	     * Returns the configured button, or null without changing anything when the id is outside
	     * 1 to 4. For example, configureButton(3, "", l) hides slot 3 and returns its button.
	     */
	    public Button configureButton(int id, String text, View.OnClickListener clickListener) {
	        int containerId, buttonId;

	        switch(id) {
	            case 1:
	                buttonId = R.id.buttonBarButton1;
	                containerId = R.id.buttonBarContainer1;
	                break;
	            case 2:
	                buttonId = R.id.buttonBarButton2;
	                containerId = R.id.buttonBarContainer2;
	                break;
	            case 3:
	                buttonId = R.id.buttonBarButton3;
	                containerId = R.id.buttonBarContainer3;
	                break;
	            case 4:
	                buttonId = R.id.buttonBarButton4;
	                containerId = R.id.buttonBarContainer4;
	                break;
	            default:
	                return(null);
	        }

	        Button button = (Button)this.findViewById(buttonId);
	        View container = this.findViewById(containerId);

	        // A hidden slot also gets weight 0 and a shown one weight 1, so the visible slots
	        // split the width equally; with two of four shown, each takes half.
	        if(text == null || text.length() <= 0) {
	            // Empty string, make the button disappear
	            container.setVisibility(View.GONE);
	            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)container.getLayoutParams();
	            p.weight = 0F;
	            container.setLayoutParams(p);
	        } else {
	            button.setText(text);
	            button.setOnClickListener(clickListener);
	            // Without a listener the button is made not clickable, so it does not react to
	            // taps.
	            button.setClickable(clickListener == null ? false : true);
	            container.setVisibility(View.VISIBLE);
	            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)container.getLayoutParams();
	            p.weight = 1F;
	            container.setLayoutParams(p);
	        }

	        return(button);
	    }

	    /**
	     * Ids outside 1 to 4 are ignored. Empty text hides the badge, and text must not be null
	     * because of the equals call.
	     */
	    public void setCalloutBadge(int id, String text, CalloutColor color) {
	        int badgeId;
	        switch(id) {
	            case 1:
	                badgeId = R.id.buttonBarCallout1;
	                break;
	            case 2:
	                badgeId = R.id.buttonBarCallout2;
	                break;
	            case 3:
	                badgeId = R.id.buttonBarCallout3;
	                break;
	            case 4:
	                badgeId = R.id.buttonBarCallout4;
	                break;
	            default:
	                return;
	        }
	        // Text and colour are set before the visibility check, so a hidden badge still holds
	        // the new values.
	        CalloutBadge badge = (CalloutBadge)findViewById(badgeId);
	        badge.setText(text);
	        badge.setColor(color);
	        if(text.equals("")) {
	            badge.setVisibility(View.GONE);
	        } else {
	            badge.setVisibility(View.VISIBLE);
	        }
	    }
	}

	/**
	 * A class that wraps the callout badge.
	 */
	public static class CalloutBadge extends RelativeLayout {

	    private Context context = null;

	    public CalloutBadge(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        li.inflate(R.layout.new_callout_badge, this);
	    }

	    public void setText(int text) {
	        setText(context.getString(text));
	    }

	    public void setText(String text) {
	        TextView textView = (TextView) findViewById(R.id.cbadgeText);
	        textView.setText(text);
	    }

	    /**
	     * Only Yellow and Red change the image; any other value leaves the current image in place,
	     * and a null colour throws in the switch.
	     */
	    public void setColor(CalloutColor color) {
	        switch (color) {
	            case Yellow:
	                ((ImageView) findViewById(R.id.cbadgeImage)).setImageResource(R.drawable.callout_badge_yellow);
	                break;
	            case Red:
	                ((ImageView) findViewById(R.id.cbadgeImage)).setImageResource(R.drawable.callout_badge);
	                break;
	        }
	    }
	}

	/**
	 * Box that presents one remediation with a status icon, title, detail, an action button and an
	 * optional ignore button.
	 */
	public static class RemediationBox extends LinearLayout {

		private Context context = null;

		public RemediationBox(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_band_remediation_box, this);
		}

		public void setRemediation(int statusIcon, String title, String detail, View.OnClickListener actionListener, View.OnClickListener ignoreListener) {

			ImageView imageView = (ImageView) findViewById(R.id.rbStatusIcon);
			imageView.setImageResource(statusIcon);

			TextView titleView = (TextView) findViewById(R.id.rbTitle);
			titleView.setText(title);

			TextView detailView = (TextView) findViewById(R.id.rbDetail);
			detailView.setText(detail);

			View actionButton = findViewById(R.id.rbActionButton);
			actionButton.setOnClickListener(actionListener);

			View ignoreButton = findViewById(R.id.rbIgnoreButton);
			ignoreButton.setOnClickListener(ignoreListener);
			// The ignore button is shown only when it has a listener, while the action button
			// always stays visible.
			ignoreButton.setVisibility((ignoreListener == null) ? View.GONE : View.VISIBLE);

		}

		public void setRemediationResources(int statusIcon, int title, int detail, View.OnClickListener actionListener, View.OnClickListener ignoreListener) {
			setRemediation(statusIcon, context.getString(title), context.getString(detail), actionListener, ignoreListener);
		}
	}

	/**
	 * Status band with an icon, an optional title, body text and an optional button.
	 */
	public static class StatusBand extends LinearLayout {

		private Context context = null;

		public StatusBand(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_band_status, this);
		}

		/**
		 * A title of 0 hides the title view, a null text hides the body, and a null listener hides
		 * the button. buttonTextResource is read only when a listener is given, so callers without
		 * a button can pass 0.
		 */
		public void setStatus(int image, int title, String text, int buttonTextResource, View.OnClickListener clickListener) {
			ImageView mainImageView = (ImageView) findViewById(R.id.sbStatusIcon);
			mainImageView.setImageResource(image);
			if (title != 0) {
				TextView titleText = (TextView) findViewById(R.id.sbStatusTitle);
				titleText.setText(title);
			} else {
				TextView titleText = (TextView) findViewById(R.id.sbStatusTitle);
				titleText.setVisibility(View.GONE);
			}
			if (text != null) {
				TextView bodyText = (TextView) findViewById(R.id.sbStatusText);
				bodyText.setText(text);
			} else {
				TextView bodyText = (TextView) findViewById(R.id.sbStatusText);
				bodyText.setVisibility(View.GONE);
			}
			if (clickListener != null) {
				Button button = (Button) findViewById(R.id.sbStatusButton);
				button.setVisibility(View.VISIBLE);
				button.setText(buttonTextResource);
				button.setOnClickListener(clickListener);
			} else {
				Button button = (Button) findViewById(R.id.sbStatusButton);
				button.setVisibility(View.GONE);
			}

		}

		public void setStatusResources(int image, int title, int text) {
			// The text id is resolved here, and passing 0 and null hides the button.
			setStatus(image, title, context.getString(text), 0, null);
		}

		public void setStatusText(int image, int title, String text) {
			setStatus(image, title, text, 0, null);
		}

		public void setStatusWithButtonResource(int image, int title, int text, int buttonTextResource, View.OnClickListener clickListener) {
			setStatus(image, title, context.getString(text), buttonTextResource, clickListener);
		}
	}

	/**
	 * Expandable box that shows an app or file name, threat name, category and description; the
	 * alert activities fill it and give it a tap listener.
	 */
	public static class ThreatDetailsBox extends LinearLayout {

		public ThreatDetailsBox(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Inflate the layout
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_expandable_box, this);
		}

		public void setDetails(String appName,
				String threatName,
				String category,
				String details,
				View.OnClickListener buttonClick) {

			// Each null argument leaves that field's existing text unchanged.
			if (appName != null) {
				TextView appNameView = (TextView) findViewById(R.id.exAppName);
				appNameView.setText(appName);
			}

			if (threatName != null) {
				TextView threatNameView = (TextView) findViewById(R.id.exThreatName);
				threatNameView.setText(threatName);
			}

			if (category != null) {
				TextView categoryView = (TextView) findViewById(R.id.exCategory);
				categoryView.setText(category);
			}

			if (details != null) {
				TextView detailsView = (TextView) findViewById(R.id.exDetails);
				detailsView.setText(details);
			}

			// The whole container serves as the tap target for expanding or acting on the details.
			View detailsButton = findViewById(R.id.exContainer);
			detailsButton.setOnClickListener(buttonClick);

		}
	}

	/**
	 * Box with a title, a detail line and a toggle button that runs the given action.
	 */
	public static class ToggleBox extends LinearLayout {

		private Context context = null;

		public ToggleBox(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.new_band_toggle_box, this);
		}

		public void setToggle(String title, String detail, View.OnClickListener toggleAction) {
			if (title != null) {
				TextView titleText = (TextView) findViewById(R.id.tbTitle);
				titleText.setText(title);
			}
			if (detail != null) {
				TextView detailText = (TextView) findViewById(R.id.tbDetail);
				detailText.setText(detail);
			}
			View toggleButton = findViewById(R.id.tbToggleButton);
			toggleButton.setOnClickListener(toggleAction);
		}

		public void setToggleResources(int title, int detail, View.OnClickListener toggleAction) {
			// Both ids are resolved to strings before calling setToggle, so neither field is
			// skipped.
			setToggle(context.getString(title), context.getString(detail), toggleAction);
		}
	}
}

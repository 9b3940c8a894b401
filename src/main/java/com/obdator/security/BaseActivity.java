package com.obdator.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.obdator.security.complete.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for common activity methods including action bars and simple menus.
 */
public abstract class BaseActivity extends Activity {

	private static boolean debugMode = false;
	private boolean sessionStarted = false;
	/**
	 * Messages run through SafeHandler, which drops window BadTokenExceptions.
	 */
	private Handler handler = new SafeHandler();
			
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default handler each time any activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
		
		getWindow().addFlags(
			      WindowManager.LayoutParams.FLAG_DITHER);
		
		// Convert the window to a 32-bit RGBA format
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// GCM registration
		GcmReceiver.startRegistration(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag ensures onPause ends only sessions started here.
		if (shouldTrackSession()) {
			sessionStarted = true;

			FlurryAgent.setReportLocation(false);

			// start session
			Flurry.onStartSession(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", getClass().getSimpleName());
	
			// track the pageview and the accompanying parameters.
			Flurry.onEvent("PageView", params);
			Flurry.onPageView();
		}
	}
	
	protected static boolean isDebugMode() {
		return debugMode;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// clear any active alert dialogs
		PasswordCheckTask.dismissDialog();

		if (sessionStarted) {
			sessionStarted = false;

			// stop session
			Flurry.onEndSession(this);	
		}
	}
	
	/**
	 * Override to return false if the session should NOT be tracked.
	 * @return true if the session is tracked
	 */
	protected boolean shouldTrackSession() {
		return true;
	}

	protected abstract boolean requiresLogin();
	
	protected void onLicenseResult(boolean licensed, int id) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request 0 with RESULT_CANCELED (0) finishes this activity too.
	    if (requestCode == 0 && resultCode == 0) {
	        finish();
	    }
	}
	
	@Override
    protected void onDestroy() {
    	// Only layouts loaded through setContentView(int) are released here.
    	releaseViews(contentView);
		contentView = null;
		
		super.onDestroy();
		System.gc();
    }
    
	/**
	 * Set the id of the top level layout for the activity.
	 * <p>
	 * To insure the activity page gets cleaned up in onDestroy, layouts should be loaded using this method instead of Activity.setContentView()
	 * 
	 *  @param layoutResID layout resource id
	 */
    @Override
    public void setContentView(int layoutResID) {
        // With no parent, the root's layout_ attributes are not applied, and the view fills the
        // window.
        contentView = (ViewGroup)getLayoutInflater().inflate(layoutResID, null);
        setContentView(contentView);
    }
    
    protected ViewGroup contentView = null;
    
    /*
     * Explicitly release view drawables on activity destroy
     */
    private void releaseViews(View v) {
        // Children are released before the view's own drawables. Casts on the wrong type throw,
        // and those are skipped.
        if (v != null) {
			try {
				ViewGroup viewGroup = (ViewGroup) v;
				int viewCount = viewGroup.getChildCount();
				for (int i=0; i < viewCount; i++) {
				   releaseViews(viewGroup.getChildAt(i));
				}
			} catch (Exception e) {
				// ignore, the object wasn't a view group
			}
			try {
				v.setBackgroundDrawable(null);
			} catch (Exception e) {
				// ignore, the object wasn't a view
			}
			try {
				((ImageView)v).setImageDrawable(null);
			} catch (Exception e) {
				// ignore, the object wasn't an image
			}
		}
    }

    public static void setWindowGravity(Activity activity) {
	    final Window window = activity.getWindow();
	    final WindowManager.LayoutParams params = window.getAttributes();
	    params.gravity = Gravity.CENTER_HORIZONTAL;
	    window.setAttributes(params);
	}
    
    public static boolean isTablet( Context context )  {
   	    Display display = ( (WindowManager)context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
   	    display.getMetrics( metrics );
   	    
   	    int width = metrics.widthPixels;
   	    int height = metrics.heightPixels;
   	    int shortSide = width<=height?width:height;
	    
	    // Counts as a tablet at 720 px or more on the short side below density 2.0. For example,
	    // 800x1280 at 1.0 qualifies and 1080x1920 at 3.0 does not.
	    if ( shortSide >= 720 && (float)metrics.density < 2.0f ){
	    	return true;
	    }

	    //if nothing found above, check for Honeycomb or later
	    if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1 ) {
	    	return context.getResources().getBoolean( R.bool.OnXLargeScreen );
	    }
	    
	    return false;
    }

    public static int getDialogSize( Context context ) {
    	Display display = ( (WindowManager)context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics( metrics );
   	    
   	    int width = metrics.widthPixels;
   	    int height = metrics.heightPixels;
   	    int shortSide = width<=height?width:height;
   	    
	    if ( shortSide >= 720 && (float)metrics.density < 2.0f ){
	    	// Same test as isTablet's first check. Otherwise it returns 75% of the short side, so
	    	// 480 gives 360.
	    	return 500;
	    }
	    else {
	    	return (int) (shortSide * 0.75);
	    }
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    int layoutId;
	    try {
		    // Reads a platform-internal layout id by reflection. Any failure yields 0, which skips
		    // the check below.
		    final Class<?> rClass = Class.forName("com.android.internal.R$layout");
		    Field icon_menu_id = rClass.getField("icon_menu_layout");
		    layoutId = icon_menu_id.getInt(null);
		    Logger.info("WebrootSecurity", String.format("onPrepareOptionsMenu: icon_menu_layout = 0x%08X", layoutId));
	    } catch (Exception e) {
	        layoutId = 0;
	    }
	    
	    boolean result = false;
	    
	    // If the menu layout resource can no longer be resolved, flip the orientation to reload resources

		try {
			// getValue throws NotFoundException when the id no longer resolves.
			if (layoutId > 0) {
	    	getResources().getValue(layoutId, new TypedValue(), true);
			}
		    result = super.onPrepareOptionsMenu(menu);
		}
		catch (Resources.NotFoundException e) {
			Logger.error("WebrootSecurity", "Menu resource is gone: flipping the screen orientation to restore resources.");
			
			// The menu is not shown this time. After 100 ms the orientation flip reloads
			// resources.
			new Handler().postDelayed(new RelaunchOrientationTask(this, this), 100);
		}
		
	    return result;
	}
	
	protected void openDefaultUrl() {
		openUrl("");
	}
	
	protected void openUrl(String path) {
		OpenUrlListener l = new OpenUrlListener(this, path);
		// A null view is fine because OpenUrlListener ignores it.
		l.onClick(null);
	}
	
	protected View.OnClickListener createUrlListener(String path) {
		OpenUrlListener l = new OpenUrlListener(this, path);
		return l;
	}
	
	protected View.OnClickListener createEulaListener(Activity activity, int titleId, int messageId) {
		return new EulaDialogListener(this, activity, titleId, messageId);
	}
	
	protected View.OnClickListener createFinishListener() {
		return new FinishActivityListener(this);
	}
	
	protected View.OnClickListener createLaunchListener(Class clazz) {
		return new LaunchActivityListener(this, clazz);
	}
	
	protected View.OnClickListener createMenuListener() {
		return new MenuButtonListener(this);
	}
	
}

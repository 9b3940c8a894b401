/*
 * Detail screen for one scan finding, with Remove and Ignore buttons, showing the item held in the
 * static selectedItem set through setSelectedItem. It is also the quarantine listener.
 * onItemQuarantined starts the system uninstall screen, blocks its calling thread until
 * onActivityResult signals uninstallLock, and then checks whether the package is gone. onItemError
 * posts a retry dialog to the handler and blocks on quarantineLock until a dialog choice wakes it.
 * Both waits need the quarantine callbacks to run off the UI thread, which must stay free to
 * deliver the activity result or the dialog click.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineListener;
import com.obdator.engine.QuarantineManager;
import com.obdator.engine.QuarantineRecord;
import com.obdator.security.CustomLayouts.BreadCrumbs;
import com.obdator.security.complete.R;

public class NewScanResultsItemDetailsActivity extends ThreatItemDetailsActivity 
	implements QuarantineListener 	{
    /**
     * Static, so every instance shares the selection; lastItem keeps the previous selection while
     * a retry swaps in the failed item.
     */
    static MalwareFoundItem selectedItem = null;
    static MalwareFoundItem lastItem = null;
    private static Object uninstallLock = new Object();
    /**
     * Guarded by uninstallLock: cleared before the uninstall screen starts and set in
     * onActivityResult to release the waiting thread.
     */
    private static boolean uninstallReturned = false;
    CheckBox alwaysIgnoreCheckBox;
    Object quarantineLock = new Object();
    MalwareFoundItem failedItem;
    boolean quarantineRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        alwaysIgnoreCheckBox = (CheckBox) findViewById(R.id.threatDetailCheckbox);
		topButton.setText(this.getText(R.string.av_results_remove_item));
		// Remove quarantines an app here and hands a file back with result code 1.
		topButton.setOnClickListener(new QuarantineClickListener(this));
		bottomButton.setText(this.getText(R.string.av_results_ignore_item));
		// Ignore adds the item to the ignore list when "always ignore" is ticked and returns
		// result code 2.
		bottomButton.setOnClickListener(new AllowItemClickListener(this));
		alwaysIgnoreCheckBox.setVisibility(View.VISIBLE);
		alwaysIgnoreCheckBox.setText(R.string.scan_results_always_ignore_caption);	
        if (selectedItem != null) {
        	DefinitionMetadata defMetadata = selectedItem.getDefMetadata(this);
        	// With no definition metadata, the category shown falls back to Unclassified.
        	DefinitionCategoryEnum catToUse = DefinitionCategoryEnum.Unclassified;
        	
        	if(defMetadata != null) {
        		catToUse = defMetadata.getCategory(); 
        	}
        	
            bindMetadata(this, defMetadata);

            TextView threatDetailCategory = (TextView) findViewById(R.id.threatDetailCategory);
            threatDetailCategory.setVisibility(View.VISIBLE);
            threatDetailCategory.setText(ThreatItemDetailsActivity.getCategoryName( this, catToUse ));

	    	// File findings show their path and a file icon. Anything else is cast to
	    	// InstalledAppItem and shows the display name and toJSON2 value on two lines. It uses
	    	// the refreshMetadata drawable, or the file icon when that is null.
	    	if(selectedItem.getMalwareFoundType() == MalwareFoundType.File) {
	    		MalwareFoundItemFile fileItem = (MalwareFoundItemFile)selectedItem;
	    		subtitleView.setText( fileItem.getFilePath());
	    		iconView.setImageResource(R.drawable.file);	    		
	    	} else {
	    		InstalledAppItem appItem = (InstalledAppItem)selectedItem;
	    		subtitleView.setText( appItem.getDisplayName() + '\n' + appItem.toJSON2());
	    		if (appItem.refreshMetadata(this) != null) {
	    			iconView.setImageDrawable(appItem.refreshMetadata(this));
	    		}
	    		else
	    			iconView.setImageResource(R.drawable.file);
	    	}
        }
        setupBreadCrumbs();
    }

    private void setupBreadCrumbs() {
        BreadCrumbs breadCrumbs = (BreadCrumbs) findViewById(R.id.threatDetailTopBand);
        breadCrumbs.setCrumb(R.string.item_details_title, R.drawable.ic_menu_back, createFinishListener());
    }
    
    /**
     * Both accessors lock on the class object; the dialog code and onItemError read and write the
     * fields directly.
     */
    public static synchronized void setSelectedItem(MalwareFoundItem item) {
        selectedItem = item;
    }

    public static synchronized MalwareFoundItem getSelectedItem() {
        return selectedItem;
    }

    private boolean isPackageInstalled(String packagename) {
        boolean result = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves the result false.
			if (this.getPackageManager().getPackageInfo(packagename, 0) != null)
				result = true;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return result;

     }
	@Override
	public void onProgress(MalwareFoundType typeOfItem, String itemName, int percentComplete) {
	}

	@Override
	public void onFinished(int totalItemsProcessed) {
	}

	@Override
	public void onStarted() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity, whatever its request code, sets the flag and wakes the thread
        // waiting in onItemQuarantined.
        synchronized(uninstallLock) {
             uninstallReturned = true;
             uninstallLock.notify();
        }
	}
    @Override
	public boolean onItemQuarantined(InstalledAppItem item, QuarantineRecord qRecord) {
		boolean result = false;
		Logger.debug("MobileGuard", String.format("Uninstalling app %s(%s)", item.getDisplayName(), item.toJSON2()));
		// The toJSON2 value serves as the package name for the install checks and the uninstall
		// URI.
		String packageName = item.toJSON2();
		if (isPackageInstalled(packageName)) {
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.fromParts("package", packageName, null));
			synchronized(uninstallLock) {
				// Resetting before the start means a true left over from an earlier return cannot
				// skip the wait.
				uninstallReturned = false;
			}
			startActivityForResult(intent, 1);
			Logger.debug("MobileGuard", "Waiting for an uninstall activity signal...");
			// Have to wait for an activity to finish the uninstall if the user wishes to.
			try {synchronized(uninstallLock){while (!uninstallReturned) uninstallLock.wait();}} catch (InterruptedException e) {}
			Logger.debug("MobileGuard", "Done waiting for the uninstall activity signal. Continue...");

		}			
		// Checked again after the wait; a package still present means the user cancelled or the
		// uninstall failed. Its quarantine record is then deleted, the dismiss runnable is posted,
		// and false is returned.
		if (isPackageInstalled(packageName)) {
			Logger.debug("MobileGuard", String.format("Uninstall failed (or user cancelled uninstall) for app %s (%s)", item.getDisplayName(), item.toJSON2()));
			//This app is still installed - the uninstall failed or was cancelled
			if(qRecord != null)
				QuarantineManager.deleteEntry(qRecord);
	 		getHandler().post(new ItemDetailsDismissRunnable(this));			
		} else {
			// The app is gone - i.e. uninstalled successfully
			Logger.debug("MobileGuard", String.format("Uninstall succeeeded for app %s (%s)", item.getDisplayName(), item.toJSON2()));
	 		DefinitionMetadata mdata = item.getDefMetadata(this);
	        DefinitionCategoryEnum catToUse = DefinitionCategoryEnum.Unclassified;

	        if(mdata!=null){
	        	catToUse = mdata.getCategory();
	        }
	        
	        // A removed app is logged with its display name, package value and category, which
	        // defaults to Unclassified.
	        ActivityReporter.logThreatDetected(this,item.getDisplayName(),item.toJSON2(),catToUse);
	 		getHandler().post(new ItemDetailsCloseRunnable(this));
			result = true; //Remove it from the list because quarantine was successful
		}
		return result;
	}
	
	/**
	 * Yes asks for a retry, saving the current selection in lastItem and selecting the failed
	 * item. No and cancel decline. Each choice finishes the screen and notifies quarantineLock to
	 * release onItemError.
	 */
	private Runnable failureRunnable = new Runnable() {
		public void run() {
    		AlertDialog.Builder builder = new AlertDialog.Builder(NewScanResultsItemDetailsActivity.this);
    		 builder.setTitle(R.string.scan_item_quarantine_failure_title);
                builder.setMessage(R.string.scan_item_quarantine_failure_message);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {									
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				quarantineRetry = true;
        				NewScanResultsItemDetailsActivity.lastItem = NewScanResultsItemDetailsActivity.selectedItem; 
        				NewScanResultsItemDetailsActivity.selectedItem = failedItem;
        				NewScanResultsItemDetailsActivity.this.finish();
        				synchronized (quarantineLock){quarantineLock.notify();}
        			}
        		});
                builder.setNegativeButton(R.string.no,  new DialogInterface.OnClickListener() {									
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				quarantineRetry = false;    				
        				NewScanResultsItemDetailsActivity.this.finish();
        				synchronized (quarantineLock){quarantineLock.notify();}
        			}
        		});
                AlertDialog alert = null;
                alert = builder.create();
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {									
        			@Override
        			public void onCancel(DialogInterface dialog) {
        				quarantineRetry = false;
        				NewScanResultsItemDetailsActivity.this.finish();
        				synchronized (quarantineLock){quarantineLock.notify();}
        			}
        		});
                alert.show();		
		}
	};
	
	@Override
	public boolean onItemError(MalwareFoundItem item, Exception e) {		
		this.failedItem = item;
		// The retry flag starts as true and is overwritten by whichever dialog choice wakes the
		// wait.
		quarantineRetry = true;		
		getHandler().post(failureRunnable);
		if (item.getMalwareFoundType() == MalwareFoundType.InstalledApp)
			Flurry.onError("Antivirus: Quarantine App Failure", e.getMessage(), e.getClass().getName());
		else
			Flurry.onError("Antivirus: Quarantine File Failure", e.getMessage(), e.getClass().getName());
		synchronized(quarantineLock) {try {quarantineLock.wait();} catch (InterruptedException ex) {}}
		// When the user declines and the selection is empty, the selection saved in lastItem is
		// restored.
		if (!quarantineRetry && NewScanResultsItemDetailsActivity.selectedItem == null && NewScanResultsItemDetailsActivity.lastItem != null)
			NewScanResultsItemDetailsActivity.selectedItem = NewScanResultsItemDetailsActivity.lastItem;
		// true after Yes, false after No or cancel.
		return quarantineRetry;
	}
}

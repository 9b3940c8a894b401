/*
 * Alert for malicious files found on storage. setupAlert reads the "path" and "matches" extras.
 * When matches is present with a size other than one, it shows a summary count of current threats
 * from ColorTheme with view-results, quarantine and ignore buttons. Otherwise it looks up the
 * single file in MalwareFoundFileList and shows its details in the ThreatDetailsBox. Each activity
 * result launches another instance for the next remaining matched path.
 */
package com.obdator.security;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.DefinitionMetadata;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.security.complete.R;

import java.util.ArrayList;

public class FileSystemShieldAlertActivity extends StatusActivity {

	private String path = "", filePath;
	static ArrayList pendingPaths = new ArrayList();
	/**
	 * Queue of paths taken from the "matches" extra and used up from the front by
	 * onActivityResult.
	 */
	ArrayList<String> matchedPaths;
	private CustomLayouts.ThreatDetailsBox threatDetailsBox;

	@Override
	public void onBackPressed() {
		// Back button is ignored while the alert is shown
	}
	@Override
	protected int getButtonCount() { 
		return 2; 
	}
	@Override
	protected int getCheckboxCount() {
		return 1; 
	}
	@Override
	protected int onStarted() {
		return 2;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAlert();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Show the alert for the next matched path, if any remain
		if(matchedPaths != null && matchedPaths.size() > 0) {
			// Removing the head means each path is launched once. With matches [a, b, c], three
			// results launch a, then b, then c, and an empty list stops the chain.
			String path = (String)(matchedPaths.remove(0));
			Intent i = new Intent(this, FileSystemShieldAlertActivity.class);
			// Needed because this launch may happen outside the usual task flow; the same
			// requestCode is passed on so every link in the chain uses one code.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("path", path);
			this.startActivityForResult(i, requestCode);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener firstButtonListener = new FileSystemShieldQuarantineListener(this);
	private View.OnClickListener secondButtonListener = new FileSystemShieldIgnoreListener(this);
	private View.OnClickListener detailsListener = new FileSystemShieldDetailsToggleListener(this);
	private View.OnClickListener viewResultsListener = new FileSystemShieldQuarantineAllListener(this);

	private void setupAlert() {
		try{
			path = getIntent().getExtras().getString("path");
			matchedPaths = getIntent().getExtras().getStringArrayList("matches");

			MalwareFoundItemFile appItem = MalwareFoundFileList.getFileByPath(this, path);

			statusImage.setImageResource(R.drawable.statusred);
			this.getWindow().setBackgroundDrawableResource(R.drawable.bggradient_red);

			// Unless exactly one path matched, show a summary of all current threats
			if(matchedPaths != null && matchedPaths.size() != 1) {

				int nonPuaThreats = ColorTheme.countNonPuaThreats(this.getApplicationContext());
				int puaThreats = ColorTheme.countPuaThreats(this.getApplicationContext());
				int nThreats = nonPuaThreats + puaThreats;

				// Set to the yellow status type if all of the matches are PUAs
				if(nonPuaThreats == 0 && puaThreats > 0) {
					statusImage.setImageResource(R.drawable.statusyellow);
					this.getWindow().setBackgroundDrawableResource(R.drawable.bggradient_gray);
				}

				statusText.setText(R.string.alert_file_shield_status);

				Resources res = getResources();

				// The wording depends on whether any non-PUA threat exists, but the count is
				// always the total, so 1 + 2 shows 3.
				if(nonPuaThreats > 0) {
					statusLines[0].setText(String.format(res.getString(R.string.alert_file_shield_line1_threat), nThreats));
				} else {
					statusLines[0].setText(String.format(res.getString(R.string.alert_file_shield_line1), nThreats));
				}

				statusLines[1].setVisibility(View.GONE);

				// view results button
				buttons[1].setText(R.string.alert_file_shield_button_view_results);
				buttons[1].setVisibility(View.VISIBLE);
				buttons[1].setOnClickListener(viewResultsListener);

				buttons[0].setText(R.string.alert_file_shield_button1);
				buttons[0].setVisibility(View.VISIBLE);
				buttons[0].setOnClickListener(firstButtonListener);

				buttons[2].setText(R.string.alert_file_shield_button2);
				buttons[2].setVisibility(View.VISIBLE);
				buttons[2].setOnClickListener(secondButtonListener);

				/*
				 * The following code sets the text and visibility of the checkbox.
				 */
				this.checkboxes[0].setText(R.string.alert_file_shield_checkbox1);
				this.checkboxes[0].setChecked(false);
				this.checkboxes[0].setVisibility(View.VISIBLE);
			} else {
				// When the path is not found, this branch sets nothing and the screen keeps only
				// the red status set above.
				if(appItem != null) {
					filePath = appItem.getFilePath();
					DefinitionMetadata def = appItem.getDefMetadata(this);
					// Missing metadata counts as Unclassified, and that category's name then also
					// stands in for the threat name below.
					DefinitionCategoryEnum category = def == null ? DefinitionCategoryEnum.Unclassified : def.getCategory();

					// Both PUA categories switch the screen to yellow and use the single-PUA
					// wording; every other category keeps red and the threat wording.
					if(category == DefinitionCategoryEnum.PUA
							|| category == DefinitionCategoryEnum.PUAAdSDK) {
						statusImage.setImageResource(R.drawable.statusyellow);
						this.getWindow().setBackgroundDrawableResource(R.drawable.bggradient_gray);
						statusLines[0].setText(R.string.alert_file_shield_line1_single);
					} else {
						statusLines[0].setText(R.string.alert_file_shield_line1_single_threat);
					}

					((TableRow)this.findViewById(R.id.exThreatDetailsRow)).setVisibility(View.VISIBLE);

					threatDetailsBox = (CustomLayouts.ThreatDetailsBox)(findViewById(R.id.exThreatDetailsBox));
					// The file path goes in the first field, where the app name appears in the
					// execution alert.
					threatDetailsBox.setDetails(filePath, def == null ? ThreatItemDetailsActivity.getCategoryName(getApplicationContext(), category) : def.getName(),
                            ThreatItemDetailsActivity.getCategoryName(getApplicationContext(), category),
                            ThreatItemDetailsActivity.getCategoryDescription(getApplicationContext(), category),
                            detailsListener);

					statusText.setText(R.string.alert_file_shield_status);

					statusLines[1].setVisibility(View.GONE);

					buttons[0].setText(R.string.alert_file_shield_button1_single);
					buttons[0].setVisibility(View.VISIBLE);
					buttons[0].setOnClickListener(firstButtonListener);

					buttons[1].setText(R.string.alert_file_shield_button2);
					buttons[1].setVisibility(View.VISIBLE);
					buttons[1].setOnClickListener(secondButtonListener);

					this.checkboxes[0].setText(R.string.alert_file_shield_checkbox1_single);
					this.checkboxes[0].setChecked(false);
					this.checkboxes[0].setVisibility(View.VISIBLE);

				}
			}
		} catch(NullPointerException error){
			finish();
		}
	}
}

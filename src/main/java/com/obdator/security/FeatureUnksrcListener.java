package com.obdator.security;

import android.view.View;

/**
 * Click handler for the FeatureUnsafe_Unksrc band that calls the activity's applyFirstRemedy.
 */
class FeatureUnksrcListener
    implements View.OnClickListener
{
  final RemediationBand band;
 
  FeatureUnksrcListener(RemediationBand b)
  {
    band = b;
  }

  public void onClick(View v)
  {
	band.activity.applyFirstRemedy();
  }
}

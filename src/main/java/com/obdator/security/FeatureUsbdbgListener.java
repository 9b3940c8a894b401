package com.obdator.security;

import android.view.View;

/**
 * Click handler for the FeatureUnsafe_Usbdbg band that calls the activity's applySecondRemedy.
 */
class FeatureUsbdbgListener
    implements View.OnClickListener
{
  final RemediationBand band;
 
  FeatureUsbdbgListener(RemediationBand b)
  {
    band = b;
  }

  public void onClick(View v)
  {
	band.activity.applySecondRemedy();
  }
}

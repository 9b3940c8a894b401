package com.obdator.security;

import android.view.View;

/**
 * Click handler for the ShieldTurnedOff_Usbdbg band. It calls applySecondRemedy, the same as
 * FeatureUsbdbgListener.
 */
class ShieldUsbdbgListener
    implements View.OnClickListener
{
  final RemediationBand band;
 
  ShieldUsbdbgListener(RemediationBand b)
  {
    band = b;
  }

  public void onClick(View v)
  {
	band.activity.applySecondRemedy();
  }
}

package com.obdator.security;

import android.view.View;

/**
 * Click handler for the ShieldTurnedOff_Unksrc band. It calls applyFirstRemedy, the same as
 * FeatureUnksrcListener.
 */
class ShieldUnksrcListener
    implements View.OnClickListener
{
  final RemediationBand band;
 
  ShieldUnksrcListener(RemediationBand b)
  {
    band = b;
  }

  public void onClick(View v)
  {
	band.activity.applyFirstRemedy();
  }
}

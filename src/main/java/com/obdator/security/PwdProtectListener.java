package com.obdator.security;

import android.view.View;

/**
 * Click handler for the PwdProtectTurnedOff band: sets the activity's pending action to the band's
 * state, then calls applyThirdRemedy.
 */
class PwdProtectListener
    implements View.OnClickListener
{
  final RemediationBand band;
  
  PwdProtectListener(RemediationBand b)
  {
    band = b;
  }

  @Override
  public void onClick(View v)
  {
	band.activity.pendingAction = band.band;
	band.activity.applyThirdRemedy();
  }
}

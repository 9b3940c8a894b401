package com.obdator.security;

import android.view.View;

/**
 * Click handler for the LdpTurnedOff band: stores the band's state as the activity's pending
 * action, then calls applyFourthRemedy.
 */
class LdpTurnedOffListener
    implements View.OnClickListener
{
  final RemediationBand band;
  
  LdpTurnedOffListener(RemediationBand b)
  {
    band = b;
  }

  @Override
  public void onClick(View v)
  {
	band.activity.pendingAction = band.band;
	band.activity.applyFourthRemedy();	  
  }
}

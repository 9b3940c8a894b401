/*
 * Lists the conditions a remediation band can stand for. RemediationBand maps each value to a
 * view, texts and a remedy, so a new value needs a case in its switches.
 */
package com.obdator.security;

public enum RemediationBandState
{
	CriticalState,
  PUAState,
  ScanOutOfDate,
  ScanScheduleMissing,
  ShieldTurnedOff_Install,
  ShieldTurnedOff_FileSystem,
  ShieldTurnedOff_Execution,
  ShieldTurnedOff_Dialer,
  ShieldTurnedOff_Unksrc,
  ShieldTurnedOff_Usbdbg,
  FeatureUnsafe_Unksrc,
  FeatureUnsafe_Usbdbg,
  SecureBrowsingTurnedOff,
  LdpTurnedOff,
  PwdProtectTurnedOff,
  DevAdminTurnedOff,
  LockScreenTurnedOff,
  EulaReacceptanceNeed;
}

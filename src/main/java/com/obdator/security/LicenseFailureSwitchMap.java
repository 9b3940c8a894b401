/*
 * Builds two lookup tables from enum ordinals to case numbers, one for license manager failure
 * types and one for login stages. Code that switches on these numbers picks a branch by case
 * number, not by ordinal, so the enums can be reordered without changing which branch runs. Both
 * tables are filled in the static initializer when the class is first used.
 */
package com.obdator.security;

import com.obdator.engine.common.LmExceptions;

// Maps license failure types and login states to switch case indices.
class LicenseFailureSwitchMap {

    /**
     * Indexed by FailureType ordinal. The 22 constants below get 1 to 22 in the order written,
     * from Authentication as 1 to ActivationFailedFraud as 22, and every other slot stays 0.
     */
    static final int[] $SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType;
    /**
     * Indexed by LoginStage ordinal: Login gives 1 and LoginComplete gives 2.
     */
    static final int[] $SwitchMap$com$webroot$security$LoginStage;

    static {
        // One slot per FailureType constant keeps any ordinal in range. Slots start at 0, which
        // matches no case number assigned here.
        $SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType = new int[LmExceptions.WRLicenseManagerException.FailureType.values().length];
        try {
            // Each entry has its own try, so a constant missing from the enum at run time makes
            // NoSuchFieldError skip only that entry, and the rest of the table still loads.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.Authentication.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.LoginFailed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.NetworkNotConnected.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // DbNotAvailable maps to 4 whatever its ordinal is, so reordering the enum moves the
            // index but keeps the case number.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.DbNotAvailable.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            // NetworkNotConnected (3) and NetworkError (5) are distinct cases with DbNotAvailable
            // between them, so a switch can treat the two network failures differently.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.NetworkError.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.DisabledKeycode.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.InvalidKeycode.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Related constants need not be adjacent: ActivationFailedOem is 8, while
            // ActivationFailed and its Consumer and Fraud variants are 20 to 22.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.ActivationFailedOem.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Entries 9 to 19 are the constants whose names start with W, and they form one
            // consecutive block.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WAccountHasBeenCancelled.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WAccountHasNotBeenConfirmed.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WInvalidEmailAddress.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WInvalidKeycode.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WKeycodeExpired.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WNeedToAssociateAccountToKeycode.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WNoAccountExists.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WNotCompleteKeycode.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WPasswordInvalid.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WUserAcctNotAssociatedWThisKeycodeAccount.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.WUserDoesNotHaveMobileAccessSetup.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.ActivationFailed.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.ActivationFailedConsumer.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            // ActivationFailedFraud is the last failure entry, so after a full load 22 is the
            // largest value in this table.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$engine$common$LmExceptions$WRLicenseManagerException$FailureType[LmExceptions.WRLicenseManagerException.FailureType.ActivationFailedFraud.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        // The LoginStage array is sized from its own enum, separately from the FailureType array.
        $SwitchMap$com$webroot$security$LoginStage = new int[com.obdator.security.LoginStage.values().length];
        try {
            // The two tables reuse the same small numbers: case 1 means Authentication in one
            // table and Login in the other. A switch must read the table that matches its enum.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$security$LoginStage[com.obdator.security.LoginStage.Login.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A LoginStage constant not assigned here reads 0 and so matches no numbered case.
            LicenseFailureSwitchMap.$SwitchMap$com$webroot$security$LoginStage[com.obdator.security.LoginStage.LoginComplete.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Nothing needs an instance; both tables are reached through static fields.
     */
    LicenseFailureSwitchMap()
    {
    }
}

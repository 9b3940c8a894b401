package com.obdator.engine.common;

/**
 * Failures of the licence manager. All are unchecked: the app catches the base class around
 * calls that declare nothing, and the engine's signatures list the subclasses for the reader.
 */
public final class LmExceptions {

    private LmExceptions() {
    }

    public static class WRLicenseManagerException extends RuntimeException {

        /**
         * Kind of failure. The code is what a licence-check reply carries for it (fromCode);
         * Unexpected (-1) stands for anything else.
         */
        public enum FailureType {
            Authentication(1), LoginFailed(2), NetworkNotConnected(3), DbNotAvailable(4), NetworkError(5),
            DisabledKeycode(6), InvalidKeycode(7), ActivationFailedOem(8), WAccountHasBeenCancelled(9),
            WAccountHasNotBeenConfirmed(10), WInvalidEmailAddress(11), WInvalidKeycode(12), WKeycodeExpired(13),
            WNeedToAssociateAccountToKeycode(14), WNoAccountExists(15), WNotCompleteKeycode(16), WPasswordInvalid(17),
            WUserAcctNotAssociatedWThisKeycodeAccount(18), WUserDoesNotHaveMobileAccessSetup(19), ActivationFailed(20),
            ActivationFailedConsumer(21), ActivationFailedFraud(22), Unexpected(-1);

            private final int code;

            FailureType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            public static FailureType fromCode(int code) {
                for (FailureType type : values()) {
                    if (type.code == code) {
                        return type;
                    }
                }
                return Unexpected;
            }
        }

        private final FailureType failureType;

        protected WRLicenseManagerException(String message, FailureType failureType) {
            super(message);
            this.failureType = failureType;
        }

        protected WRLicenseManagerException(Throwable cause, FailureType failureType) {
            super(cause != null ? cause.getMessage() : null, cause);
            this.failureType = failureType;
        }

        public FailureType getFailureType() {
            return failureType;
        }
    }

    public static class WRLicenseManagerDisabledKeycode extends WRLicenseManagerException {
        public WRLicenseManagerDisabledKeycode(String message) {
            super(message, FailureType.DisabledKeycode);
        }
    }

    public static class WRLicenseManagerInvalidKeycode extends WRLicenseManagerException {
        public WRLicenseManagerInvalidKeycode(String message) {
            super(message, FailureType.InvalidKeycode);
        }

        public WRLicenseManagerInvalidKeycode(Throwable cause) {
            super(cause, FailureType.InvalidKeycode);
        }
    }

    public static class WRLicenseManagerInvalidParameters extends WRLicenseManagerException {
        public WRLicenseManagerInvalidParameters(String message) {
            super(message, FailureType.Unexpected);
        }
    }

    public static class WRLicenseManagerLicenseCheckAuthFailure extends WRLicenseManagerException {
        public WRLicenseManagerLicenseCheckAuthFailure(Throwable cause) {
            super(cause, FailureType.Authentication);
        }
    }

    public static class WRLicenseManagerLicenseCheckResultFailure extends WRLicenseManagerException {
        public WRLicenseManagerLicenseCheckResultFailure(String message, FailureType failureType) {
            super(message, failureType);
        }
    }

    public static class WRLicenseManagerLoginFailed extends WRLicenseManagerException {
        public WRLicenseManagerLoginFailed(String message) {
            super(message, FailureType.LoginFailed);
        }

        public WRLicenseManagerLoginFailed(Throwable cause) {
            super(cause, FailureType.LoginFailed);
        }
    }

    public static class WRLicenseManagerNetworkError extends WRLicenseManagerException {
        public WRLicenseManagerNetworkError(String message) {
            super(message, FailureType.NetworkError);
        }

        public WRLicenseManagerNetworkError(Throwable cause) {
            super(cause, FailureType.NetworkError);
        }

        protected WRLicenseManagerNetworkError(Throwable cause, FailureType failureType) {
            super(cause, failureType);
        }
    }

    public static class WRLicenseManagerNetworkNotConnected extends WRLicenseManagerNetworkError {
        public WRLicenseManagerNetworkNotConnected(Throwable cause) {
            super(cause, FailureType.NetworkNotConnected);
        }
    }

    public static class WRLicenseManagerUnexpectedError extends WRLicenseManagerException {
        public WRLicenseManagerUnexpectedError(String message) {
            super(message, FailureType.Unexpected);
        }

        public WRLicenseManagerUnexpectedError(Throwable cause) {
            super(cause, FailureType.Unexpected);
        }
    }

    /** Thrown by CommonEngine.checkLicense when the engine's keycode is disabled. */
    public static class WRLicenseManagerKeycodeDisabled extends WRLicenseManagerException {
        public WRLicenseManagerKeycodeDisabled(String message) {
            super(message, FailureType.DisabledKeycode);
        }
    }

    /** Thrown by CommonEngine.checkLicense when no valid keycode was activated. */
    public static class WRLicenseManagerEngineNotActivated extends WRLicenseManagerException {
        public WRLicenseManagerEngineNotActivated(String message) {
            super(message, FailureType.ActivationFailed);
        }
    }
}

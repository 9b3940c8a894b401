package com.obdator.engine.cache;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Singleton wrapping TelephonyManager. The manager is cached statically from the first context
 * passed.
 */
final class TelephonyHelper
{
    private static TelephonyHelper instance = null;
    private static TelephonyManager telephonyManager = null;

    public static TelephonyHelper getInstance()
    {
        if (instance == null)
        {
            instance = new TelephonyHelper();
        }
        return instance;
    }

    private TelephonyHelper()
    {
    }

    /**
     * After the first call, the context argument is ignored.
     */
    private TelephonyManager getTelephonyManager(Context context)
    {
        if (telephonyManager == null)
        {
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * True on devices declaring telephony, and on the listed emulator product names, which may not
     * declare it.
     */
    public boolean hasTelephonyFeature(Context context)
    {
        return context.getPackageManager().hasSystemFeature("android.hardware.telephony")
        || "google_sdk".equals(android.os.Build.PRODUCT)
        || "sdk".equals(android.os.Build.PRODUCT)
        || "sdk_x86".equals(android.os.Build.PRODUCT);
    }

    /**
     * False only for a GSM phone with no SIM; every other phone type gives true.
     */
    public boolean hasPhoneOrSim(Context context)
    {
        TelephonyManager m = getTelephonyManager(context);
        return (m.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM
        || m.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * Never null: "" when there is no manager or no line number.
     */
    public String getPhoneNumber(Context context)
    {
        String phoneNumber = "";
        TelephonyManager m = getTelephonyManager(context);
        if (m != null)
        {
            phoneNumber = m.getLine1Number();
            if (phoneNumber == null) phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * Upper-case SIM country when hasPhoneOrSim is true, otherwise the default locale's country. A
     * non-GSM phone always takes the SIM branch.
     */
    public String getCountryCode(Context context)
    {
        String ret = "";
        if (hasPhoneOrSim(context))
        {
            TelephonyManager m = getTelephonyManager(context);
            if (m != null)
            {
                ret = m.getSimCountryIso().toUpperCase();
            }
        }
        else
        {
            ret = Locale.getDefault().getCountry().toUpperCase();
        }
        return ret;
    }

    /**
     * False without the telephony feature, without querying the manager.
     */
    public boolean isGsmPhone(Context context)
    {
        boolean ret = false;
        if (hasTelephonyFeature(context))
        {
            TelephonyManager m = getTelephonyManager(context);
            ret = m.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
        }
        return ret;
    }

    /**
     * "NONE" without the telephony feature or for a type not listed.
     */
    public String getPhoneTypeName(Context context)
    {
        String ret = "NONE";
        if (hasTelephonyFeature(context))
        {
            switch (getTelephonyManager(context).getPhoneType())
            {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    ret = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    ret = "GCM";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    ret = "SIP";
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * These pass straight through to TelephonyManager and need the phone-state permission.
     */
    public String getSimSerialNumber2(Context context)
    {
        return getTelephonyManager(context).getSimSerialNumber();
    }

    /**
     * Call states not listed give "UNKNOWN".
     */
    public String getCallStateName(Context context)
    {
        String ret = "UNKNOWN";
        switch (getTelephonyManager(context).getCallState())
        {
            case TelephonyManager.CALL_STATE_IDLE:
                ret = "IDLE";
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                ret = "OFFHOOK";
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                ret = "RINGING";
                break;
            default:
                break;
        }
        return ret;
    }

    public String getDeviceId2(Context context)
    {
        return getTelephonyManager(context).getDeviceId();
    }

    public String getSoftwareVersion(Context context)
    {
        return getTelephonyManager(context).getDeviceSoftwareVersion();
    }

    public String getNetworkOperatorName2(Context context)
    {
        return getTelephonyManager(context).getNetworkOperatorName();
    }

    /**
     * Network types not listed, including those from later API levels, give "UNKNOWN".
     */
    public String getNetworkTypeName(Context context)
    {
        String ret = "UNKNOWN";
        switch (getTelephonyManager(context).getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                ret = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ret = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                ret = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ret = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ret = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ret = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ret = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ret = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                ret = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                ret = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ret = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                ret = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ret = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ret = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                ret = "HSPAP";
                break;
            default:
                break;
        }
        return ret;
    }    
}

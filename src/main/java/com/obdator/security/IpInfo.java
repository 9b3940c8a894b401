/*
 * Holds the location and network details of one IP address. IpInfoXmlHandler fills it field by
 * field, and toString renders it as dialog text using labels from the handler's static context.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

import java.net.InetAddress;

class IpInfo
{

    /**
     * Each field starts as "NA", and toString shows that for any element the XML lacked.
     */
    String ip = "NA";
    private String dnsName = "";
    String countryCode = "NA";
    String region = "NA";
    String isp = "NA";
    String org = "NA";
    String latitude = "NA";
    String longitude = "NA";
    
    final IpInfoXmlHandler owner;
    
    IpInfo(IpInfoXmlHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public String toString()
    {
        StringBuilder sbResult = new StringBuilder();
        sbResult.append("IP: " + ip);
        // A name is shown only if it is non-empty and differs from the IP, because a failed
        // reverse lookup can return the address text itself.
        if (dnsName.length() > 0 && !dnsName.equalsIgnoreCase(ip))
        {
            sbResult.append("\nDNS: " + dnsName);
        }
        // IpInfoXmlHandler.setContext must be called first, because these labels are resolved
        // through that static context.
        sbResult.append("\n" + IpInfoXmlHandler.context.getString(R.string.appinspector_network_monitor_dlg_country)+ countryCode);
        sbResult.append("\n" + IpInfoXmlHandler.context.getString(R.string.appinspector_network_monitor_dlg_region)+ region);
        sbResult.append("\nISP: " + isp);
        sbResult.append("\n" + IpInfoXmlHandler.context.getString(R.string.appinspector_network_monitor_dlg_org)+ org);
        sbResult.append("\n" + IpInfoXmlHandler.context.getString(R.string.appinspector_network_monitor_dlg_latitude)+ latitude);
        sbResult.append("\n" + IpInfoXmlHandler.context.getString(R.string.appinspector_network_monitor_dlg_longitude)+ longitude);
        return sbResult.toString();
    }

    // =========================================== Getters

    public double getLatitude()
    {
        // Throws NumberFormatException while latitude still holds "NA" or other non-numeric text.
        return Double.parseDouble(latitude);
    }

    public double getLongitude()
    {
        return Double.parseDouble(longitude);
    }
    
    final void resolveDnsName()
    {
        // The lookup runs only while no name is stored, and it may block on network access. A
        // failure leaves the name empty, so a later call tries again.
        if (dnsName.length() < 1)
        {
            try
            {
                dnsName = InetAddress.getByName(ip).getHostName();
            }
            catch (Exception e)
            {
                dnsName = "";
            }
        }
    }
}

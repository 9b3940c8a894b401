/*
 * Parses an XML reply into one IpInfo through SAX callbacks. startElement raises the flag of a
 * known element, characters writes text into the field whose flag is raised, and endElement lowers
 * that flag; elements with other names are ignored. getIpInfo first runs the reverse DNS lookup
 * and then returns the object the callbacks filled.
 */
package com.obdator.security;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("hiding")
class IpInfoXmlHandler extends DefaultHandler
{

    /**
     * There is one IpInfo per handler, so a second document parsed through the same handler writes
     * into the same object.
     */
    private final IpInfo info = new IpInfo(this);

    // =========================================== Keys

    private boolean inIp = false;
    private boolean inCountryCode = false;
    private boolean inRegion = false;
    private boolean inIsp = false;
    private boolean inOrg = false;
    private boolean inLatitude = false;
    private boolean inLongitude = false;
    /**
     * Every startElement raises this flag and the first text chunk after it lowers it. That chunk
     * therefore replaces the "NA" default instead of being added to it.
     */
    private boolean freshElement = false;
    
    public IpInfo getIpInfo()
    {
        info.resolveDnsName();
        return info;
    }
    
    // =========================================== Context

    static Context context = null;
    
    /**
     * Sets the context every IpInfo uses for its label strings; that context is null until this is
     * called.
     */
    public static void setContext(Context c)
    {
        context = c;
    }
    
    // =========================================== DefaultHandler Methods

    @Override
    public void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes)
    {
        freshElement = true;
        // Names are compared with localName, which a SAX parser fills only when namespace
        // processing is on; otherwise none of these elements is recognised.
        if (localName.equals("ip"))
        {
            inIp = true;
        }
        else if (localName.equals("countrycode"))
        {
            inCountryCode = true;
        }
        else if (localName.equals("region"))
        {
            inRegion = true;
        }
        else if (localName.equals("isp"))
        {
            inIsp = true;
        }
        else if (localName.equals("org"))
        {
            inOrg = true;
        }
        else if (localName.equals("latitude"))
        {
            inLatitude = true;
        }
        else if (localName.equals("longitude"))
        {
            inLongitude = true;
        }
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qualifiedName)
    {
        if (localName.equals("ip"))
        {
            inIp = false;
        }
        else if (localName.equals("countrycode"))
        {
            inCountryCode = false;
        }
        else if (localName.equals("region"))
        {
            inRegion = false;
        }
        else if (localName.equals("isp"))
        {
            inIsp = false;
        }
        else if (localName.equals("org"))
        {
            inOrg = false;
        }
        else if (localName.equals("latitude"))
        {
            inLatitude = false;
        }
        else if (localName.equals("longitude"))
        {
            inLongitude = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // The first chunk of an element replaces the field; later chunks are appended to it.
        if (inIp)
        {
            // The checks run in this order and only the first raised flag gets the text, so text
            // inside nested tracked elements goes to the outer field.
            info.ip = append(info.ip, ch, start, length);
        }
        else if (inCountryCode)
        {
            info.countryCode = append(info.countryCode, ch, start, length);
        }
        else if (inRegion)
        {
            info.region = append(info.region, ch, start, length);
        }
        else if (inIsp)
        {
            info.isp = append(info.isp, ch, start, length);
        }
        else if (inOrg)
        {
            info.org = append(info.org, ch, start, length);
        }
        else if (inLatitude)
        {
            info.latitude = append(info.latitude, ch, start, length);
        }
        else if (inLongitude)
        {
            info.longitude = append(info.longitude, ch, start, length);
        }
    }

    private String append(String current, char[] ch, int start, int length)
    {
        String chunk = new String(ch, start, length);
        if (freshElement)
        {
            freshElement = false;
            return chunk;
        }
        return current + chunk;
    }
}

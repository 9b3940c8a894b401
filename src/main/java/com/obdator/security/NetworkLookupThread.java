/*
 * Looks up location details for a query on a worker thread and reports back through the activity.
 * A query already in the activity's cache is answered from there. Otherwise the thread fetches XML
 * over HTTP, parses it with IpInfoXmlHandler, copies the text and coordinates into the activity
 * and caches them. Cache reads and writes hold activity.lock, and the activity's resultHandler
 * gets an empty message at the end unless cancel was called.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class NetworkLookupThread extends Thread
{
    final PrivacyAuditNetworkActivity activity;

    private String query = "";
    /**
     * Set by cancel from another thread and read only at the cache hit and after the fetch. It
     * suppresses the result message; work in between continues unless the interrupt ends it.
     */
    private Boolean cancelled = false;

    public NetworkLookupThread(PrivacyAuditNetworkActivity activity, String query)
    {
        super();
        this.activity = activity;
        this.query = query;
    }

    public void cancel()
    {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run()
    {
        synchronized (activity.lock)
        {
            // On a hit, the lock stays held while the cached values are copied into the activity,
            // and the thread returns without any network access. A cancelled hit returns silently.
            if (activity.cache.get(query) != null)
            {
                if (!cancelled)
                {
                    NetworkLookupResult result = (NetworkLookupResult) activity.cache.get(query);
                    activity.whoisText = result.location;
                    activity.latitude = result.latitude;
                    activity.longitude = result.longitude;
                    activity.resultHandler.sendEmptyMessage(0);
                }
                return;
            }
        }

        // Any failure from here on, whether building the URL, connecting or parsing, lands in the
        // catch below. That catch stores the query-failed text and coordinates 0.0, 0.0, and that
        // result is not cached.
        try
        {
            // PREF_IP_LOOKUP_HOST points the lookup at another host (a stand-in on this machine)
            URL url = new URL("http://" + PrefsStore.getStringPref(activity, "PREF_IP_LOOKUP_HOST", "xml.utrace.de") + "/?query=" + query);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // IpInfoXmlHandler matches element local names, which only a namespace-aware parser reports
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            // do not resolve external entities where the parser supports switching them off
            try
            {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignored)
            {
            }
            IpInfoXmlHandler xp = new IpInfoXmlHandler();
            IpInfoXmlHandler.setContext(activity.getApplicationContext());
            xr.setContentHandler(xp);

            InputStream is = url.openStream();
            xr.parse(new InputSource(is));
            is.close();

            // Results go into the activity fields first and are then copied into a
            // NetworkLookupResult for the cache.
            IpInfo info = xp.getIpInfo();
            activity.whoisText = info.toString();
            activity.latitude = info.getLatitude();
            activity.longitude = info.getLongitude();

            NetworkLookupResult result = new NetworkLookupResult(activity);
            result.location = activity.whoisText;
            result.latitude = activity.latitude;
            result.longitude = activity.longitude;

            // Only successful lookups are cached, so a failed query is fetched again the next time
            // it is asked.
            synchronized (activity.lock)
            {
                activity.cache.put(query, result);
            }

        }
        catch (Exception e)
        {
            activity.whoisText = activity.getString(R.string.appinspector_network_monitor_query_failed);
            activity.latitude = 0.0;
            activity.longitude = 0.0;
        }

        // Both the success path and the failure path notify the handler, unless cancel was called
        // in the meantime.
        if (!cancelled)
        {
            activity.resultHandler.sendEmptyMessage(0);
        }
    }
}

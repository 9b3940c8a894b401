/*
 * Sends one form-encoded POST on a background thread and reports the outcome to a RequestHandler
 * through Success with the response text or Failure. run stamps a send time into m_postdata,
 * encodes it, and copies the URL and encoded body into the handler before sending. Requests with
 * "attachbytes" keys are assembled in a temporary file together with the named files' contents and
 * sent with Apache HttpClient; all others go through HttpURLConnection with gzip accepted. When
 * LPCommon reports LPISLOC, the whole request is handed to makerequestloc instead.
 */
package com.dranenix.lpandroid;

import com.dranenix.LPCommon;
import com.dranenix.RequestHandler;
import com.dranenix.UpdateHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Each instance carries one request; the fields are set by the constructor and read by run, which
 * also writes into the caller's m_postdata table.
 */
final class RequestThread extends Thread
{
	/**
	 * m_postdata maps String keys to String values; m_handler may be null, in which case the
	 * outcome is only logged.
	 */
	String m_url;
	Hashtable m_postdata;
	RequestHandler m_handler;

	RequestThread(String url, Hashtable postdata, RequestHandler handler)
	{
		m_url = url;
		m_postdata = postdata;
		m_handler = handler;
	}

	public void run()
	{		
		LP.instance.log("making request to "+m_url);
		
		if (LPCommon.instance.LPISLOC)
		{
			LP.instance.log("making request locally");
			LPCommon.instance.makerequestloc(m_url, m_postdata, m_handler);
			return;
		}
		
		// The name ends in a random number from 1 to 100000; the file is created only on the
		// attachment path, but the finally block deletes it whenever it exists.
		File tempfile = new File(LP.instance.getlocaldatalocation(true) + "/lppostdata" + LP.instance.get_random(1,100000)); 
		
		HttpURLConnection urlconn = null;
		InputStream instrm = null;
		InputStream instrmwrap = null;
		OutputStream outstrm = null;
		
		try
		{
			if (m_postdata == null)
				m_postdata = new Hashtable();
			
			// Added before encoding so it is part of the body, replacing any "sentms" value the
			// caller supplied.
			m_postdata.put("sentms", Long.toString(RequestHandler.GetTimestampMs()));

			StringBuffer postdata = new StringBuffer();
			StringBuffer attachdata = new StringBuffer();
			
			// values of "attachbytes*" keys are paths of files to upload
			Hashtable attachments = new Hashtable();
			
			Enumeration en = m_postdata.keys();
			while (en.hasMoreElements())
			{
				String key = (String)en.nextElement();
				String val = (String)m_postdata.get(key);

				StringBuffer dataptr = postdata;
				// A result of 0 means the key starts with "attachbytes"; its value is a file path,
				// recorded so the file's bytes can be sent in place of the path.
				if (key.indexOf("attachbytes") == 0)
				{
					dataptr = attachdata;
					attachments.put(key, val);
				}
				
				// The separator goes only between pairs, so {a=1, b=x y} yields "a=1&b=x+y", in
				// the order the Hashtable enumerates its keys.
				if (dataptr.length() > 0)
					dataptr.append("&");
				dataptr.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(val, "UTF-8"));
			}
			
			String postdatastr = postdata.toString();

			if (m_handler != null)
			{
				// The handler sees the body with attachment file paths, not their contents.
				m_handler.m_url = m_url;				
				m_handler.m_postdata = postdatastr;
				if (attachdata.length() > 0)
					m_handler.m_postdata += "&"+attachdata.toString();
			}

			String url = m_url;
			
			if (url == null)
			{
				LP.instance.log("url is null");
				if (m_handler != null)
					m_handler.Failure();
			}
			else if (attachments.size() > 0)
			{
				LP.instance.log("using httpclient since we have one or more attachments");
				
				// Because "sentms" is always present, postdatastr is never empty, so every "&"
				// written below separates two pairs; attachments whose file is missing are skipped
				// with only a log line and the request is still sent.
				FileOutputStream fostrm = new FileOutputStream(tempfile); 				
				outstrm = fostrm;
				fostrm.write(postdatastr.getBytes());
				
				Enumeration anames = attachments.keys();
				while (anames.hasMoreElements())
				{
					String aname = (String)anames.nextElement();
					String fname = (String)m_postdata.get(aname);
					
					File f = new File(fname);
					if (f.exists())
					{
						LP.instance.log("writing "+f.length()+"-byte attachment");
						
						fostrm.write('&');
						fostrm.write(URLEncoder.encode(aname).getBytes());
						fostrm.write('=');
						FileInputStream finstrm = new FileInputStream(f);
						instrm = finstrm;
						// Files are read in chunks of 0x1FFFF = 131071 bytes, and each chunk is
						// URL-encoded on its own, one byte per char, so binary data stays intact.
						byte[] bytes = new byte[0x1FFFF];
						int len = 0;
						while (len >= 0)
						{
							len = finstrm.read(bytes, 0, bytes.length);
							if (len > 0)
								fostrm.write(URLEncoder.encode(new String(bytes,0,len,"ISO-8859-1"),"ISO-8859-1").getBytes());
						}
						finstrm.close();
						
						LP.instance.log("done writing attachment");
					}
					else
						LP.instance.log("attachment file not found");
				}
				
				fostrm.flush();
				fostrm.close();
				
	            HttpClient hc = new DefaultHttpClient();
	            
	            HttpParams httpparams = hc.getParams();
	            // Cookies are handled under the RFC 2109 policy.
	            httpparams.setParameter(ClientPNames.COOKIE_POLICY, "rfc2109");

	            HttpPost postreq=new HttpPost(url);
	            postreq.setHeader("Content-type", "application/x-www-form-urlencoded");
	            postreq.setHeader("User-Agent", "Android");
	            // The entity streams from the temp file during execute, so the file must stay
	            // until the finally block removes it.
	            postreq.setEntity(new FileEntity(tempfile, "UTF-8"));

	            LP.instance.log("sending request body");
	            HttpResponse hr = null;
	            hr = hc.execute(postreq);
				LP.instance.log("done sending request body");
				
				if (hr == null)
				{
					LP.instance.log("response is null");
					if (m_handler != null)
						m_handler.Failure();
					return;
				}
				
				int sc = hr.getStatusLine().getStatusCode();
				// Only 200 counts as success; any other status, including other 2xx codes, calls
				// Failure.
				if (sc != 200)
				{
					LP.instance.log("response code is "+sc);
					if (m_handler != null)
						m_handler.Failure();
					return;
				}
				if (RequestHandler.IsRetry(m_url))
					LP.instance.log("retry request to "+m_url+" finished");
				
				// Without a handler the response body is never read.
				if (m_handler != null)
				{
					HttpEntity entity = hr.getEntity();
					if (entity == null)
					{
						LP.instance.log("response entity is null");

						if (m_handler != null)
							m_handler.Failure();
						return;
					}

					String respstr = EntityUtils.toString(entity);
					if (respstr == null)
					{
						LP.instance.log("response string is null");

						if (m_handler != null)
							m_handler.Failure();
						return;
					}
					
					// attachment files are kept for an UpdateHandler request with aid 0
					String aid = (String)m_postdata.get("aid");
					// Deletion happens only after a 200 response with a readable body, so failed
					// requests leave the attachment files in place.
					if ((aid == null) || !aid.equals("0") || !(m_handler instanceof UpdateHandler)) 
					{
						Enumeration delnames = attachments.keys();
						while (delnames.hasMoreElements())
						{
							String aname = (String)delnames.nextElement();
							String fname = (String)m_postdata.get(aname);
							
							File f = new File(fname);
							if (f.exists())
								f.delete();
						}
					}
					
					m_handler.Success(respstr);
				}
			}
			else
			{
				// No attachments: the encoded body is written straight to the connection.
				URL uri = new URL(url);
				urlconn = (HttpURLConnection)uri.openConnection();
				urlconn.setRequestMethod("POST");
				urlconn.setDoOutput(true);
				urlconn.setDoInput(true);
				urlconn.setUseCaches(false);
				urlconn.setAllowUserInteraction(false);
				urlconn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				urlconn.setRequestProperty("User-Agent", "Android");
				urlconn.setRequestProperty("Accept-encoding", "gzip");

				LP.instance.log("sending request body");
				outstrm = urlconn.getOutputStream();
				outstrm.write(postdatastr.getBytes());
				outstrm.flush();				
				LP.instance.log("done sending request body");
				
				int sc = urlconn.getResponseCode();
				LP.instance.log("response code is "+sc);
				if (sc != 200)
				{
					if (m_handler != null)
						m_handler.Failure();
					return;
				}
				if (RequestHandler.IsRetry(m_url))
					LP.instance.log("retry request to "+m_url+" finished");

				if (m_handler != null)
				{
					String contentencoding = urlconn.getHeaderField("Content-encoding");
					// The body is decompressed only when the server labels it exactly "gzip"; any
					// other value is read as is.
					if ((contentencoding != null) && contentencoding.equals("gzip"))
					{
						// The raw stream is kept in instrmwrap so the finally block closes it as
						// well as the gzip wrapper.
						instrmwrap = urlconn.getInputStream();
						instrm = new GZIPInputStream(instrmwrap);
					}
					else
					{
						instrm = urlconn.getInputStream();
					}

					if (m_url.indexOf("getattach.php") != -1)
					{
						// For getattach.php the stream goes to update_attach, and the handler gets
						// neither Success nor Failure on this path.
						LP.instance.update_attach(instrm);
					}
					else
					{
						StringBuffer response = new StringBuffer();
						byte buf[] = new byte[0x1FFFF];
						int len = 0;
						LP.instance.log("reading response body");
						while (len >= 0)
						{
							len = instrm.read(buf, 0, buf.length);
							if (len > 0)
								response.append(new String(buf, 0, len, "ISO-8859-1"));
						}
						LP.instance.log("done reading response body");
						
						String aid = (String)m_postdata.get("aid");
						if ((aid == null) || !aid.equals("0") || !(m_handler instanceof UpdateHandler)) 
						{
							Enumeration anames = attachments.keys();
							while (anames.hasMoreElements())
							{
								String aname = (String)anames.nextElement();
								String fname = (String)m_postdata.get(aname);
								
								File f = new File(fname);
								if (f.exists())
									f.delete();
							}
						}
						
						m_handler.Success(response.toString());
					}
				}
			}
		}
		catch (IOException e)
		{
			// Each catch logs the error and reports Failure; a return inside the try still runs
			// the finally block.
			LP.instance.log("1 caught "+e);

			if (m_handler != null)
				m_handler.Failure();
		}
		catch (OutOfMemoryError oome)
		{
			LP.instance.log("caught "+oome);
			oome.printStackTrace();

			if (m_handler != null)
				m_handler.Failure();
		}
		catch (NullPointerException npe)
		{
			LP.instance.log("caught "+npe);

			if (m_handler != null)
				m_handler.Failure();
		}
		catch (SecurityException se)
		{
			LP.instance.log("caught "+se);

			if (m_handler != null)
				m_handler.Failure();
		}
		finally
		{
			try
			{
				// The wrapper is closed before the underlying stream, and the connection is
				// released last.
				if (instrm != null)
					instrm.close();
				if (instrmwrap != null)
					instrmwrap.close();
				if (outstrm != null)
					outstrm.close();
				if (urlconn != null)
					urlconn.disconnect();
			}
			catch (IOException e2)
			{
				// The outcome has already been reported; a failed close only goes to the log.
				LP.instance.log("2 caught "+e2);
			}
			
			// Runs on every outcome, so the temp body file never outlives the request.
			if (tempfile.exists())
				tempfile.delete();
		}
	}
}

/*
 * Asks a remote lookup service to rate one host and turns its answer into a UrlCheckResult.
 * fetchResult takes the next request version under a lock, builds a random 32-byte nonce and a GMT
 * timestamp, and hashes them with a shared secret. It passes all three to postRequest, which sends
 * a JSON POST and hands the reply body to parseResponse. A reply is accepted only if verifyAuth
 * recomputes the same digest from the reply's own timestamp and nonce and the reply echoes the
 * version that was sent. Whatever comes back, including a failure result, is stored in UrlLookup's
 * shared cache under the owner's host, together with the time it was stored.
 */
package com.obdator.engine.url;

import android.content.Context;
import android.util.Base64;

import com.obdator.engine.common.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HttpUrlChecker implements ResultSource {
	final UrlLookup owner;
	/**
	 * Next version number to hand out; starts at 1 and goes up by one on each fetch.
	 */
	private int counter;
	/**
	 * Version of the latest request; fetchResult writes it, postRequest sends it, and
	 * parseResponse compares the reply against it.
	 */
	private int requestVersion;
	private Object lock;
	
	HttpUrlChecker(UrlLookup owner) {
		this.owner = owner;
		this.counter = 1;
		this.lock = new Object();
	}

	UrlCheckResult fetchResult(Context context, int connectionTimeout) {
		synchronized(lock) {
			// For example, the first call sets requestVersion to 1 and leaves counter at 2.
			requestVersion = counter;
			counter++;
		}
		
		// The 32 random bytes go into the digest raw and are sent to the server Base64-encoded as
		// the nonce.
		byte salt[] = new byte[32];
		SecureRandom random = new SecureRandom();
	    random.nextBytes(salt);
	    
	    String ts;
	    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	    now.setTime(new Date());
        // Calendar.MONTH counts from 0, hence the +1; with a four-digit year and two-digit fields
        // the timestamp is always 20 characters.
        ts = String.format("%d-%02d-%02dT%02d:%02d:%02dZ", now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH),
        		now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
		
		// The digest is computed from the raw salt bytes, before they are encoded.
		String digest = computeDigest(salt, ts);
	    
	    String nonce = Base64.encodeToString(salt,Base64.NO_WRAP);
	    
		UrlCheckResult result = postRequest(context, ts, nonce, digest, connectionTimeout);
		
		// Both maps are updated inside one block on the cache map, so code that also locks it sees
		// the result and its time together.
		synchronized (UrlLookup.resultCache) {
			UrlLookup.resultCache.put(owner.host, result);
			// Stores the current time in milliseconds since the epoch, the moment the result was
			// cached.
			UrlLookup.cacheExpiry.put(owner.host, new Date().getTime());
		}
		
		return result;
	}

	/**
	 * Concatenates the salt bytes, the timestamp characters and the secret characters into one
	 * array and returns the Base64 of its SHA-1 hash. For example, 32 salt bytes plus a
	 * 20-character timestamp plus an n-character secret give an array of 52 + n bytes. Each char
	 * is cast to byte, which keeps only its low 8 bits.
	 */
	private String computeDigest(byte[] salt, String ts) {
		// Shared secret appended to the digest input
	    String pw = "DIGEST_SECRET_PLACEHOLDER";
		
		byte[] vector = new byte[salt.length + ts.length() + pw.length()];
		for (int i = 0; i < salt.length; i++)
			vector[i] = salt[i];
		for (int i = salt.length; i < (salt.length + ts.length()); i++)
			vector[i] = (byte)ts.charAt(i-salt.length);
		for (int i = (salt.length + ts.length()); i < (salt.length + ts.length() + pw.length()); i++)
			vector[i] = (byte)pw.charAt(i-salt.length-ts.length());
		String digest = "";
		try {
				MessageDigest hashDigest = MessageDigest.getInstance("SHA1");
				byte[] hashData = hashDigest.digest(vector);
				
				digest = Base64.encodeToString(hashData,Base64.NO_WRAP);
				
			    } catch (NoSuchAlgorithmException e) {
			    	Logger.logException("No such algorithm SHA1", e);
			    }
		return digest;
	}


	/** Post the request for the selected URL
	 * @param ts Timestamp (GMT) for authentication
	 * @param nonce Base64 encoded nonce used to generate the digest
	 * @param digest Hashed, Base64 encoded digest to verify authenticity of the request
	 * @param connectionTimeout connection and socket timeout in milliseconds
	 * @return the parsed result, or a result with code -1 on failure
	 */
	private UrlCheckResult postRequest(Context context, String ts, String nonce, String digest, int connectionTimeout) {
		// The body has an auth block, type 0, ver set to the request version, and a urls array
		// filled from urlList.
		String contentTemplate = "{\"auth\":{\"ts\":\"%s\",\"nonce\":\"%s\",\"digest\":\"%s\"},\"type\":0,\"ver\":%d,\"urls\":[%s]}";
		String urlTemplate = "{\"id\":1,\"url\":\"%s\"}";
		
		String urlList = "";
			// A single entry with id 1 is built from the owner's host; the template supplies the
			// array brackets.
			urlList = urlList + String.format(urlTemplate, owner.host);
		
		String content = String.format(contentTemplate, ts, nonce,digest,requestVersion,urlList);
		
		Logger.logDebug("URL checker request: " + content);
		
		if (!content.equals("")) {
			BasicHttpParams httpParms = new BasicHttpParams();
			// The same timeout applies to both connecting and waiting for data on the socket.
			HttpConnectionParams.setConnectionTimeout(httpParms, connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParms, connectionTimeout);
			HttpClient httpClient = new DefaultHttpClient(httpParms);
			// The server address is a setting, with the product server as its default
			HttpPost httpPost = new HttpPost(PreferenceStore.getString(context, "PREF_URLCHECK_URL", "http://urlcheck.example/ptc/lookupurl"));
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "*/*");
			httpPost.setHeader("User-Agent", "ExampleSecurityApp/2.0");
			// Asks the server to close the connection after this one exchange.
			httpPost.setHeader("Connection", "close");
			
			try {
				StringEntity postEntity = new StringEntity(content);
				httpPost.setEntity(postEntity);
			} catch (UnsupportedEncodingException e) {
				Logger.logException("UnsupportedEncodingException creating POST", e);
			}
			try {
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				// A reply without an entity falls through to the -1 result below.
				if (entity != null) {
					InputStream in = entity.getContent();
					String resultText = readStream(in);
					// Releases the entity once its stream has been fully read.
					entity.consumeContent();
									
					return parseResponse(resultText);
					}
				} catch (ClientProtocolException e) {
					Logger.logException("ClientProtocolException checking URL", e);
				} catch (IOException e) {
					Logger.logException("IOException checking URL", e);
				} catch (Exception e) {
					Logger.logException("Exception checking URL", e);
				} finally {
					// A new client is created on every call, so its connection manager is shut
					// down on every path, including the return above.
					httpClient.getConnectionManager().shutdown();
				}
		}
		
		// Reached when the reply has no entity or any exception was caught; resultCode -1 marks
		// failure.
		UrlCheckResult result = new UrlCheckResult(owner);
		result.resultCode = -1;
		
		return result;
	}

	/**
	 * Starts from a result with code -1, so a failed auth check, a version mismatch, an empty urls
	 * array or a JSON error all return failure. Only the first entry of urls is read. If the
	 * categories key is missing, the outer catch is reached after resultCode, a1Category and
	 * confidence have already been set, so those values are returned without categories.
	 */
	private UrlCheckResult parseResponse(String response) {
		UrlCheckResult result = new UrlCheckResult(owner);
		result.resultCode = -1;
		
		JSONObject jRoot;

		Logger.logDebug("Response: " + response);
		
		try {
			jRoot = new JSONObject(response);
			JSONObject auth = jRoot.getJSONObject("auth");
			if (verifyAuth(auth)) {
				int ver = jRoot.getInt("ver");
				if (requestVersion == ver) {
					JSONArray arrUrls = jRoot.getJSONArray("urls");
					if (arrUrls.length() > 0) {
						JSONObject urlResult = (JSONObject) arrUrls.get(0);
						result.resultCode = urlResult.getInt("result");
						int cat = urlResult.getInt("a1cat");
						// Only an a1cat value of 1 sets the flag.
						result.a1Category = (cat == 1); 
						result.confidence = urlResult.getInt("bcri");
						
						JSONArray arrCats = urlResult.getJSONArray("categories");
						if (arrCats.length() == 0){

							// An empty category list from the server becomes one category 0 with
							// confidence 100.
							result.categories.add(new UrlCategory(0, 100));

						} else {
						    for (int i = 0; i < arrCats.length(); i++) {
							    // A malformed category entry is logged and skipped, and the
							    // remaining entries are still read.
							    try {
							    	JSONObject jCat = arrCats.getJSONObject(i);
							    
							    	UrlCategory cObj = new UrlCategory(jCat.getInt("catid"), jCat.getInt("conf")); 
							    	result.categories.add(cObj);
							    
							    } catch (JSONException e) {
							    	Logger.logException("Invalid category information in UrlChecker response(" + i + "): " + response, e);
							    }
						    }
						}
					} else {
						// Log or, otherwise, ignore...		
						Logger.logDebug("No URL results from URL check, ignoring response");
					}
								} else {
					// Log it, otherwise, ignore
					Logger.logDebug("Version mismatch in URL check, ignoring result");
				}					
			} else {
				// Log it, otherwise, ignore
				Logger.logDebug("Invalid auth value from URLCheck, ignoring result");
			}
		} catch (JSONException e) {
			Logger.logException("Error processing JSON response from URLCheck", e);
		}
		
		return result;
	}

	
	/**
	 * Recomputes the digest from the reply's timestamp and decoded nonce with the same secret and
	 * requires an exact string match. A missing field or undecodable nonce lands in the catch and
	 * yields false.
	 */
	private boolean verifyAuth(JSONObject auth){

		boolean authVerified = false;
		
		try {
			String ts = auth.getString("ts");
			String nonce = auth.getString("nonce");
			byte[] salt = Base64.decode(nonce,Base64.DEFAULT);
			String digest = auth.getString("digest");
			// We compare the digest in the auth block with the digest we would generate here in the phone yielding true if there's a match...
			if (digest.compareTo(computeDigest(salt,ts)) == 0)
				authVerified = true;
			} catch (Exception e) {
			Logger.logException("Exception retrieving URLCheck auth values", e);
		}
		
		return authVerified;
	}
	
	/**
	 * Reads the stream line by line in the platform default charset and joins the lines with "\n",
	 * so the text always ends with a newline and "\r\n" becomes "\n". After a read error it
	 * returns what was read so far; the stream is closed in every case.
	 */
	private String readStream(InputStream in) {
		  BufferedReader reader = new BufferedReader(new InputStreamReader(in),8192);
		  StringBuilder sb = new StringBuilder();

		  String line = null;
		  try {
		    while ((line = reader.readLine()) != null) {
		      sb.append(line + "\n");
		    }
		  } catch (IOException e) {
			  e.printStackTrace();
			  Logger.logException("IOException converting stream to string", e);
	      } finally {
		    try {
		      in.close();
		    } catch (IOException e) {
		      e.printStackTrace();
		      Logger.logException("IOException closing input stream", e);
		    }
		  }
		  return sb.toString();
		}

	@Override
	public UrlCheckResult performCheck(Context context, int timeoutMs) {
		return fetchResult(context, timeoutMs);		
	}

	
}

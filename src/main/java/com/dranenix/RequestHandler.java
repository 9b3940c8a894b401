/*
 * Queues failed server requests in a per-user local file and replays them one at a time from a
 * shared timer. When a request fails, makerequesterror adds it to the file in timestamp order, but
 * only if its URL matches a fixed list of endpoints. RetryTimerProc runs every 5 seconds and sends
 * the first entry, with rid and localts appended to its URL. MarkRetryRequestDone then removes
 * that entry or lengthens the wait before the next try. All queue and retry state is static and
 * shared by every handler instance, and an in-memory copy of the file is invalidated on each
 * write.
 */
package com.dranenix;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class RequestHandler {
	/**
	 * makerequesterror queues exactly these two values; if m_url is null, nothing is queued.
	 */
	public String m_url;
	public String m_postdata;

	/**
	 * Gates both starting the timer and queuing failed requests.
	 */
	static boolean retry_enabled = true;
	/**
	 * Seconds since the epoch at which the timer last passed its throttle check; 0 means it never
	 * has.
	 */
	static long gRetryTS = 0;
	/**
	 * Cleared on every write so that the next ReadRetryFile() reloads g_retrycache from disk.
	 */
	static boolean g_retrycachevalid = false;
	static Vector g_retrycache = new Vector();
	/**
	 * Maps a rid to the number of failed retries of that entry; the entry is dropped from the file
	 * when the count reaches 16.
	 */
	static Hashtable mNumRetries = new Hashtable();
	/**
	 * One timer shared by all handlers, created by the first constructor that runs while retries
	 * are enabled.
	 */
	static Timer retry_timer = null;
	/**
	 * Guards only the throttle check in RetryTimerProc.
	 */
	static Object lock = new Object();
	/**
	 * Set when a retry is sent and cleared by MarkRetryRequestDone or by a response timeout, so at
	 * most one retry is in flight.
	 */
	static boolean retry_in_progress = false;

	/* state of the retry request currently being processed */
	static class g_retry {
		/**
		 * Set when a successful retry cannot be removed from the file; from then on every timer
		 * pass returns at once.
		 */
		static boolean m_exit = false;
		static boolean m_error = false;
		static String m_rid = "";
		static String m_status = "";
		static long m_sentms = 0;
		static long m_donems = 0;
		/**
		 * Minimum gap in ms after m_donems before the next retry; it starts at 0, so there is no
		 * wait at first.
		 */
		static long m_retryintervalms = 0;
		/**
		 * Value restored on success; since it stays 0 here, a success removes any backoff.
		 */
		static long m_initretryintervalms = 0;
		/**
		 * A retry still "started" after 10 seconds is treated as failed.
		 */
		static long m_responsewaitms = 10 * 1000;
	}

	public RequestHandler() {
		if(retry_enabled && retry_timer == null) {
			LPCommon.instance.log("starting retry timer");
			retry_timer = new Timer();
			// First run after 5 seconds, then every 5 seconds.
			retry_timer.schedule(new TimerTask(){ public void run() { RequestHandler.RetryTimerProc(); } }, 5000, 5000);
		}
	}

	public abstract void Success(String response);

	/**
	 * Queues the request before the alert is shown; the alert appears whether or not the URL was
	 * queueable.
	 */
	public void Failure() {
		makerequesterror();

		try { Thread.sleep(100); } catch (InterruptedException e) { }
		LPCommon.instance.hidestatus();
		LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
	}

	public static long get_time() {
		return GetTimestampMs() / 1000;
	}

	public static long GetTimestampMs() {
		return new java.util.Date().getTime();
	}

	public static long GetRetryTS() {
		return gRetryTS;
	}

	public static void SetRetryTS() {
		gRetryTS = get_time();
	}

	/**
	 * Runs on the timer thread and decides whether to send the next queued request. It passes
	 * several checks first: no m_exit, a logged-in user with a name, the throttle, no unanswered
	 * retry, and the backoff gap.
	 */
	public static void RetryTimerProc() {
		long curtime;
		Vector v;
		String url, params, rid, localts;
		boolean do_retry = false, update_ts = false;

		if(g_retry.m_exit) {
			LPCommon.instance.log("skipping retry because m_exit is true");
			return;
		}

		if(LPCommon.instance.loggedin == false) return;

		synchronized(lock) {
			if(LPCommon.instance.username == null || LPCommon.instance.username.equals("")) {
				LPCommon.instance.log("skipping retry because username is null or blank");
				return;
			}

			if(LPCommon.instance.SHA256(LPCommon.instance.username).equals("")) {
				LPCommon.instance.log("skipping retry because usernamehash is blank");
				return;
			}
			// Throttle: a pass proceeds only when more than 5 seconds have gone by since the last
			// one. With gRetryTS at 100, a tick at 105 is skipped (105 > 105 is false) and a tick
			// at 110 proceeds, so with the 5 s timer work happens about every 10 seconds.
			curtime = get_time();
			if(GetRetryTS() == 0) { update_ts = true; do_retry = true; }
			else if(curtime > GetRetryTS() + 5) { update_ts = true; do_retry = true; }
			if(update_ts) SetRetryTS();
		}
		if(!do_retry) return;

		if(g_retry.m_status.equals("started")) {
			// Example: a retry sent at 0 ms and checked at 8000 ms is still awaited; checked at
			// 15000 ms, it counts as timed out and the interval backs off without counting a
			// probe.
			long response_time = GetTimestampMs() - g_retry.m_sentms;
			if(response_time <= g_retry.m_responsewaitms) { /* still waiting for response */
				LPCommon.instance.log("skipping retry because " + response_time + " <= " + g_retry.m_responsewaitms); 
				return;
			}
			else { /* timedout, treat as failure */
				retry_in_progress = false;
				ChangeRetryInterval(true, false, "");
				g_retry.m_donems = GetTimestampMs();
				g_retry.m_rid = "";
				g_retry.m_sentms = 0;
				g_retry.m_status = "";
			}
		}
		// Example: m_donems 1000 and interval 2000 means a check at 2500 ms skips; a check at 3000
		// ms or later goes on.
		if(g_retry.m_donems != 0 && ((GetTimestampMs() - g_retry.m_donems) < g_retry.m_retryintervalms)) {
			LPCommon.instance.log("skipping retry because " + ((GetTimestampMs() - g_retry.m_donems)) + " < " + g_retry.m_retryintervalms);
			return;
		}

		// Clears the previous attempt's state before possibly starting a new one.
		g_retry.m_rid = "";
		g_retry.m_sentms = 0;
		g_retry.m_status = "";
		g_retry.m_donems = 0;

		do { /* single pass; break skips sending the request */
			v = ReadRetryFile();
			if(v.size() == 0) break;
			// MarkRetryRequestDone, or a timed-out wait above, clears this flag.
			if(retry_in_progress) {
				LPCommon.instance.log("skipping retry because a retry is already in progress");
				break;
			}
			retry_in_progress = true;
			// Only the first entry is tried; later entries wait until this one is removed.
			Hashtable entry = (Hashtable) v.elementAt(0);
			url = (String) entry.get("url");
			rid = (String) entry.get("rid");
			localts = (String) entry.get("ts");
			// "x.php" becomes "x.php?rid=..." and "x.php?a=1" becomes "x.php?a=1&rid=...". The
			// added rid is what IsRetry detects, so a failed retry is not queued a second time.
			url = url + (url.indexOf("?") == -1 ? "?" : "&") + "rid=";
			url += LPCommon.instance.urlencode(rid);
			url += "&localts=";
			url += LPCommon.instance.urlencode(localts);
			g_retry.m_rid = rid;
			g_retry.m_sentms = GetTimestampMs();
			g_retry.m_status = "started";
			GenericRetryHandler handler = new GenericRetryHandler();
			params = (String) entry.get("params");
			Hashtable postdata = new Hashtable();
			// Rebuilds the post map from the stored query-style string: "a=1&b" gives a→"1" and
			// b→"", and empty pairs are skipped.
			String[] pairs = LPCommon.instance.split(params, "&");
			for(int i = 0; i < pairs.length; ++i) {
				if(pairs[i].length() > 0) {
					String[] nv = LPCommon.instance.split(pairs[i], "=");
					postdata.put(LPCommon.instance.urldecode(nv[0]), LPCommon.instance.urldecode(nv.length > 1 ? nv[1] : ""));
				}
			}
			LPCommon.instance.log("making retry request " + rid + " to " + url);
			LPCommon.instance.makerequest(url, postdata, handler);

		} while(false);
	}

	/**
	 * Builds a queue entry from this handler's URL and post data. Its rid is the millisecond
	 * timestamp, an underscore and the absolute value of get_random(1, 10000), for example
	 * "123456_42".
	 */
	public void makerequesterror() {
		if(retry_enabled) {
			if(IsQueueable(m_url)) {
				Hashtable entry = new Hashtable();
				String ts = Long.toString(GetTimestampMs());
				String rid = ts + "_" + Integer.toString(Math.abs(LPCommon.instance.get_random(1, 10000)));
				entry.put("rid", rid);
				entry.put("ts", ts);
				entry.put("url", m_url);
				entry.put("params", m_postdata != null ? m_postdata : "");
				LPCommon.instance.log("inserting retry request " + entry.get("rid") + " to " + m_url + " into retry file");
				InsertRetryFile(entry);
			}
		}
	}

	/**
	 * Called with the outcome of a retry. Success removes the entry and resets the interval;
	 * failure backs off with probing and counts against the rid. If removal fails, m_exit is set
	 * and the method returns without clearing retry_in_progress, but m_exit already stops every
	 * later pass.
	 */
	public static void MarkRetryRequestDone(String rid, boolean success) {
		LPCommon.instance.log("marking retry request done, success=" + (success ? "true" : "false"));
		if(success) {
			if(RemoveFromRetryFile(rid) == false) {
				g_retry.m_exit = true;
				return;
			}
			g_retry.m_status = "done";
			g_retry.m_donems = GetTimestampMs();
			ChangeRetryInterval(false, true, "");
		}
		else {
			g_retry.m_status = "failed";
			g_retry.m_donems = GetTimestampMs();
			ChangeRetryInterval(true, true, rid);
		}
		retry_in_progress = false;
	}

	public static boolean IsRetry(String url) {
		if(url == null) return false;
		// Because the match must be past position 0, a URL that begins with "?rid=" or "&rid="
		// does not count.
		if(url.indexOf("?rid=") > 0 || url.indexOf("&rid=") > 0) return true;
		return false;
	}

	/**
	 * Prefers "&rid=" and falls back to "?rid="; the 5 skips that marker. For example,
	 * "a.php?x=1&rid=9_3&localts=5" gives "9_3", and a URL with no rid gives "".
	 */
	public static String GetRetryRID(String url) {
		int pos;
		if((pos = url.indexOf("&rid=")) == -1) pos = url.indexOf("?rid=");
		if(pos == -1) return "";
		int start = pos + 5;
		int end = url.indexOf("&", start);
		if(end == -1) return url.substring(start);
		return url.substring(start, end);
	}

	/**
	 * Retry URLs and local file URLs are rejected first. Any URL that contains one of the listed
	 * names anywhere is then accepted, for example "host/show.php?x=1".
	 */
	public static boolean IsQueueable(String url) {
		if(url == null) return false;
		if(IsRetry(url)) return false;

		if(url.indexOf("file://") != -1) return false;

		Vector queueable = new Vector();
		queueable.addElement("add_never.php");
		queueable.addElement("change_pw.php");
		queueable.addElement("deliver_and_add.php");
		queueable.addElement("formfill.php");
		queueable.addElement("gm_deliver.php");
		queueable.addElement("save_gen_pw.php");
		queueable.addElement("set_autologin.php");
		queueable.addElement("set_never_autofill.php");
		queueable.addElement("show.php");
		queueable.addElement("fields.php");
		queueable.addElement("addapp.php");
		for(int i = 0; i < queueable.size(); ++i) {
			if(url.indexOf((String)queueable.elementAt(i)) >= 0) return true;
		}
		return false;
	}

	/**
	 * Returns false and changes nothing if the rid is already queued. Otherwise the entry goes
	 * before the first entry with a larger ts, which keeps the file in ascending ts order: with ts
	 * 10, 20, 30, a new ts of 25 gets offset 2 and gives 10, 20, 25, 30.
	 */
	static boolean InsertRetryFile(Hashtable entry) {
		long min_offset = -1;
		Vector v = ReadRetryFile(true);
		String rid = (String) entry.get("rid");
		String ts = (String) entry.get("ts");
		long new_ts = Long.parseLong(ts);
		for(int i = 0; i < v.size(); ++i) {
			Hashtable ht = (Hashtable) v.elementAt(i);
			if(ht.get("rid").equals(rid)) {
				/* already exists, so don't insert */
				return false;
			}
			// Once the position is found, the loop goes on only to check the rest for a duplicate
			// rid.
			if(min_offset != -1) continue;
			long old_ts = Long.parseLong((String) ht.get("ts"));
			if(new_ts < old_ts) min_offset = i;
		}
		if(min_offset == -1) v.addElement(entry);
		else {
			Vector new_vec = new Vector();
			for(int i = 0; i < v.size(); ++i) {
				if(i == min_offset) new_vec.addElement(entry);
				new_vec.addElement(v.elementAt(i));
			}
			v = new_vec;
		}
		if(WriteRetryFile(v) == false) {
			LPCommon.instance.log("failed to write to retry file");
			return false;
		}
		return true;
	}

	/**
	 * Writes four lines per entry (url, rid, ts, params) between the opening and closing markers,
	 * then forces a reread so the cache matches the file just written.
	 */
	static boolean WriteRetryFile(Vector entries) {
		String filename = GetRetryFilename();
		if(filename.equals("")) return false;

		String contents = "";
		for(int i = 0; i < entries.size(); ++i) {
			Hashtable ht = (Hashtable) entries.elementAt(i);
			contents += ht.get("url") + "\n";
			contents += ht.get("rid") + "\n";
			contents += ht.get("ts") + "\n";
			contents += ht.get("params") + "\n";
		}
		contents = "LastPassRetry<" + contents + ">LastPassRetry";
		g_retrycachevalid = false;
		LPCommon.instance.writelocalfile(filename, contents);
		ReadRetryFile(true); /* force refresh */
		return true;
	}

	/**
	 * On backoff the interval doubles: 0 becomes 2000, then 4000, and so on. It is capped at 10
	 * minutes, or at 24 hours when will_probe is set; for example, 480000 doubles to 960000 and is
	 * cut to 600000. Without backoff the interval resets to the initial value.
	 */
	static void ChangeRetryInterval(boolean backoff, boolean will_probe, String rid) {
		if(backoff) {
			/* Limit to once every 10 minutes */
			long maxinterval = 1000 * 60 * 10;
			if(will_probe) /* Limit to once every 24 hours */
				maxinterval = 1000 * 60 * 60 * 24;
			long next = g_retry.m_retryintervalms * 2;
			if(next == 0) next = 2 * 1000; /* 2 sec */
			else if(next > maxinterval) next = maxinterval;
			g_retry.m_retryintervalms = next;

			if(will_probe) { /* if probe of failed retry request, then keep track of number of retries */
				// Counts are kept only for probes of failed retries; the 16th failure deletes both
				// the count and the queued entry.
				if(mNumRetries.containsKey(rid) == false) mNumRetries.put(rid, new Integer(0));
				mNumRetries.put(rid, new Integer(((Integer)mNumRetries.get(rid)).intValue() + 1));
				if(((Integer)mNumRetries.get(rid)).intValue() == 16) { /* if probe of failed retry failed repeatedly, then ditch it */
					mNumRetries.remove(rid);
					RemoveFromRetryFile(rid);
				}
			}
		}
		else {
			if(g_retry.m_retryintervalms != g_retry.m_initretryintervalms) {
				/* do nothing */
			}
			g_retry.m_retryintervalms = g_retry.m_initretryintervalms;
		}
	}

	static String GetRetryFilename() {
		return LPCommon.instance.username + "_retry";
	}

	public static Vector ReadRetryFile() {
		return ReadRetryFile(false);
	}

	/**
	 * Returns the cached list unless it is invalid or force is set. A missing, empty or entry-less
	 * file caches an empty list. A file without both markers returns a fresh empty list and leaves
	 * the cache as it was.
	 */
	static Vector ReadRetryFile(boolean force) {
		Vector v = new Vector();
		if(g_retrycachevalid == false || force == true) {
			String contents, url, rid, ts, params;

			String filename = GetRetryFilename();
			if(filename.equals("")) return v;
			contents = LPCommon.instance.readlocalfile(filename);
			if(contents == null || contents.equals("") || contents.equals("LastPassRetry<>LastPassRetry")) {
				g_retrycache = v;
				g_retrycachevalid = true;
				return v;
			}

			// 14 is the length of each marker, so the body is whatever lies between them, and the
			// file must be longer than 28 characters.
			long start = 14;
			long end = contents.indexOf(">LastPassRetry");
			if(contents.length() <= 2 * start || contents.indexOf("LastPassRetry<") != 0 || end != contents.length() - start) return v;
			contents = contents.substring((int) start, (int) (contents.length() - start));

			String[] lines = LPCommon.instance.split(contents, "\n");
			// Reads four lines per entry; the bound keeps i + 3 in range, so with 9 lines, entries
			// start at 0 and 4 and the last line is ignored. An empty field stops parsing at that
			// entry.
			for(int i = 0; i < lines.length - 3; i += 4) {
				url = lines[i];
				if(url.equals("")) break;
				rid = lines[i + 1];
				if(rid.equals("")) break;
				ts = lines[i + 2];
				if(ts.equals("")) break;
				params = lines[i + 3];
				if(params.equals("")) break;
				Hashtable ht = new Hashtable();
				ht.put("url", url);
				ht.put("rid", rid);
				ht.put("ts", ts);
				ht.put("params", params);
				v.addElement(ht);
			}
			g_retrycachevalid = true;
			g_retrycache = v;
		}

		if(v.size() > 0) LPCommon.instance.log("read " + v.size() + " entries from retry file");
		return g_retrycache;
	}

	/**
	 * Removes only the first entry with a matching rid. Returns true if the file is already empty,
	 * and false if the rid is not found or the write fails. When the queue becomes empty, the site
	 * list is refreshed.
	 */
	static boolean RemoveFromRetryFile(String rid) {
		LPCommon.instance.log("removing " + rid + " from retry file");

		Vector v = ReadRetryFile(true);
		if(v.size() == 0) return true;

		boolean found = false;
		for(int i = 0; i < v.size(); ++i) {
			Hashtable ht = (Hashtable) v.elementAt(i);
			if(((String)ht.get("rid")).equals(rid)) {
				v.removeElementAt(i);
				found = true;
				break;
			}
		}
		if(found == true && WriteRetryFile(v)) {
			if(v.size() == 0) LPCommon.instance.refreshsites();
			return true;
		}
		return false;
	}
}

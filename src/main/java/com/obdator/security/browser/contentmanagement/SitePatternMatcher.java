/*
 * Keeps a list of host patterns and persists it as a JSON array string in the "SITE_MATCHER"
 * preferences under a subclass key. It compiles the list into one case-insensitive regex.
 * Construction loads and compiles the saved list; setSitesFromText or loadFromJson replace the
 * list and recompile; saveToPreferences writes it back. matchesUrl tests a URL's host against the
 * regex, and subclasses choose the key and the result when there is nothing to match against.
 */
package com.obdator.security.browser.contentmanagement;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SitePatternMatcher {

    private List sites;
    private Pattern pattern;
    
    protected SitePatternMatcher(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SITE_MATCHER", Context.MODE_PRIVATE);
        // getPreferenceKey runs here, before subclass fields are initialized, so overrides must
        // not depend on instance state.
        loadFromPreferences(preferences);
    }
    
    public void saveToPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SITE_MATCHER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        List<String> sortedList;
        if (sites == null) {
            sortedList = new ArrayList<String>();
        }
        else {
            // Duplicates are removed and the stored copy is sorted, e.g. [b.com, a.com, b.com] is
            // saved as ["a.com","b.com"], while the in-memory list keeps its order. A null list is
            // saved as an empty array.
            Set<String> set = new HashSet<String>(sites);
            sortedList = new ArrayList<String>(set);
            Collections.sort(sortedList);
        }
        JSONArray jsonArray = new JSONArray(sortedList);
        editor.putString(getPreferenceKey(), jsonArray.toString());
        editor.commit();
    }

    private void loadFromPreferences(SharedPreferences preferences) {
        String json = preferences.getString(getPreferenceKey(), "");
        loadFromJson(json);
    }
    
    public void loadFromJson(String json) {
        JSONArray jsonArray = null;
        // json must be non-null; an empty or unparsable string leaves jsonArray null, which yields
        // an empty list and a null pattern.
        if (json.length() != 0) {
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
            }
        }
        
        final int size = (jsonArray == null) ? 0 : jsonArray.length();
        sites = new ArrayList(size);
        if (jsonArray != null && size > 0) {
            for (int i = 0; i < size; ++i) {
                try {
                    // Entries whose getString throws are skipped, so the list can be shorter than
                    // the array.
                    sites.add(jsonArray.getString(i));
                }
                catch (JSONException e) {
                    
                }
            }
        }
        
        compilePattern();
    }

    public List getSites() {
        return sites;
    }

    public void setSitesFromText(String text) {
        // Empty text sets the list to null, not empty. Otherwise lines are trimmed, which also
        // drops a trailing \r, and blank lines are discarded, so text made only of blank lines
        // gives an empty list.
        if (text.length() == 0) {
            sites = null;
        }
        else {
            String[] lines = text.split("\n");
            sites = new ArrayList(); 
            for (String line : lines) {
                if (line != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        sites.add(line);
                    }
                }
            }
        }
        compilePattern();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nSites:");
        if (sites != null) {
            for (String site : (List<String>)sites) {
                sb.append("\n    ");
                sb.append(site);
            }
        }
        
        return sb.toString();
    }

    protected boolean matchesUrl(String url) {
        boolean matches = false;
        // Without a URL or a compiled pattern, the subclass default decides.
        if (url == null || pattern == null) {
            matches = suppressByDefault();
        }
        else {
            URL urlObj;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed URL returns false whatever suppressByDefault says.
                return matches;
            }
            
            String host = urlObj.getHost();
            // Each alternative is anchored with ^ and $, so find succeeds only when the whole host
            // matches one site.
            Matcher matcher = pattern.matcher(host);
            if (matcher.find()) {
                matches = true;
            }
        }

        return matches;
    }

    private void compilePattern() {
        if (sites == null || sites.size() == 0) {
            pattern = null;
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        Iterator site = sites.iterator();
        while (site.hasNext()) {
            String s = (String)site.next();
            if (sb.length() > 0) {
                sb.append('|');
            }
            // Sites are joined with |; a '*' becomes .* and every other run of characters is
            // wrapped in \Q...\E so it matches literally. For example, "*.example.com" becomes
            // ^.*\Q.example.com\E$, which matches img.example.com but not example.com.
            if (s.length() > 0) {
                sb.append('^');
                char[] chars = s.toCharArray();
                boolean inQuote = false;
                for (char ch : chars) {
                    if (ch == '*') {
                        if (inQuote) {
                            sb.append("\\E");
                            inQuote = false;
                        }
                        sb.append(".*");
                    }
                    else {
                        if (!inQuote) {
                            sb.append("\\Q");
                            inQuote = true;
                        }

                        sb.append(ch);
                    }
                }
                
                if (inQuote) {
                    sb.append("\\E");
                    inQuote = false;
                }
                
                sb.append('$');
            }
        }
        String regex = sb.toString();
        try {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            // A failed compile leaves pattern null, which isPatternReady reports as not ready
            // while sites remain.
            pattern = null;
        }
    }
    
    public boolean isPatternReady() {
        // True when there are no sites or the site pattern compiled
        return sites == null || sites.size() == 0 || pattern != null;
    }

    protected abstract String getPreferenceKey();

    protected abstract boolean suppressByDefault();
    
}

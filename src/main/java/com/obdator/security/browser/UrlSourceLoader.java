package com.obdator.security.browser;

import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AsyncTask subclass for loading the source of a given URL and displaying it in a view.
 */
class UrlSourceLoader extends AsyncTask<URL, Void, String> {

    final ViewUrlContents contents;
    final TextView view;

    UrlSourceLoader(ViewUrlContents contents, TextView view) {
        this.contents = contents;
        this.view = view;
    }

    @Override
    protected String doInBackground(URL... params) {
        // AsyncTask runs this off the UI thread; the result is then handed to onPostExecute on the
        // UI thread.
        return fetchSource(params);
    }

    @Override protected void onPostExecute(String result) {
        showText(result);
    }

    /**
     * Only the first URL is used; with no URL the result is null. Each failure returns a formatted
     * message naming the URL instead of throwing, so the view always gets text.
     */
    protected String fetchSource(URL... params) {
        String content = null;
        if(params.length >= 1) {
            final URL url = params[0];
            // try loading the given url, or return a friendlier error message
            URLConnection conn;
            try {
                conn = url.openConnection();
            } catch(IOException e) {
                return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
            } catch(Exception e){
                return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
            }

            // find the charset declared in the content-type header, if one exists
            String charset = "ISO-8859-1";
            try{
                // Only a type of the form "text/html;" plus optional whitespace plus charset matches.
                // Both "text/html; charset=UTF-8" and "text/html;charset=UTF-8" give "UTF-8".
                Pattern pat = Pattern.compile("text/html;\\s*charset=([^\\s]+)\\s*");
                // A null content type makes Pattern.matcher throw, which lands in the catch below
                // and returns the open-problem message.
                Matcher match = pat.matcher(conn.getContentType());
                if(match.matches()) {
                    charset = match.group(1);
                }
            } catch(Exception e){
                return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
            }

            // open the input stream, or return a friendlier error message
            Reader reader;
            try {
                // An unknown charset name taken from the header gives the encoding-problem message
                // rather than the open-problem one.
                reader = new InputStreamReader(conn.getInputStream(), charset);
            } catch(UnsupportedEncodingException e) {
                return String.format(contents.getString(BrowserStrings.view_source_encoding_problem), url);
            } catch(IOException e) {
                return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
            } catch(Exception e) {
                return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
            } catch(OutOfMemoryError err) {
                return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
            }

            // read from the input stream, or return a friendlier error message
            StringBuilder buf = new StringBuilder();
            try {
            while(true) {
                int ch;
                try {
                    ch = reader.read();
                } catch(IOException e) {
                    return String.format(contents.getString(BrowserStrings.view_source_read_problem), url);
                } catch(Exception e) {
                    return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
                } catch(OutOfMemoryError err) {
                    return String.format(contents.getString(BrowserStrings.view_source_open_problem), url);
                }
                // read() returns -1 at end of stream; this is the only way out of the loop besides
                // the error returns.
                if(ch < 0) {
                    content = buf.toString();
                    break;
                }
                // Each read yields one UTF-16 char, appended as is.
                buf.append((char) ch);
            }
            } finally {
                try { reader.close(); } catch(IOException e) {}
            }
        }

        return content;
    }

    protected void showText(String result) {
        try {
            // Scrolling movement lets long source text scroll inside the TextView; any exception
            // while setting it is ignored.
            view.setText(result);
            view.setMovementMethod(new ScrollingMovementMethod());
        } catch(Exception e) {}
    }
}

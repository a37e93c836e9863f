/*
 * Downloads the body of a URL with a GET request on a background thread and hands it, as one
 * string, to an optional listener on the main thread.
 */
package com.lanravo.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class RetrieveData extends AsyncTask<String, String, String> {

    public void setListener(JsonGetterListener listener) {
        this.listener = listener;
    }

    public interface JsonGetterListener {
        void onJsonStringRetrieved(String json);
    }

    private JsonGetterListener listener;

    public RetrieveData() {
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used, as the URL.
        ContraUtils.log(RetrieveData.class.getSimpleName(), "d", strings[0]);
        String response;
        try {
            response = downloadUrl(strings[0]);
            ContraUtils.log(getClass().getSimpleName(), "d", response);
        } catch (IOException ex) {
            // Any IOException, including those getInputStream throws for HTTP error statuses,
            // becomes an empty string, so the listener cannot tell a failure from an empty body.
            response = "";
            ContraUtils.log(RetrieveData.class.getSimpleName(), "e", "Getting response error");
        }
        return response;
    }

    @Override
    protected void onPostExecute(String jsonString) {
        // Without a listener the result is dropped.
        if(listener != null) {
            listener.onJsonStringRetrieved(jsonString);
        }
    }

    private String convertStreamToString(InputStream is) {
        // The \A delimiter makes the whole stream a single token; an empty stream gives an empty
        // string.
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private String downloadUrl(String myurl) throws IOException {
        URL url = new URL(myurl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Read timeout of 10 s and connect timeout of 15 s; hitting either throws an IOException
        // that doInBackground handles.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        String contentAsString = convertStreamToString(is);
        if (is != null) {
            is.close();
        }
        return contentAsString;
    }
}

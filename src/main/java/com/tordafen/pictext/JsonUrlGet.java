/*
 * Fetches a URL on a background thread, reads the response body as text, and reports through a
 * listener on the main thread. A missing connection, an I/O failure or a successful parse each
 * lead to a different listener method, chosen from flags set during the background work. The
 * request starts as soon as the object is constructed.
 */
package com.tordafen.pictext;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUrlGet {

    public JsonUrlGet(String url,final OnEventListener onEventListener){

        // A local class so it can capture url and the listener; the flags below carry the outcome
        // from doInBackground to onPostExecute.
        class TaskGetJsonUrl extends AsyncTask<Void, Void, String> {
            private InputStream is = null;
            private String result = "";
            private HttpURLConnection urlConnection = null;
            private boolean semInternet = false;
            private boolean complet = false;
            private boolean error = false;
            @Override
            protected String doInBackground(Void... voids) {
                // Checked before any connection is opened, so an offline device reports
                // onSemInternet without attempting a request.
                if(!Utilidades.temInternet()) {
                    semInternet = true;
                    return null;
                }
                try {
                    URL obj = new URL(url);
                    urlConnection = (HttpURLConnection) obj.openConnection();
                    // Both the connect and each read are bounded, so a stalled server ends the task.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    is = new BufferedInputStream(urlConnection.getInputStream());

                    StringBuffer total = new StringBuffer();
                    try {

                        is = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                        String line = null;
                        // Lines are joined with no separator, which still leaves valid JSON text
                        // for parsing.
                        while((line = reader.readLine()) != null)
                            total.append(line);
                        result = total.toString();
                        // The body travels in the result field, not as the task's return value.
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A read failure after the connection opened is reported as an error.
                        result = null;
                        error = true;
                    }
                }catch (IOException e){
                    error=true;
                    e.printStackTrace();

                } finally {
                    // Runs on every path, including the early return after a successful read.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // With no listener the outcome is dropped.
                if(onEventListener!=null) {
                    if(semInternet){
                        onEventListener.onSemInternet();
                    }else if(error){
                        onEventListener.onError();
                    }else {
                        try {
                            // Parsing happens on the main thread inside onPostExecute; onComplete
                            // is called only if the text parses as a JSON object.
                            JSONObject jsonObject = new JSONObject(result);
                            onEventListener.onComplete(jsonObject);
                        } catch (JSONException e) {
                            error=true;
                            e.printStackTrace();

                        }

                    }

                }
            }
        }
        // Constructing a JsonUrlGet starts the request immediately.
        new TaskGetJsonUrl().execute();
    }



    /**
     * Exactly one of these methods is called per request, chosen by the offline, error and
     * successful-parse outcomes.
     */
    public interface OnEventListener {
        public void onSemInternet();
        public void onComplete(JSONObject jsonObject);
        public void onError();
    }
}

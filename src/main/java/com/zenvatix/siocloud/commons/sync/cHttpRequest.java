/*
 * Sends one HTTP request with a JSON content type and returns the status code and body text in a
 * cHttpResponse. doRequest first checks the URL and method. It then opens the connection, adds a
 * Bearer header when a token is given and writes the body for POST and PUT only. Next it reads the
 * input stream when the response counts as valid, otherwise the error stream, line by line. I/O
 * failures are logged, not thrown, and the response keeps whatever code it had when the failure
 * happened.
 */
package com.zenvatix.siocloud.commons.sync;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class cHttpRequest
{
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static String CHARTER_ENCODING = "utf-8";
    public static final String EMPTY_BODY = "";
    public static final String EMPTY_TOKEN = null;
    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 10000;

    private final String TAG = "HttpRequest";

    private boolean isValidMethod(String method)
    {
        return (GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method));
    }

    public cHttpResponse doRequest(String url, String method, String data, String token)
    {
        // Starts at 500, so an invalid URL or method, or an exception before the real code is
        // read, returns 500 with no response text set.
        cHttpResponse httpResponse = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
        if (URLUtil.isValidUrl(url) && isValidMethod(method))
        {
            HttpURLConnection urlConnection = null;
            try
            {
                URL targetUrl = new URL(url);
                urlConnection = (HttpURLConnection) targetUrl.openConnection();
                urlConnection.setRequestMethod(method);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // Compared by reference with null, so an empty-string token still adds an
                // "Authorization: Bearer " header.
                if (token != EMPTY_TOKEN)
                {
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                }
                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT);

                // GET and DELETE send no body, so data is ignored for them.
                if (method.equals(POST) || method.equals(PUT))
                {
                    urlConnection.setDoOutput(true);
                    OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, CHARTER_ENCODING));
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    outputStream.close();
                }

                httpResponse.setCode(urlConnection.getResponseCode());

                InputStream inputStream;

                // Reading getInputStream on an error status would throw, so error statuses read
                // getErrorStream instead.
                if (httpResponse.isValid())
                {
                    inputStream = urlConnection.getInputStream();
                }
                else
                {
                    inputStream = urlConnection.getErrorStream();
                }
                // getErrorStream may return null when the server sent no error body; the status
                // code is still returned, without response text.
                if (inputStream == null)
                {
                    return httpResponse;
                }

                // Decodes with the platform default charset, not CHARTER_ENCODING, which is used
                // only for the request body.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String temp, response = "";
                // readLine drops line breaks, so a multi-line body comes back joined on one line;
                // "a\nb" becomes "ab".
                while ((temp = bufferedReader.readLine()) != null)
                {
                    response += temp;
                }
                bufferedReader.close();

                Log.d(TAG, "Response length: " + response.length());
                httpResponse.setResponse(response);

            }
            catch (UnsupportedEncodingException e)
            {
                Log.e(TAG, e.toString());
            }
            catch (MalformedURLException e)
            {
                Log.e(TAG, e.toString());
            }
            catch (IOException e)
            {
                Log.e(TAG, e.toString());
            }
            finally
            {
                // Runs on every path once the connection exists, including the early return for a
                // null stream.
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
        }

        return httpResponse;
    }
}

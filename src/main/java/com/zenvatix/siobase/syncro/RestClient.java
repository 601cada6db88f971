/*
 * Sends requests to a sync server over one of two transports, chosen on each call by the static
 * cCommon.SyncKind. One is HTTP through Apache DefaultHttpClient (SIOGES). The other is a raw TCP
 * socket (SIODROID), where the text before the first '/' of the url is the host and the rest is
 * written to the socket as the request. doGet and doPost block the caller, try up to three times
 * and return the reply body as a string, or "IOERROR" once the attempts run out. doPut and
 * doDelete use HTTP in both modes, run on a new thread and report through RequestCallback.
 * getSIODROIDRequest parses socket targets and convertStreamToString reads HTTP bodies.
 */
package com.zenvatix.siobase.syncro;

import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    /**
     * Receives the outcome of doPut or doDelete on their worker thread: onResponseReceived gets
     * the response with its body still unread, and onError gets any exception thrown while
     * building or executing the request.
     */
    public interface RequestCallback {

        void onResponseReceived(HttpResponse response);

        void onError(Throwable ex);
    }

    /**
     * Parsed socket-mode target: host text, port, and the exact text written to the socket.
     */
    public static class SIODROIDRequest {
        String SIODROIDSERVER_ACTION;
        String SIODROIDSERVER_ADDRESS;
        Integer SIODROIDSERVER_PORT;
    }

    public static SIODROIDRequest getSIODROIDRequest( String url )
    {
        SIODROIDRequest result;
        int iPosSlash;

        String siodroid = url;

        iPosSlash = siodroid.indexOf( "/" );

        result = new SIODROIDRequest();

        result.SIODROIDSERVER_ADDRESS = siodroid.substring( 0, iPosSlash );
        // The port is 8080 whatever the url holds; any ":port" text would stay inside the address
        // string.
        result.SIODROIDSERVER_PORT = 8080;
        // Chars 2 and 3 are the same pair that the readers in doGet and doPost look for at the end
        // of the reply.
        result.SIODROIDSERVER_ACTION = siodroid.substring( iPosSlash ) + (char)2 + (char)3 + (char) 10;

        return result;
    }

    /**
     * Returns one of four things: the reply body; null when an HTTP response has no entity;
     * "IOERROR" when every attempt failed; or "" for an empty or "null" socket reply.
     */
    public static String doGet(String url)
    {
        String result = null;

        Log.i( "doGet", " - url: " + url );

        // Every caught failure decrements this counter and both loops run only while it is above
        // zero, so there are at most three attempts.
        int MAX_RETRIES = 3;

        switch( cCommon.SyncKind )
        {
            case SIOGES:
                int timeout = 10000;

                while( MAX_RETRIES > 0 )
                {
                    HttpClient client = null;

                    try
                    {
                        // A new client is built for each attempt and shut down on each exit from
                        // that attempt, so no connection carries over to a retry.
                        client = new DefaultHttpClient();

                        HttpConnectionParams.setConnectionTimeout( client.getParams( ), timeout );
                        HttpConnectionParams.setSoTimeout( client.getParams(), timeout );

                        HttpGet httpget = new HttpGet( url );
                        HttpResponse response = client.execute( httpget );
                        HttpEntity theentity = response.getEntity();

                        if ( theentity != null ) {
                            InputStream instream = theentity.getContent();
                            result = convertStreamToString( instream );
                            // now you have the string representation of the response
                            instream.close();

                            // The body has already been read into result, so shutting the manager
                            // down here releases the connection without losing data.
                            client.getConnectionManager().closeExpiredConnections( );
                            client.getConnectionManager().shutdown();

                            break;
                        }
                        else
                        {
                            client.getConnectionManager().closeExpiredConnections( );
                            client.getConnectionManager().shutdown();
                            result = null;
                            break;
                        }
                    }
                    catch (SocketTimeoutException e) {
                        if( client != null )
                            client.getConnectionManager().shutdown();

                        // Three timeouts in a row bring the counter to zero, which ends the while
                        // loop.
                        MAX_RETRIES--;

                        if( MAX_RETRIES < 0 )
                        {
                            Crashlytics.logException( e );
                            result = "IOERROR";

                            break;
                        }
                    }
                    catch(Exception e) {
                        Crashlytics.logException( e );
                        if( client != null )
                            client.getConnectionManager().shutdown();

                        MAX_RETRIES--;
                    }
                }

                // A successful attempt breaks before any decrement, so zero here means all three
                // attempts failed; this replaces any partial result with "IOERROR".
                if ( MAX_RETRIES == 0 )
                {
                    Crashlytics.log( "Max retries reached in request " + url );
                    Log.e( "doGet", "Max retries reached in request " + url );
                    result = "IOERROR";
                }

                break;
            case SIODROID:
                // In this mode the url is used without a scheme, with the host text before its
                // first '/'.
                SIODROIDRequest r = getSIODROIDRequest( url );
                int iTimeOut = 10000;

                while( MAX_RETRIES > 0 )
                {
                    Socket socket = null;

                    try {
                        InetSocketAddress socket_address = new InetSocketAddress(r.SIODROIDSERVER_ADDRESS, r.SIODROIDSERVER_PORT);

                        socket = new Socket();

                        socket.setReceiveBufferSize( 65535 );
                        socket.setSendBufferSize( 65535 );

                        // The same 10 s limit applies to connecting and, through setSoTimeout, to
                        // blocking reads.
                        socket.connect( socket_address , iTimeOut );

                        socket.setSoTimeout( iTimeOut );
                        socket.getOutputStream().write(r.SIODROIDSERVER_ACTION.getBytes());
                        socket.getOutputStream().flush();

                        // wait until data arrives or the timeout elapses
                        Calendar big_time = Calendar.getInstance();
                        // Polls available() in a tight loop until bytes are ready or more than
                        // iTimeOut ms have passed since big_time, keeping the calling thread busy
                        // for the whole wait.
                        while( !( socket.getInputStream().available() > 0 || ( ( Calendar.getInstance().getTimeInMillis() - big_time.getTimeInMillis()) > iTimeOut ) ) ){
                            ;
                        }

                        int available = socket.getInputStream().available();
                        // Seeing no bytes after the wait is turned into a SocketTimeoutException
                        // so that it goes through the retry branch below.
                        if( available <= 0 ) throw new SocketTimeoutException();
                        result = "";

                        // read until the STX/ETX terminator shows up
                        while( available > 0 )
                        {
                            // The buffer is sized to the bytes currently reported as available;
                            // each chunk is decoded with the platform default charset and appended
                            // to result.
                            byte[] readed_buffer = new byte[available];

                            socket.getInputStream().read(readed_buffer, 0, available );

                            result += new String( readed_buffer );

                            // Stops as soon as the 2,3 pair appears anywhere in the text read so
                            // far. Otherwise it waits up to iTimeOut again, and if nothing arrives
                            // available stays 0, so the loop ends with the partial text and no
                            // error.
                            if( result.contains( "" + (char)2 + (char)3 ) )
                            {
                                available = 0;
                            }
                            else
                            {
                                big_time = Calendar.getInstance();
                                while( !( socket.getInputStream().available() > 0|| ( ( Calendar.getInstance().getTimeInMillis() - big_time.getTimeInMillis()) > iTimeOut) ) ){
                                    ;
                                }
                                available = socket.getInputStream().available();
                            }

                        }
                        // Cuts at the last 2,3 pair, dropping the pair and anything after it; for
                        // example "abc" + 2 + 3 + "\n" becomes "abc".
                        if( result.lastIndexOf( "" + (char)2 + (char)3 ) >= 0 ) result = result.substring( 0, result.lastIndexOf( "" + (char)2 + (char)3 ) );

                        if( "".equals( result ) ) result = "";

                        if( socket != null )
                        {
                            try {
                                socket.close();
                            }
                            catch (Exception e)
                            {
                                Crashlytics.logException( e );

                                e.printStackTrace();
                            }
                        }
                        socket = null;

                        // A literal "null" reply is returned as an empty string.
                        if( "null".equals( result ) ) result = "";

                        break;
                    }
                    catch (SocketTimeoutException e) {
                        // After the third timeout the method returns "IOERROR" at once, so the
                        // check after the loop is not reached.
                        MAX_RETRIES--;

                        if( MAX_RETRIES <= 0 )
                        {
                            Crashlytics.log( "URL is " + url );
                            Crashlytics.logException( e );

                            result = "IOERROR";
                            if( socket != null ) try { socket.close(); } catch (IOException ignored) { }
                            return result;
                        }                    }
                    catch(Exception e) {
                        // Other failures also use up an attempt; the socket is closed below and
                        // the loop tries again.
                        Crashlytics.log( "URL is " + url );
                        Crashlytics.logException( e );

                        e.printStackTrace();

                        MAX_RETRIES--;
                    }

                    // Reached only after a caught exception, because the success path breaks out
                    // of the loop earlier; it closes the failed attempt's socket before the next
                    // try.
                    if( socket != null )
                    {
                        try {
                            socket.close();
                        }
                        catch (Exception e)
                        {
                            Crashlytics.log( "URL is " + url );
                            Crashlytics.logException( e );

                            e.printStackTrace();
                        }
                    }
                }

                // Zero is reached here only through the generic-exception branch, since the third
                // timeout has already returned.
                if ( MAX_RETRIES == 0 )
                {
                    Crashlytics.log( "Max retries reached in request " + url );
                    Log.e( "doGet", "Max retries reached in request " + url );
                    result = "IOERROR";
                }

                break;
        }

        return result;
    }

    /**
     * Sends json and returns the reply in the same forms as doGet. In HTTP mode the whole object
     * is posted as a UTF-8 JSON body and orden is not used. In socket mode only the values named
     * in orden are sent, in that order, as path segments. json is dereferenced for logging before
     * anything else.
     */
    public static String doPost( String url, final JSONObject json, String[] orden )
    {
        String result = null;

        Log.i( "doPost a url: " + url, "- JSON: " + json.toString() );
        int MAX_RETRIES = 3;

        switch( cCommon.SyncKind )
        {
            case SIOGES:
                int timeoutConnection = 10000;

                // One client serves all attempts and is shut down once after the loop; between
                // attempts only its expired connections are closed.
                HttpClient client = new DefaultHttpClient();

                HttpConnectionParams.setConnectionTimeout( client.getParams( ), timeoutConnection );
                HttpConnectionParams.setSoTimeout( client.getParams(), timeoutConnection );

                while( MAX_RETRIES > 0 )
                {
                    HttpPost httpPost = new HttpPost( url );

                    httpPost.addHeader("Accept", "application/json");
                    httpPost.addHeader("Content-Type", "application/json");

                    try
                    {
                        StringEntity entity = new StringEntity(json.toString(), "UTF-8");

                        httpPost.setEntity( entity );

                        HttpResponse response = client.execute( httpPost );
                        HttpEntity theentity = response.getEntity();

                        if ( theentity != null ) {
                            InputStream instream = theentity.getContent();
                            result = convertStreamToString( instream );
                            // now you have the string representation of the response
                            instream.close();
                            break;
                        }

                        // A response without an entity gives null and is not retried.
                        result = null;
                        break;
                    }
                    catch (SocketTimeoutException e) {
                        if (client != null) {
                            client.getConnectionManager().closeExpiredConnections();
                        }
                        MAX_RETRIES--;

                        if( MAX_RETRIES < 0 )
                        {
                            result = "IOERROR";

                            break;
                        }
                    }
                    catch(Exception e) {
                        if (client != null) {
                            client.getConnectionManager().closeExpiredConnections();
                        }
                        MAX_RETRIES--;

                        if( MAX_RETRIES < 0 )
                        {
                            result = "IOERROR";

                            break;
                        }
                    }
                }

                client.getConnectionManager().shutdown();

                // Successful attempts break before decrementing, so zero means all three attempts
                // failed.
                if ( MAX_RETRIES == 0 )
                {
                    Log.e( "doPost", "Max retries reached in request " + url );
                    result = "IOERROR";
                }

                break;
            case SIODROID:
                timeoutConnection = 10000;

                // Socket mode builds its path as url followed by "/" + Base64(value) for each name
                // in orden.
                String base64 = url;

                // append each parameter Base64-encoded; only the first one keeps its '/' characters
                boolean FIRST = true;
                // Base64.DEFAULT adds line breaks to its output, including one at the end, and
                // these stay inside the path. A name missing from json throws JSONException, which
                // is printed and skipped, so that segment is simply left out.
                for( String parameter : orden )
                {
                    try {
                        if( FIRST )
                            base64 += "/" + Base64.encodeToString( json.getString( parameter ).getBytes(), Base64.DEFAULT );
                        else
                            base64 += "/" + Base64.encodeToString( json.getString( parameter ).getBytes(), Base64.DEFAULT ).replace("/", "__");

                        FIRST = false;
                    }
                    catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }

                SIODROIDRequest r = getSIODROIDRequest( base64);
                // Declared outside the loop so that the next attempt, and the close after the
                // loop, can reach a socket left by a failed attempt.
                Socket socket = null;

                while( MAX_RETRIES > 0 )
                {
                    try {
                        InetSocketAddress socket_address = new InetSocketAddress(r.SIODROIDSERVER_ADDRESS, r.SIODROIDSERVER_PORT);

                        // Closes the socket from a failed previous attempt before a new one is
                        // opened.
                        if( socket != null ) try { socket.close(); } catch (IOException ignored) { }
                        socket = new Socket();

                        socket.connect( socket_address , timeoutConnection );

                        socket.setSoTimeout( timeoutConnection );
                        socket.setSendBufferSize( 65535 );
                        socket.setReceiveBufferSize( 65535 );
                        socket.getOutputStream().write(r.SIODROIDSERVER_ACTION.getBytes());
                        socket.getOutputStream().flush();

                        // wait until data arrives or the timeout elapses
                        Calendar big_time = Calendar.getInstance();
                        // Same busy-wait as in doGet, bounded by timeoutConnection.
                        while( !( socket.getInputStream().available() > 0 || ( ( Calendar.getInstance().getTimeInMillis() - big_time.getTimeInMillis()) > timeoutConnection ) ) ){
                            ;
                        }

                        int available = socket.getInputStream().available();
                        // An empty wait goes to the timeout branch, as in doGet.
                        if( available <= 0 ) throw new SocketTimeoutException();
                        result = "";

                        // read until the STX/ETX terminator shows up
                        while( available > 0 )
                        {
                            byte[] readed_buffer = new byte[available];

                            socket.getInputStream().read(readed_buffer, 0, available );

                            result += new String( readed_buffer );

                            // Ends on the 2,3 pair, or when a further wait brings no bytes, as in
                            // doGet.
                            if( result.contains( "" + (char)2 + (char)3 ) )
                            {
                                available = 0;
                            }
                            else
                            {
                                big_time = Calendar.getInstance();
                                while( !( socket.getInputStream().available() > 0 || ( ( Calendar.getInstance().getTimeInMillis() - big_time.getTimeInMillis()) > timeoutConnection ) ) ){
                                    ;
                                }

                                available = socket.getInputStream().available();
                            }

                        }
                        // Drops the last 2,3 pair and everything after it.
                        if( result.lastIndexOf( "" + (char)2 + (char)3 ) >= 0 ) result = result.substring( 0, result.lastIndexOf( "" + (char)2 + (char)3 ) );

                        if( socket != null )
                        {
                            try {
                                socket.close();
                            }
                            catch (Exception e)
                            {
                                Crashlytics.log( "URL is " + url );
                                Crashlytics.logException( e );

                                e.printStackTrace();
                            }
                        }
                        socket = null;

                        if( "".equals( result ) ) result = "";
                        if( "null".equals( result ) ) result = "";

                        break;
                    }
                    catch (SocketTimeoutException e) {
                        MAX_RETRIES--;

                        // The third timeout returns "IOERROR" at once and closes the socket first.
                        if( MAX_RETRIES <= 0 )
                        {
                            Crashlytics.log( "URL is " + url );
                            Crashlytics.logException( e );

                            result = "IOERROR";
                            if( socket != null ) try { socket.close(); } catch (IOException ignored) { }
                            return result;
                        }
                    }
                    catch(Exception e) {
                        Crashlytics.log( "URL is " + url );
                        Crashlytics.logException( e );

                        e.printStackTrace();

                        MAX_RETRIES--;
                    }
                }

                // On success socket is already null; this closes the socket of a last attempt that
                // failed with a non-timeout exception.
                if( socket != null )
                {
                    try {
                        socket.close();
                    }
                    catch (Exception e)
                    {
                        Crashlytics.log( "URL is " + url );
                        Crashlytics.logException( e );

                        e.printStackTrace();
                    }
                }

                if ( MAX_RETRIES == 0 )
                {
                    Crashlytics.log( "Max retries reached in request " + url );
                    Log.e( "doPost", "Max retries reached in request " + url );
                    result = "IOERROR";
                }

                break;
        }

        return result;
    }

    /**
     * Returns at once; the PUT runs on a new Thread, which calls callback there rather than on the
     * caller's thread. Timeouts are 10 s to connect and 6 s to read. There is no retry, and
     * callback is called without a null check.
     */
    public static void doPut( String url, final JSONObject json, final RequestCallback callback  )
    {
        Log.i( "doPut a url: " + url, "- JSON: " + json.toString() );

        final HttpClient client = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout( client.getParams( ), 10000 );
        HttpConnectionParams.setSoTimeout( client.getParams(), 6000 );

        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpPut httpPut = new HttpPut(url);

                httpPut.addHeader("Accept", "application/json");
                httpPut.addHeader("Content-Type", "application/json");

                try {
                    StringEntity entity = new StringEntity(json.toString(), "UTF-8");

                    // Sets the entity's own content type as well as the request header.
                    entity.setContentType("application/json");

                    httpPut.setEntity(entity);

                    HttpResponse response = client.execute( httpPut );

                    callback.onResponseReceived( response );

                }catch (Exception ex) {
                    callback.onError( ex );
                }
            }
        };

        thread.start();
    }

    /**
     * Same threading, timeouts and callback contract as doPut, with no request body.
     */
    public static void doDelete( String url, final RequestCallback callback  )
    {
        Log.i( "doDelete", " - url: " + url );

        final HttpClient client = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout( client.getParams( ), 10000 );
        HttpConnectionParams.setSoTimeout( client.getParams(), 6000 );

        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpDelete httpDelete = new HttpDelete(url);
                httpDelete.addHeader("Accept", "application/json");
                try {
                    HttpResponse response = client.execute( httpDelete );
                    callback.onResponseReceived( response );
                } catch (Exception ex) {
                    callback.onError( ex );
                }
            }
        };

        thread.start();
    }

    /**
     * Reads with the platform default charset line by line and appends "\n" after each line, so
     * "a\r\nb" becomes "a\nb\n". A read IOException returns "IOERROR", and the stream is closed in
     * finally on both paths. Any other exception leaves the empty string.
     */
    private static String convertStreamToString(InputStream is) {

        String result = "";

        try {

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is), 8192 );

            StringBuilder sb = new StringBuilder();

            String line = null;

            try {

                while ((line = reader.readLine()) != null) {

                    sb.append(line + "\n");

                }

            } catch (IOException e) {

                e.printStackTrace();
                return "IOERROR";

            } finally {

                try {

                    is.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }
            result = sb.toString();

        } catch( Exception e) { }

        return result;
    }

}

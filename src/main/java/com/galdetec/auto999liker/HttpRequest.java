/*
 * Wraps one HttpURLConnection per request. openConnection only creates the connection; the server
 * is contacted when the body is written or the response is read. Both send methods disconnect in
 * finally, so an instance serves a single request.
 */
package com.galdetec.auto999liker;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A form post on HttpURLConnection: preparePost(), withData(body), then send() or
 * sendAndReadJSONArray().
 */
public class HttpRequest {

    private final HttpURLConnection connection;

    public HttpRequest(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Must run before withData, because the method and doOutput are fixed once the connection
     * starts and getOutputStream needs doOutput set to true.
     */
    public HttpRequest preparePost() throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return this;
    }

    public HttpRequest withData(String data) throws IOException {
        OutputStream out = connection.getOutputStream();
        // The body goes out as UTF-8 bytes, and nothing here escapes it, so it must already be
        // form-encoded.
        out.write(data.getBytes("UTF-8"));
        // Closing the stream finishes the body before the response is read.
        out.close();
        return this;
    }

    /** True when the server answers HTTP 200. */
    public boolean send() throws IOException {
        try {
            // Any status other than 200, including 201 or 204, returns false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }

    /** The body as a JSON array; a status other than 200 throws. */
    public JSONArray sendAndReadJSONArray() throws IOException, JSONException {
        // getInputStream throws IOException when the status is an error, so nothing is parsed in
        // that case.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads up to 4096 bytes at a time until -1. A 10000-byte body takes reads of 4096,
            // 4096 and 1808 when each read fills the buffer.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are in, keeps intact any multibyte character that
            // straddles two reads.
            return new JSONArray(body.toString("UTF-8"));
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}

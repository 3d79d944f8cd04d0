/*
 * Sends form-style REST requests through HttpURLConnection on a background executor and hands the
 * outcome to a listener from the AsyncTask's post-execute step. A Builder sets the domain, user
 * agent and timeouts, and each timeout is raised to its minimum when needed. Each public resource
 * method picks an HTTP verb and calls sendRequest. sendRequest opens a connection carrying the
 * common headers and the per-call headers, then either connects or writes a form body, and reads
 * the body only on a 200. Every outcome is wrapped in a RequestResponse whose Error holds an
 * HTTP-style code, a business code and a message. The static block installs a default SSL socket
 * factory for HttpsURLConnection instances created afterwards.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.util.AsyncTask;
import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.network.IGGSSLSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class IGGRestAPIClient {

    public static final String TAG = "IGGRestAPIClient";


    public static final int SO_TIMEOUT_MIN = 3000;

    public static final int SO_TIMEOUT_DEFAULT = 15000;

    public static final int CONNECTION_TIMEOUT_MIN = 3000;

    public static final int CONNECTION_TIMEOUT_DEFAULT = 15000;

    /**
     * A client made by Builder never keeps these defaults unless asked: an unset builder field is
     * 0, and the setters raise 0 to 3000 ms.
     */
    private int soTimeout = SO_TIMEOUT_DEFAULT;

    private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

    private String userAgent;

    private String restDomain;

    /**
     * Added to every request before the per-call headers.
     */
    private Heads commonHeads;

    private IGGRestAPIClient() {
    }

    static {
        // Runs once, when the class loads. Initialising with a null KeyStore uses the system's
        // default trust store. If anything throws, the error is only logged and the platform's
        // default factory stays in place.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLSocketFactory sf = new IGGSSLSocketFactory(trustManagers);
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Stored in Error.businessErrorCode. In this class sendRequest sets INVALID_REQUEST_URL,
     * SYSTEM_NETWORK_ERROR or REMOTE_SERVICE_ERROR, and 0 on success.
     */
    public static class BusinessErrorCode {
        public final static int UNKONW_ERROR = -1;
        public final static int SYSTEM_NETWORK_ERROR = 4000;
        public final static int INVALID_REQUEST_URL = 3000;
        public final static int REMOTE_DATA_EMPTY_ERROR = 5000;
        public final static int REMOTE_DATA_FORMAT_ERROR = 5001;
        public final static int REMOTE_SERVICE_ERROR = 6000;
        public final static int LOCAL_DATA_INVALID_ERROR = 7000;
    }

    public static class RequestMethod {
        public final static String GET = "GET";
        public final static String POST = "POST";
        public final static String PUT = "PUT";
        public final static String PATCH = "PATCH";
    }

    /**
     * Stored in Error.requestError. The 9xx values are set by sendRequest itself when there is no
     * HTTP status to report.
     */
    public enum RequestError {

        OK(HttpURLConnection.HTTP_OK),//200
        CREATED(HttpURLConnection.HTTP_CREATED),//201
        Accepted(HttpURLConnection.HTTP_ACCEPTED),//202
        NO_CONTENT(HttpURLConnection.HTTP_NO_CONTENT),//204
        INVALID_REQUEST(HttpURLConnection.HTTP_BAD_REQUEST),//400
        UNAUTHORIZED(HttpURLConnection.HTTP_UNAUTHORIZED),//401
        FORBIDDEN(HttpURLConnection.HTTP_FORBIDDEN),//403
        NOT_FOUND(HttpURLConnection.HTTP_NOT_FOUND),//404
        NOT_ACCEPTABLE(HttpURLConnection.HTTP_NOT_ACCEPTABLE),//406
        UNPROCESABLE_ENTITY(422),//422
        INTERNAL_SERVER_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR),//500
        INVALID_REQUEST_URL(900),
        CREATE_REQUEST_FAIL(901),
        REQUEST_THROW_EXCEPTION_FAIL(902),
        GONE(HttpURLConnection.HTTP_GONE);
        private int requestErrorCode;

        RequestError(int requestErrorCode) {
            this.requestErrorCode = requestErrorCode;
        }

        public int getCode() {
            return requestErrorCode;
        }
    }


    public static class RequestResponse {
        public Error error;
        public String data;
    }

    public static class Error {
        public int requestError;
        public int businessErrorCode;
        public String businessErrorMsg;

        public Error(int requestError, int businessErrorCode, String businessErrorMsg) {
            this.requestError = requestError;
            this.businessErrorCode = businessErrorCode;
            this.businessErrorMsg = businessErrorMsg;
        }

        /**
         * Only 200 counts as success, so 201 or 204 also reports an error. This matches
         * sendRequest, which reads a body only on 200.
         */
        public boolean isOccurred() {
            return requestError != RequestError.OK.getCode();
        }

    }

    public interface ResponseListener {
        void onResponse(RequestResponse response);
    }

    /**
     * Fields left unset stay null or 0, and build passes them on as they are.
     */
    public static class Builder {

        private String restDomain;

        private String userAgent;

        private int soTimeout;

        private int connectionTimeout;

        public Builder restDomain(String restDomain) {
            this.restDomain = restDomain;
            return this;
        }

        public Builder ua(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder soTimeout(int soTimeout) {
            this.soTimeout = soTimeout;
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public IGGRestAPIClient build() {
            IGGRestAPIClient restAPIClient = new IGGRestAPIClient();
            restAPIClient.setRestDomain(restDomain);
            restAPIClient.setUserAgent(userAgent);
            restAPIClient.setSoTimeout(soTimeout);
            restAPIClient.setConnectionTimeout(connectionTimeout);
            return restAPIClient;
        }
    }

    /**
     * Headers are applied with addRequestProperty, which adds a value next to any value already
     * set for the same key instead of replacing it.
     */
    public static class Heads {
        private Map<String, String> heads;

        public Heads() {
            heads = new HashMap<>();

        }

        public void put(String key, String value) {
            heads.put(key, value);
        }

        public void putAll(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                heads.putAll(params);
            }
        }

        /**
         * Must run before the connection connects, because a connected URLConnection rejects new
         * request properties.
         */
        public void addURLConnectionHead(URLConnection connection) {
            Set<String> keys = heads.keySet();
            for (String key : keys) {
                connection.addRequestProperty(key, heads.get(key));
            }
        }

        /**
         * Returns the live map, so changes made through it reach later requests.
         */
        public Map<String, String> getHeads() {
            return heads;
        }


    }


    /**
     * Parameters go into the query string for GET and into a urlencoded body for POST, PUT and
     * PATCH.
     */
    public static class Filters {
        private Map<String, String> params;

        public Filters() {
            params = new HashMap<>();
        }

        public void put(String key, String value) {
            params.put(key, value);
        }

        public void putAll(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                this.params.putAll(params);
            }
        }

        /**
         * Keys and URL-encoded values are joined (a null value gives "null"), and HashMap iteration
         * gives no fixed order. For example, {a=1, b=x y} gives "a=1&b=x+y" or "b=x+y&a=1". An empty
         * map gives "".
         */
        public String toRequestFormParam() throws UnsupportedEncodingException {
            Set<String> keys = params.keySet();
            StringBuilder sb = new StringBuilder("");
            for (String key : keys) {
                String value = params.get(key);
                sb.append(key).append("=").append(value == null ? null : IGGURLEncoder.encode(value)).append("&");
            }
            // Removes the trailing '&'. An empty map has nothing to remove.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }


    }

    /**
     * Public, unlike the other setters, so the domain can change after build. sendRequest reads it
     * on the background thread, so a change made before the task runs applies to a request already
     * queued.
     */
    public void setRestDomain(String restDomain) {
        this.restDomain = restDomain;
    }

    private void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Values at or below the minimum become the minimum: 0 gives 3000, 3000 gives 3000, and 5000
     * stays 5000.
     */
    private void setSoTimeout(int soTimeout) {
        if (soTimeout > SO_TIMEOUT_MIN) {
            this.soTimeout = soTimeout;
        } else {
            this.soTimeout = SO_TIMEOUT_MIN;
        }
    }

    private void setConnectionTimeout(int connectionTimeout) {
        if (connectionTimeout > CONNECTION_TIMEOUT_MIN) {
            this.connectionTimeout = connectionTimeout;
        } else {
            this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
        }
    }

    public void setCommonHeads(Heads commonHeads) {
        this.commonHeads = commonHeads;
    }

    /**
     * resultHandler must not be null, because it is called on every outcome.
     */
    public void listResource(String path, Heads heads, Filters filters, ResponseListener resultHandler) {
        sendRequest(RequestMethod.GET, path, heads, filters, resultHandler);
        
    }

    public void createResource(String path, Heads heads, Filters filters, ResponseListener resultHandler) {
        sendRequest(RequestMethod.POST, path, heads, filters, resultHandler);
    }

    public void updateResource(String path, Heads heads, Filters filters, ResponseListener resultHandler) {
        sendRequest(RequestMethod.PUT, path, heads, filters, resultHandler);
    }
    
    public void patchResource(String path,Heads headers, Filters filters, ResponseListener resultHandler){
        sendRequest(RequestMethod.PATCH, path, headers, filters, resultHandler);
    }

    /**
     * Each call creates a new AsyncTask on the shared executor. Every path through doInBackground
     * sets result.error, so the listener always gets an Error to check, and data is non-null only
     * on 200.
     */
    private void sendRequest(final String method, final String path, final Heads heads, final Filters filters, final ResponseListener resultHandler) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                RequestResponse result = new RequestResponse();
                // A null or empty domain fails before any connection is opened.
                if (TextUtils.isEmpty(restDomain)) {
                    result.error = new Error(RequestError.INVALID_REQUEST_URL.getCode(), BusinessErrorCode.INVALID_REQUEST_URL, "invalid request url");
                    return result;
                }
                HttpURLConnection connection = openConnection(path, heads, filters, method);
                // openConnection returns null when the URL is malformed, the verb is rejected or
                // opening fails.
                if (connection == null) {
                    result.error = new Error(RequestError.CREATE_REQUEST_FAIL.getCode(), BusinessErrorCode.SYSTEM_NETWORK_ERROR, "create request fail");
                    return result;
                }
                Log.i(TAG, method + "Resource api:" + connection.getURL());
                try {
                    switch (method) {
                        case RequestMethod.GET:
                            doGet(connection);
                            break;
                        case RequestMethod.POST:
                            doPost(connection, filters);
                            break;
                        case RequestMethod.PUT:
                            doPut(connection, filters);
                            break;
                        case RequestMethod.PATCH:
                            doPatch(connection, filters);
                            break;
                        // Reached only for a verb outside the four constants. The exception is
                        // caught below and reported as REQUEST_THROW_EXCEPTION_FAIL.
                        default:
                            throw new RuntimeException("");
                    }

                    // For GET the connection is already open. For the body methods the body has
                    // been written and its stream closed, and this call waits for the status line.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == RequestError.OK.getCode()) {
                        // A non-200 response body is never read.
                        String data = streamToString(connection.getInputStream());
                        result.error = new Error(responseCode, 0, "success");
                        result.data = data;
                        Log.i(TAG, "data: " + data.length() + " chars");
                    } else {
                        // The HTTP status becomes requestError: a 404 gives Error(404, 6000,
                        // "fail") and data stays null.
                        result.error = new Error(responseCode, BusinessErrorCode.REMOTE_SERVICE_ERROR, "fail");
                    }
                } catch (Exception e) {
                    // Timeouts, I/O errors and runtime exceptions, including a null filters in
                    // writeFormBody, all end here as 902 with 4000, and data stays null.
                    e.printStackTrace();
                    result.error = new Error(RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode(), BusinessErrorCode.SYSTEM_NETWORK_ERROR, "fail");
                } finally {
                    // Always non-null here, because a null connection returned earlier.
                    // Disconnecting releases the connection after both success and failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The cast holds because doInBackground only ever returns a RequestResponse.
                resultHandler.onResponse((RequestResponse) o);
            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);
    }


    private HttpURLConnection openConnection(String path, Heads heads, Filters filters, String method) {
        String url = null;
        HttpURLConnection connection = null;
        try {
            Log.i(TAG, "pre url:" + restDomain);
            Log.i(TAG, "after url:" + restDomain);

            url = restDomain + path;

            // For the body methods the filters stay out of the URL, and writeFormBody sends them
            // later.
            if (filters != null && TextUtils.equals(method, RequestMethod.GET)) {
                url += "?" + filters.toRequestFormParam();
            }
            // Opening does not connect yet, so the timeouts, method and headers below can still be
            // set.
            connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(soTimeout);

            connection.setRequestMethod(method);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            // User-Agent is set first, then the common headers, then the per-call ones. Because
            // headers are added, a repeated key carries both values.
            if (commonHeads != null) {
                commonHeads.addURLConnectionHead(connection);
            }

            if (heads != null) {
                heads.addURLConnectionHead(connection);
            }
            // setRequestProperty replaces any Charset value added by either header set.
            connection.setRequestProperty("Charset", "UTF-8");
        } catch (ProtocolException e) {
            e.printStackTrace();
            // The method was rejected, so the connection is not used.
            connection = null;
        } catch (MalformedURLException e) {
            // MalformedURLException extends IOException, so it must be caught first. Both of these
            // exceptions happen before connection is assigned, so null is returned and sendRequest
            // reports CREATE_REQUEST_FAIL.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * A GET has no body, so the request only needs an explicit connect.
     */
    private void doGet(HttpURLConnection connection) throws IOException {
        Log.i(TAG, "list api:" + connection.getURL());
        connectRequest(connection);
    }

    private void doPost(HttpURLConnection connection, Filters filters) throws IOException {
        Log.i(TAG, "create api:" + connection.getURL());
        writeFormBody(connection, filters);
    }

    private void doPut(HttpURLConnection connection, Filters filters) throws IOException {
        Log.i(TAG, "update api:" + connection.getURL());
        writeFormBody(connection, filters);
    }

    private void doPatch(HttpURLConnection connection, Filters filters) throws IOException {
        Log.i(TAG, "patch api:" + connection.getURL());
        writeFormBody(connection, filters);
    }

    private void connectRequest(HttpURLConnection connection) throws IOException {
        connection.connect();
    }

    /**
     * The header and doOutput must be set before connect(), because a connected URLConnection
     * rejects both. A null filters throws NullPointerException, which sendRequest catches.
     */
    private void writeFormBody(HttpURLConnection connection, Filters filters) throws IOException {
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(true);
        connection.connect();

        // The body is UTF-8 bytes of the encoded form string. For example, {a=1} sends the 3
        // bytes "a=1".
        byte[] data = filters.toRequestFormParam().getBytes("UTF-8");
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(data);
        outputStream.flush();
        // The stream is closed before sendRequest asks for the response code.
        outputStream.close();

    }

    /**
     * readLine drops line endings, so a body "a\nb" comes back as "ab". Bytes are decoded as UTF-8
     * whatever the response headers say.
     */
    private String streamToString(InputStream is) throws IOException {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder("");
        try {
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut short is a failed request, not a shorter answer.
            throw e;
        } finally {
            // Closing the reader also closes the wrapped input stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


}

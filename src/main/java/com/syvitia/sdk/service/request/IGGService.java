package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.util.AsyncTask;
import com.syvitia.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The internal service for network requests.
 */
public class IGGService {
	/**
	 * In milliseconds, 15000, used as the connect timeout by default.
	 */
	public static final int CONNECTION_TIMEOUT_DELAY = 15 * 1000;
	public static final int SO_TIMEOUT_DELAY = 15 * 1000; // millisecond
	private static final String TAG = "IGGService";
	/**
	 * The error codes are passed to IGGException.exception as decimal strings, e.g. "4000". 4000
	 * is an exception on this side, 6000 a reply that is not 200, and 5000/5001 a CGI body that is
	 * missing or unreadable.
	 */
	public static final int SYSTEM_NETWORK_ERROR = 4000;
	public static final int REMOTE_SERVICE_ERROR = 6000;
	public static final int REMOTE_DATA_EMPTY_ERROR = 5000;
	public static final int REMOTE_DATA_FORMAT_ERROR = 5001;
	/**
	 * The multipart delimiter lines add "--" in front of this value (BOUNDARY_PREFIX), and the
	 * final one adds "--" after it too.
	 */
	public static final String BOUNDARY = "-----igg---sdk";
	private static final String BOUNDARY_PREFIX = "--";
	private static final String CRLF = "\r\n"; // Line separator required by multipart/form-data.

	/**
	 * Filled only in the static block below and only read afterwards by getUserAgentFor.
	 */
	private static final List<String> TRUSTED_DOMAINS = new ArrayList<String>();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors: core 5 and maximum 9. Five threads run while up to 128 tasks wait.
     * Threads 6 to 9 start only once the queue is full, and a further task is rejected by the
     * pool's default abort policy (9 running + 128 queued = 137 accepted).
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * In seconds, per the TimeUnit passed below. Only threads above the core size end after this
     * idle time.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Bounded at 128. Because the queue is bounded, the pool can grow past the core size at all.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are named "AsyncTask #1", "#2", ... in creation order; the counter is shared
            // by every thread of this pool.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

    static {
		TRUSTED_DOMAINS.add("syvitia.com");
		TRUSTED_DOMAINS.add("skyunion.net");
		TRUSTED_DOMAINS.add("skyunion.com");
		TRUSTED_DOMAINS.add("fantasyplus.game.tw");
		TRUSTED_DOMAINS.add("176.com");
	}

	private String getUserAgentFor(String url) {
		String userAgent = "";
		for (String domain : TRUSTED_DOMAINS) {
			if (url.contains(domain)) {
				Log.i(TAG, url + " contains " + domain);
				// A new generator is made on every matching call. The result is not cached.
				userAgent = new IGGUserAgentGenerator().generate();
				break;
			}
		}
		// The empty string means "no match". applyUserAgent then leaves the connection's own
		// User-Agent in place.
		return userAgent;
	}

	private void applyUserAgent(String url, HttpURLConnection connection) {
		String userAgent = getUserAgentFor(url);
		if (!TextUtils.isEmpty(userAgent)) {
			Log.i(TAG, url + ":" + userAgent);
			connection.setRequestProperty("User-Agent", userAgent);
		}

	}

	private void applyHeaders(HttpURLConnection connection, HeaderDelegate headerDelegate){
		if (headerDelegate != null) {

			HashMap<String,String> headers = headerDelegate.getHeader();

			// Each entry replaces any earlier request property with the same name.
			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					Log.i(TAG,"getRequest sendHeaders:"+key+"=>"+headers.get(key));
					connection.setRequestProperty(key, headers.get(key));
				}
			}
		}
	}

	/**
	 * The response headers with names matched regardless of case, as HTTP names are (and as
	 * Android's own connection gives them); the status line is left out.
	 */
	private static Map<String, List<String>> headerFields(HttpURLConnection connection) {
		// Keys compare case-insensitively. The status line comes back under a null key, which a
		// TreeMap with this comparator cannot hold.
		Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			if (entry.getKey() != null) {
				headers.put(entry.getKey(), entry.getValue());
			}
		}
		return headers;
	}

    /**
     * Adjust landing url. An https url stays https on every API level.
     */
    private String adjustUrlForDevice(String url) {
        String newUrl = url;
        Log.i(TAG,"pre url:"+newUrl);
        
        Log.i(TAG,"after url:"+newUrl);
        // The url is returned unchanged, so an https url stays https.
        return newUrl;
    }
    
    /**
     * Http get request.
     */
    public void getRequest(final String url, final HashMap<String, String> params, final GeneralRequestListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                int statusCode = 0;
                IGGException iggError = null;
                String rawResponse = null;
                HttpURLConnection con = null;
                try {
                    String str = "";
                    String connectionurl = url;
                    if (params != null) {
                        for (String key : params.keySet()) {
                            str += (key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&");
                        }
                    }
                    if (!str.equals("")) {
                        // Only the trailing '&' is cut. For example, {a="1 2", b="x"} appends
                        // "?a=1+2&b=x". Null or empty params leave the url as given. Pair order
                        // follows HashMap iteration.
                        connectionurl += ("?" + str.substring(0, str.length() - 1));
                    }
                    URL getUrl = new URL(adjustUrlForDevice(connectionurl));
                    con = (HttpURLConnection) getUrl.openConnection();
                    // The user agent is chosen from the url as passed in, without the query string
                    // built above, so a parameter value naming a listed domain does not select it.
                    applyUserAgent(url, con);

                    con.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    con.setReadTimeout(SO_TIMEOUT_DELAY);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Charset", "UTF-8");
                    con.connect();

                    Log.i(TAG, "GeneralRequestListener Start requesting: " + con.getURL());

                    int httpStatusCode = con.getResponseCode();
                    // HTTP status code 200 means success.
                    if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                        // statusCode stays 0 for every non-200 reply and every exception, so 0
                        // together with an error means "no usable response".
                        statusCode = httpStatusCode;
                        rawResponse = FileHelper.readStream(con.getInputStream());
                        iggError = IGGException.noneException();
                    } else {
                        // REMOTE_SERVICE_ERROR covers any reply that is not 200, including 3xx and
                        // 304. Only exceptions map to SYSTEM_NETWORK_ERROR.
                        iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("statuscode", statusCode);
                data.put("rawresponse", rawResponse);
                data.put("iggerror", iggError);
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                HashMap<String, Object> data = (HashMap<String, Object>) result;
                // statuscode is always stored as an Integer in doInBackground, so the unboxing in
                // the listener cannot meet null.
                Integer statusCode = (Integer) data.get("statuscode");
                IGGException iggError = (IGGException) data.get("iggerror");
                String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
                // The listener is called from onPostExecute, never from doInBackground, and
                // receives statusCode 200 only with a non-error result.
                listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
            }
        }.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    public void getRequest(final String url, final HashMap<String, String> params,final String eTag, HeaderDelegate headerDelegate, GetRequestWithETagListener listener){
		getRequestWithETag(url,params,CONNECTION_TIMEOUT_DELAY,SO_TIMEOUT_DELAY,eTag,headerDelegate,listener);
	}

	/**
	 * Http get request with eTag.
	 */
	private void getRequestWithETag(final String url, final HashMap<String, String> params,
								  final int connectTimeout,
								  final int responseTimeout,
								  final String eTag,
								  final HeaderDelegate headerDelegate,
								  final GetRequestWithETagListener listener){

		// The ETag variant uses the caller's timeouts and delegate. Its result map always carries
		// isSourceUpdate and iggerror.
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				IGGException iggError = null;
				String rawResponse = null;
				String ETag = null;
				boolean isSourceUpdate = false;
				HttpURLConnection con = null;
				try {
					String str = "";
					if (params != null) {
						for (String key : params.keySet()) {
							str += (key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&");
						}
					}
					String connectionurl = url;
					if (!str.equals("")) {
						connectionurl += ("?" + str.substring(0, str.length() - 1));
					}
					URL getUrl = new URL(adjustUrlForDevice(connectionurl));
					con = (HttpURLConnection) getUrl.openConnection();
					applyUserAgent(url, con);
					applyHeaders(con,headerDelegate);
					con.setConnectTimeout(connectTimeout);
					con.setReadTimeout(responseTimeout);
					con.setRequestMethod("GET");
					con.setRequestProperty("Charset", "UTF-8");
					if (eTag != null) {
						// This is set after applyHeaders, so it replaces any If-None-Match the
						// delegate supplied. With no tag, an empty If-None-Match is still sent.
						con.setRequestProperty("If-None-Match", eTag);
					} else {
						con.setRequestProperty("If-None-Match", "");
					}
					String getUrlString = con.getURL().toString();
					Log.i(TAG, "Get request: " + getUrlString);
					con.connect();
					int httpStatusCode = con.getResponseCode();
					Log.e(TAG,"getRequest responseCode:"+httpStatusCode);

					Map<String, List<String>> map = con.getHeaderFields();

					for (Map.Entry<String, List<String>> entry : map.entrySet()) {
						Log.e(TAG, "Key : " + entry.getKey()
								+ " ,Value : " + entry.getValue());
					}

					// The ETag is read before the status is checked, so it is also reported on 304
					// and on other non-200 replies. Only an exception clears it to null.
					ETag = con.getHeaderField("ETag");

					Log.i(TAG,"ETag:"+ETag);
					data.put("ETag",ETag);

					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						// When the eTag is outdated or there is no cache, server will response with a 200 status code.
						rawResponse = FileHelper.readStream(con.getInputStream());

						Log.i(TAG,"Get reponse("+getUrlString+"):"+rawResponse);
						data.put("rawresponse",rawResponse);

						// isSourceUpdate is true only for a 200 reply. A 304 gives false with
						// noneException and a null body, so callers tell "unchanged" from "failed"
						// by the error.
						isSourceUpdate = true;
						iggError = IGGException.noneException();
					} else if (httpStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED){
						// If the eTag is up to date, server will response with 304 not modified (no content in body).
						data.put("rawresponse",null);

						isSourceUpdate= false;
						iggError = IGGException.noneException();
					} else {
						data.put("rawresponse",null);

						isSourceUpdate = false;
						iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					data.put("rawresponse",null);
					data.put("ETag",null);

					isSourceUpdate = false;
					iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
				} catch (Exception e) {
					e.printStackTrace();
					data.put("rawresponse",null);
					data.put("ETag",null);

					isSourceUpdate = false;
					iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
				data.put("isSourceUpdate",isSourceUpdate);
				data.put("iggerror",iggError);
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				HashMap<String, Object> data = (HashMap<String, Object>) result;

				IGGException iggError = (IGGException) data.get("iggerror");
				String eTag = (String) data.get("ETag");
				Boolean isSourceUpdate = (Boolean) data.get("isSourceUpdate");
				String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
				listener.onFinished(iggError, isSourceUpdate, eTag, rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
	}

    public void getRequest(String url, HashMap<String, String> params,HeaderDelegate headerDelegate, GeneralRequestListener listener) {
       getRequest(url,params,CONNECTION_TIMEOUT_DELAY,SO_TIMEOUT_DELAY,headerDelegate,listener);
    }

    public void getRequest(final String url, final HashMap<String, String> params,final int connectTimeout,final int responseTimeout,
    		final HeaderDelegate headerDelegate,final GeneralRequestListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                int statusCode = 0;
                IGGException iggError = null;
                String rawResponse = null;
                HttpURLConnection con = null;
                try {
                    String str = "";
                    String connectionurl = url;
                    if (params != null) {
                        for (String key : params.keySet()) {
                            str += (key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&");
                        }
                    }
                    if (!str.equals("")) {
                        connectionurl += ("?" + str.substring(0, str.length() - 1));
                    }
                    URL getUrl = new URL(adjustUrlForDevice(connectionurl));
                    con = (HttpURLConnection) getUrl.openConnection();
                    applyUserAgent(url, con);
                    con.setConnectTimeout(connectTimeout);
                    con.setReadTimeout(responseTimeout);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Charset", "UTF-8");
                    
                    Log.i(TAG, "GeneralRequestListener Start requesting: " + con.getURL());
                    
                    // Delegate headers go on after the defaults, so a delegate header with the
                    // same name (for example Charset) replaces the default. They must be set
                    // before connect(), after which request properties can no longer be changed.
                    applyHeaders(con,headerDelegate);

                    con.connect();

                    int httpStatusCode = con.getResponseCode();
                    Log.e(TAG,"getRequest responseCode:"+httpStatusCode);
                    // HTTP status code 200 means success.
                    if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                        statusCode = httpStatusCode;
                        rawResponse = FileHelper.readStream(con.getInputStream());
                        iggError = IGGException.noneException();
                    } else {
                        iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("statuscode", statusCode);
                data.put("rawresponse", rawResponse);
                data.put("iggerror", iggError);
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                HashMap<String, Object> data = (HashMap<String, Object>) result;
                Integer statusCode = (Integer) data.get("statuscode");
                IGGException iggError = (IGGException) data.get("iggerror");
                String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
            }
        }.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }
	
	/**
	 * Http get request.
	 */
	public void getRequest(final String url, HashMap<String, String> params, HeadersRequestListener listener) {
        // timeOut is passed as SO_TIMEOUT_DELAY, and no headers are added.
        getRequest(url, params, SO_TIMEOUT_DELAY, null, listener);
    }
    
    public AsyncTask getRequest(final String url, final HashMap<String, String> params, final int timeOut,final HeaderDelegate delegate, final HeadersRequestListener listener) {
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection con = null;
                IGGException iggError = null;
                int statusCode = 0;
                String rawResponse = null;
                Map<String, List<String>> responseHeaderFields = null;
                try {
                    String str = "";
                    if (params != null) {
                        for (String key : params.keySet()) {
                            str += (key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&");
                        }
                    }
                    String connectionurl = url;
                    if (!str.equals("")) {
                        connectionurl += ("?" + str.substring(0, str.length() - 1));
                    }
                    URL getUrl = new URL(adjustUrlForDevice(connectionurl));
                    con = (HttpURLConnection) getUrl.openConnection();
                    applyUserAgent(url, con);
                    applyHeaders(con,delegate);

                    con.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    // A timeOut of 0 falls back to SO_TIMEOUT_DELAY (15000 ms). The connect
                    // timeout is fixed, whatever timeOut is.
                    if (timeOut != 0) {
                    	Log.i(TAG,"getRequest timeOut:"+timeOut);
                        con.setReadTimeout(timeOut);
					}else{
						Log.i(TAG,"getRequest timeOut:"+SO_TIMEOUT_DELAY);
						con.setReadTimeout(SO_TIMEOUT_DELAY);
					}
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Charset", "UTF-8");

					String getUrlString = con.getURL().toString();
					Log.i(TAG, "Get request: " + getUrlString);

                    con.connect();

                    int httpStatusCode = con.getResponseCode();
                    Log.e(TAG,"getRequest responseCode:"+httpStatusCode);

					// Case-insensitive map, so a lookup of "etag" finds "ETag". Names that differ
					// only in case collapse into one entry, with the last one read winning.
					Map<String, List<String>> map = headerFields(con);

					for (Map.Entry<String, List<String>> entry : map.entrySet()) {
						Log.e(TAG, "Key : " + entry.getKey()
								+ " ,Value : " + entry.getValue());
					}

					// HTTP status code 200 means success.
                    if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                        statusCode = httpStatusCode;
                        rawResponse = FileHelper.readStream(con.getInputStream());
						Log.i(TAG,"Get reponse("+getUrlString+"):"+rawResponse);
                        // Response headers are handed on only for a 200 reply. Any other status
                        // gives null headers and a null body.
                        responseHeaderFields = map;
                        iggError = IGGException.noneException();
                    } else {
                        statusCode = 0;
                        rawResponse = null;
                        responseHeaderFields = null;
                        iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
                    }                    
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    responseHeaderFields = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");

                } catch (IOException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    responseHeaderFields = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    responseHeaderFields = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("statuscode", statusCode);
                data.put("rawresponse", rawResponse);
                data.put("headers", responseHeaderFields);
                data.put("iggerror", iggError);
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                HashMap<String, Object> data = (HashMap<String, Object>) result;
                IGGException iggError = (IGGException) data.get("iggerror");
                String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
                Map<String, List<String>> headers = data.get("headers") != null ? (Map<String, List<String>>) data.get("headers") : null;
                listener.onHeadersRequestFinished(iggError, headers, rawResponse);
            }
        };
        task.executeOnExecutor(THREAD_POOL_EXECUTOR,(Void)null);
        // The task is returned so the caller keeps a handle on it. Only this overload returns one.
        return task;
    }

	public void postRequest(final String url, final HashMap<String, String> params, final int timeOut,final HeaderDelegate delegate, final HeadersRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				HttpURLConnection con = null;
				IGGException iggError = null;
				int statusCode = 0;
				String rawResponse = null;
				Map<String, List<String>> responseHeaderFields = null;
				try {
					URL postUrl = new URL(adjustUrlForDevice(url));
					con = (HttpURLConnection) postUrl.openConnection();
					applyUserAgent(url, con);
					con.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					if (timeOut != 0) {
						Log.i(TAG,"postRequest timeOut:"+timeOut);
						con.setReadTimeout(timeOut);
					}else{
						Log.i(TAG,"postRequest timeOut:"+SO_TIMEOUT_DELAY);
						con.setReadTimeout(SO_TIMEOUT_DELAY);
					}
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					con.setRequestProperty("Charset", "UTF-8");
					// Delegate headers come after Content-Type and Charset and can replace them.
					// They must be set before getOutputStream(), which opens the connection.
					applyHeaders(con,delegate);
					con.setDoOutput(true);
					con.setInstanceFollowRedirects(true);
					String parametersStr = "";
					if (params != null) {
						for (String key : params.keySet()) {
							// A null value makes URLEncoder.encode throw NullPointerException. The
							// catch below turns that into SYSTEM_NETWORK_ERROR.
							parametersStr += (key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&");
						}
					}
					if (!parametersStr.equals("")) {
						// The trailing '&' is cut, e.g. {a="x&y", b="1 2"} gives "a=x%26y&b=1+2".
						// Keys are not encoded, and the pair order follows HashMap iteration, not
						// insertion.
						parametersStr = parametersStr.substring(0, parametersStr.length() - 1);
					}

					String postUrlString = con.getURL().toString();
					Log.i(TAG, "post request: " + postUrlString);

					Log.i(TAG,"post request parametersStr("+postUrlString+"):"+parametersStr);

					byte[] body = parametersStr.getBytes("UTF-8");
					// getOutputStream() connects implicitly, so every request property has to be
					// set above this line.
					OutputStream os = con.getOutputStream();

					os.write(body);
					os.flush();
					os.close();
					int httpStatusCode = con.getResponseCode();
					Log.e(TAG,"postRequest responseCode:"+httpStatusCode);
					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						Map<String, List<String>> map = headerFields(con);

						for (Map.Entry<String, List<String>> entry : map.entrySet()) {
							Log.e(TAG, "Key : " + entry.getKey()
									+ " ,Value : " + entry.getValue());
						}

						statusCode = httpStatusCode;
						rawResponse = FileHelper.readStream(con.getInputStream());
						Log.i(TAG,"post reponse("+postUrlString+"):"+rawResponse);
						responseHeaderFields = map;
						iggError = IGGException.noneException();
					} else {
						statusCode = 0;
						rawResponse = null;
						responseHeaderFields = null;
						iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					statusCode = 0;
					rawResponse = null;
					responseHeaderFields = null;
					iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
				} catch (Exception e) {
					e.printStackTrace();
					statusCode = 0;
					rawResponse = null;
					responseHeaderFields = null;
					iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("statuscode", statusCode);
				data.put("rawresponse", rawResponse);
				data.put("headers", responseHeaderFields);
				data.put("iggerror", iggError);
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				HashMap<String, Object> data = (HashMap<String, Object>) result;
				IGGException iggError = (IGGException) data.get("iggerror");
				String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
				Map<String, List<String>>  headers = data.get("headers") != null ? (Map<String,List<String>>) data.get("headers") : null;
				listener.onHeadersRequestFinished(iggError, headers,rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
	}

	public void postRequest(final String url, final HashMap<String, String> params, final GeneralRequestListener listener) {
		// timeOut here becomes the read timeout. CONNECTION_TIMEOUT_DELAY and SO_TIMEOUT_DELAY are
		// both 15000 ms, so the result is the same as the default.
		postRequest(url, params, CONNECTION_TIMEOUT_DELAY, listener);
	}

	public void postRequest(final String url, final HashMap<String, String> params, HeaderDelegate headerDelegate, final GeneralRequestListener listener){
		postRequest(url, params, CONNECTION_TIMEOUT_DELAY, headerDelegate, listener);
	}

	public void postRequest(final String url, final HashMap<String, String> params, final int timeOut, final GeneralRequestListener listener) {
		// The connect timeout is always CONNECTION_TIMEOUT_DELAY. The caller's timeOut is the read
		// timeout, and 0 falls back to SO_TIMEOUT_DELAY.
		postRequest(url,params,CONNECTION_TIMEOUT_DELAY,timeOut,null,listener);
	}

	public void postRequest(final String url, final HashMap<String, String> params, final int timeOut,final HeaderDelegate delegate,final GeneralRequestListener listener){
		postRequest(url,params,CONNECTION_TIMEOUT_DELAY,timeOut,delegate,listener);
	}

	public void postRequest(final String url, final HashMap<String, String> params, final int connectTimeout,
							final int timeOut, final HeaderDelegate delegate, final GeneralRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				HttpURLConnection con = null;
				IGGException iggError = null;
				int statusCode = 0;
				String rawResponse = null;
				try {
					URL postUrl = new URL(adjustUrlForDevice(url));
					con = (HttpURLConnection) postUrl.openConnection();
					applyUserAgent(url, con);
					con.setConnectTimeout(connectTimeout);
					if (timeOut != 0) {
						Log.i(TAG,"postRequest timeOut:"+timeOut);
						con.setReadTimeout(timeOut);
					}else{
						Log.i(TAG,"postRequest timeOut:"+SO_TIMEOUT_DELAY);
						con.setReadTimeout(SO_TIMEOUT_DELAY);
					}

					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					con.setRequestProperty("Charset", "UTF-8");
					con.setDoOutput(true);
					con.setInstanceFollowRedirects(true);

					String postUrlString = con.getURL().toString();
					Log.i(TAG, "post request:" + postUrlString);

					applyHeaders(con,delegate);

					String parametersStr = "";
					if (params != null) {

						for (String key : params.keySet()) {
							if(params.get(key) != null){
								parametersStr += (key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&");
							}else{
								// A null value is written unencoded as the literal text "null",
								// e.g. {a=null} becomes "a=null". The other request builders call
								// URLEncoder.encode on it, which throws and ends as
								// SYSTEM_NETWORK_ERROR.
								parametersStr += (key + "=" + params.get(key) + "&");
							}
						}
					}
					if (!parametersStr.equals("")) {
						parametersStr = parametersStr.substring(0, parametersStr.length() - 1);
					}

					Log.i(TAG,"post request parametersStr("+postUrlString+"):"+parametersStr);

					byte[] body = parametersStr.getBytes("UTF-8");
					OutputStream os = con.getOutputStream();

					os.write(body);
					os.flush();
					os.close();
					int httpStatusCode = con.getResponseCode();
					Log.e(TAG,"postRequest responseCode:"+httpStatusCode);
					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						statusCode = httpStatusCode;
						rawResponse = FileHelper.readStream(con.getInputStream());
						Log.i(TAG,"post reponse("+postUrlString+"):"+rawResponse);
						iggError = IGGException.noneException();
					} else {
						statusCode = 0;
						rawResponse = null;
						iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					statusCode = 0;
					rawResponse = null;
					iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
				} catch (Exception e) {
					e.printStackTrace();
					statusCode = 0;
					rawResponse = null;
					iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("statuscode", statusCode);
				data.put("rawresponse", rawResponse);
				data.put("iggerror", iggError);
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				HashMap<String, Object> data = (HashMap<String, Object>) result;
				Integer statusCode = (Integer) data.get("statuscode");
				IGGException iggError = (IGGException) data.get("iggerror");
				String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
	}

	public void postRequest(final String url, final HashMap<String, String> params, final HashMap<String,File> files,HeaderDelegate headerDelegate,final GeneralRequestListener listener){
		// CONNECTION_TIMEOUT_DELAY is passed as the read timeout (15000 ms, the same as the
		// default).
		postRequest(url,params,files, CONNECTION_TIMEOUT_DELAY,headerDelegate,listener);
	}

	public void postRequest(final String url, final HashMap<String, String> params, final HashMap<String,File> files,final int timeOut,HeaderDelegate headerDelegate,final GeneralRequestListener listener){
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				HashMap<String, Object> resultData = new HashMap<String, Object>();
				HttpURLConnection connection = null;
				try {

					connection = (HttpURLConnection) new URL(adjustUrlForDevice(url))
							.openConnection();
					applyUserAgent(url, connection);
					applyUserAgent(url, connection);
					connection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					// A timeOut of 0 means "use SO_TIMEOUT_DELAY". The connect timeout is always
					// CONNECTION_TIMEOUT_DELAY here.
					if (timeOut != 0) {
						Log.i(TAG,"postRequest timeOut:"+timeOut);
						connection.setReadTimeout(timeOut);
					}else{
						Log.i(TAG,"postRequest timeOut:"+SO_TIMEOUT_DELAY);
						connection.setReadTimeout(SO_TIMEOUT_DELAY);
					}

					connection.setUseCaches(false);
					connection.setDoOutput(true);
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Cache-Control", "no-cache");
					connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
							+ BOUNDARY);
					// A delegate Content-Type would replace the multipart one, and the boundary
					// would then no longer be announced to the server.
					applyHeaders(connection,headerDelegate);

					connection.setDoOutput(true);
					connection.setDoInput(true);
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

					if(params!=null && params.size()>0){
						// 首先组拼文本类型的参数
						for (String key : params.keySet())
						{
							StringBuilder sb = new StringBuilder();
							sb.append(BOUNDARY_PREFIX);
							sb.append(BOUNDARY);
							sb.append(CRLF);
							sb.append("Content-Disposition: form-data; name=\"" + key + "\";");
							sb.append(CRLF);
							sb.append(CRLF);
							dos.write(sb.toString().getBytes("UTF-8"));
							dos.write(params.get(key).getBytes());
							dos.writeBytes(CRLF);
						}
					}

					if(files != null && files.size()>0){
						// 读取附件
						for (String key : files.keySet()) {

							Log.e(TAG,"file name:"+files.get(key).getName());

							StringBuilder sb1 = new StringBuilder();
							sb1.append(BOUNDARY_PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(CRLF);
							sb1.append("Content-Disposition: form-data; " + "name=\"" + key + "\";" + "filename=\""
									+ files.get(key).getName() + "\"" + CRLF);
							sb1.append(CRLF);
							dos.write(sb1.toString().getBytes("UTF-8"));

							InputStream input = new FileInputStream(files.get(key));
							try {
								byte[] buffer = new byte[input.available()];
								input.read(buffer);

								dos.write(buffer);
							} finally {
								input.close();
							}
							dos.writeBytes(CRLF);
						}
					}
					// Closing delimiter: "--" + BOUNDARY + "--", i.e. "-------igg---sdk--". Each
					// part above opens with "-------igg---sdk" and a CRLF, and the boundary must
					// not occur inside any part's content.
					dos.writeBytes(BOUNDARY_PREFIX + BOUNDARY + BOUNDARY_PREFIX + CRLF);

					dos.flush();
					int httpStatusCode = connection.getResponseCode();
					Log.e(TAG,"postRequest responseCode:"+httpStatusCode);
					if (httpStatusCode == HttpURLConnection.HTTP_OK) {
						resultData.put("statuscode", httpStatusCode);
						String resultStr = FileHelper.readStream(connection.getInputStream());
						Log.i(TAG,"postRequest result:"+resultStr);
						resultData.put("rawresponse", resultStr);
						resultData.put("iggerror",IGGException.noneException());
					} else {
						resultData.put("statuscode", 0);
						resultData.put("rawresponse", null);
						resultData.put("iggerror",IGGException.exception(REMOTE_SERVICE_ERROR+""));
					}
				}catch (Exception e) {
					e.printStackTrace();
					resultData.put("statuscode", 0);
					resultData.put("rawresponse", null);
					resultData.put("iggerror",IGGException.exception(SYSTEM_NETWORK_ERROR+""));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				return resultData;
			}

			@Override
			protected void onPostExecute(Object result) {
				HashMap<String, Object> data = (HashMap<String, Object>) result;
				Integer statusCode = (Integer) data.get("statuscode");
				IGGException iggError = (IGGException) data.get("iggerror");
				String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
	}
	
	public void postJSONRequest(final String url, final String JSONStrParams, final GeneralRequestListener listener) {
        postJSONRequest(url, JSONStrParams, CONNECTION_TIMEOUT_DELAY, listener);
    }
    
    public void postJSONRequest(final String url, final String JSONStrParams, final int timeOut, final GeneralRequestListener listener) {
        new AsyncTask<Object, Integer, Object>() {
           // Reads until end of stream and closes it. The bytes are turned into a String by
           // ByteArrayOutputStream.toString() with no charset given.
           public String readAll(InputStream is) throws IOException {
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               int ch;
               final byte[] bytes = new byte[1024];
               while ((ch = is.read(bytes)) != -1) {
                   baos.write(bytes, 0, ch);
               }
               is.close();
               String res = baos.toString();
               baos.close();
               return res;
            }
            
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection con = null;
                IGGException iggError = null;
                int statusCode = 0;
                String rawResponse = null;
                try {
                    URL postUrl = new URL(adjustUrlForDevice(url));
                    con = (HttpURLConnection) postUrl.openConnection();
                    applyUserAgent(url, con);
                    applyUserAgent(url, con);
                    // Here timeOut is the connect timeout, and the read timeout is always
                    // SO_TIMEOUT_DELAY. This is the reverse of postRequest, where timeOut is the
                    // read timeout.
                    con.setConnectTimeout(timeOut);
                    con.setReadTimeout(SO_TIMEOUT_DELAY);
                    con.setRequestMethod("POST");
                    // No HeaderDelegate is applied on this path, so only these headers and the
                    // user agent are sent.
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    con.connect();
                    Log.i(TAG, "postJSONRequest doInBackground params:"+JSONStrParams);
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    // A null JSONStrParams throws here, after connecting, and is reported as
                    // SYSTEM_NETWORK_ERROR.
                    dos.write(JSONStrParams.getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                    
                    int httpStatusCode = con.getResponseCode();
                    Log.i(TAG, "postJSONRequest responseCode:" + httpStatusCode);
                    if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                        statusCode = httpStatusCode;
                        rawResponse = readAll(con.getInputStream());
                        Log.i(TAG, "postJSONRequest result:" + rawResponse);
                        iggError = IGGException.noneException();
                    } else {
                        statusCode = 0;
                        rawResponse = null;
                        iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("statuscode", statusCode);
                data.put("rawresponse", rawResponse);
                data.put("iggerror", iggError);
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                HashMap<String, Object> data = (HashMap<String, Object>) result;
                Integer statusCode = (Integer) data.get("statuscode");
                IGGException iggError = (IGGException) data.get("iggerror");
                String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
            }
        }.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

	/**
	 * Turns a finished request into a listener call. rawResponse must end in 32 characters that
	 * are cut off before JSON parsing. isFlat selects result or result["0"].
	 */
	private void handleCgiResult(IGGException iggError, Integer statusCode, String rawResponse, boolean isFlat, CGIRequestListener listener) {
		IGGException finalError;
		JSONObject finalResult;
		String responseString;
		// The checks run in this order so a transport failure keeps its own code, a non-200 status
		// becomes REMOTE_SERVICE_ERROR, and only a 200 body reaches the length and JSON checks.
		// Every branch calls the listener exactly once.
		if (iggError.isOccurred()) {
			Log.e("CGIPostRequest", "CGIPostRequest failed responseString:"+rawResponse);
			finalResult = null;
			finalError = iggError;
			responseString = rawResponse;
			listener.onCGIRequestFinished(finalError, finalResult, responseString);
		} else if (statusCode != HttpURLConnection.HTTP_OK) {
			Log.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
			finalResult = null;
			finalError = IGGException.exception(IGGService.REMOTE_SERVICE_ERROR + "");
			responseString = rawResponse;
			listener.onCGIRequestFinished(finalError, finalResult, responseString);
		} else if (rawResponse == null) {
			Log.e(TAG, "Can not read response content");
			finalResult = null;
			finalError = IGGException.exception(IGGService.REMOTE_DATA_EMPTY_ERROR + "");
			responseString = rawResponse;
			listener.onCGIRequestFinished(finalError, finalResult, responseString);
		} else if (rawResponse.length() < 32) {
			Log.e(TAG, "The length of response content is invalid. Actual length is: " + rawResponse.length());
			finalResult = null;
			finalError = IGGException.exception(IGGService.REMOTE_DATA_FORMAT_ERROR + "");
			responseString = rawResponse;
			listener.onCGIRequestFinished(finalError, finalResult, responseString);
		} else {
			// The trailing 32 characters are not part of the JSON body.
			String substringStr = rawResponse.substring(0, rawResponse.length() - 32);
			Log.i(TAG, "result:" + substringStr);
			try {
				JSONObject jsonObj = new JSONObject(substringStr);
				JSONObject json = null;
				// With isFlat the listener gets the object under "result". Otherwise it gets
				// result["0"], which must be a JSON object keyed "0", not an array element. If
				// either key is missing or is not an object, getJsonObject yields null and the
				// call still reports noneException with a null result.
				if (isFlat) {
					json = getJsonObject("result", jsonObj);
				} else {
					JSONObject resultObject = getJsonObject("result", jsonObj);
					// If "result" is missing, json stays null without trying the "0" lookup.
					json = resultObject != null ? getJsonObject("0", resultObject) : null;
				}
				finalResult = json;
				finalError = IGGException.noneException();
				// On success the listener gets the body with the trailing 32 characters removed.
				// handleCgiGeneralResult passes the untrimmed body instead.
				responseString = substringStr;
				listener.onCGIRequestFinished(finalError, finalResult, responseString);
			} catch (JSONException e) {
				e.printStackTrace();
				finalResult = null;
				finalError = IGGException.exception(IGGService.REMOTE_DATA_FORMAT_ERROR + "");
				responseString = rawResponse;
				listener.onCGIRequestFinished(finalError, finalResult, responseString);
			}
		}

	}

	private JSONObject getJsonObject(String jsonName,JSONObject json){
		JSONObject child;
		try {
			// Any failure, a missing key or a value that is not an object, yields null rather than
			// an exception.
			child = json.getJSONObject(jsonName);
		} catch (Exception e) {
			e.printStackTrace();
			child = null;
		}
		return child;
	}

	public void CGIPostRequest(final String url, final HashMap<String, String> params, CGIRequestListener listener) {
		// Plain CGIPostRequest parses the unflat structure (result["0"]). Use
		// CGIPostRequestForFlatStruct for a body whose result is the object itself.
		cgiPostRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, false, null, listener);
	}

	public void CGIPostRequest(final String url, final HashMap<String, String> params,HeaderDelegate headerDelegate, CGIRequestListener listener){
		cgiPostRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, false, headerDelegate, listener);
	}

	public void CGIPostRequest(final String url, final HashMap<String, String> params, int connectTimeout,
							   int responseTimeout, CGIRequestListener listener) {
		cgiPostRequestInternal(url, params, connectTimeout, responseTimeout, false, null, listener);
	}

	public void CGIPostRequest(String url, HashMap<String, String> params, int connectTimeout,
							   int responseTimeout,HeaderDelegate headerDelegate, CGIRequestListener listener){
		cgiPostRequestInternal(url, params, connectTimeout, responseTimeout, false, headerDelegate, listener);
	}

	public void CGIPostRequestForFlatStruct(final String url, final HashMap<String, String> params,HeaderDelegate headerDelegate, CGIRequestListener listener){
		cgiPostRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, true, headerDelegate, listener);
	}

	public void CGIPostRequestForFlatStruct(final String url, final HashMap<String, String> params, int connectTimeout,
							   int responseTimeout, CGIRequestListener listener) {
		cgiPostRequestInternal(url, params, connectTimeout, responseTimeout, true, null, listener);
	}

	public void CGIPostRequestForFlatStruct(String url, HashMap<String, String> params, int connectTimeout,
								int responseTimeout,HeaderDelegate headerDelegate, CGIRequestListener listener){
		cgiPostRequestInternal(url, params, connectTimeout, responseTimeout, true, headerDelegate, listener);
	}

	public void CGIGetRequestForUnflatStruct(final String url, final HashMap<String, String> params,CGIRequestListener listener){
		cgiGetRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,false, null,listener);
	}

	public void CGIGetRequestForUnflatStruct(final String url, final HashMap<String, String> params,HeaderDelegate headerDelegate,CGIRequestListener listener){
		cgiGetRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,false, headerDelegate,listener);
	}

	public void CGIGetRequestForUnflatStruct(String url,HashMap<String, String> params,int connectTimeout,int responseTimeout,CGIRequestListener listener){
		cgiGetRequestInternal(url, params, connectTimeout, responseTimeout,false, null,listener);
	}

	public void CGIGetRequestForUnflatStruct(String url,HashMap<String, String> params,int connectTimeout,int responseTimeout,HeaderDelegate headerDelegate,CGIRequestListener listener){
		cgiGetRequestInternal(url, params, connectTimeout, responseTimeout,false, headerDelegate,listener);
	}

	public void CGIGetRequest(final String url, final HashMap<String, String> params, HeaderDelegate headerDelegate, CGIRequestListener listener){
		// The CGIGetRequest overloads read the flat structure (result directly), while the
		// CGIPostRequest overloads read result["0"]. The flat and unflat variants are named the
		// other way round for GET and POST.
		cgiGetRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,true, headerDelegate,listener);
	}

	public void CGIGetRequest(final String url, final HashMap<String, String> params,CGIRequestListener listener){
		cgiGetRequestInternal(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,true, null, listener);
	}

	public void CGIGetRequest(final String url, final HashMap<String, String> params, int connectTimeout,
							  int responseTimeout,CGIRequestListener listener){
		cgiGetRequestInternal(url, params, connectTimeout, responseTimeout,true, null,listener);
	}

	public void CGIGetRequest(String url, HashMap<String, String> params, int connectTimeout,
							  int responseTimeout,HeaderDelegate headerDelegate, CGIRequestListener listener){
		cgiGetRequestInternal(url, params, connectTimeout, responseTimeout,true, headerDelegate,listener);
	}
    
    /**
     * Runs through the six-argument getRequest, so the delegate headers and both timeouts apply.
     * The CGI listener is called from the GeneralRequestListener callback.
     */
    protected void cgiGetRequestInternal(final String url, final HashMap<String, String> params, final int connTimeout,
                                         final int soTimeout, final boolean isFlat, final HeaderDelegate delegate, final CGIRequestListener listener) {
        getRequest(url, params, connTimeout, soTimeout,delegate, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String rawResponse) {
                handleCgiResult(iggError, statusCode, rawResponse, isFlat, listener);
            }
        });
    }

	protected void cgiPostRequestInternal(final String url, final HashMap<String, String> params, final int connTimeout,
										  final int soTimeout, final boolean isFlat, final HeaderDelegate delegate, final CGIRequestListener listener) {
		// Goes through the six-argument postRequest, where null parameter values become the text
		// "null".
		postRequest(url, params, connTimeout, soTimeout,delegate, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String rawResponse) {
				handleCgiResult(iggError, statusCode, rawResponse, isFlat, listener);
			}
		});
	}

    
    /**
     * Like handleCgiResult, but returns the whole parsed object, and the full body as
     * responseString.
     */
    private void handleCgiGeneralResult(IGGException iggError, Integer statusCode, String rawResponse, CGIRequestListener listener) {
        IGGException finalError;
        
        JSONObject finalResult;
        String responseString;
        
        if (iggError.isOccurred()) {
            finalResult = null;
            finalError = iggError;
            responseString = rawResponse;
            listener.onCGIRequestFinished(finalError, finalResult, responseString);
        } else if (statusCode != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
            finalResult = null;
            finalError = IGGException.exception(IGGService.REMOTE_SERVICE_ERROR + "");
            responseString = rawResponse;
            listener.onCGIRequestFinished(finalError, finalResult, responseString);
        } else if (rawResponse == null) {
            Log.e(TAG, "Can not read response content");
            finalResult = null;
            // A null body is reported as REMOTE_DATA_FORMAT_ERROR here, whereas handleCgiResult
            // reports it as REMOTE_DATA_EMPTY_ERROR.
            finalError = IGGException.exception(IGGService.REMOTE_DATA_FORMAT_ERROR + "");
            responseString = rawResponse;
            listener.onCGIRequestFinished(finalError, finalResult, responseString);
        } else if (rawResponse.length() < 32) {
            Log.e(TAG, "The length of response content is invalid. Actual length is: " + rawResponse.length());
            finalResult = null;
            finalError = IGGException.exception(IGGService.REMOTE_DATA_FORMAT_ERROR + "");
            responseString = rawResponse;
            listener.onCGIRequestFinished(finalError, finalResult, responseString);
        } else {
            // The same trailing 32 characters are dropped before parsing. A 40-character body
            // keeps its first 8 characters. Unlike handleCgiResult, the whole parsed object is
            // returned, with no "result" lookup.
            String substringStr = rawResponse.substring(0, rawResponse.length() - 32);
            Log.i(TAG, "CGIGeneralPostRequest result:" + substringStr);
            try {
                JSONObject jsonObj = new JSONObject(substringStr);
                finalResult = jsonObj;
                finalError = IGGException.noneException();
                // The listener gets the full body, including the trailing 32 characters, not
                // substringStr.
                responseString = rawResponse;
                listener.onCGIRequestFinished(finalError, finalResult, responseString);
            } catch (JSONException e) {
                e.printStackTrace();
                finalResult = null;
                finalError = IGGException.exception(IGGService.REMOTE_DATA_FORMAT_ERROR + "");
                responseString = rawResponse;
                listener.onCGIRequestFinished(finalError, finalResult, responseString);
            }
        }
    }
    
    /**
     * CGIGeneralPostRequest: cgi post request This method is used for the cgi request and it does not have the standard request structure.
     */
	public void CGIGeneralPostRequest(final String url, final HashMap<String, String> params, final CGIRequestListener listener) {
        CGIGeneralPostRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,null, listener);
    }

	public void CGIGeneralPostRequest(String url,HashMap<String, String> params,HeaderDelegate headerDelegate,CGIRequestListener listener) {
		CGIGeneralPostRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, headerDelegate, listener);
	}

	public void CGIGeneralPostRequest(String url, HashMap<String, String> params, int connectTimeout, int responseTimeout,HeaderDelegate headerDelegate,final CGIRequestListener listener){
		postRequest(url, params, connectTimeout, responseTimeout,headerDelegate, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String rawResponse) {
				handleCgiGeneralResult(iggError, statusCode, rawResponse, listener);
			}
		});
	}
	/**
	 * CGIGeneralGetRequest: cgi get request This method is used for the cgi request and it does not have the standard request structure.
	 */
	public void CGIGeneralGetRequest(final String url, final HashMap<String, String> params, final CGIRequestListener listener) {
		CGIGeneralGetRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,null, listener);
	}

	public void CGIGeneralGetRequest(String url,HashMap<String, String> params,HeaderDelegate headerDelegate,CGIRequestListener listener) {
		CGIGeneralGetRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, headerDelegate, listener);
	}

	public void CGIGeneralGetRequest(String url, HashMap<String, String> params, int connectTimeout, int responseTimeout,HeaderDelegate headerDelegate,final CGIRequestListener listener){
		// Same as the CGI GET path, but no "result" lookup is done on the parsed body.
		getRequest(url, params, connectTimeout, responseTimeout,headerDelegate, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String rawResponse) {
				handleCgiGeneralResult(iggError, statusCode, rawResponse, listener);
			}
		});
	}

	/**
	 * getHeader() is called once per request from applyHeaders, inside the background task. A null
	 * or empty map adds nothing.
	 */
	public interface HeaderDelegate{
    	HashMap<String,String> getHeader();
	}

    public interface GeneralRequestListener {
        /**
         * Callback for general request response.
         */
        void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String rawResponse);
    }

	/**
	 * Callback for get request response with ETag.
	 */
	public interface GetRequestWithETagListener {

		/**
		 * Callback for get request response with Etag.
		 */
		void onFinished(IGGException iggError, boolean isSourceUpdate,String eTag,String rawResponse);
	}

    /**
     * Callback for headers request response.
     */
	public interface HeadersRequestListener {

		/**
		 * Callback for header request response.
		 */
		void onHeadersRequestFinished(IGGException iggError, Map<String, List<String>> responseHeaderFields, String rawResponse);
	}

	public interface CGIRequestListener {

		/**
		 * On success result can still be null when the expected "result" (or "0") object is
		 * missing. rawResponse is null only when no body was read.
		 */
		void onCGIRequestFinished(IGGException iggError, JSONObject result, String rawResponse);
	}
    
    public void postFileRequest(final String url, final String filePath,final String fileName, final String field, final HashMap<String, String> params,HeaderDelegate headerDelegate, final GeneralRequestListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                IGGException iggError = null;
                int statusCode = 0;
                String rawResponse = null;
                HashMap<String, Object> resultData = new HashMap<String, Object>();
                HttpURLConnection connection = null;
                try {
                    // A fresh random boundary per request, so it never equals the fixed BOUNDARY
                    // used by the other multipart postRequest.
                    String boundary = UUID.randomUUID().toString();

                    connection = (HttpURLConnection) new URL(adjustUrlForDevice(url)).openConnection();
                    applyUserAgent(url, connection);
					applyHeaders(connection,headerDelegate);
                    // Only the read timeout is set here (5000 ms), not the connect timeout or the
                    // 15000 ms defaults.
                    connection.setReadTimeout(5000);

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("connection", "keep-alive");
                    connection.setRequestProperty("Charsert", "UTF-8");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    StringBuilder sb = new StringBuilder();
                    // params must not be null: entrySet() would throw, and the request would end
                    // as SYSTEM_NETWORK_ERROR before anything is sent.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        sb.append(BOUNDARY_PREFIX);
                        sb.append(boundary);
                        sb.append(CRLF);
                        sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
                        sb.append("Content-Type: text/plain; charset=" + "UTF-8" + CRLF);
                        sb.append("Content-Transfer-Encoding: " + "8bit" + CRLF);
                        sb.append(CRLF);
                        sb.append(entry.getValue());
                        sb.append(CRLF);
                    }

                    DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                    outStream.write(sb.toString().getBytes());

                    File file = new File(filePath);
                    StringBuilder split = new StringBuilder();
                    split.append("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"" + CRLF);
                    split.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + CRLF);
                    
                    // The file part has its own delimiter line, disposition and content type, then
                    // an empty line, then the raw bytes.
                    outStream.write((BOUNDARY_PREFIX+boundary+CRLF + split.toString() + CRLF).getBytes());
                    InputStream fis = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // The file is copied in 1024-byte chunks, so it is never held in memory
                        // whole.
                        while ((len = fis.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        fis.close();
                    }

                    outStream.write(CRLF.getBytes());

                    // The closing delimiter carries "--" after the boundary. It is written once,
                    // after the file part.
                    outStream.write((BOUNDARY_PREFIX+boundary + BOUNDARY_PREFIX + CRLF).getBytes());
                    outStream.flush();

                    int httpStatusCode = connection.getResponseCode();
                    // HTTP status code 200 means success.
                    if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                        statusCode = httpStatusCode;
						rawResponse = FileHelper.readStream(connection.getInputStream());
						Log.e(TAG,"rawResponse: "+rawResponse);
                        iggError = IGGException.noneException();
                    } else {
                        statusCode = 0;
                        rawResponse = null;
                        iggError = IGGException.exception(REMOTE_SERVICE_ERROR + "");
                    }
                    outStream.close();
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 0;
                    rawResponse = null;
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                resultData.put("statuscode", statusCode);
                resultData.put("rawresponse", rawResponse);
                resultData.put("iggerror", iggError);

                return resultData;
            }

            @Override
            protected void onPostExecute(Object result) {
                HashMap<String, Object> data = (HashMap<String, Object>) result;
                Integer statusCode = (Integer) data.get("statuscode");
                IGGException iggError = (IGGException) data.get("iggerror");
                String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
            }
        }.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

	public interface IGGServiceCommonHeads {
		Map<String, String> heads();
	}

	public interface DownloadRequestListener {
		/**
		 * On a noneException result, file is null when nothing was saved, and rawResponse then
		 * says why.
		 */
		void onDownloadRequestFinished(IGGException iggError, String rawResponse, File file);
	}
    
    /**
     * @param savePath
     *            files save path
     */
	public void DownloadFileRequest(final String url, final String saveFileName, final String savePath,HeaderDelegate headerDelegate,final DownloadRequestListener listener) {
        // Download requests use only the default timeouts, and the file is written by
        // FileHelper.writeSDFromInput under savePath.
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                IGGException iggError = null;
                String rawResponse = null;
                File file = null;
                HashMap<String, Object> data = new HashMap<String, Object>();

                InputStream inputStream = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(adjustUrlForDevice(url)).openConnection();
                    applyUserAgent(url, connection);
					applyHeaders(connection,headerDelegate);
                    connection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    connection.setReadTimeout(SO_TIMEOUT_DELAY);
                    
                    // No method is set, so this is a GET. The stream is taken before the content
                    // type is checked, and an error status makes getInputStream throw IOException,
                    // reported as SYSTEM_NETWORK_ERROR.
                    inputStream = connection.getInputStream();

					Log.i(TAG,"getContentType=>"+connection.getContentType());
                    // Exact string match. A Content-Type with parameters, such as
                    // "application/octet-stream; charset=...", does not count as a file.
                    if ("application/octet-stream".equals(connection.getContentType())) {
                        // if the inputStream is null
                        if (inputStream == null) {
                            file = null;
                            rawResponse = "inputStream is null";
                            // This branch and the two below report noneException even though no
                            // file was saved. Callers must test the File for null and read
                            // rawResponse for the reason.
                            iggError = IGGException.noneException();
                        } else {                           
                            file = FileHelper.writeSDFromInput(savePath, saveFileName, inputStream);
                            // if the file is null
                            if (file == null) {
                                file = null;
                                rawResponse = "download file failed";
                                iggError = IGGException.noneException();
                            } else {
                                rawResponse = "success";
                                iggError = IGGException.noneException();
                            }
                        }
                    } else {
                        // other content type
                        file = null;
                        rawResponse = "download file failed,ContentType:text/html";
                        iggError = IGGException.noneException();
                    }
                } catch (MalformedURLException e) {
                    file = null;
                    Log.e(TAG, "MalformedURLException occured: " + e.getMessage());
                    rawResponse = e.getMessage();
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                } catch (IOException e) {
                    file = null;
                    Log.e(TAG, "IOException occured: " + e.getMessage());
                    rawResponse = e.getMessage();
                    iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                }  finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "inputStream occured: " + e.getMessage());
                        // A failure to close the stream overrides any earlier result, even a saved
                        // file, with SYSTEM_NETWORK_ERROR.
                        file = null;
                        rawResponse = e.getMessage();
                        iggError = IGGException.exception(SYSTEM_NETWORK_ERROR + "");
                    }   
                }
                data.put("file", file);
                data.put("rawresponse", rawResponse);
                data.put("iggerror", iggError);
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                HashMap<String, Object> data = (HashMap<String, Object>) result;
                IGGException iggError = (IGGException) data.get("iggerror");
                String rawResponse = data.get("rawresponse") != null ? (String) data.get("rawresponse") : null;
                File file = data.get("file") != null ? (File) data.get("file") : null;
                listener.onDownloadRequestFinished(iggError, rawResponse, file);
            }
        }.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }
    
}

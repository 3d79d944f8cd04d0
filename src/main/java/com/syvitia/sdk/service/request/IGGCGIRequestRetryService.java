/*
 * Runs CGI GET and POST requests through one IGGService and, when an attempt reports an error,
 * tries again up to three more times. Each public entry point builds a chain of nested RetryStep
 * callbacks. The first attempt goes to the given URL with 5000 as both connect and read timeout.
 * Attempts two to four go to URLs rebuilt by buildRetryUrl with flags 2, 3 and 4, and use timeouts
 * 3000, 5000 and 3000. Every attempt's result flows into onRequestFinished, which either runs the
 * next step or hands the outcome to the caller's listener, so only the last attempt made is
 * reported.
 */
package com.syvitia.sdk.service.request;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class IGGCGIRequestRetryService {
	
	private static final String TAG = "RequestRetry";
	
	/**
	 * Shared by all request kinds and all attempts; each attempt is a separate call on it, and its
	 * completion callbacks drive the chain forward.
	 */
	private IGGService service;
	
	/**
	 * Read at every completion rather than once at the start, so setUseRetry also affects chains
	 * already in flight; when false, the first result goes straight to the listener.
	 */
	private boolean retryEnabled = true;

	/**
	 * Each instance creates and owns its own IGGService.
	 */
	public IGGCGIRequestRetryService() {
		this.service = new IGGService();
	}
	
	/**
	 * POST for the unflat struct format. Headers are captured by the nested steps rather than
	 * passed through execute, so the same header map is sent on all four attempts while the URL
	 * changes each time.
	 */
	public void postCGIRequestForUnflatStruct(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			final IGGRequestListener listener) {
		
		postWithRetry(url, params, headers,
						5000, 5000,
						listener, new RetryStep() {
				
				// url here is the URL of the attempt that just failed, so each rebuilt URL keeps
				// that attempt's path and query.
				@Override
				public void execute(String url, HashMap<String, String> params,
						final IGGRequestListener listener) {
					// 第二步重试
					postWithRetry(buildRetryUrl(url, 2), params, headers,
							3000, 3000,
							listener, new RetryStep() {
						
						@Override
						public void execute(String url, HashMap<String, String> params,
								final IGGRequestListener listener) {
							// 第三步重试
							postWithRetry(buildRetryUrl(url, 3), params, headers,
									5000, 5000,
									listener, new RetryStep() {
								
								// The fourth attempt is given a null step, which makes
								// onRequestFinished report its result to the listener whatever the
								// error state.
								@Override
								public void execute(String url, HashMap<String, String> params,
										final IGGRequestListener listener) {
									// 第四步重试
									postWithRetry(buildRetryUrl(url, 4), params, headers,
											3000, 3000,
											listener, null);
								}
							});
						}
					});
				}
			});
	}
	
	/**
	 * Makes one attempt through CGIPostRequest; step is the follow-up to run if this attempt
	 * fails, or null for the last attempt.
	 */
	private void postWithRetry(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			int connectTimeout, int readTimeout,
			final IGGRequestListener listener, final RetryStep step) {
		
		service.CGIPostRequest(url, params,
				connectTimeout, readTimeout,
				new IGGService.HeaderDelegate() {
					
					// Returns the same captured map object on every call, not a copy.
					@Override
					public HashMap<String, String> getHeader() {
						return headers;
					}
				},
				new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(
							IGGException error, JSONObject data, String rawData) {
						
						// The url and params of this attempt are forwarded so the next step can
						// rebuild its URL from them.
						onRequestFinished(url, params, listener, error, data, rawData, step);
					}
				});
	}
	
	/**
	 * Same four-attempt chain as the unflat POST, but each attempt goes through
	 * CGIPostRequestForFlatStruct.
	 */
	public void postCGIRequestForFlatStruct(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			final IGGRequestListener listener) {
		
		postFlatWithRetry(url, params, headers,
				5000, 5000,
				listener, new RetryStep() {
					
					@Override
					public void execute(String url, HashMap<String, String> params,
							final IGGRequestListener listener) {
						// 第二步重试
						postFlatWithRetry(buildRetryUrl(url, 2), params, headers,
								3000, 3000,
								listener, new RetryStep() {
							
							@Override
							public void execute(String url, HashMap<String, String> params,
									final IGGRequestListener listener) {
								// 第三步重试
								postFlatWithRetry(buildRetryUrl(url, 3), params, headers,
										5000, 5000,
										listener, new RetryStep() {
									
									// Last link: the null step passed below ends the chain here.
									@Override
									public void execute(String url, HashMap<String, String> params,
											final IGGRequestListener listener) {
										// 第四步重试
										postFlatWithRetry(buildRetryUrl(url, 4), params, headers,
												3000, 3000,
												listener, null);
									}
								});
							}
						});
					}
				});
	}
	
	/**
	 * One flat-struct POST attempt; its completion path is shared with every other kind through
	 * onRequestFinished.
	 */
	private void postFlatWithRetry(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			int connectTimeout, int readTimeout,
			final IGGRequestListener listener, final RetryStep step) {
		
		service.CGIPostRequestForFlatStruct(url, params,
				connectTimeout, readTimeout,
				new IGGService.HeaderDelegate() {
					
					@Override
					public HashMap<String, String> getHeader() {
						return headers;
					}
				},
				new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(
							IGGException error, JSONObject data, String rawData) {
						
						onRequestFinished(url, params, listener, error, data, rawData, step);
					}
				});
	}
	
	/**
	 * GET counterpart of the unflat POST chain, with the same URL flags 2 to 4 and the same
	 * timeout order.
	 */
	public void getCGIRequestForUnflatStruct(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			final IGGRequestListener listener) {
		
		getWithRetry(url, params, headers,
				5000, 5000,
				listener, new RetryStep() {
				
				@Override
				public void execute(String url, HashMap<String, String> params,
						final IGGRequestListener listener) {
					// 第二步重试
					getWithRetry(buildRetryUrl(url, 2), params, headers,
							3000, 3000,
							listener, new RetryStep() {
						
						@Override
						public void execute(String url, HashMap<String, String> params,
								final IGGRequestListener listener) {
							// 第三步重试
							getWithRetry(buildRetryUrl(url, 3), params, headers,
									5000, 5000,
									listener, new RetryStep() {
								
								@Override
								public void execute(String url, HashMap<String, String> params,
										final IGGRequestListener listener) {
									// 第四步重试
									getWithRetry(buildRetryUrl(url, 4), params, headers,
											3000, 3000,
											listener, null);
								}
							});
						}
					});
				}
			});
	}
	
	/**
	 * One GET attempt through CGIGetRequest.
	 */
	private void getWithRetry(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			int connectTimeout, int readTimeout,
			final IGGRequestListener listener, final RetryStep step) {
		
		service.CGIGetRequest(url, params,
				connectTimeout, readTimeout,
				new IGGService.HeaderDelegate() {
					
					@Override
					public HashMap<String, String> getHeader() {
						return headers;
					}
				},
				new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(
							IGGException error, JSONObject data,  String rawData) {
						
						onRequestFinished(url, params, listener, error, data, rawData, step);
					}
				});
	}
	
	/**
	 * Four-attempt GET chain for the flat struct entry point; each attempt is issued by
	 * getFlatWithRetry.
	 */
	public void getCGIRequestForFlatStruct(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			final IGGRequestListener listener) {
		
		getFlatWithRetry(url, params, headers,
				5000, 5000,
				listener, new RetryStep() {
					
					@Override
					public void execute(String url, HashMap<String, String> params,
							final IGGRequestListener listener) {
						// 第二步重试
						getFlatWithRetry(buildRetryUrl(url, 2), params, headers,
								3000, 3000,
								listener, new RetryStep() {
							
							@Override
							public void execute(String url, HashMap<String, String> params,
									final IGGRequestListener listener) {
								// 第三步重试
								getFlatWithRetry(buildRetryUrl(url, 3), params, headers,
										5000, 5000,
										listener, new RetryStep() {
									
									@Override
									public void execute(String url, HashMap<String, String> params,
											final IGGRequestListener listener) {
										// 第四步重试
										getFlatWithRetry(buildRetryUrl(url, 4), params, headers,
												3000, 3000,
												listener, null);
									}
								});
							}
						});
					}
				});
	}
	
	/**
	 * One attempt of the flat-struct GET chain; it calls the service's
	 * CGIGetRequestForUnflatStruct, so the request format is whatever that method sends.
	 */
	private void getFlatWithRetry(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			int connectTimeout, int readTimeout,
			final IGGRequestListener listener, final RetryStep step) {
		
		service.CGIGetRequestForUnflatStruct(url, params,
				connectTimeout, readTimeout,
				new IGGService.HeaderDelegate() {
					
					@Override
					public HashMap<String, String> getHeader() {
						return headers;
					}
				},
				new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(
							IGGException error, JSONObject data, String rawData) {
						
						onRequestFinished(url, params, listener, error, data, rawData, step);
					}
				});
	}
	
	/**
	 * General POST chain, identical in flags, timeouts and header handling to the others and
	 * differing only in the service method each attempt calls.
	 */
	public void postCGIGeneralRequest(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			final IGGRequestListener listener) {
		
		postGeneralWithRetry(url, params, headers,
				5000, 5000,
				listener, new RetryStep() {
					
					@Override
					public void execute(String url, HashMap<String, String> params,
							final IGGRequestListener listener) {
						// 第二步重试
						postGeneralWithRetry(buildRetryUrl(url, 2), params, headers,
								3000, 3000,
								listener, new RetryStep() {
							
							@Override
							public void execute(String url, HashMap<String, String> params,
									final IGGRequestListener listener) {
								// 第三步重试
								postGeneralWithRetry(buildRetryUrl(url, 3), params, headers,
										5000, 5000,
										listener, new RetryStep() {
									
									@Override
									public void execute(String url, HashMap<String, String> params,
											final IGGRequestListener listener) {
										// 第四步重试
										postGeneralWithRetry(buildRetryUrl(url, 4), params, headers,
												3000, 3000,
												listener, null);
									}
								});
							}
						});
					}
				});
	}
	
	/**
	 * One general POST attempt via CGIGeneralPostRequest.
	 */
	private void postGeneralWithRetry(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			int connectTimeout, int readTimeout,
			final IGGRequestListener listener, final RetryStep step) {
		
		service.CGIGeneralPostRequest(url, params,
				connectTimeout, readTimeout,
				new IGGService.HeaderDelegate() {
					
					@Override
					public HashMap<String, String> getHeader() {
						return headers;
					}
				},
				new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(
							IGGException error, JSONObject data, String rawData) {
						
						onRequestFinished(url, params, listener, error, data, rawData, step);
					}
				});
	}
	
	/**
	 * General GET chain with the same retry schedule.
	 */
	public void getCGIGeneralRequest(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			final IGGRequestListener listener) {
		
		getGeneralWithRetry(url, params, headers,
				5000, 5000,
				listener, new RetryStep() {
					
					@Override
					public void execute(String url, HashMap<String, String> params,
							final IGGRequestListener listener) {
						// 第二步重试
						getGeneralWithRetry(buildRetryUrl(url, 2), params, headers,
								3000, 3000,
								listener, new RetryStep() {
							
							@Override
							public void execute(String url, HashMap<String, String> params,
									final IGGRequestListener listener) {
								// 第三步重试
								getGeneralWithRetry(buildRetryUrl(url, 3), params, headers,
										5000, 5000,
										listener, new RetryStep() {
									
									@Override
									public void execute(String url, HashMap<String, String> params,
											final IGGRequestListener listener) {
										// 第四步重试
										getGeneralWithRetry(buildRetryUrl(url, 4), params, headers,
												3000, 3000,
												listener, null);
									}
								});
							}
						});
					}
				});
	}
	
	/**
	 * One general GET attempt via CGIGeneralGetRequest.
	 */
	private void getGeneralWithRetry(String url,
			final HashMap<String, String> params, final HashMap<String, String> headers,
			int connectTimeout, int readTimeout,
			final IGGRequestListener listener, final RetryStep step) {
		
		service.CGIGeneralGetRequest(url, params,
				connectTimeout, readTimeout,
				new IGGService.HeaderDelegate() {
					
					@Override
					public HashMap<String, String> getHeader() {
						return headers;
					}
				},
				new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(
							IGGException error, JSONObject data, String rawData) {
						
						onRequestFinished(url, params, listener, error, data, rawData, step);
					}
				});
	}
	
	/**
	 * Decides after each attempt whether to continue the chain or finish. error must be non-null,
	 * because isOccurred is called on it without a check.
	 */
	private void onRequestFinished(String url,
			final HashMap<String, String> params,
			final IGGRequestListener listener,
			IGGException error, JSONObject data, String rawData, final RetryStep step) {
		
		// Retrying needs all three: a failure, retries enabled and a step left. Example: the third
		// attempt fails with retries on, so step is the fourth attempt and it runs; if the fourth
		// also fails, step is null and the failure goes to the listener.
		if (error.isOccurred() && retryEnabled && step != null) {
			step.execute(url, params, listener);
		} else {
			// Reached on success, with retries off, or after the last attempt; data and rawData
			// are whatever that attempt produced.
			listener.onIGGRequestFinished(error, data, rawData);
		}
	}

    /**
     * Rebuilds a URL for retry attempt flag by keeping only the path and query of url and letting
     * IGGURLHelper.getCGIURL supply the rest; protocol and host are read only for logging.
     */
    private String buildRetryUrl(String url, int flag) {
        // Stays empty if parsing fails, so a malformed url yields an empty string, which the
        // caller then uses as the next attempt's URL.
        String retryURL = "";
        try {
            URL mURL = new URL(url);
            String protocol = mURL.getProtocol();
            String host = mURL.getHost();
            String path = mURL.getPath();
            String query = mURL.getQuery();

            Log.i(TAG, "protocol:" + protocol + ",host:" + host + ",path:" + path);

            path = path + (query != null ? ("?" + query) : "");
            
            retryURL = IGGURLHelper.getCGIURL(path, flag);

            Log.i(TAG, "retryURL:" + retryURL);
        } catch (Exception e) {
            // Any failure, such as a MalformedURLException for a URL with an unknown protocol, is
            // printed and swallowed.
            e.printStackTrace();
        }

        return retryURL;
    }
	
	/**
	 * Turns retries on or off; because retryEnabled is read at each completion, this can be called
	 * at any time.
	 */
	public void setUseRetry(boolean use) {
		retryEnabled = use;
	}
	
	/**
	 * Receives the final outcome of a chain: the last attempt's error, parsed data and raw text.
	 */
	public interface IGGRequestListener {
		
		void onIGGRequestFinished(
				IGGException error, JSONObject data, String rawData);
	}
	
	/**
	 * One link in a retry chain: execute is given the failed attempt's url and params and starts
	 * the next attempt, which carries its own next link.
	 */
	private interface RetryStep {
		
		void execute(String url, HashMap<String, String> params, IGGRequestListener listener);
	}
}

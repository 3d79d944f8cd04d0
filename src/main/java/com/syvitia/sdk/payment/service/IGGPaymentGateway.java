/*
 * Posts store purchase receipts to a payment gateway, turns the gateway's JSON code into listener
 * callbacks, and retries once against a second host. Each public submit overload resets
 * retryCount, builds form params and a URL on the PAY_SKYUNION host, records startTime and calls
 * its post method. On a transport failure or an unreadable response, the post method rebuilds the
 * URL on PAY_APP_IGG and calls itself once; a second failure reports not answered. Response
 * headers go through handleDirectives, which reads X-IGG-DIRECTIVES to store a retry interval and
 * may call reportProfile, which reports the seconds elapsed since startTime.
 */
package com.syvitia.sdk.payment.service;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.UtilTool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentGateway extends IGGService  {

	private final static String TAG = "IGGPaymentGateway";
	/**
	 * Milliseconds at which the current request started; reportProfile subtracts it from the time
	 * the directives arrive.
	 */
	private long	startTime;
	/**
	 * Fallback returned by handleDirectives when the header is absent or unreadable. It is also
	 * passed to the delivery listener once both attempts have failed.
	 */
	public final static int RETRY_INTERVAL = 30;

	/**
	 * Set to 0 by each submit overload and raised before the one retry; the post methods retry
	 * only while it is below 1, so one submission makes at most two requests.
	 */
	private int retryCount;

	/**
	 * answered is true when the gateway returned a readable code; isValid is true only when that
	 * code was 0.
	 */
	public static interface SubmittalPurchaseFinishedListener {
		public void onIGGPurchaseSubmittalFinished(boolean answered, boolean isValid, String receiptId);
	}

	/**
	 * Code 0 gives answered and valid, code -8 gives answered but not valid, and any other code or
	 * failure gives neither.
	 */
	public static interface SubmittalAmazonOfPurchaseFinishedListener {
		public void onIGGPurchaseSubmittalFinished(boolean answered, boolean isValid, String receiptId);
	}

	/**
	 * state is null whenever answered is false; retryInterval comes from handleDirectives or,
	 * after the final failure, from RETRY_INTERVAL.
	 */
	public static interface PurchaseDeliveryListener {
		public void onDeliveryResult(boolean answered, IGGPaymentDeliveryState state, IGGPaymentClientPurchase purchase, int retryInterval);
	}

	public void submit(DRARIZOConstant.PaymentType type, IGGPaymentClientPurchase purchase, String gameid, String iggid, String server_id, String cha_id,
                       PurchaseDeliveryListener listener) {
		// The count is reset here and not in postPayGooglePlay, because that method calls itself
		// for the retry and must see the count left by the first attempt.
		this.retryCount = 0;
		String signature = null;
		String signedData = null;
		signature =  purchase.getSignature();
		signedData = purchase.getOriginalJson();

		String url = "";
		// The BAZAAR type posts to its own callback path; every other type shares
		// android/callback.php. Both add gameid to the query.
		if(type ==DRARIZOConstant.PaymentType.BAZAAR) {
			url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "cafebazaar/callback.php") + "?gameid=" + gameid;
		} else {
			url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "android/callback.php") + "?gameid=" + gameid;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		Log.i(TAG, "signed_data: " + signedData);
		Log.i(TAG, "signature: " + signature);
		Log.i(TAG, "u_id: " + iggid);
		Log.i(TAG, "orderId: " + purchase.getOrderId());
		Log.i(TAG, "mSku: " + purchase.getSku());
		Log.i(TAG, "server_id: " + server_id);
		Log.i(TAG, "cha_id: " + cha_id);
		params.put("signed_data", signedData);
		params.put("signature", signature);
		params.put("server_id", server_id);
		params.put("cha_id", cha_id);
		params.put("u_id", iggid);

		// Taken just before the first post, so a profile report measures the request and not the
		// building of params.
		this.startTime = System.currentTimeMillis();
		this.postPayGooglePlay(type, gameid, url, params, purchase, listener);
	}

	public void postPayGooglePlay(final DRARIZOConstant.PaymentType type, final String gameid, final String url, final HashMap<String, String> params,
                                  final IGGPaymentClientPurchase purchase, final PurchaseDeliveryListener listener) {
		super.postRequest(url, params, SO_TIMEOUT_DELAY, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication()), new HeadersRequestListener() {
			@Override
			public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String result) {
                if (!error.isOccurred() && (result != null) && !result.equals("")) {
                    try {
                        // Directives are read before the body, so a server-supplied interval
                        // reaches the listener even when the code is not recognised.
                        int retryInterval = handleDirectives(url, headers);
                        JSONObject jobj = new JSONObject(result);
                        String code = jobj.getString("code");

                        Log.i(TAG, "code in result" + code);
                        // Code 0 maps to REQUEST_ACK, 1 to PROCESSING and 2 to DELIVERED; for
                        // example a body of {"code":"1"} reports answered with PROCESSING. Any
                        // other code is reported as not answered with a null state.
                        if (code.equals("0") || code.equals("1") || code.equals("2")) {
                        	IGGPaymentDeliveryState state = IGGPaymentDeliveryState.REQUEST_ACK;
                            state = code.equals("0") ? IGGPaymentDeliveryState.REQUEST_ACK : state;
                            state = code.equals("1") ? IGGPaymentDeliveryState.PROCESSING : state;
                            state = code.equals("2") ? IGGPaymentDeliveryState.DELIVERED : state;
                            listener.onDeliveryResult(true, state, purchase, retryInterval);
                        } else {
                            listener.onDeliveryResult(false, null, purchase, retryInterval);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "IOException");
                        e.printStackTrace();
                        if (retryCount < 1) {
                            retryCount++;//对于IOException时重试一次.
                            String url = "";
                            if(type == DRARIZOConstant.PaymentType.BAZAAR) {
                            	url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "cafebazaar/callback.php") + "?gameid=" + gameid;
                            } else {
                            	url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "android/callback.php") + "?gameid=" + gameid;
                            }
                            // Resetting startTime makes a profile report after the retry measure
                            // only the second request.
                            IGGPaymentGateway.this.startTime = System.currentTimeMillis();
                            IGGPaymentGateway.this.postPayGooglePlay(type, gameid, url, params, purchase, listener);
                        } else {
                            // Once the retry has failed too, the listener gets not answered with
                            // the fixed RETRY_INTERVAL.
                            listener.onDeliveryResult(false, null, purchase, RETRY_INTERVAL);
                        }
                    }
                } else {//onFail
                    // On failure the directives are read only when a retry follows, so a header on
                    // the final failing response is not stored.
                    if (retryCount < 1) {
                        retryCount++;//onFail时重试一次.
                        handleDirectives(url, headers);
                        String url = "";
                        if(type == DRARIZOConstant.PaymentType.BAZAAR) {
                        	url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "cafebazaar/callback.php") + "?gameid=" + gameid;
                        } else {
                        	url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "android/callback.php") + "?gameid=" + gameid;
                        }
                        IGGPaymentGateway.this.startTime = System.currentTimeMillis();
                        IGGPaymentGateway.this.postPayGooglePlay(type, gameid, url, params, purchase, listener);
                    } else {
                        listener.onDeliveryResult(false, null, purchase, RETRY_INTERVAL);
                    }
                }
			}
		});
	}

    /**
     * Amazon
     */
    public void submit(String receiptId, String userId, String gameid, String iggid, String product_id, String server_id,
                       final SubmittalAmazonOfPurchaseFinishedListener listener) {
        this.retryCount = 0;

        String url = "";
        url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "amazon_mobile/callback.php") + "?gameid=" + gameid;

        // receiptId is sent as both purchase_token and receipt_id, and product_id as both sku and
        // product_id. server_id and product_id are left out when null, while u_id is always put,
        // even when null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("purchase_token", receiptId);
        params.put("receipt_id", receiptId);
        params.put("amazon_user_id", userId);
        params.put("v", "2");
        if (server_id != null) {
            params.put("server_id", server_id);
        }
        if (product_id != null) {
            params.put("sku", product_id);
            params.put("product_id", product_id);
        }

        params.put("u_id", iggid);
        this.startTime = System.currentTimeMillis();
        this.postPayAmazon(gameid, url, params, listener);
    }
    /**
     * Amazon Callback
     */
    public void postPayAmazon(final String gameid, final String url, final HashMap<String, String> params,
                                       final SubmittalAmazonOfPurchaseFinishedListener listener) {
        // Directives are handled before any check, so every response, failed or not, can update
        // the stored interval and trigger a profile report.
        super.postRequest(url, params, SO_TIMEOUT_DELAY, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication()), new HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String result) {
                handleDirectives(url, headers);
                if (!error.isOccurred() && (result != null) && !result.equals("")) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        String code = jobj.getString("code");

                        Log.i(TAG, "code in result" + code);
                        if (TextUtils.equals(code, "0")) {// 购买成功
                            listener.onIGGPurchaseSubmittalFinished(true, true, params.get("receipt_id"));
                        } else if (TextUtils.equals(code, "-8")) {// 已经发放过
                            listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));
                        } else {// 其他错误
                            listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "IOException");
                        e.printStackTrace();
                        // The catch and the failure branch share retryCount, so an unreadable body
                        // followed by a failed retry still stops after two requests.
                        if (retryCount < 1) {
                            retryCount++;//对于IOException时重试一次.
                            String url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "amazon_mobile/callback.php") + "?gameid=" + gameid;
                            IGGPaymentGateway.this.startTime = System.currentTimeMillis();
                            IGGPaymentGateway.this.postPayAmazon(gameid, url, params, listener);
                        } else {
                            listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                        }
                    }
                } else {//onFail
                    if (retryCount < 1) {
                        retryCount++;//onFail时重试一次.
                        String url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "amazon_mobile/callback.php") + "?gameid=" + gameid;
                        IGGPaymentGateway.this.startTime = System.currentTimeMillis();
                        IGGPaymentGateway.this.postPayAmazon(gameid, url, params, listener);
                    } else {
                        listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                    }
                }
            }
        });
    }

    /**
     * tstore Callback
     */
    public void submit(String gameid, String txid, String signdata, String iggid, String client_ver, String device_id, String server_id,
    				   final SubmittalPurchaseFinishedListener listener) {
    	this.retryCount = 0;

        String url = "";
        url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "tstore/callback.php") + "?gameid=" + gameid;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("txid", txid);
        params.put("signdata", signdata);
        params.put("u_id", iggid);
        Log.e(TAG, "iggId:" + iggid);
        Log.e(TAG, "txId:" + txid);
        Log.e(TAG, "gameid:" + gameid);
        // The encoding here affects only the log line; params keep signdata as given.
        Log.e(TAG, "receiptId:" + URLEncoder.encode(signdata));
        // A null client_ver, device_id or server_id is sent as an empty string rather than left
        // out, unlike the overload above.
        if (client_ver == null) {
            params.put("client_ver", "");
        } else {
        	params.put("client_ver", client_ver);
        }
        if (device_id == null) {
            params.put("device_id", "");
        } else {
        	params.put("device_id", device_id);
        }
        if (server_id == null) {
            params.put("server_id", "");
        } else {
        	params.put("server_id", server_id);
        }

        this.startTime = System.currentTimeMillis();
        this.postPayTstore(gameid, url, params, listener);
    }
    /**
     * tstore Callback
     */
    public void postPayTstore(final String gameid, final String url, final HashMap<String, String> params,
                              final SubmittalPurchaseFinishedListener listener) {
    	// Any code other than 0 counts as answered but invalid and is not retried. Retries happen
    	// only on a transport failure or an exception while reading the response, and they do not
    	// reset startTime, so a later profile report measures from the first attempt.
    	super.postRequest(url, params, SO_TIMEOUT_DELAY, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication()), new HeadersRequestListener() {
    		@Override
    		public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> headers, String result) {
    			try {
    				if (!error.isOccurred() && (result != null) && !result.equals("")) {
                        // Directives are read here only for a successful response; the failure
                        // branch reads them only when it retries.
                        handleDirectives(url, headers);
    					JSONObject jsonObj = new JSONObject(result);
    					String code = jsonObj.getString("code");
    					Log.e(TAG, "code in result:" + code);
    					if (code.equals("0")) {
    						listener.onIGGPurchaseSubmittalFinished(true, true, params.get("receipt_id"));
    					} else {
    						listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));
    					}

    				} else {//onFail
                        if (retryCount < 1) {
                            retryCount++;//onFail时重试一次.
                            handleDirectives(url, headers);
                            String url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "tstore/callback.php") + "?gameid=" + gameid;
                            IGGPaymentGateway.this.postPayTstore(gameid, url, params, listener);
                        } else {
                            listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                        }
    				}
    			} catch (Exception e) {
    				Log.d(TAG, "IOException");
    				e.printStackTrace();
                    if (retryCount < 1) {
                        retryCount++;//对于IOException时重试一次.
                        String url = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "tstore/callback.php") + "?gameid=" + gameid;
                        IGGPaymentGateway.this.postPayTstore(gameid, url, params, listener);
                    } else {
    				    listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                    }
				}
    		}
    	});
    }


    /**
     * Returns RETRY_INTERVAL unless the first X-IGG-DIRECTIVES value is JSON with both
     * report_profile and retry_interval. In that case the parsed interval is stored in
     * IGGPaymentStorage and returned, and a true report_profile sends a profile report for this
     * url. For example {"report_profile":false,"retry_interval":"60"} stores and returns 60. Any
     * failure, such as a null headers map, an empty list, a missing key or a non-numeric interval,
     * is caught and leaves 30 unstored.
     */
    private int handleDirectives(String url, Map<String, List<String>> headers) {
        int retryInterval = RETRY_INTERVAL;
        try {
            List<String> directives = headers.get("X-IGG-DIRECTIVES");
            if (directives != null) {
                String responseJson = directives.get(0);
                if (responseJson != null) {
                    boolean isReport = new JSONObject(responseJson)
                            .getBoolean("report_profile");
                    Log.i(TAG, "X-IGG-DIRECTIVES report_profile:" + isReport);

                    String interval = new JSONObject(responseJson)
                            .getString("retry_interval");
                    Log.i(TAG, "X-IGG-DIRECTIVES retry_interval:" + interval);

                    if (interval != null) {
                        retryInterval = Integer.parseInt(interval);
                    }
                    IGGPaymentStorage storage = new IGGPaymentStorage(DRARIZO.sharedInstance()
                            .getApplication());
                    storage.setRetryInterval(retryInterval);
                    if (isReport) {
                        reportProfile(url);
                    }
                } else {
                    Log.e(TAG, "X-IGG-DIRECTIVES value is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "retryInterval:" + retryInterval);
        return retryInterval;
    }

    /**
     * Posts the time since startTime, in seconds, to /api/report.php?id=profile on the host that
     * UtilTool.getDns takes from url. For example, 2500 ms becomes seconds_cost "2.5" inside a
     * transaction_completion object. The response affects only a log line.
     */
    private void reportProfile(String url) {
        long totalTime = (System.currentTimeMillis() - startTime);
        String host = UtilTool.getDns(url);
        String reportUrl = IGGURLHelper.getHttpHead() + host + "/api/report.php?id=profile";
        Log.e(TAG, "reportUrl:" + reportUrl);
        try {
            JSONObject jobj = new JSONObject();
            JSONObject profile = new JSONObject();
            profile.put("seconds_cost", String.valueOf(totalTime / 1000.0));
            jobj.put("transaction_completion", profile);
            Log.i(TAG, "jsonData:" + jobj.toString());
            postJSONRequest(reportUrl, jobj.toString(), new GeneralRequestListener(){
                @Override
                public void onGeneralRequestFinished(IGGException error,
                                                     Integer code, String result) {
                    if (error.isOccurred()) {
                    } else {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            // A response without data is left unchecked; otherwise an error.code
                            // of "0" logs success and any other value logs failure.
                            if (response.isNull("data")) {
                                return;
                            }
                            String state = response.getJSONObject("error")
                                    .getString("code");
                            if (state == null || !state.equals("0")) {
                                Log.e(TAG, "report fail");
                            } else {
                                Log.i(TAG, "report success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Sends two kinds of subscription requests through the REST client it extends, each built inside a
 * Runnable handed to IGGExcutor.instanceExecutor(), so results reach the caller only through
 * listener callbacks. notifySubscription posts purchase data with createResources and turns the
 * success, business-error and failure responses into a SubscriptionResult.
 * checkSubscriptionAvailable queries with listResources and reports a boolean. Both send the
 * headers from the delegate set in the constructor. Both turn a business error's retryable and
 * retry_interval fields into an ErrorRetryInfo.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGExcutor;
import com.syvitia.sdk.service.request.IGGRestAPIClient;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.sdk.service.request.IGGServiceClient;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGNewPaymentGateway extends IGGServiceClient {
	/**
	 * The header delegate is created here from the Application of DRARIZO.sharedInstance() and is
	 * read inside both request Runnables, so it must be set before either method runs.
	 */
	public IGGNewPaymentGateway(String appId, String appKey) {
		super(appId, appKey);
		headerDelegate = new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication());
	}

    /**
     * IGGID is filled only on a plain success; it stays null for the 120413 success case and for
     * every failure.
     */
    public static class SubscriptionResult {
	    public IGGNotifySubscriptionResultState state;
	    public boolean isSuccess() {
		    return state == IGGNotifySubscriptionResultState.SUCCESS;
	    }
	    public String IGGID;
    }

    public static enum IGGNotifySubscriptionResultState {
		SUCCESS, // 请求成功
		FAIL, // 请求失败

	}

	private IGGService.HeaderDelegate headerDelegate;

	@Override
	protected String getAppVersion(){
		return "1.0";
	}
	@Override
	protected String getRestDomain(){
		return IGGURLHelper.getIGGNewPayGatewayApi();
	}


	/**
	 * error is IGGException.noneException() on success; retryInfo is non-null only for a business
	 * error other than code 120413.
	 */
	public interface SubscriptionNotifyListener {
        void onResult(IGGException error, SubscriptionResult result, ErrorRetryInfo retryInfo);
    }

    /**
     * 向IGG服务器通知订阅
     * @param gameID 游戏ID
     * @param signedData 交易记录数据
     * @param signature 交易记录的签名数据
     * @param listener 请求执行成功或失败后执行的回调。
     */
    public void notifySubscription(final String uID, final String username, final String gameID,
    		final String signedData, final String signature, final String transactionId, final String payload,
		    final SubscriptionNotifyListener listener){
	    IGGExcutor.instanceExecutor().execute(new Runnable() {

		    @Override
		    public void run() {
			    HashMap<String, String> params = new HashMap<String, String>();

			    params.put("u_name", username);
			    params.put("signed_data", signedData);
			    params.put("signature", signature);
			    params.put("payload", payload);

			    // uID, gameID and transactionId are joined into the query string as given, while
			    // the other values go in the body map; for example uID 42, gameID 7 and
			    // transactionId t1 give Android/Sub/notify?u_id=42&game_id=7&transaction_id=t1.
			    String target = "Android/Sub/notify?u_id="+uID+"&game_id="+gameID+"&transaction_id="+transactionId;
			    createResources(target, params, headerDelegate.getHeader(), new ResponseListener() {

				    @Override
				    public void onSuccess(JSONObject jsonObject) {
					    try {
						    SubscriptionResult result = new SubscriptionResult();
						    result.state = IGGNotifySubscriptionResultState.SUCCESS;
						    // If data or u_id is missing, a JSONException is thrown and caught
						    // below, so the listener gets a failure with code 120503 instead of a
						    // success.
						    result.IGGID = jsonObject.getJSONObject("data").getString("u_id");
						    listener.onResult(IGGException.noneException(), result, null);
					    } catch (Exception e) {
						    reportFailure("120503", IGGRestAPIClient.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR);
					    }
				    }

				    @Override
				    public void onBusinessError(int code, JSONObject errorJSON) {
					    try {
						    SubscriptionResult result = new SubscriptionResult();

						    // Business code 120413 reaches the listener as a success with no
						    // error, no IGGID and no retry info.
						    if (code == 120413) {
							    result.state = IGGNotifySubscriptionResultState.SUCCESS;
							    listener.onResult(IGGException.noneException(), result, null);
						    } else {
							    result.state = IGGNotifySubscriptionResultState.FAIL;
							    ErrorRetryInfo retryInfo = new ErrorRetryInfo();
							    // Both retry fields must be present; if either is missing, the
							    // catch reports 120503 with null retry info instead.
							    retryInfo.retryable = errorJSON.getJSONObject("error").getBoolean("retryable");
							    retryInfo.retryInterval = errorJSON.getJSONObject("error").getInt("retry_interval");
							    listener.onResult(IGGExceptionUtils.instantiatedIGGException("120504", "20", code), result, retryInfo);
						    }
					    } catch (Exception e) {
						    e.printStackTrace();
						    reportFailure("120503", IGGRestAPIClient.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR);
					    }
				    }

				    @Override
				    public void onFail(int errorCode) {
				    	reportFailure("120502", errorCode);
				    }

				    // Builds a FAIL result and an exception from the given code and response code,
				    // with no retry info. It is shared by the parse-failure and transport-failure
				    // paths.
				    private void reportFailure(String errorCode, int responseCode) {
					    SubscriptionResult result = new SubscriptionResult();
					    result.state = IGGNotifySubscriptionResultState.FAIL;
					    listener.onResult(IGGExceptionUtils.instantiatedIGGException(errorCode, "20", responseCode), result, null);
				    }
			    });
		    }

	    });

    }

	public interface SubscriptionAvailabilityListener {
        void onAvailabilityResult(IGGException error, boolean available, ErrorRetryInfo retryInfo);
	}

    /**
     *
     * @param uid IGGID
     */
    public void checkSubscriptionAvailable(final String uid, final String gameId, final String productId,
    		final SubscriptionAvailabilityListener listener) {
	    IGGExcutor.instanceExecutor().execute(new Runnable() {

		    @Override
		    public void run() {
			    HashMap<String, String> params = new HashMap<String, String>();

			    params.put("u_id", uid);
			    params.put("game_id", gameId);
			    params.put("product_id", productId);

			    listResources("Trade/App/isSubscriptionAvailable", params, headerDelegate.getHeader(), new ResponseListener() {

				    // Called when the response JSON cannot be read; it reports not available with
				    // code 120603.
				    private void reportUnavailable() {
					    listener.onAvailabilityResult(IGGExceptionUtils.instantiatedIGGException("120603", "20", IGGRestAPIClient.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR), false, null);
				    }

				    @Override
				    public void onSuccess(JSONObject jsonObject) {
				    	try {
						    // A missing data.is_available throws, and the listener then hears
						    // "unavailable" through reportUnavailable rather than a success.
						    boolean isAvailable = jsonObject.getJSONObject("data").getBoolean("is_available");
						    listener.onAvailabilityResult(IGGException.noneException(), isAvailable, null);
				    	} catch (Exception e) {
				    		e.printStackTrace();
						    reportUnavailable();
				    	}
				    }

				    @Override
				    public void onBusinessError(int code, JSONObject errorJSON) {
					    try {
						    ErrorRetryInfo retryInfo = new ErrorRetryInfo();
						    retryInfo.retryable = errorJSON.getJSONObject("error").getBoolean("retryable");
						    retryInfo.retryInterval = errorJSON.getJSONObject("error").getInt("retry_interval");
					    	// Business errors always report available as false, and pass "10"
					    	// where the other paths pass "20".
					    	listener.onAvailabilityResult(IGGExceptionUtils.instantiatedIGGException("120604", "10", code), false, retryInfo);
				    	} catch(Exception e) {
				    		e.printStackTrace();
						    reportUnavailable();
				    	}
				    }

				    @Override
				    public void onFail(int error) {
					    listener.onAvailabilityResult(IGGExceptionUtils.instantiatedIGGException("120602", "20", IGGRestAPIClient.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR), false, null);
				    }
			    });
		    }

	    });

    }

	/**
	 * Filled from error.retryable and error.retry_interval of a business-error response;
	 * retryInterval holds the integer exactly as the server sent it.
	 */
	public static class ErrorRetryInfo {
    	public boolean retryable;
    	public int retryInterval;
	}
}

package com.syvitia.sdk.marketing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.DeviceUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class reports Google Adwords events like installation or signup.
 */
public class IGGAdwordsEventReporter {

	/** Listener for event report requests.
	 */
	public interface IGGAdwordsEventReportListener {
		/** Event report request has been terminated.
		 * 
		 * @param ex {@link com.syvitia.sdk.error.IGGException IGGException}.
		 */
		public void onFinished(IGGException ex);
	}
	
	/** Possible values for Adwords event category.
	 * 
	 */
	private enum IGGAdwordsEventType {
		INSTALL("install"),
		SIGNUP("signup");
		
		private String stringValue;
		
		IGGAdwordsEventType(String stringValue) {
			this.stringValue = stringValue;
		}
		
		public String getStringValue() {
			return stringValue;
		}
	}
	
	private static final String TAG = "IGGAdwordsEventReporter";
	
	private static final int NO_RESPONSE = -2;
	private static final int NO_RESULT = -1;
	private static final int GENERIC_FAILURE = -10;
	
	private DRARIZOConstant.IGGIDC idc;
	
	private IGGAdwordsEventReporterCompatProxy compatProxy;
	
	public IGGAdwordsEventReporterCompatProxy getAdwordsEventReporterCompatProxy() {
		return compatProxy;
	}
	
	public void changeAdwordsEventReporterCompatProxy(IGGAdwordsEventReporterCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}
	
	/** Constructor.
	 * 
	 * @param idc {@link com.syvitia.sdk.DRARIZOConstant.IGGIDC IGGIDC} representing the current IDC.
	 */
	public IGGAdwordsEventReporter(DRARIZOConstant.IGGIDC idc) {
		this.idc = idc;
		this.compatProxy = new IGGAdwordsEventReporterCompatDefaultProxy();
	}

	/** Report installation event.
	 * <p>This method reports installation event to facilitate adwords tracking.</p>
	 * 
	 */
	public void reportInstallation(final IGGAdwordsEventReportListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("event_type", IGGAdwordsEventType.INSTALL.getStringValue());
		
		sendEvent(params, listener);
	}

	/** Report signup event.
	 * <p>This method reports signup event with new IGG ID.</p>
	 * @param iggId New IGG ID.
	 * @param listener Report operation listener.
	 * @throws Exception If the IGG ID is empty or not numeric.
	 */
	public void reportSigningUp(String iggId, final IGGAdwordsEventReportListener listener) throws Exception {
		// Both checks run before anything is sent. A null id counts as empty here.
		if (TextUtils.isEmpty(iggId)) {
			throw new Exception("IGGId Can not be empty");
		}
		if (!TextUtils.isDigitsOnly(iggId)) {
			throw new Exception("IGGId must be a numeric type");
		}

		// Prepare request parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("event_type", IGGAdwordsEventType.SIGNUP.getStringValue());
		params.put("iggid", iggId);
		
		// Send event.
		sendEvent(params, listener);
	}

	/** Send event.
	 * 
	 * <p> This method sends basic Adwords event through designated API.</p>
	 * 
	 * @param params Event parameters; game id, step and device ids are added here.
	 * @param listener Report operation listener.
	 */
	private void sendEvent(final HashMap<String, String> params, final IGGAdwordsEventReportListener listener) {
		// gid and step are added to the caller's map. The same map is then filled with adid and
		// muid on the worker thread before the request is sent.
		params.put("gid", compatProxy.getGameId());
		params.put("step", "1");
		
		// Prepare response handler
		IGGService.GeneralRequestListener requestListener = new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String body) {
				JSONObject response;
				int errorCode;
				
				// parseErrorCode parses the code with Integer.parseInt, so transport error codes
				// are expected to be numeric.
				if (ex.isOccurred()) {
					listener.onFinished(parseErrorCode(ex.getCode()));
				} else {
					try {
						Log.i(TAG, body);
						response = new JSONObject(body);
						
						errorCode = response.getInt("error_no");
						
						// Zero means success. Any other error_no is mapped through parseErrorCode
						// using its string form.
						if (errorCode == 0) {
							listener.onFinished(IGGException.noneException());
						} else {
							listener.onFinished(parseErrorCode(response.getString("error_no")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						// An unparseable body or a missing error_no is reported as 280102 with
						// detail 301.
						listener.onFinished(IGGExceptionUtils.instantiatedIGGException("280102", "20", 301));
					}
				}
			}
		};
		
		// Asynchronously add Android Advertising Id
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String id;
				String hashed;
				
				try {
					// The advertising id lookup blocks, so it runs off the calling thread. If Play
					// services are unavailable or the lookup throws, the request is still sent,
					// just without adid.
					if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(DRARIZO.sharedInstance().getApplication()) == ConnectionResult.SUCCESS) {
						id = AdvertisingIdClient.getAdvertisingIdInfo(DRARIZO.sharedInstance().getApplication()).getId();
						
						if (!TextUtils.isEmpty(id)) {
							params.put("adid", id);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				hashed = getHashedAndroidId();
				
				if (!TextUtils.isEmpty(hashed)) {
					params.put("muid", hashed);
				}
				
				// Send request
				IGGService service;
				
				service = new IGGService();
				// The request starts only after both ids are gathered, so the listener is always
				// called after this thread has run.
				service.getRequest(IGGURLHelper.getGoogleAdwordsAPI(idc), params, new IGGDefaultRequestHeaders(), requestListener);
			}
		}).start();
	}
	
	/**
	 * Maps server error numbers: 4000 and 6000 become 280101/32, and 5000 and 5001 become
	 * 280102/20, each wrapping the raw code. Any other number becomes 280103/10 carrying the
	 * numeric code.
	 */
	private IGGException parseErrorCode(String errorCode) {
		IGGException e;
		int code;
		
		e = IGGException.exception(errorCode);
		code = Integer.parseInt(errorCode);
		
		switch (code) {
		case 4000:
		case 6000:
			e = IGGException.exception("280101", "32").underlyingException(e);
			break;
		case 5000:
			e = IGGException.exception("280102", "20").underlyingException(e);
			break;
		case 5001:
			e = IGGException.exception("280102", "20").underlyingException(e);
			break;
		default:
			// Generic error
			e = IGGExceptionUtils.instantiatedIGGException("280103", "10", code);
			break;
		}
		
		return e;
	}
	
	/**
	 * Returns the MD5 of the Android id in URL-safe Base64 with no padding or wrapping. The
	 * 16-byte digest gives 22 characters. Returns null when the id is empty or MD5 is unavailable.
	 */
	private String getHashedAndroidId() {
		String id;
		MessageDigest digest = null;
		
		id = DeviceUtil.getAndroidId(DRARIZO.sharedInstance().getApplication());
		
		try {
			if (TextUtils.isEmpty(id)) {
				return null;
			} else {
				digest = MessageDigest.getInstance("MD5");
				digest.update(id.getBytes());

				return Base64.encodeToString(digest.digest(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
			}
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}

/*
 * Sends login and ad log records as GET requests to the log APIs of the configured IDC and reports
 * each outcome to a LoggerListener. Every call builds its parameters from the shared game id and
 * the current session's IGG id, so DRARIZO and IGGSession must be set up first. A failed request
 * is mapped to a log-specific IGGException wrapping the service's code. A reply is parsed as JSON:
 * error_no 0 means success, any other value becomes a "10" exception carrying that number, and an
 * unparseable body becomes a "20" exception with 301.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.log.listener.LoggerListener;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Service class that sends logs to the server.
 * </p>
 * <p>
 * Before using this service class, developer have to make sure that the
 * following module have already been initialized:<br/>
 * <ul>
 * <li>DRARIZO - for all service.</li>
 * <li>IGGSession - for all service.</li>
 * </ul>
 * </p>
 */
public class IGGLogger {

    /**
     * Set once in the constructor; decides which server's login and ad log URLs IGGLoggerHelper
     * returns.
     */
    private DRARIZOConstant.IGGIDC idc;

    /**
     * Initialize a {@link IGGLogger} with specific IDC.
     *
     * @param idc the IDC whose log APIs are used
     */
	public IGGLogger(DRARIZOConstant.IGGIDC idc) {
        this.idc = idc;
    }

    /**
	 * <p>
	 * Writes user login logs.
	 * </p>
	 * 
	 * @param adStr sent as the "ad_str" parameter
	 * @param from sent as the "from" parameter
	 * @param listener
	 *            see {@link LoggerListener}
	 */
    public void loginLog(String adStr, String from, final LoggerListener listener){
    	
        // The game id and IGG id are read at call time, so IGGSession.currentSession must already
        // hold a session when this runs.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("g_id", DRARIZO.sharedInstance().getGameId());
        parameters.put("userid", IGGSession.currentSession.getIGGId());
        parameters.put("ad_str", adStr);
        parameters.put("from", from);

        IGGService service = new IGGService();
        service.getRequest(
        		IGGLoggerHelper.loginLogAPI(idc),
        		parameters, 
        		new IGGDefaultRequestHeaders(), 
        		new IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(IGGException exception, Integer httpCode, String responseString) {
						 // A failed request goes through loginError, which maps the service's code
						 // to a login log error, and never reaches the JSON parsing below.
						 if (exception.isOccurred()) {
							 listener.onFinished(loginError(exception));
		                     return;
		                 }
		                 
		                 try {
		                	 JSONObject response = new JSONObject(responseString);
		                	 // error_no 0 is the only success; a reply without an error_no key
		                	 // makes getInt throw JSONException, which the catch below handles.
		                	 if (response.getInt("error_no") == 0) {
		                		 listener.onFinished(IGGException.noneException());
		                     
		                	 } else {
		                    	 // Any nonzero error_no, for example 3, yields exception "270101"
		                    	 // with "10" carrying that 3.
		                    	 listener.onFinished(IGGExceptionUtils.instantiatedIGGException("270101", "10", response.getInt("error_no")));
		                         return;
		                     }
		                    
		                 } catch (JSONException e) {
		                     e.printStackTrace();
		                     // An empty or non-JSON body ends here and is reported as "270103"
		                     // with "20" and 301.
		                     listener.onFinished(IGGExceptionUtils.instantiatedIGGException(
		                             "270103",
		                             "20",
		                             301
		                     ));
		                     return;
		                 }
		             
				}
		});
    }
    


	/**
	 * <p>
	 * Writes ad logs.
	 * </p>
	 * 
	 * @param channel sent as the "channel" parameter
	 * @param adId sent as the "ADId" parameter
	 * @param listener
	 *            see {@link LoggerListener}
	 */
    public void adLog(String channel, String adId, final LoggerListener listener) {
        // Same flow as loginLog, but sent to the ADX log API with channel and ADId parameters, and
        // errors use codes 270201 to 270203.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("g_id",DRARIZO.sharedInstance().getGameId());
        parameters.put("userid", IGGSession.currentSession.getIGGId());
        parameters.put("channel", channel);
        parameters.put("ADId", adId);
        
        IGGService service = new IGGService();
        service.getRequest(
        		IGGLoggerHelper.ADXLogAPI(idc), 
        		parameters, 
        		new IGGDefaultRequestHeaders(), 
        		new IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(IGGException exception, Integer httpCode, String responseString) {
						 if (exception.isOccurred()) {
							 listener.onFinished(adError(exception));
		                     return;
		                 }
		                 
		                 try {
		                	 JSONObject response = new JSONObject(responseString);
		                	 if (response.getInt("error_no") == 0) {
		                		 listener.onFinished(IGGException.noneException());
		                     
		                	 } else {
		                    	 listener.onFinished(IGGExceptionUtils.instantiatedIGGException("270201", "10", response.getInt("error_no")));
		                         return;
		                     }
		                    
		                 } catch (JSONException e) {
		                     e.printStackTrace();
		                     listener.onFinished(IGGExceptionUtils.instantiatedIGGException(
		                             "270203",
		                             "20",
		                             301
		                     ));
		                     return;
		                 }
		             
				}
		});
    }
    
    /**
     * Maps the service's error code to a login log error and keeps the original as the underlying
     * exception. The code is parsed as an int; a non-numeric code leaves 0 and falls to the last
     * branch. For example, "4000" or "6000" give 270102 with "32", "5000" and "5001" both give
     * 270103 with "20", and "404" gives 270101 with "10".
     */
    private IGGException loginError(IGGException exception) {
    	
    	// Appending "" turns a null code into the string "null", whereas adError passes the code
    	// unchanged.
    	IGGException nativeException = IGGException.exception(exception.getCode()+"");

    	int code = 0;
		try {
			code = Integer.parseInt(exception.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
       if (    code == 4000
       ||      code == 6000
        ) {

            exception = IGGException
                    .exception(
                    		"270102", 
                    		"32"
                    )
                    .underlyingException(nativeException);
            
        } else if (code == 5000) {
            exception = IGGException
                    .exception(
                    		"270103", 
                    		"20"
                    )
                    .underlyingException(nativeException);

        } else if (code == 5001) {
            exception = IGGException
                    .exception(
                    		"270103", 
                    		"20")
                    .underlyingException(nativeException);

        } else {
            exception = IGGException
                    .exception(
                    		"270101", 
                    		"10")
                    .underlyingException(nativeException);
        }

        return exception;
    }
    
    /**
     * Mirrors loginError for ad logs: 4000 and 6000 map to 270202 with "32", 5000 and 5001 to
     * 270203 with "20", and anything else, including an unparseable code, to 270201 with "10".
     * Each result wraps the original code.
     */
    private IGGException adError(IGGException exception) {
    	
    	IGGException nativeException = IGGException.exception(exception.getCode());

    	int code = 0;
		try {
			// A null or non-numeric code throws here and leaves code at 0, which selects the final
			// branch.
			code = Integer.parseInt(exception.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        if (    code == 4000
        ||      code == 6000
        ) {

            exception = IGGException
                    .exception(
                    		"270202", 
                    		"32"
                    )
                    .underlyingException(nativeException);
            
        } else if (code == 5000) {
            exception = IGGException
                    .exception(
                    		"270203", 
                    		"20"
                    )
                    .underlyingException(nativeException);

        } else if (code == 5001) {
            exception = IGGException
                    .exception(
                    		"270203", 
                    		"20")
                    .underlyingException(nativeException);

        } else {
            exception = IGGException
                    .exception(
                    		"270201", 
                    		"10")
                    .underlyingException(nativeException);
        }

        return exception;
    }
}

/*
 * Adapts the legacy request interface onto IGGCGIRequestRetryService. legacyPost and legacyGet
 * turn a sub-path into a full CGI URL with IGGURLHelper.getCGIURL, pick the retry-service method
 * for the given RequestType, and pass back only the error and raw text to the caller's finish
 * listener. Retries are enabled at construction only when DRARIZO reports UMS transport security
 * as on.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Legacy请求代理
 */
public class IGGCGIServiceLegacyRequest implements IGGServiceCall.IGGServiceLegacyRequest {

    /**
     * One retry service per instance, shared by every request this object sends.
     */
    private IGGCGIRequestRetryService retryService;

	public IGGCGIServiceLegacyRequest() {
		this.retryService = new IGGCGIRequestRetryService();
        // This class reads the flag only here, so later changes in DRARIZO do not reach an
        // existing instance.
        retryService.setUseRetry(DRARIZO.sharedInstance().isUMSTransportSecurityEnabled());
	}

    @Override
    public void legacyPost(String subPath, HashMap<String, String> params, HashMap<String, String> headers,
                           IGGServiceRequest.RequestType requestType, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        // Each case builds the URL without a retry flag; flags 2 to 4 are added only by the retry
        // service on later attempts.
        switch (requestType){
            case UNFLAT_STRUCT:postUnflatStruct(IGGURLHelper.getCGIURL(subPath),params,headers,finishListener);break;
            case FLAT_STRUCT:postFlatStruct(IGGURLHelper.getCGIURL(subPath),params,headers,finishListener);break;
            case GENERAL:postGeneral(IGGURLHelper.getCGIURL(subPath),params,headers,finishListener);break;
            // Any other type sends nothing and never calls finishListener.
            default:break;
        }
    }

    /**
     * Unflat POST; the parsed JSONObject is dropped, so callers must parse rawData themselves.
     */
    private void postUnflatStruct(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                  final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        retryService.postCGIRequestForUnflatStruct(url, params, headers, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject data, String rawData) {
                // A null finishListener lets the request run with its outcome ignored.
                if (finishListener != null) {
                    finishListener.onFinished(error, rawData);
                }
            }
        });
    }

    /**
     * Flat-struct POST, reported the same way with only error and rawData.
     */
    private void postFlatStruct(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        retryService.postCGIRequestForFlatStruct(url, params, headers, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject data, String rawData) {
                if (finishListener != null) {
                    finishListener.onFinished(error, rawData);
                }
            }
        });
    }

    /**
     * General POST, reported the same way with only error and rawData.
     */
    private void postGeneral(String url, HashMap<String, String> params, HashMap<String, String> headers,
                             final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){

        retryService.postCGIGeneralRequest(url, params, headers, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject data, String rawData) {
                if (finishListener != null) {
                    finishListener.onFinished(error, rawData);
                }
            }
        });
    }

    /**
     * GET counterpart of legacyPost with the same dispatch and URL building.
     */
    @Override
    public void legacyGet(String subPath, HashMap<String, String> params, HashMap<String, String> headers,
                          IGGServiceRequest.RequestType requestType, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        switch (requestType){
            case UNFLAT_STRUCT:getUnflatStruct(IGGURLHelper.getCGIURL(subPath),params,headers,finishListener);break;
            case FLAT_STRUCT:getFlatStruct(IGGURLHelper.getCGIURL(subPath),params,headers,finishListener);break;
            case GENERAL:getGeneral(IGGURLHelper.getCGIURL(subPath),params,headers,finishListener);break;
            // As in legacyPost, an unlisted type is silently ignored.
            default:break;
        }
    }

    /**
     * Unflat GET; only error and rawData reach the caller.
     */
    private void getUnflatStruct(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                 final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        retryService.getCGIRequestForUnflatStruct(url, params, headers, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject data, String rawData) {
                if (finishListener != null) {
                    finishListener.onFinished(error, rawData);
                }
            }
        });
    }

    /**
     * Flat-struct GET through the retry service's flat GET chain.
     */
    private void getFlatStruct(String url, HashMap<String, String> params, HashMap<String, String> headers,
                               final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        retryService.getCGIRequestForFlatStruct(url, params, headers, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject data, String rawData) {
                if (finishListener != null) {
                    finishListener.onFinished(error, rawData);
                }
            }
        });
    }

    /**
     * General GET; forwards only error and rawData.
     */
    private void getGeneral(String url, HashMap<String, String> params, HashMap<String, String> headers,
                            final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){

        retryService.getCGIGeneralRequest(url, params, headers, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject data, String rawData) {
                if (finishListener != null) {
                    finishListener.onFinished(error, rawData);
                }
            }
        });
    }
}

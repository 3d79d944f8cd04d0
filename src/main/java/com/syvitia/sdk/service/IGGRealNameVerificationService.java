/*
 * Fetches a user's real-name verification state and reports it to an IGGVerificationStateListener.
 * requestState sends a GET through a fresh IGGService, reads the JSON envelope's error code, maps
 * the numeric "state" to an IGGRealNameVerificationState, and sets an optional minor flag from
 * "is_adult". Transport failures are passed through translateException, which wraps the original
 * code in a 2901xx exception chosen by error category. No state is kept between calls.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证服务类.
 * 提供实名认证内部使用的网络调用.
 */
public class IGGRealNameVerificationService {

    //———————————————— 日志定义 ————————————————
    private static final String TAG = "RealNameVerificationService";

    /**
     * 请求实名认证状态信息
     * @param accessKey 登录凭证<br/>
     *                 Access key of the session
     * @param iggId 用户 IGG ID<br/>
     *               IGG ID
     * @param gameId 游戏 ID<br/>
     *               Game id
     * @param verificationStateListener 网络调用回调
     */
    public void requestState(String accessKey, String iggId, String gameId, final IGGVerificationStateListener verificationStateListener) {
        IGGService service = new IGGService();
        // The URL, including the access key and the ids, is built entirely by IGGURLHelper. The single
        // 10000 ms timeout overload is used, and the response headers passed to the callback are
        // ignored.
        service.getRequest(IGGURLHelper.getRealNameVerificationURL(accessKey, iggId, gameId),
                null, 10000, new IGGDefaultRequestHeaders(), new IGGService.HeadersRequestListener() {
                    @Override
                    public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> requestHeaders, String responseString) {
                        // With a null listener the request is still sent, but its outcome is
                        // discarded.
                        if (verificationStateListener != null) {
                            if (exception.isOccurred()) {
                                //——————————————— 发生网络错误 ————————————————
                                verificationStateListener.onResult(translateException(exception), null);
                            } else {
                                // Any failure in this block lands in the catch below. That
                                // includes a body that is not JSON, a missing "error" or "data"
                                // object, or a non-integer "state".
                                try {
                                    JSONObject json = new JSONObject(responseString);
                                    IGGRealNameVerificationResult model = new IGGRealNameVerificationResult();
                                    int errorCode = json.getJSONObject("error").getInt("code");
                                    // Only code 0 yields a model. Any other server code is handed
                                    // on to instantiatedIGGException, together with "290101" and
                                    // "10".
                                    if (errorCode == 0) {
                                        JSONObject datObject = json.getJSONObject("data");
                                        //—————————— 设置实名认证状态 ——————————
                                        IGGRealNameVerificationState state;
                                        // The integer is mapped directly: -1 unauthorized, 0
                                        // submitted, 1 authorized, 2 denied. Any other value, for
                                        // example 3, becomes the unknown state rather than an
                                        // error.
                                        switch (datObject.getInt("state")) {
                                            case -1:
                                                state = IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized;
                                                break;
                                            case 0:
                                                state = IGGRealNameVerificationState.IGGRealNameVerificationSumbitted;
                                                break;
                                            case 1:
                                                state = IGGRealNameVerificationState.IGGRealNameVerificationAuthorized;
                                                break;
                                            case 2:
                                                state = IGGRealNameVerificationState.IGGRealNameVerificationDenied;
                                                break;
                                            default:
                                                state = IGGRealNameVerificationState.IGGRealNameVerificationUnknow;
                                                break;
                                        }
                                        model.setState(state);
                                        //——————————————— 设置是否成年 ————————————————
                                        if (datObject.has("is_adult")) {
                                            if (datObject.getInt("is_adult") == 0) {
                                                model.setMinor(true);
                                            } else {
                                                model.setMinor(false);
                                            }
                                        }
                                        // The success callback always receives noneException, so
                                        // listeners can test isOccurred before reading the model.
                                        verificationStateListener.onResult(IGGException.noneException(), model);
                                    } else {
                                        IGGException e = IGGExceptionUtils.instantiatedIGGException("290101", "10", errorCode);
                                        verificationStateListener.onResult(e, null);
                                    }

                                } catch (Exception e) {
                                    // Parse failures are reported as 290104/20 with 301 as the
                                    // underlying exception. This is the same outer code that
                                    // translateException uses for empty or malformed remote data.
                                    IGGException rootException = IGGException.exception("301");
                                    verificationStateListener.onResult(IGGException.exception("290104", "20").underlyingException(rootException), null);
                                }
                            }

                        }
                    }
                });
    }

    /**
     * 转换异常提示方法.
     * 将网络错误代码转换为自定义的异常错误代码。
     *
     * @param exception 被转换的异常信息
     * @return 转换后的异常信息
     */
    private IGGException translateException(IGGException exception) {
        // This plain copy of the incoming code is the starting value. Every switch branch replaces
        // it, keeping the copy as the underlying exception so the original network code stays
        // reachable.
        IGGException exc = IGGException.exception(exception.getCode());
        int intCode = 0;
        try {
            // If the code is null or not numeric, the parse throws and intCode stays 0. The switch
            // then matches 0 like any other number.
            intCode = Integer.parseInt(exception.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Network and remote-service errors become 290103/32. Empty and badly formatted data both
        // become 290104/20. Every other code falls to 290102/10.
        switch (intCode) {
            case IGGService.SYSTEM_NETWORK_ERROR:
            case IGGService.REMOTE_SERVICE_ERROR:
                exc = IGGException.exception("290103", "32").underlyingException(exc);
                break;
            case IGGService.REMOTE_DATA_EMPTY_ERROR:
                exc = IGGException.exception("290104", "20").underlyingException(exc);
                break;
            case IGGService.REMOTE_DATA_FORMAT_ERROR:
                exc = IGGException.exception("290104", "20").underlyingException(exc);
                break;
            default:
                exc = IGGException.exception("290102", "10").underlyingException(exc);
                break;
        }
        return exc;
    }

}

/*
 * Requests phone verification codes, checks phone bindings, changes a bound phone number and logs
 * in with a phone number plus code, all against UMS service endpoints. Each service method fills a
 * parameter map, builds an IGGServiceRequest whose finish listener parses the JSON reply, and
 * sends it through a new IGGServiceCall; results reach the caller only through the callback, never
 * as a return value. Replies become an IGGException plus an optional result, and success is
 * signalled with IGGException.noneException(). Per-endpoint resend flags and the last verification
 * scenario are instance state, so calls in one flow must go through the same instance. The
 * swappable credential provider supplies access key, game id and secret key for request parameters
 * and for the MD5 signature.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.model.VerificationCountdown;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are stateful: each resend flag moves from false to true after that endpoint's first
 * accepted reply, so a new instance starts every flow again with resend=0.
 */
public class MobilePhoneNumberAuthentication {
    private static final String TAG = "MPNAuthentication";
    /**
     * 60 * 60 * 24 * 30 = 2,592,000 seconds, which is 30 days; getExpireTime reads it on each
     * call, and because it is public static and not final, any assignment to it changes every
     * later result.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 60 * 60 * 24 * 30;// in seconds

    private boolean resendRegistration = false;//Whether it is resend code, 0: send for the first time
    /**
     * Like resendRegistration, this and the flags below start false and are set true only inside a
     * finish listener after an accepted code; none of them is reset in this class, apart from
     * resendRegistration, which sendVerificationCode clears on a scenario change.
     */
    private boolean resendLogin = false;
    private boolean resendBinding = false;
    private boolean resendChanging = false;
    private boolean resendChangingConfirm = false;
    /**
     * The scenario of the last code sent through sendVerificationCode; another scenario starts
     * again with resend=0.
     */
    private IGGMobilePhoneNumberVerificationScenario lastScenario;


    /**
     * Read afresh by each request method when it builds its parameters, so a replacement takes
     * effect for the next request, not for ones already built.
     */
    private CredentialProvider credentials = new DefaultCredentialProvider();

    /**
     * Every method that builds parameters dereferences this provider, so the value passed here
     * must be non-null before any such call.
     */
    public void setCredentials(CredentialProvider credentials) {
        this.credentials = credentials;
    }

    /**
     * GET to the phone-number registration endpoint with phone_no and resend; the callback gets a
     * VerificationCountdown on error code 0 or 87211, and in every other case a null countdown
     * with an exception carrying the server, transport or parse failure.
     */
    public void sendRegistrationCode(final String phoneNumber, final CodeCallback callback) {
        Map<String, String> requestParameters = new HashMap<>();
        // The number is passed exactly as given; no format check happens before the request.
        requestParameters.put("phone_no", phoneNumber);
        // Shares the flag with sendVerificationCode, so a code sent by either makes the next one a
        // resend.
        requestParameters.put("resend", resendRegistration ? "1" : "0");

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        // The URL is resolved for the UMS rule type from the shared URL builder manager using the
        // application from DRARIZO.sharedInstance(); the same pattern is repeated in every request
        // method below.
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/phone_no_registration"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        Log.i(TAG, "(verification_code/phone_no_registration)rawResponse:" + result);
                        // With no callback the reply is only logged; because the return comes
                        // before the parsing, resendRegistration stays false even when the server
                        // accepted the send.
                        if (null == callback) {
                            Log.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }

                        // A transport-level failure skips parsing: createException maps it through
                        // the given code map, with "112601" passed as the fallback code.
                        if (e.isOccurred()) {
                            callback.onComplete(IGGException.createException(e, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply without an "error" object or an integer "code" throws
                                // JSONException and is reported through the catch below.
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                // 87211 is accepted exactly like 0: it also yields a countdown and
                                // marks the next request as a resend.
                                if (code == 0 || code == 87211) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                                    // "data" is required even on success, but "countdown" is
                                    // optional; for example {"error":{"code":0},"data":{}}
                                    // produces a VerificationCountdown of 0.
                                    int countDown = 0;
                                    if (dataJsonObject.has("countdown")) {
                                        countDown = dataJsonObject.getInt("countdown");
                                    }
                                    VerificationCountdown verificationCountdown = new VerificationCountdown(countDown);
                                    // The flag is set before the callback runs, so a resend
                                    // started from inside the callback already goes out with
                                    // resend=1.
                                    resendRegistration = true;

                                    callback.onComplete(IGGException.noneException(), verificationCountdown);
                                } else {
                                    // Any other server code is nested as the underlying exception;
                                    // a reply code of 1234 becomes 112604 wrapping an exception
                                    // whose code is "1234".
                                    callback.onComplete(IGGException.exception("112604", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // Malformed JSON, or a missing field, is reported as 112605
                                // wrapping 5001, and the resend flag is left unchanged.
                                callback.onComplete(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();

        // The call itself is built from the application, game id and secret key of
        // DRARIZO.sharedInstance(), not from the credential provider, so replacing credentials
        // changes only the parameters.
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());

    }

    /**
     * Same flow as sendRegistrationCode against the login endpoint, with 82211 accepted alongside
     * 0, and its own resend flag.
     */
    public void sendLoginCode(final String phoneNumber, final CodeCallback callback) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("phone_no", phoneNumber);
        // resendLogin is independent of resendRegistration, so a registration code sent earlier
        // does not make the first login code a resend.
        requestParameters.put("resend", resendLogin ? "1" : "0");

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/phone_no_login"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {

                        Log.i(TAG, "(verification_code/phone_no_login)rawResponse:" + result);
                        if (null == callback) {
                            Log.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }

                        if (e.isOccurred()) {
                            // Transport failures use the login code map with fallback 112601;
                            // server and parse failures below use 112604 and 112605.
                            callback.onComplete(IGGException.createException(e, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                if (code == 0 || code == 82211) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                                    int countDown = 0;
                                    if (dataJsonObject.has("countdown")) {
                                        countDown = dataJsonObject.getInt("countdown");
                                    }
                                    VerificationCountdown verificationCountdown = new VerificationCountdown(countDown);
                                    // Set only on code 0 or 82211, so a rejected first send leaves
                                    // the next attempt at resend=0.
                                    resendLogin = true;

                                    callback.onComplete(IGGException.noneException(), verificationCountdown);
                                } else {
                                    callback.onComplete(IGGException.exception("112604", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                callback.onComplete(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());

    }

    /**
     * Sends the current access key together with the number to bind; the accepted codes are 0 and
     * 83211, and the errors use the 1127xx codes instead of 1126xx.
     */
    public void sendBindingCode(final String phoneNumber, final CodeCallback callback) {
        Map<String, String> requestParameters = new HashMap<>();
        // getAccessKey is called on the caller's thread at build time, so the token sent is the
        // one current when this method is entered.
        requestParameters.put("access_token", credentials.getAccessKey());
        requestParameters.put("phone_no", phoneNumber);
        requestParameters.put("resend", resendBinding ? "1" : "0");

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/phone_no_binding"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {

                        Log.i(TAG, "(verification_code/phone_no_binding)rawResponse:" + result);
                        if (null == callback) {
                            Log.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }

                        if (e.isOccurred()) {
                            // The binding code map with fallback 112701 turns transport failures
                            // into binding-specific codes.
                            callback.onComplete(IGGException.createException(e, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP, "112701"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                if (code == 0 || code == 83211) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                                    int countDown = 0;
                                    if (dataJsonObject.has("countdown")) {
                                        countDown = dataJsonObject.getInt("countdown");
                                    }
                                    VerificationCountdown verificationCountdown = new VerificationCountdown(countDown);
                                    resendBinding = true;

                                    callback.onComplete(IGGException.noneException(), verificationCountdown);
                                } else {
                                    // Runs before the callback, so a 910 reply has already gone to
                                    // IGGLogin.notifySessionExpired by the time the caller sees
                                    // the 112704 error.
                                    handleSessionExpiredCode(code);
                                    callback.onComplete(IGGException.exception("112704", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                callback.onComplete(IGGException.exception("112705", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());

    }

    /**
     * No phone number is sent, only the access token, so the code goes to whatever number the
     * server holds for that token; the accepted codes are 0 and 84211, and the errors use 1128xx.
     */
    public void sendChangingCode(final CodeCallback callback) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("access_token", credentials.getAccessKey());
        requestParameters.put("resend", resendChanging ? "1" : "0");

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/phone_no_changing"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        Log.i(TAG, "(verification_code/phone_no_changing)rawResponse:" + result);
                        if (null == callback) {
                            Log.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }

                        if (e.isOccurred()) {
                            callback.onComplete(IGGException.createException(e, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP, "112801"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                if (code == 0 || code == 84211) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                                    int countDown = 0;
                                    if (dataJsonObject.has("countdown")) {
                                        countDown = dataJsonObject.getInt("countdown");
                                    }
                                    VerificationCountdown verificationCountdown = new VerificationCountdown(countDown);
                                    resendChanging = true;

                                    callback.onComplete(IGGException.noneException(), verificationCountdown);
                                } else {
                                    // Same ordering as in sendBindingCode: session-expiry handling
                                    // for 910 happens first, then the 112804 error is delivered.
                                    handleSessionExpiredCode(code);
                                    callback.onComplete(IGGException.exception("112804", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                callback.onComplete(IGGException.exception("112805", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * GET asking whether the bound number may be changed; the listener gets the exception,
     * successfully_changed_at, a change-allowed flag and the limit, with 0, false and 0 on every
     * failure path.
     */
    public void checkAllowChangeMobilePhoneNumber(final IGGLogin.IGGCheckAllowChangeMobilePhoneNumberListener listener) {
        Map<String, String> requestParameters = new HashMap<>();
        // Only the access token is sent; unlike the code-sending methods using a token, a 910
        // reply here is not passed to handleSessionExpiredCode.
        requestParameters.put("access_token", credentials.getAccessKey());

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/allow_changing"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        Log.i(TAG, "(phone_no/allow_changing)rawResponse:" + result);
                        if (null == listener) {
                            Log.w(TAG, "unset IGGCheckAllowChangeMobilePhoneNumberListener!");
                            return;
                        }

                        if (e.isOccurred()) {
                            // Transport failures use the bind-state code map with fallback 111601,
                            // which checkPhoneBinding also uses.
                            listener.onComplete(IGGException.createException(e, IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), 0, false, 0);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                if (code == 0) {
                                    // Any nonzero state means a change is allowed: state 2 gives
                                    // true, state 0 gives false.
                                    int canChange = jsonObject.getJSONObject("data").getInt("state");
                                    // All three data fields are required; if any one is missing,
                                    // the whole reply is reported as 111630 instead of partial
                                    // values.
                                    long  successfullyChangedAt = jsonObject.getJSONObject("data").getLong("successfully_changed_at");
                                    long limit = jsonObject.getJSONObject("data").getLong("limit");

                                    listener.onComplete(IGGException.noneException(), successfullyChangedAt, canChange != 0, limit);
                                } else {
                                    listener.onComplete(IGGException.exception("111604", "20").underlyingException(IGGException.exception(code + "")), 0, false, 0);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                listener.onComplete(IGGException.exception("111630", "10").underlyingException(IGGException.exception("5001")), 0, false, 0);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Sends the new number together with the access token, so this is the step that targets the
     * replacement number; the accepted codes are 0 and 85211, and the errors use 1129xx.
     */
    public void sendChangingConfirmCode(final String phoneNumber, final CodeCallback callback) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("access_token", credentials.getAccessKey());
        requestParameters.put("phone_no", phoneNumber);
        requestParameters.put("resend", resendChangingConfirm ? "1" : "0");

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/phone_no_changing_confirm"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        Log.i(TAG, "(verification_code/phone_no_changing_confirm)rawResponse:" + result);
                        if (null == callback) {
                            Log.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }

                        if (e.isOccurred()) {
                            callback.onComplete(IGGException.createException(e, IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP, "112901"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                if (code == 0 || code == 85211) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                                    int countDown = 0;
                                    if (dataJsonObject.has("countdown")) {
                                        countDown = dataJsonObject.getInt("countdown");
                                    }
                                    VerificationCountdown verificationCountdown = new VerificationCountdown(countDown);
                                    // Only this endpoint's flag changes; resendChanging, for the
                                    // code to the current number, keeps its own state.
                                    resendChangingConfirm = true;

                                    callback.onComplete(IGGException.noneException(), verificationCountdown);
                                } else {
                                    handleSessionExpiredCode(code);
                                    callback.onComplete(IGGException.exception("112904", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                callback.onComplete(IGGException.exception("112905", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Resets only resendRegistration: a scenario other than the last one sent forces resend=0.
     */
    public void sendVerificationCode(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNumber, CodeCallback callback) {
        // lastScenario is null until the first accepted send, so the first call on an instance
        // always sends resend=0, even if sendRegistrationCode already set the shared flag. Since
        // lastScenario changes only on success, repeated failures in a new scenario keep resending
        // with resend=0.
        if (lastScenario != scenario) {
            resendRegistration = false;
        }
        sendVerificationCodeMessage(scenario, phoneNumber, callback);
    }

    /**
     * POST to sendVerificationCodeMsg with short_code=1; unlike the client endpoints above, this
     * request is signed with an MD5 digest in m_data and reports status through "shortErrCode".
     */
    private void sendVerificationCodeMessage(IGGMobilePhoneNumberVerificationScenario scenario, String mobilePhoneNumber, CodeCallback callback) {
        String accessKey = credentials.getAccessKey();
        // A null number becomes "" so the signed string never contains the text "null" that Java
        // string concatenation would insert.
        String userName = mobilePhoneNumber != null ? mobilePhoneNumber : "";
        String gameId = credentials.getGameId();

        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("signed_key", accessKey);
        // phone_no is left out when the number is null or empty, while userName contributes "" to
        // the signature in both cases.
        if (!TextUtils.isEmpty(mobilePhoneNumber)) {
            requestParameters.put("phone_no", mobilePhoneNumber);
        }
        requestParameters.put("m_game_id", credentials.getGameId());
        // The scenario's type name is sent and also signed, so scenario must be non-null; a null
        // here throws before any request is built.
        requestParameters.put("scenario", scenario.getTypeName());
        requestParameters.put("resend", resendRegistration ? "1" : "0");

        // The millisecond timestamp is sent as m_key and closes the signed string, so two requests
        // made in different milliseconds carry different digests.
        long mKey = System.currentTimeMillis();
        requestParameters.put("m_key", mKey + "");
        // Concatenated with no separators in this order: number, scenario type name, access key,
        // game id, secret key, m_key; changing the order or any part changes the digest in m_data.
        String items = userName + scenario.getTypeName() + accessKey + gameId + credentials.getSecretKey() + mKey;
        // The secret key travels only inside this digest; it is not put into the parameter map
        // itself.
        requestParameters.put("m_data", new MD5().getMD5ofStr(items));
        Log.i("IGGService", "md5:" + new MD5().getMD5ofStr(items));

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/sendVerificationCodeMsg?short_code=1"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    // callback is used without a null check.
                    @Override
                    public void onFinished(IGGException e, String result) {
                        // Transport failures go through mapSendVerificationError, which needs a
                        // numeric exception code.
                        if (e.isOccurred()) {
                            callback.onComplete(mapSendVerificationError(e), null);
                        } else {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                // The status arrives as a string field and is parsed to an int;
                                // "0" means success.
                                int statusCode = Integer.parseInt(resultObj.getString("shortErrCode"));
                                if (statusCode == 0) {
                                    // optJSONObject tolerates a missing "data" object, giving a
                                    // countdown of 0 instead of the parse error that the client
                                    // endpoints raise.
                                    JSONObject dataJsonObject = resultObj.optJSONObject("data");
                                    // The scenario is recorded only here, on success, which is
                                    // what lets the next call in the same scenario keep resend=1.
                                    lastScenario = scenario;
                                    resendRegistration = true;
                                    callback.onComplete(IGGException.noneException(), new VerificationCountdown(dataJsonObject == null ? 0 : dataJsonObject.optInt("countdown")));
                                } else {
                                    // A nonzero status, for example 12, is passed as a number to
                                    // instantiatedIGGException under code 111118.
                                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", statusCode), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // Parse failures are reported as 111117 with 301 as the numeric
                                // code.
                                callback.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301), null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Maps a transport exception by its numeric code: 4000 and 6000 give 111108, 5000 and 5001
     * give 111109, each wrapping the original code, and anything else is rebuilt by
     * instantiatedIGGException as 111110. For example, "5001" becomes 111109 with an underlying
     * "5001".
     */
    private IGGException mapSendVerificationError(IGGException exception) {
        IGGException e = IGGException.exception(exception.getCode());
        // Integer.parseInt requires the exception code to be a decimal integer string; for any
        // other code this throws NumberFormatException before the switch runs.
        int errorCode = Integer.parseInt(exception.getCode());
        switch (errorCode) {
            case 4000:
            case 6000:
                e = IGGException.exception("111108", "32").underlyingException(e);
                break;
            case 5000:
                e = IGGException.exception("111109", "20").underlyingException(e);
                break;
            case 5001:
                e = IGGException.exception("111109", "20").underlyingException(e);
                break;
            default:
                // In the default case the wrapped exception built above is replaced rather than
                // nested, and the code is passed as an int instead.
                e = IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
                break;
        }
        return e;
    }

    private IGGException mapSendMessageError(IGGException exception) {
        IGGException e;
        IGGException head = IGGException.exception(exception.getCode());
        int errorCode = Integer.parseInt(exception.getCode());
        switch (errorCode) {
            case 4000:
            case 6000:
                e = IGGException.exception("111105", "32").underlyingException(head);
                break;
            case 5000:
                e = IGGException.exception("111106", "20").underlyingException(head);
                break;
            case 5001:
                e = IGGException.exception("111106", "20").underlyingException(head);
                break;
            default:
                e = IGGException.exception("111104", "10").underlyingException(head);
                break;
        }
        return e;
    }

    private IGGException mapLoginCodeError(IGGException exception) {
        IGGException e;
        IGGException head = IGGException.exception(exception.getCode());
        int errorCode = Integer.parseInt(exception.getCode());
        switch (errorCode) {
            case 4000:
            case 6000:
                e = IGGException.exception("111102", "32").underlyingException(head);
                break;
            case 5000:
                e = IGGException.exception("111105", "20").underlyingException(head);
                break;
            case 5001:
                e = IGGException.exception("111105", "20").underlyingException(head);
                break;
            default:
                e = IGGException.exception("111101", "10").underlyingException(head);
                break;
        }
        return e;
    }

    /**
     * Signed-key POST asking for the phone binding. On failure the callback gets isBound false
     * and a null id; on success the bound flag is iggid != 0.
     */
    public void getUserBind(final BindCallback callback) {
        // The request is authorised by the signed key and game id from the credential provider, so
        // it describes the account behind the current credentials.
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("signed_key", credentials.getAccessKey());

        requestParameters.put("m_game_id", credentials.getGameId());
        // The binding type is fixed to phone_no, so only the phone binding is queried.
        requestParameters.put("type", "phone_no");

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/getUserBind?short_code=1"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        if (e.isOccurred()) {
                            // Transport failures are mapped by mapUserBindError, and the binding
                            // result is false with a null id.
                            callback.onComplete(mapUserBindError(e), false, null);
                        } else {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                int statusCode = Integer.parseInt(resultObj.getString("shortErrCode"));
                                if (statusCode == 0) {
                                    // iggid is read as a long and sent back as a decimal string: 0
                                    // gives isBound false with id "0", not null, and 123 gives
                                    // true with "123".
                                    long iggId = resultObj.getJSONObject("data").getLong("iggid");
                                    callback.onComplete(IGGException.noneException(), iggId != 0, iggId + "");
                                } else {
                                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", statusCode), false, null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                callback.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301), false, null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

     /**
      * Same code mapping as mapSendVerificationError: 4000 and 6000 give 111108, 5000 and 5001
      * give 111109, and any other numeric code gives 111110.
      */
     private IGGException mapUserBindError(IGGException exception){
        IGGException e = IGGException.exception(exception.getCode());
        int errorCode = Integer.parseInt(exception.getCode());
        switch (errorCode) {
            case 4000:
            case 6000:
                e = IGGException.exception("111108", "32").underlyingException(e);
                break;
            case 5000:
                e = IGGException.exception("111109", "20").underlyingException(e);
                break;
            case 5001:
                e = IGGException.exception("111109", "20").underlyingException(e);
                break;
            default:
                e = IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
                break;
        }
        return e;
    }

    /**
     * First step of a change: passes a null number, so changePhoneNumber sends no phone_no and
     * only the code sent to the current number is checked.
     */
    public void verifyCurrentPhoneNumber(String authCode, SimpleCallback callback) {
        changePhoneNumber(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, authCode, callback);
    }

    /**
     * Second step of a change: sends the new number with the code that sendVerificationCode
     * delivered for the new-number scenario.
     */
    public void verifyNewPhoneNumber(String newPhoneNumber, String authCode, SimpleCallback callback) {
        changePhoneNumber(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, newPhoneNumber, authCode, callback);
    }

    /**
     * POST to changePhoneNo carrying the signed key, game id, scenario and verification code;
     * unlike sendVerificationCodeMessage, no m_key or m_data signature is added.
     */
    private void changePhoneNumber(IGGMobilePhoneNumberVerificationScenario scenario, String mobilePhoneNumber, String authCode, SimpleCallback callback) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("signed_key", credentials.getAccessKey());
        if (!TextUtils.isEmpty(mobilePhoneNumber)) {
            requestParameters.put("phone_no", mobilePhoneNumber);
        }
        requestParameters.put("m_game_id", credentials.getGameId());
        requestParameters.put("scenario", scenario.getTypeName());
        // The code is put in as given; HashMap accepts a null value, so what a null code does
        // depends on the request layer.
        requestParameters.put("verification_code", authCode);

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/changePhoneNo?short_code=1"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        if (e.isOccurred()) {
                            // Transport failures use mapChangePhoneError, which needs a numeric
                            // exception code.
                            callback.onComplete(mapChangePhoneError(e));
                        } else {
                            Log.i(TAG, "requestChangePhoneNo: " + result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                // shortErrCode is logged before parsing so that the raw value
                                // shows up even when the parsing fails.
                                String shortErrCode = resultObj.getString("shortErrCode");
                                Log.i(TAG, "shortErrCode:" + shortErrCode);
                                int statusCode = Integer.parseInt(shortErrCode);
                                if (statusCode == 0) {
                                    callback.onComplete(IGGException.noneException());
                                } else {
                                    // A nonzero status is delivered as 111118; the callback has no
                                    // other payload, so success and failure differ only in the
                                    // exception.
                                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", statusCode));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                callback.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301));
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Same mapping as mapUserBindError: 4000 and 6000 give 111108, 5000 and 5001 give 111109, and
     * any other numeric code gives 111110 through instantiatedIGGException.
     */
    private IGGException mapChangePhoneError(IGGException exception) {
        IGGException e = IGGException.exception(exception.getCode());
        int errorCode = Integer.parseInt(exception.getCode());
        switch (errorCode) {
            case 4000:
            case 6000:
                e = IGGException.exception("111108", "32").underlyingException(e);
                break;
            case 5000:
                e = IGGException.exception("111109", "20").underlyingException(e);
                break;
            case 5001:
                e = IGGException.exception("111109", "20").underlyingException(e);
                break;
            default:
                e = IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
                break;
        }
        return e;
    }

    /**
     * GET with only the phone number and no token; the listener gets the iggid as a string and a
     * bound flag that is true when the iggid is nonzero, while its fourth argument is false on
     * every path.
     */
    public void checkPhoneBinding(String phoneNumber, final IGGLogin.IGGCheckAccountBindStateListener listener) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("phone_no", phoneNumber);

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/binding"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        Log.i(TAG, "(phone_no/binding)rawResponse:" + result);
                        if (null == listener) {
                            Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (e.isOccurred()) {
                            // Every failure passes a null id and false for both flags, so callers
                            // must check the exception before reading the id.
                            listener.onComplete(IGGException.createException(e, IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), null, false, false);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getJSONObject("error").getInt("code");
                                if (code == 0) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                    // iggid 0 becomes "0" with bound false, so a successful reply
                                    // always gives a non-null id string.
                                    long iggId = dataJsonObject.getLong("iggid");
                                    listener.onComplete(IGGException.noneException(), iggId + "", iggId != 0, false);
                                } else {
                                    listener.onComplete(IGGException.exception("111604", "20").underlyingException(IGGException.exception(code + "")), null, false, false);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                listener.onComplete(IGGException.exception("111630", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }
    /**
     * POST with the number and login code to the access_token endpoint; on success it builds a
     * session for the listener but does not assign IGGSession.currentSession or clear the user
     * profile.
     */
    public void loginWithPhoneNumber(String phoneNumber, String loginCode, final IGGLoginListener listener) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("phone_no", phoneNumber);
        requestParameters.put("verification_code", loginCode);

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/phone_no"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {
                        // Unlike the code endpoints, this endpoint does not log its response body,
                        // which on success holds the access token and key.
                        Log.i(TAG, "(access_token/phone_no)response received");
                        if (null == listener) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (e.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(e, IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                                int code = errorJsonObject.getInt("code");
                                if (code == 0) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                    String iggid = dataJsonObject.getString("iggid");
                                    String accessToken = dataJsonObject.getString("access_token");
                                    // token_info is required; its type, lifecycle and key feed the
                                    // session, and a missing field yields the 111105 parse error.
                                    JSONObject accessInfo = dataJsonObject.getJSONObject("token_info");
                                    String type = accessInfo.getString("type");
                                    long lifecycle = accessInfo.getLong("lifecycle");
                                    // The lifecycle is scaled by 1000 onto the millisecond clock:
                                    // a lifecycle of 3600 gives now + 3,600,000 ms, passed on as a
                                    // decimal string.
                                    long expire = System.currentTimeMillis() + lifecycle * 1000;
                                    String key = accessInfo.getString("key");
                                    // The login type comes from the server's type name, not from
                                    // how this login was started.
                                    DRARIZOConstant.IGGLoginType loginType = DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(type);
                                    IGGSession session = IGGSession.generateSession(loginType, iggid, accessToken, true, "" + expire, null, key);
                                    listener.onLoginFinished(IGGException.noneException(), session);
                                } else {
                                    // Non-zero server codes become 111104 with the server code
                                    // nested; transport failures above fall back to 111101 through
                                    // the login code map.
                                    listener.onLoginFinished(IGGException.exception("111104", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                listener.onLoginFinished(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());

    }

    /**
     * Same request shape as loginWithPhoneNumber but against the member endpoint; parsing goes
     * through parseLoginSession, and the result is stored globally before the listener is told.
     */
    public void loginMemberWithPhoneNumber(String phoneNumber, String loginCode, IGGLoginListener listener) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("phone_no", phoneNumber);
        requestParameters.put("verification_code", loginCode);

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder();
        IGGServiceRequest request = requestBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/phone_no"))
                .heads(null)
                .parameters(requestParameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String result) {

                        Log.i(TAG, "(client/member/phone_no)response received");
                        if (null == listener) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (e.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(e, IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101"), null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                                int code = errorJsonObject.getInt("code");

                                if (code == 0) {
                                    // currentSession is assigned before onLoginFinished, so the
                                    // listener and anything it calls already see the new session.
                                    IGGSession.currentSession = parseLoginSession(jsonObject);
                                    listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                } else {
                                    listener.onLoginFinished(IGGException.exception("111104", "20").underlyingException(IGGException.exception(code + "")), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                listener.onLoginFinished(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                })
                .build();
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Reads every field from data and token_info first; a missing or mistyped field throws
     * JSONException before the profile is touched, so a malformed reply leaves the IGGID and
     * binding profiles as they were.
     */
    private IGGSession parseLoginSession(JSONObject loginJSONObject) throws JSONException {
        JSONObject dataObj = loginJSONObject.getJSONObject("data");
        String iggidStr = dataObj.getString("iggid");
        String accessKey = dataObj.getString("access_token");

        JSONObject infoObj = dataObj.getJSONObject("token_info");
        String typeStr = infoObj.getString("type"); //LoginType
        long lifeCycle = infoObj.getLong("lifecycle");
        // The expiry is an absolute millisecond timestamp: now plus the lifecycle times 1000,
        // handed on as a string.
        long expireIn = System.currentTimeMillis() + lifeCycle * 1000;
        String signedKey = infoObj.getString("key");

        // The cached IGGID and binding profiles are cleared before the new session is created, so
        // values from a previous account do not survive this login.
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);
        DRARIZOConstant.IGGLoginType loginType = DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(typeStr);
        return IGGSession.quickCreate(loginType, iggidStr, accessKey, true, expireIn + "", null, signedKey);
    }

    /**
     * Returns now plus ACCESS_KEY_EXPIRED_IN seconds as "yyyy-MM-dd HH:mm:ss" in the default time
     * zone; Locale.US keeps the digits ASCII regardless of device locale.
     */
    public static String getExpireTime() {
        SimpleDateFormat dataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The 1000L promotes the product to long: 2,592,000 * 1000 = 2,592,000,000, which is
        // larger than Integer.MAX_VALUE (2,147,483,647) and would wrap negative in int arithmetic.
        return dataFormater.format(new Date().getTime() + ACCESS_KEY_EXPIRED_IN * 1000L);
    }

    /**
     * Called only from the failure branches of the binding, changing and changing-confirm sends;
     * any code except 910 is ignored, and 910 passes IGGSession.currentSession as it stands at
     * that moment.
     */
    private void handleSessionExpiredCode(int errorCode) {
        if (errorCode == 910) {//session_expired
            IGGLogin.sharedInstance().notifySessionExpired(IGGSession.currentSession);
        }
    }


    public interface SessionCallback {
        void onComplete(IGGException e, IGGSession session);
    }

    /**
     * isBound is false on every failure; on success IGGId is the decimal iggid, "0" when unbound,
     * and it is null only on failure.
     */
    public interface BindCallback {
        void onComplete(IGGException e, boolean isBound, String IGGId);
    }

    /**
     * verificationCountdown is non-null exactly when the exception is noneException(); every error
     * path passes null.
     */
    public interface CodeCallback {
        void onComplete(IGGException e, VerificationCountdown verificationCountdown);
    }

    /**
     * Used by the change-number steps, whose only result is whether the exception reports an
     * error.
     */
    public interface SimpleCallback {
        void onComplete(IGGException e);
    }

    public interface SessionResultCallback {
        void onComplete(IGGException e, IGGSession session);
    }
}

/*
 * Wraps a set of email-account endpoints on the UMS service: sending verification codes, changing
 * and resetting passwords, checking whether an email is bound, creating accounts and logging in.
 * Every public request method follows one pattern. It builds an IGGServiceRequest with a path,
 * parameters, an HTTP method and a finish listener, then hands it to a new IGGServiceCall with an
 * IGGCGIServiceLegacyRequest, and results reach the caller only through the listener. Each
 * response is JSON, and its error.code decides success; failures become IGGException values by one
 * of three routes: transport failure, a rejected server code, or a body that cannot be parsed. The
 * three code senders share per-instance resend flags, the three login methods replace
 * IGGSession.currentSession through parseSession, and the keys copied from compatProxy supply the
 * access_token parameter.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email account services.<br>
 * This component provides services as follows:<br>
 * <ol>
 *     <li>Sends verification codes for binding, registration and password reset.</li>
 *     <li>Modifies and resets the email account password.</li>
 *     <li>Checks whether an email has been bound.</li>
 *     <li>Creates and logs in email accounts.</li>
 *     <li>Saves the last used email address.</li>
 * </ol>
 */
public class IGGAccountEmailAuthentication {
    /**
     * Log tag for every response log line and every missing-listener warning in this class.
     */
    private static final String TAG = "VerficationCodeSender";
    /**
     * Name of the LocalStorage file that holds the last used email under the EMAIL key.
     */
    private static final String HISTORY_STORAGE_NAME = "igg_email_verficationcode_history";
    /**
     * Key under which getHistoryEmail and setHistoryEmail read and write the single stored
     * address.
     */
    private static final String EMAIL = "email";
    /**
     * Starts false and becomes true after the first binding-code response that succeeds while a
     * listener is set. From then on each binding request sends resend=1. Nothing in this class
     * sets it back to false, so it holds for the life of the instance.
     */
    private boolean bindingCodeResent = false;
    /**
     * Resend flag for registration codes; it follows the same rules as bindingCodeResent but is
     * changed only by sendVerificationCodeForCreating.
     */
    private boolean creatingCodeResent = false;
    /**
     * Resend flag for password-reset codes; it is changed only by sendVerificationCodeForReset and
     * is independent of the other two flags.
     */
    private boolean resetCodeResent = false;
    private LocalStorage localStorage;
    /**
     * Field initializers run before the constructor body, so the three keys below always start
     * with the default proxy's values until init() or setCompatProxy re-reads them.
     */
    private IGGEmailVerficationCodeSenderCompatProxy compatProxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();
    /**
     * These are cached copies. If a proxy later returns different values, this class sees them
     * only after init() or setCompatProxy.
     */
    private String secretKey = compatProxy.getSecretKey();
    /**
     * Sent as the access_token parameter by the binding-code sender and by modifyEmailPassword.
     */
    private String accessKey = compatProxy.getAccesskey();
    private String gameId = compatProxy.getGameId();

    /** Email candidate state **/
    public enum IGGCandidateState {
        AVALIABLE,
        AVALIABLE_BOUND_IN_OTHER_GAME,
        UNAVAIABLE
    }

    /** Usage scenes when sending code **/
    public enum IGGEmailVerficationCodeSceneType {
        BIND("bind"),
        SWITCH("switch");
        /**
         * Wire name of the scene, set once by the constructor and returned unchanged by
         * getTypeName.
         */
        private String typeName;

        IGGEmailVerficationCodeSceneType(String typeName){
            this.typeName = typeName;
        }

        public String getTypeName(){
            return this.typeName;
        }
    }

    /******************************************** public methods *****************************************/
    /**
     * Creates the component; the context is used for the local storage of the email history.
     *
     * @param context The application context.
     */
    public IGGAccountEmailAuthentication(Context context) {
        // Only the storage is built here; the key fields were already filled from the default
        // proxy by their initializers.
        localStorage = new LocalStorage(context, HISTORY_STORAGE_NAME);
    }

    /**
     * Reloads the game id, secret-key and access-key from the current compatible proxy.
     */
    public void init(){
        // Re-reads all three values from whichever proxy is current; setCompatProxy does the same
        // while swapping the proxy.
        secretKey = compatProxy.getSecretKey();
        accessKey = compatProxy.getAccesskey();
        gameId = compatProxy.getGameId();
    }

    /**
     * Sends verification code for binding email.
     *
     * @param email Email address.
     * @param listener This callback listener will run after send verification code.
     */
    public void sendVerificationCodeForBinding(String email, final IGGEmailVerficationCodeSenderListener listener){
        // The parameter map is an anonymous HashMap subclass whose initializer runs now. So
        // accessKey and bindingCodeResent are read when the request is built, not when the
        // response returns.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_binding")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("access_token", accessKey);
                    put("email", email);
                    // resend is "0" until a binding send from this instance has succeeded, and "1"
                    // afterwards.
                    put("resend", bindingCodeResent ? "1" : "0");
                }}).
                method(IGGServiceRequest.RequestMethod.GET).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        // The raw response is logged in full before any check, even when no
                        // listener is set.
                        Log.i(TAG, "(verification_code/email_binding)rawResponse:" + rawResponse);
                        // With no listener the response is dropped, and the resend flag is not set
                        // even if the server accepted the request.
                        if (listener == null) {
                            Log.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                        } else {
                            // A transport-level failure is mapped through the binding code map
                            // with 112401 as the fallback and delivers a null result. The early
                            // return skips JSON parsing.
                            if (iggException.isOccurred()) {
                                listener.onSend(IGGException.createException(iggException, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP, "112401"), null);
                                return;
                            }
                            try {
                                JSONObject root = new JSONObject(rawResponse);
                                // If the error object or its code is missing, a JSONException is
                                // thrown and handled below as the 112405 path.
                                int resposneCode = root.getJSONObject("error").getInt("code");
                                // Both 0 and 81211 count as success, and either one produces a
                                // result with a countdown.
                                if (resposneCode == 0 || resposneCode == 81211) {
                                    JSONObject data = root.getJSONObject("data");
                                    // countdown defaults to 0 when data lacks it. For example,
                                    // {"error":{"code":0},"data":{"countdown":60}} yields
                                    // countdown 60, while data {} yields 0; a missing data object
                                    // throws instead.
                                    int countDown = 0;
                                    if (data.has("countdown")) {
                                        countDown = data.getInt("countdown");
                                    }
                                    IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                    result.setCountdown(countDown);

                                    // The flag is set before the listener is notified, so a resend
                                    // started from inside onSend already carries resend=1.
                                    bindingCodeResent = true;

                                    listener.onSend(IGGException.noneException(), result);
                                } else {
                                    // Only this sender and modifyEmailPassword check for code 910.
                                    // That code triggers IGGLogin.notifySessionExpired with the
                                    // current session before the listener receives the error.
                                    checkSessionExpired(resposneCode);
                                    // The server code is wrapped as the underlying exception; for
                                    // example, code 5 becomes 112404 with underlying "5" and a
                                    // null result.
                                    listener.onSend(IGGException.exception("112404", "20").underlyingException(IGGException.exception("" + resposneCode)), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any parse failure, such as a non-JSON body, reports 112405 with
                                // underlying 5001 and a null result.
                                listener.onSend(IGGException.exception("112405", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });
        // Each request builds its own IGGServiceCall from DRARIZO's application, game id and
        // secret key, not from the gameId and secretKey fields copied from compatProxy.
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        // Sends the built request through the legacy CGI request handler; the caller learns the
        // outcome only through the listener.
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Sends verification code for creating binding email account.
     *
     * @param email Email address.
     * @param listener This callback listener will run after send verification code.
     */
    public void sendVerificationCodeForCreating(String email, final IGGEmailVerficationCodeSenderListener listener){
        // Same flow as the binding sender, but no access_token is sent and creatingCodeResent
        // drives the resend parameter.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_registration")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", email);
                    put("resend", creatingCodeResent ? "1" : "0");
                }}).
                method(IGGServiceRequest.RequestMethod.GET).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(verification_code/email_registration)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                listener.onSend(IGGException.createException(iggException, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"), null);
                                return;
                            }
                            try {
                                JSONObject root = new JSONObject(rawResponse);
                                int resposneCode = root.getJSONObject("error").getInt("code");
                                // The success codes here are 0 and 80211. Any other code reports
                                // 112504 and, unlike the binding sender, does not check for
                                // session expiry.
                                if (resposneCode == 0 || resposneCode == 80211) {
                                    JSONObject data = root.getJSONObject("data");
                                    int countDown = 0;
                                    if (data.has("countdown")) {
                                        countDown = data.getInt("countdown");
                                    }
                                    IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                    result.setCountdown(countDown);

                                    // Set only on success with a listener present, so the next
                                    // registration-code request for any address sends resend=1.
                                    creatingCodeResent = true;

                                    listener.onSend(IGGException.noneException(), result);
                                } else {
                                    listener.onSend(IGGException.exception("112504", "20").underlyingException(IGGException.exception("" + resposneCode)), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that cannot be parsed reports 112505 with underlying
                                // 5001.
                                listener.onSend(IGGException.exception("112505", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Sends verification code for resetting email password.
     *
     * @param email Email address.
     * @param listener This callback listener will run after send verification code.
     */
    public void sendVerificationCodeForReset(String email, final IGGEmailVerficationCodeSenderListener listener){
        // Same parameter shape as the registration sender, with resetCodeResent driving the resend
        // value.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_password_reset")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", email);
                    put("resend", resetCodeResent ? "1" : "0");
                }}).
                method(IGGServiceRequest.RequestMethod.GET).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(verification_code/email_password_reset)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                // Transport failures here use the creating-code map and fallback
                                // 112501, so this method reports the same codes as
                                // sendVerificationCodeForCreating: 112501, 112504 and 112505.
                                listener.onSend(IGGException.createException(iggException, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"), null);
                                return;
                            }
                            try {
                                JSONObject root = new JSONObject(rawResponse);
                                int resposneCode = root.getJSONObject("error").getInt("code");
                                // Only 0 and 80211 are accepted. Any other code goes straight to
                                // 112504 without a session-expiry check.
                                if (resposneCode == 0 || resposneCode == 80211) {
                                    JSONObject data = root.getJSONObject("data");
                                    int countDown = 0;
                                    if (data.has("countdown")) {
                                        countDown = data.getInt("countdown");
                                    }
                                    IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                    result.setCountdown(countDown);

                                    // Becomes true only after a successful reset send while a
                                    // listener is set; the other two flags are unaffected.
                                    resetCodeResent = true;

                                    listener.onSend(IGGException.noneException(), result);
                                } else {
                                    listener.onSend(IGGException.exception("112504", "20").underlyingException(IGGException.exception("" + resposneCode)), null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onSend(IGGException.exception("112505", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Modifies IGG Account EMail Account password.
     *
     * @param oldPassword The old password.
     * @param newPassword The new password.
     * @param listener  This callback listener will run after modify password.
     *
     */
    public void modifyEmailPassword(final String oldPassword, final String newPassword, final IGGEmailPasswordModifyListener listener){
        // POST authenticated by accessKey sent as access_token; the response carries no data
        // beyond its error code.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/modify_password")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("access_token", accessKey);
                    // The current password is MD5-hashed with MD5.getMD5ofStr before sending,
                    // while the new password goes into the map as given.
                    put("current_password", new MD5().getMD5ofStr(oldPassword));
                    put("password", newPassword);
                }}).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(email/modify_password)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset IGGEmailPasswordModifyListener!");
                        } else {
                            // Transport failure maps through the modify map with fallback 113001.
                            // There is no early return here; the else branch holds the parsing.
                            if (iggException.isOccurred()) {
                                listener.onResult(IGGException.createException(iggException, IGGErrorCodeMaps.MODIFY_EMAIL_PASSWORD_CODE_MAP, "113001"));
                            } else {
                                try {
                                    JSONObject root = new JSONObject(rawResponse);
                                    int resposneCode = root.getJSONObject("error").getInt("code");
                                    // Only code 0 succeeds; this endpoint has no second success
                                    // code.
                                    if (resposneCode == 0) {
                                        listener.onResult(IGGException.noneException());
                                    } else {
                                        // Code 910 notifies IGGLogin of session expiry first; the
                                        // listener still receives 113004 wrapping the server code.
                                        checkSessionExpired(resposneCode);
                                        listener.onResult(IGGException.exception("113004", "20").underlyingException(IGGException.exception("" + resposneCode)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A JSON parse failure reports 113005 with underlying 5001.
                                    listener.onResult(IGGException.exception("113005", "10").underlyingException(IGGException.exception("5001")));
                                }
                            }
                        }
                    }
        });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Resets IGG Account EMail Account password.
     *
     * @param email The email will reset password.
     * @param newPassword The new password.
     * @param verificationCode The verification code.
     * @param listener  This callback listener will run after reseting password.
     *
     */
    public void resetEmailPassword(final String email,final String newPassword,final String verificationCode,final IGGEmailPasswordResetListener listener){
        // No access_token is sent; the caller supplies the email, the new password as given and
        // the verification code.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/reset_password")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", email);
                    put("password", newPassword);
                    put("verification_code", verificationCode);
                }}).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(email/reset_password)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset IGGEmailPasswordResetListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                // Transport failure maps through the reset map with fallback
                                // 113101.
                                listener.onResult(IGGException.createException(iggException, IGGErrorCodeMaps.RESET_EMAIL_PASSWORD_CODE_MAP, "113101"));
                            } else {
                                try {
                                    JSONObject root = new JSONObject(rawResponse);
                                    int resposneCode = root.getJSONObject("error").getInt("code");
                                    // Success carries no data; the listener gets only
                                    // noneException.
                                    if (resposneCode == 0) {
                                        listener.onResult(IGGException.noneException());
                                    } else {
                                        // Any non-zero code, including 910, reports 113104 without
                                        // a session-expiry check.
                                        listener.onResult(IGGException.exception("113104", "20").underlyingException(IGGException.exception("" + resposneCode)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onResult(IGGException.exception("113105", "10").underlyingException(IGGException.exception("5001")));
                                }
                            }
                        }
                    }
        });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Checks whether the email is bound to an IGG ID.
     *
     * @param email Binding email address.
     * @param listener This callback listener will run at request completion.
     */
    public void checkEmailHasBind(String email, final IGGLogin.IGGCheckAccountBindStateListener listener){
        // GET request whose only parameter is the email; no access token is sent.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", email);
                }}).
                method(IGGServiceRequest.RequestMethod.GET).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(email/binding)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                // Every failure path passes a null id and two false flags, so the
                                // booleans mean something only when the exception has not
                                // occurred.
                                listener.onComplete(IGGException.createException(iggException, IGGErrorCodeMaps.CHECK_EMAIL_BIND_STATE_CODE_MAP, "110301"), null, false, false);
                            } else {
                                try {
                                    JSONObject root = new JSONObject(rawResponse);
                                    int resposneCode = root.getJSONObject("error").getInt("code");
                                    if (resposneCode == 0) {
                                        // data.iggid and data.is_assigned are both read as longs;
                                        // if either is missing, a JSONException is thrown and the
                                        // 110305 path runs.
                                        JSONObject dataObject = root.getJSONObject("data");
                                        long  iggId = dataObject.getLong("iggid");
                                        long isBound = dataObject.getLong("is_assigned");
                                        // The third argument is iggId != 0 and the fourth is
                                        // is_assigned != 0. For example, iggid 0 with is_assigned
                                        // 0 gives "0", false, false, while iggid 123 with
                                        // is_assigned 1 gives "123", true, true.
                                        listener.onComplete(IGGException.noneException(), iggId + "", iggId != 0, isBound != 0);
                                    } else {
                                        listener.onComplete(IGGException.exception("110304", "20").underlyingException(IGGException.exception("" + resposneCode)), null, false, false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A parse failure reports 110305 with underlying 5001, again
                                    // with a null id and two false flags.
                                    listener.onComplete(IGGException.exception("110305", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                                }
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Creates an email account with a verification code, and then logs in.
     *
     * @param email             EMail account.
     * @param password          Password.
     * @param verficationCode   Verification code from email.
     * @param loginListener     This callback listener will run after login request if which is valid.
     */
    public void createAndLoginWithNewEmail(final String email,final String password,final String verficationCode,final IGGLoginListener loginListener){
        // Sends the password as given. createAndLoginWithEmail and loginWithEmail MD5-hash it
        // first.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/new_email")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", email);
                    put("password", password);
                    put("verification_code", verficationCode);
                }}).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        // The response carries the access token, so only its arrival is logged.
                        Log.i(TAG, "(member/new_email)rawResponse received");
                        if (loginListener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                // Transport failure maps through the new-email map with fallback
                                // 110701 and a null session.
                                loginListener.onLoginFinished(IGGException.createException(iggException, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP, "110701"), null);
                            } else {
                                try {
                                    JSONObject root = new JSONObject(rawResponse);
                                    int resposneCode = root.getJSONObject("error").getInt("code");
                                    if (resposneCode == 0) {
                                        // On code 0 the parsed session replaces
                                        // IGGSession.currentSession before the listener sees it.
                                        // If parseSession throws, currentSession keeps its old
                                        // value and the listener gets 110705.
                                        IGGSession.currentSession = parseSession(root);
                                        loginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                    } else {
                                        // A rejected code leaves currentSession untouched and
                                        // reports 110704 wrapping the server code.
                                        loginListener.onLoginFinished(IGGException.exception("110704", "20").underlyingException(IGGException.exception("" + resposneCode)), null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loginListener.onLoginFinished(IGGException.exception("110705", "10").underlyingException(IGGException.exception("5001")), null);
                                }
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Creates an email account, and then logs in.
     *
     * @param email     Email.
     * @param password  Password.
     * @param loginListener This callback listener will run after create account and login.
     */
    public void createAndLoginWithEmail(final String email, final String password, final IGGLoginListener loginListener){
        // POST with the email and the MD5-hashed password; unlike createAndLoginWithNewEmail, no
        // verification code is sent.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/email")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", email);
                    put("password", new MD5().getMD5ofStr(password));
                }}).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        // The response carries the access token, so only its arrival is logged.
                        Log.i(TAG, "(member/email)rawResponse received");
                        if (loginListener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                // Transport failure maps through the email-creation map with
                                // fallback 110801.
                                loginListener.onLoginFinished(IGGException.createException(iggException, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP, "110801"), null);
                            } else {
                                try {
                                    JSONObject root = new JSONObject(rawResponse);
                                    int resposneCode = root.getJSONObject("error").getInt("code");
                                    if (resposneCode == 0) {
                                        // Same session handoff as in createAndLoginWithNewEmail:
                                        // currentSession is set first, and the same object is then
                                        // passed to the listener.
                                        IGGSession.currentSession = parseSession(root);
                                        loginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                    } else {
                                        loginListener.onLoginFinished(IGGException.exception("110804", "20").underlyingException(IGGException.exception("" + resposneCode)), null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A parse failure, including one inside parseSession, reports
                                    // 110805 with underlying 5001.
                                    loginListener.onLoginFinished(IGGException.exception("110805", "10").underlyingException(IGGException.exception("5001")), null);
                                }
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Logins Email Account with given username and password. If success, then a session will be created.
     *
     * @param username EMail Account.
     * @param password Password.
     * @param loginListener This callback listener will run when login has finished.
     */
    public void loginWithEmail(String username, String password, final IGGLoginListener loginListener){
        // username is sent as the email parameter, and the password is MD5-hashed as in
        // createAndLoginWithEmail.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder().
                serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/email")).
                heads(null).
                parameters(new HashMap<String, String>() {{
                    put("email", username);
                    put("password", new MD5().getMD5ofStr(password));
                }}).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException iggException, String rawResponse) {
                        // The response carries the access token, so only its arrival is logged.
                        Log.i(TAG, "(access_token/email)rawResponse received");
                        if (loginListener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                        } else {
                            if (iggException.isOccurred()) {
                                // Transport failure maps through the email-login map with fallback
                                // 111001 and a null session.
                                loginListener.onLoginFinished(IGGException.createException(iggException, IGGErrorCodeMaps.EMAIL_LOGIN_CODE_MAP, "111001"), null);
                            } else {
                                try {
                                    JSONObject root = new JSONObject(rawResponse);
                                    int resposneCode = root.getJSONObject("error").getInt("code");
                                    if (resposneCode == 0) {
                                        // Only code 0 creates a session. Rejected codes report
                                        // 111004 without a session-expiry check and leave
                                        // currentSession as it was.
                                        IGGSession.currentSession = parseSession(root);
                                        loginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                    } else {
                                        loginListener.onLoginFinished(IGGException.exception("111004", "20").underlyingException(IGGException.exception("" + resposneCode)), null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loginListener.onLoginFinished(IGGException.exception("111005", "10").underlyingException(IGGException.exception("5001")), null);
                                }
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /** Builds a session from the response data and clears the cached user profile **/
    private IGGSession parseSession(JSONObject root) throws JSONException {
        // All JSON reads happen first. A missing data, iggid, access_token, token_info, type,
        // lifecycle or key field throws before the profile is touched, and the caller then skips
        // replacing currentSession.
        JSONObject data = root.getJSONObject("data");
        String iggId = data.getString("iggid");
        String accessToken = data.getString("access_token");
        JSONObject tokenInfo = data.getJSONObject("token_info");
        String tokenType = tokenInfo.getString("type");
        // lifecycle is taken as seconds and turned into an absolute millisecond time. For example,
        // lifecycle 3600 read when currentTimeMillis is 1,000,000 gives 1,000,000 + 3,600,000 =
        // 4,600,000.
        long tokenExpiredAt = System.currentTimeMillis() + tokenInfo.getLong("lifecycle") * 1000;
        String tokenKey = tokenInfo.getString("key");
        // The shared profile's IGGID and binding profiles are reset to null each time a new
        // session is parsed, before that session is returned.
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);

        // The login type is looked up by name from token_info.type, the expiry is passed as a
        // decimal string, and token_info.key is the last argument.
        return IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(tokenType), iggId, accessToken, true, tokenExpiredAt + "", null, tokenKey);
    }

    /******************************************** public setter and getters *****************************************/
    public void setCompatProxy(IGGEmailVerficationCodeSenderCompatProxy compatProxy) {
        // Swaps the proxy and immediately re-reads its three values, so a separate init() call is
        // not needed afterwards.
        this.compatProxy = compatProxy;
        this.secretKey = this.compatProxy.getSecretKey();
        this.accessKey = this.compatProxy.getAccesskey();
        this.gameId = this.compatProxy.getGameId();
    }

    public String getHistoryEmail() {
        // Returns whatever LocalStorage holds under the "email" key; in this class only
        // setHistoryEmail writes that key.
        return localStorage.readString(EMAIL);
    }

    public void setHistoryEmail(String email) {
        // Overwrites the single stored value, so only the most recent address is kept.
        localStorage.writeString(EMAIL, email);
    }
    /******************************************** public setter and getters *****************************************/

    /******************************************** private methods *****************************************/
    private void checkSessionExpired(int errorCode){
        // 910 is the only code acted on here; every other code passes through without effect, and
        // the caller still reports the error to its listener afterwards.
        if (errorCode == 910) {
            IGGLogin.sharedInstance().notifySessionExpired(IGGSession.currentSession);
        }
    }
    /******************************************** private methods *****************************************/

    /******************************************** delegates and listeners *****************************************/
    public interface IGGCheckEmailAvailableListener {
        /**
         * Carries the check's exception, the email's availability as an IGGCandidateState, and a
         * game name string.
         */
        void onChecked(IGGException exception, IGGCandidateState stateType, String bindedGameName);
    }

    public interface IGGLoginEmailAccountListener {
       void onLogin(IGGException exception, IGGSession session);
    }
    /******************************************** delegates and listeners *****************************************/
}

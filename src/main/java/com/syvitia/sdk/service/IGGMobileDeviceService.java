/*
 * Registers, re-registers and unregisters a device for push-style messages, updates the user's
 * subscribed message types, loads the game's message types and marks message states, all through
 * request methods inherited from IGGService. Each public method builds a map of form fields from
 * its arguments, the DRARIZO shared instance (game id, application) and, for updateUser and
 * unregisterDevice, IGGSession.currentSession. It then posts or gets the request and reports the
 * outcome through a listener from the request callback. Four private mappers turn a transport
 * failure into a method-specific code that wraps the original. loadMessageTypes and markMessage
 * instead read errCode and result.return.success from the response body themselves.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To register/unregister message receiving devices and notify their activities to the server.
 */
public class IGGMobileDeviceService extends IGGService
{

    /**
     * Single log tag shared by every log call in the class, including the ones inside request
     * callbacks.
     */
    protected static final String		TAG = "IGGMobileDeviceService";

    /**
     * Message state code string; markMessage sends whatever state_code it gets unchanged as the
     * q_status field.
     */
    public static final String		MESSAGE_STATE_ONLINE_ARRIVAL =	"5";

    public static final String		MESSAGE_STATE_OFFLINE_ARRIVAL =	"2";

    public static final String		MESSAGE_STATE_OFFLINE_READ =	"3";

    /**
     * Interface definition for a callback to be invoked when message types of associated app is
     * loaded.
     */
    public interface MessageTypesListener {

        /**
         * On success, exception is noneException and types holds at least one entry; on every
         * failure path types is null.
         */
        void onMessageTypesLoadFinished(IGGException exception, String[] types);

    }

    public interface DeviceRegistrationListener {

        /**
         * Receives the request's exception unchanged when it reports none, otherwise a mapped
         * exception whose underlying exception carries the original code.
         */
        void onDeviceRegistrationFinished(IGGException exception);

    }

    public interface DeviceUnregistrationListener {

        void onDeviceUnregistrationFinished(IGGException exception);
    }

    public interface DeviceListener {

        void onSuccessListener(IGGException exception, String data, String msg);
    }

    public interface MessageMarkingListener {

        /**
         * Receives noneException only when errCode is "0" and success is "1"; every other outcome
         * carries a code starting with 2112.
         */
        void onMessageMarkingFinished(IGGException exception);

    }

    /**
     * Updates the registration of a device with a new registration id.
     *
     * @param deviceInfo
     * @param newRegId
     * @param iggId
     * @param listener
     */
    public void updateRegisterDevice(IGGMobileDeviceInfo deviceInfo, String newRegId, String iggId, final DeviceRegistrationListener listener) {
        String requestUrl = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");
        HashMap<String, String> fields = new HashMap<String, String>();
        // The current id goes in d_regid and the replacement in new_regid, so the server can find
        // the old record and swap its id.
        fields.put("d_regid", deviceInfo.getRegId());
        fields.put("g_id", DRARIZO.sharedInstance().getGameId().toString());
        fields.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        fields.put("d_country", DeviceUtil.getCountryCode(DRARIZO.sharedInstance().getApplication()).toUpperCase(Locale.US));
        Log.e(TAG, "d_language:" + DeviceUtil.getLanguage(DRARIZO.sharedInstance().getApplication()).toUpperCase(Locale.US));
        fields.put("d_language", DeviceUtil.getLanguage(DRARIZO.sharedInstance().getApplication()).toUpperCase(Locale.US));
        fields.put("new_regid", newRegId);
        // Status and mute window are sent as empty strings rather than left out.
        fields.put("d_status", "");
        fields.put("d_mute_start", "");
        fields.put("d_mute_end", "");
        // The listener is called from this callback and is dereferenced without a null check, so
        // callers must pass one.
        super.postRequest(requestUrl, fields, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                if (exception.isNone()) {
                    listener.onDeviceRegistrationFinished(exception);
                } else {
                    listener.onDeviceRegistrationFinished(mapUpdateRegisterDeviceError(exception));
                }
            }

        });
    }

    private IGGException mapUpdateRegisterDeviceError(IGGException exception) {
        // Keeps only the original code, so the mapped exception below can still expose it as its
        // underlying cause.
        IGGException underlyingException = IGGException.exception(exception.getCode());
        // Stays 0 when the code is not a decimal integer, because the parse failure is caught and
        // only printed.
        int intCode = 0;
        try {
            intCode = Integer.parseInt(exception.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Three families: network or remote service errors get "210702" with "32", empty or
        // malformed data get "210703" with "20", and anything else gets "210701" with "10".
        switch (intCode) {
            case SYSTEM_NETWORK_ERROR:
            case REMOTE_SERVICE_ERROR:
                exception = IGGException.exception("210702", "32").underlyingException(underlyingException);
                break;
            case REMOTE_DATA_EMPTY_ERROR:
            case REMOTE_DATA_FORMAT_ERROR:
                exception = IGGException.exception("210703", "20").underlyingException(underlyingException);
                break;
            default:
                exception = IGGException.exception("210701", "10").underlyingException(underlyingException);
        }
        return exception;
    }

    /**
     * Loads the message types of current game.
     *
     * @param listener
     */
    public void loadMessageTypes(final MessageTypesListener listener) {
        String requestUrl = String.format("%s?g_id=%s", IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php"), DRARIZO.sharedInstance().getGameId());
        super.getRequest(requestUrl, null, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                // A failed request or a body too short to hold its trailing 32 characters is
                // reported like a malformed one.
                if (responseString == null || responseString.length() < 32) {
                    listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902", "20", 301), null);
                    return;
                }
                // The last 32 characters of the response are not part of the JSON body
                String jsonString = responseString.substring(0, responseString.length() - 32);
                try {
                    // Parses only the text before the trailing 32 characters; for a 100-character
                    // response, characters 0 to 67 are read.
                    JSONObject jsonResult = new JSONObject(jsonString);

                    // getString throws when errCode is absent, which lands in the JSONException
                    // catch and reports 210902 with 301.
                    String errCode = jsonResult.getString("errCode");
                    // Types are read only when errCode is "0" and result.return.success is "1";
                    // each check has its own failure code.
                    if (errCode != null && errCode.equals("0"))
                    {
                        JSONObject jsonResultReturn = jsonResult.getJSONObject("result").getJSONObject("return");

                        String success = jsonResultReturn.getString("success");
                        if (success != null && success.equals("1"))
                        {
                            JSONArray typeArr = jsonResultReturn.getJSONArray("types");
                            // An empty types array counts as a failure (210902, "20", 102), so a
                            // successful call never delivers an empty list.
                            if(typeArr != null && typeArr.length() > 0) {
                                int sz = typeArr.length();

                                String[] typeList = new String[sz];
                                for(int i = 0; i < sz; i++) {
                                    typeList[i] = typeArr.getString(i);
                                }
                                listener.onMessageTypesLoadFinished(IGGException.noneException(), typeList);
                            }
                            else
                            {
                                listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902",
                                        "20",
                                        102), null);
                            }
                        }
                        else
                        {
                            // The server answered with errCode "0" but success other than "1",
                            // reported as 210903 with 101.
                            listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210903",
                                    "10",
                                    101), null);
                        }
                    }
                    else
                    {
                        // The server's non-zero errCode becomes the third argument, e.g. errCode
                        // "5" gives 210901, "10", 5.
                        listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210901", "10", Integer.parseInt(errCode)), null);
                    }
                } catch (JSONException e) {
                    // Any missing key or wrong JSON type in the nested result ends here with the
                    // same code as a body that is too short.
                    listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902","20", 301), null);
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Registers a device for the current game.
     *
     * @param dtype
     * @param regId
     * @param oldRegId
     * @param iggId
     * @param adid
     * @param listener
     */

    public void registerDevice(String dtype, String regId, String oldRegId, String iggId, String adid, final DeviceRegistrationListener listener) {
        // Convenience overload that takes the context and game id from the shared DRARIZO instance.
        registerDevice(DRARIZO.sharedInstance().getApplication(),DRARIZO.sharedInstance().getGameId(),dtype, regId,oldRegId, iggId,adid,listener);
    }

    /**
     * Builds the full registration form from the device, the telephony service and the given ids,
     * then posts it to register_device.php.
     */
    public void registerDevice(Context context,String gameId,String dtype, String regId, String oldRegId, String iggId,String adid, final DeviceRegistrationListener listener) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("d_type", dtype);
        fields.put("iggid", iggId);
        Log.i(TAG,"g_id value: "+  gameId );
        fields.put("g_id", gameId);

        Log.i(TAG,"d_regid value: "+  regId );
        fields.put("d_regid", regId);
        Log.i(TAG,"d_old_regid value: "+  oldRegId );
        // With a null or empty old id the key is left out entirely, so the server sees no
        // d_old_regid field.
        if (!TextUtils.isEmpty(oldRegId))
            fields.put("d_old_regid", oldRegId);
        Log.i(TAG,"tz_timezone value: "+  DeviceUtil.getTimeZoneOffset() );
        // The offset is turned into a string by concatenation, matching how updateRegisterDevice
        // sends it.
        fields.put("tz_timezone", DeviceUtil.getTimeZoneOffset()+"");

        // The context is used here and on the next lines before its null check below, so a null
        // context fails here rather than at that log line.
        Log.i(TAG,"d_country value: "+  DeviceUtil.getCountryCode(context).toUpperCase(Locale.US) );
        fields.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));

        Log.e(TAG,"d_language: "+  DeviceUtil.getLanguage(context).toUpperCase(Locale.US) );
        fields.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        if(context == null)
            Log.e(TAG,"context value: null ");
        Log.i(TAG,"IGGID value: "+  iggId );
        // nickname is filled with the same IGG id that is sent as iggid.
        fields.put("nickname", iggId);

        Log.i(TAG,"d_adid value:"+  adid );
        fields.put("d_adid",adid);

        Log.i(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        fields.put("d_serial_id", DeviceUtil.getDeviceSerial());

        Log.i(TAG, "d_model: " + android.os.Build.MODEL);
        fields.put("d_model", android.os.Build.MODEL);

        // getSystemService may return null; the two try blocks below catch that and any lookup
        // failure, so the operator fields fall back to "".
        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.i(TAG, "d_manufacturer: " + android.os.Build.MANUFACTURER);
        fields.put("d_manufacturer", android.os.Build.MANUFACTURER);

        Log.i(TAG, "d_os_version: " + android.os.Build.VERSION.RELEASE);
        fields.put("d_os_version", android.os.Build.VERSION.RELEASE);

        // Stays empty if getSimOperator throws, so d_operator_code is always sent, possibly as "".
        String operatorCode = "";
        try{
            operatorCode = teleMgr.getSimOperator();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i(TAG, "d_operator_code: " + operatorCode);
        fields.put("d_operator_code", operatorCode);

        // Same fallback as operatorCode: an exception leaves d_operator_name as "".
        String operatorName = "";

        try {
            operatorName = teleMgr.getNetworkOperatorName();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "d_operator_name: " + operatorName);
        fields.put("d_operator_name", operatorName);

        postRequest(IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php")
                , fields
                , new IGGDefaultRequestHeaders()
                , new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                // The body is only logged; success or failure is taken from the exception alone.
                Log.i(TAG,"registerDevice responseString:"+  responseString);
                if (exception.isNone()) {
                    listener.onDeviceRegistrationFinished(exception);
                } else {
                    listener.onDeviceRegistrationFinished(mapRegisterDeviceError(exception));
                }
            }

        });
    }

    /**
     * Same grouping as mapUpdateRegisterDeviceError, but with 2110xx codes: 211002 "32", 211003
     * "20", otherwise 211001 "10".
     */
    private IGGException mapRegisterDeviceError(IGGException exception) {
        IGGException underlyingException = IGGException.exception(exception.getCode());
        int intCode = 0;
        try {
            intCode = Integer.parseInt(exception.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (intCode) {
            case SYSTEM_NETWORK_ERROR:
            case REMOTE_SERVICE_ERROR:
                exception = IGGException.exception("211002", "32").underlyingException(underlyingException);
                break;
            case REMOTE_DATA_EMPTY_ERROR:
            case REMOTE_DATA_FORMAT_ERROR:
                exception = IGGException.exception("211003", "20").underlyingException(underlyingException);
                break;
            default:
                exception = IGGException.exception("211001", "10").underlyingException(underlyingException);
        }
        return exception;
    }

    /**
     * Callback for updateUser; receives either the unchanged exception that reports none or a
     * mapped 2108xx exception.
     */
    public interface UpdateUserListener {

        void onUpdateUserListenerFinished(IGGException exception);

    }

    /**
     * messageTypeIds is sent as mt_ids. The IGG id is read from the current session, so a session
     * must exist before this is called.
     */
    public void updateUser(String messageTypeIds, final UpdateUserListener listener) {
        String requestUrl = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");
        HashMap<String,String> fields = new HashMap<String, String>();
        fields.put("iggid", IGGSession.currentSession.getIGGId());
        // toString on getGameId, which is passed as a String elsewhere in this class, gives the
        // same text.
        fields.put("g_id", DRARIZO.sharedInstance().getGameId().toString());
        // nickname here carries the game id, not the IGG id used as nickname in registerDevice.
        fields.put("nickname", DRARIZO.sharedInstance().getGameId().toString());
        // Current wall-clock time in milliseconds since the epoch, sent as a decimal string.
        fields.put("last_login_time", Long.toString(System.currentTimeMillis()));
        fields.put("mt_ids", messageTypeIds);
        super.postRequest(requestUrl, fields, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                if (exception.isNone()) {
                    listener.onUpdateUserListenerFinished(exception);
                } else {
                    listener.onUpdateUserListenerFinished(mapUpdateUserError(exception));
                }
            }

        });
    }

    /**
     * Maps to 210803 "32" for network or service errors, 210804 "20" for empty or malformed data,
     * and 210801 "10" otherwise.
     */
    private IGGException mapUpdateUserError(IGGException exception) {
        IGGException underlyingException = IGGException.exception(exception.getCode());
        int intCode = 0;
        try {
            intCode = Integer.parseInt(exception.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (intCode) {
            case SYSTEM_NETWORK_ERROR:
            case REMOTE_SERVICE_ERROR:
                exception = IGGException.exception("210803", "32").underlyingException(underlyingException);
                break;
            case REMOTE_DATA_EMPTY_ERROR:
            case REMOTE_DATA_FORMAT_ERROR:
                exception = IGGException.exception("210804", "20").underlyingException(underlyingException);
                break;
            default:
                exception = IGGException.exception("210801", "10").underlyingException(underlyingException);
        }
        return exception;
    }

    /**
     * Removes the registration whose id is dToken for the current game and the current session's
     * IGG id, so a session must exist.
     */
    public void unregisterDevice(String dToken, final DeviceUnregistrationListener listener) {
        String requestUrl = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");

        HashMap<String, String> fields = new HashMap<String, String>();
        // Passed without toString because getGameId already yields a String here, as the
        // registerDevice overload relies on.
        fields.put("g_id",DRARIZO.sharedInstance().getGameId());
        fields.put("d_regid", dToken);
        fields.put("iggid", IGGSession.currentSession.getIGGId());

        super.postRequest(requestUrl, fields, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                if (exception.isNone()) {
                    listener.onDeviceUnregistrationFinished(exception);
                } else {
                    listener.onDeviceUnregistrationFinished(mapDeviceUnregistrationError(exception));
                }
            }

        });
    }

    /**
     * Unregistration codes follow the same three families: 211102 "32", 211103 "20", otherwise
     * 211101 "10".
     */
    private IGGException mapDeviceUnregistrationError(IGGException exception) {
        IGGException underlyingException = IGGException.exception(exception.getCode());
        int intCode = 0;
        try {
            intCode = Integer.parseInt(exception.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (intCode) {
            case SYSTEM_NETWORK_ERROR:
            case REMOTE_SERVICE_ERROR:
                exception = IGGException.exception("211102", "32").underlyingException(underlyingException);
                break;
            case REMOTE_DATA_EMPTY_ERROR:
            case REMOTE_DATA_FORMAT_ERROR:
                exception = IGGException.exception("211103", "20").underlyingException(underlyingException);
                break;
            default:
                exception = IGGException.exception("211101", "10").underlyingException(underlyingException);
        }
        return exception;
    }

    /**
     * Marks state of a message.
     *
     * @param messageId
     * @param state_code
     */
    public void markMessage(final String messageId, final String state_code, final MessageMarkingListener listener) {
        String requestUrl = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
        // Logs both ids before the request so a failed mark can be traced to its message and
        // state.
        Log.i(TAG, String.format("Mark state of message %s with %s", messageId, state_code));

        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("qid", messageId);
        fields.put("q_status", state_code);

        super.postRequest(requestUrl, fields, new IGGDefaultRequestHeaders(), new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                // The request's own exception is not consulted; the outcome is judged only from
                // the body, parsed whole with no trailing characters removed.
                try {

                    Log.i(TAG, "responseString: " + responseString);
                    // A null or non-JSON body throws here and is reported through the catch as
                    // 211202 with 301.
                    JSONObject jsonResult = new JSONObject(responseString);
                    String errCode = jsonResult.getString("errCode");
                    if (errCode.equals("0")) {
                        JSONObject jsonResultReturn = jsonResult.getJSONObject("result").getJSONObject("return");
                        String success = jsonResultReturn.getString("success");
                        // Only the string "1" counts as success; any other value gives 211203 with
                        // 101.
                        if (success.equals("1")) {
                            listener.onMessageMarkingFinished(IGGException.noneException());
                        } else {
                            listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211203", "10", 101));
                        }
                    } else {
                        // A non-numeric errCode throws NumberFormatException inside the try and so
                        // also ends in the catch below.
                        listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211201", "10", Integer.parseInt(errCode)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch takes any Exception, so every failure while parsing or reading the
                    // body reaches the listener as 211202.
                    listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211202", "20", 301));
                }
            }

        });
    }

}

/*
 * Builds one read-only lookup table per account call when the class loads, each from that call's
 * pair of codes through codeMap. IGGException.createException looks up the failed call's code as a
 * string key. An underlying code made from an int, as IGGExceptionUtils does with "" +
 * underlyingCode, therefore matches only when its digits are exactly "4000", "6000", "5000" or
 * "5001".
 */
package com.syvitia.sdk.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Per call, the codes IGGException.createException gives a failed call: transport codes 4000 and
 * 6000 (no network, server error) map to {networkCode, "32"}, 5000 and 5001 (empty or bad data) to
 * {dataCode, "20"}; any other code gets the caller's fallback code.
 */
public class IGGErrorCodeMaps {
    /**
     * Worked example for this table: an underlying code "4000" becomes {"111402", "32"}, and
     * "5000" becomes {"111403", "20"}. A code such as "1234" is not a key, so createException
     * gives the caller's fallback code in situation "10".
     */
    public static final Map<String, String[]> BIND_MOBILE_PHONENUMBER_CODE_MAP = codeMap("111402", "111403");
    public static final Map<String, String[]> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = codeMap("111407", "111408");
    public static final Map<String, String[]> CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP = codeMap("112302", "112303");
    public static final Map<String, String[]> CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP = codeMap("112202", "112203");
    public static final Map<String, String[]> CHECK_DEVICE_BIND_STATE_CODE_MAP = codeMap("110602", "110603");
    public static final Map<String, String[]> CHECK_EMAIL_BIND_STATE_CODE_MAP = codeMap("110302", "110303");
    public static final Map<String, String[]> CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP = codeMap("111602", "111603");
    public static final Map<String, String[]> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = codeMap("110502", "110503");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = codeMap("110902", "110903");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP = codeMap("110802", "110803");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP = codeMap("110702", "110703");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = codeMap("111202", "111203");
    public static final Map<String, String[]> EMAIL_BIND_WITH_PASSWORD_CODE_MAP = codeMap("111606", "111607");
    public static final Map<String, String[]> EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP = codeMap("111611", "111612");
    public static final Map<String, String[]> EMAIL_LOGIN_CODE_MAP = codeMap("111002", "111003");
    public static final Map<String, String[]> GUEST_LOGIN_CODE_MAP = codeMap("110202", "110203");
    public static final Map<String, String[]> MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP = codeMap("111102", "111105");
    public static final Map<String, String[]> MODIFY_EMAIL_PASSWORD_CODE_MAP = codeMap("113002", "113003");
    public static final Map<String, String[]> REQUEST_ACCOUNT_INFO_CODE_MAP = codeMap("112102", "112103");
    public static final Map<String, String[]> REQUEST_BINDING_PROFILE_CODE_MAP = codeMap("111502", "111503");
    public static final Map<String, String[]> REQUEST_VERIFY_ACCESS_KEY_CODE_MAP = codeMap("111902", "111903");
    public static final Map<String, String[]> RESET_EMAIL_PASSWORD_CODE_MAP = codeMap("113102", "113103");
    public static final Map<String, String[]> SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP = codeMap("112402", "112403");
    public static final Map<String, String[]> SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP = codeMap("112502", "112503");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP = codeMap("112702", "112703");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP = codeMap("112902", "112903");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP = codeMap("112802", "112803");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP = codeMap("112602", "112603");
    public static final Map<String, String[]> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = codeMap("110402", "110403");

    /**
     * Each call fills a new HashMap, so no two constants share a table. The unmodifiable wrapper
     * makes any put or remove on a constant throw UnsupportedOperationException. Both network-side
     * keys share the network code and situation "32"; both data-side keys share the data code and
     * "20".
     */
    private static Map<String, String[]> codeMap(String networkCode, String dataCode) {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put("4000", new String[]{networkCode, "32"});
        map.put("6000", new String[]{networkCode, "32"});
        // Keys not put here, including "0" for no error, return null from get, which is the case
        // createException sends to the fallback code.
        map.put("5000", new String[]{dataCode, "20"});
        map.put("5001", new String[]{dataCode, "20"});
        return Collections.unmodifiableMap(map);
    }
}

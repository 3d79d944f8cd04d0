/*
 * Sends texts to a translation endpoint chosen by data center and turns the JSON reply into an
 * IGGTranslationSet passed to a listener. The three translate methods follow one path: encode the
 * texts as a JSON array string, build parameters signed over the texts and a timestamp, and post
 * them through IGGService with the current timeout and default headers. Their reply handlers share
 * the same triage. A transport error goes through mapException, and an "error" value in the body
 * becomes exception 250101/10 carrying the server's code. A JSON parse failure becomes 250103/20
 * with a code per method. Language detection is fixed at construction by whether a source language
 * was given.
 */
package com.syvitia.sdk.translate;

import android.support.annotation.NonNull;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.SecretKeyHelper;
import com.syvitia.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IGGTranslator class defines general methods and handles translation request and returns translation response.
 */
public class IGGTranslator {

    /**
     * Picks the endpoint through IGGURLHelper.getTranslateAPI on every translate call.
     */
    private DRARIZOConstant.IGGIDC idc;
    private String gameId;
    private String sourceLanguage;
    private String targetLanguage;
    /**
     * 1 when constructed with a null source language, else 0; it sets the detect parameter and
     * decides whether each reply entry must carry an "l" field.
     */
    private int detect;
    /**
     * Derived once from the shared secret key and used only as the HMAC key for the signature
     * parameter.
     */
    private String signingKey;
    /**
     * 0 means not set; getTimeout then stores and returns 5000 ms.
     */
    private int timeout;
    private static final String TAG = "IGGTranslator";

    private static final int DEFAULT_SERVICE_ID = 100008;

    /**
     * Creates an object for requesting translations.
     * @param idc Sets Data Center ID.
     * @param gameId Sets Game ID.
     * @param sourceLanguage Sets language code, or sets null to detect language
     * @param targetLanguage Sets the language code to translate to.
     */
    public IGGTranslator(DRARIZOConstant.IGGIDC idc, String gameId, String sourceLanguage, String targetLanguage) {
        this.idc = idc;
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        if (sourceLanguage == null) this.detect = 1;
        else this.detect = 0;
        // The secret key is read once here, so a later change to the shared instance's key does
        // not reach this translator.
        String secretKey = DRARIZO.sharedInstance().getSecretKey();
        this.signingKey = (new SecretKeyHelper()).mix(secretKey);
    }

    /**
     * Translate the given text.
     * <p> The callback method must implement
     * {@link IGGTranslatorListener}.
     * </p>
     * @param source The text to translate and its detail.
     * @param callback The callback handles the result.
     */
    public void translateText(final IGGTranslationSource source, final IGGTranslatorListener callback) {

        String route = IGGURLHelper.getTranslateAPI(this.idc);
        // A single text becomes a one-element array, e.g. "Hi" gives ["Hi"].
        String texts = textToJson(source);
        HashMap<String, String> params = buildParams(this.gameId, this.sourceLanguage, this.targetLanguage, this.detect, texts, this.signingKey);

        IGGService service = new IGGService();

        // Reading the timeout also writes the 5000 ms default into the field when none was set.
        int timeout = getTimeout();
        IGGDefaultRequestHeaders headers = new IGGDefaultRequestHeaders();

        IGGService.GeneralRequestListener listener = new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String result) {
                // The single source is wrapped in a list because both listener callbacks take a
                // list of sources.
                List<IGGTranslationSource> sourceList = new ArrayList<IGGTranslationSource>();
                sourceList.add(source);

                // Transport-level errors are reported through mapException before the body is
                // looked at.
                if (exception.isOccurred()) {
                    callback.onFailed(mapException(exception), sourceList);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        Log.e(TAG, result);

                        // isNull is true both when "error" is absent and when it is JSON null, so
                        // only a present error value counts as a server rejection. Its code is
                        // read as a string and parsed, e.g. "123" becomes 123.
                        if (!jsonObject.isNull("error")) {
                            int code = Integer.parseInt(jsonObject.getJSONObject("error").getString("code"));
                            IGGException igException = IGGExceptionUtils.instantiatedIGGException("250101", "10", code);
                            callback.onFailed(igException, sourceList);
                        } else {
                            // Only the first element of the data array is used, which matches the
                            // one-text request.
                            jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);

                            String content = jsonObject.getString("t");

                            HashMap<String, String> map = new HashMap<>();
                            map.put("t", content);

                            // With detection on, an entry lacking "l" throws JSONException and
                            // ends in the parse-failure path.
                            if (detect != 0) {
                                String detectLanguageCodeStr = jsonObject.getString("l");
                                map.put("l", detectLanguageCodeStr);
                            }
                            // The set's source language is null when detecting; IGGTranslationSet
                            // uses it only for entries with no "l".
                            IGGTranslationSet translationSet = new IGGTranslationSet(DRARIZOConstant.IGGTranslationType.NORMAL, sourceLanguage, sourceList, targetLanguage);

                            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            list.add(map);
                            translationSet.setList(list);

                            callback.onTranslated(translationSet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures here carry 301, while translateTexts uses 302 and
                        // translateNamedTexts 303, so the code tells which method failed.
                        IGGException igException = IGGExceptionUtils.instantiatedIGGException("250103", "20", 301);
                        callback.onFailed(igException, sourceList);
                    }
                }
            }
        };

        // The route, parameters and listener are handed over here; results arrive only through the
        // listener, and this method returns nothing.
        service.postRequest(route, params, timeout, headers, listener);
    }

    /**
     * Translate the given texts.
     * <p> The callback method is an instance which must implement
     * {@link IGGTranslatorListener}.
     * </p>
     * @param sources The sources to translate.
     * @param callback The callback handles the result.
     */
    public void translateTexts(final List<IGGTranslationSource> sources, final IGGTranslatorListener callback) {

        String route = IGGURLHelper.getTranslateAPI(this.idc);
        String texts = textsToJson(sources);
        HashMap<String, String> params = buildParams(this.gameId, this.sourceLanguage, this.targetLanguage, this.detect, texts, this.signingKey);

        IGGService service = new IGGService();

        int timeout = getTimeout();
        IGGDefaultRequestHeaders headers = new IGGDefaultRequestHeaders();

        IGGService.GeneralRequestListener listener = new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String result) {
                // Same triage as translateText, but the caller's own sources list is passed to
                // onFailed.
                if (exception.isOccurred()) {
                    callback.onFailed(mapException(exception), sources);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        Log.e(TAG, result);

                        if (!jsonObject.isNull("error")) {
                            int code = Integer.parseInt(jsonObject.getJSONObject("error").getString("code"));
                            IGGException igException = IGGExceptionUtils.instantiatedIGGException("250101", "10", code);
                            callback.onFailed(igException, sources);
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            List list = new ArrayList<HashMap<String, String>>();

                            // Entries are stored in reply order, and IGGTranslationSet.getByIndex
                            // pairs entry i with sources.get(i), so the reply must list
                            // translations in request order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                String content = object.getString("t");
                                map.put("t", content);
                                if (detect != 0) {
                                    String detectLanguageCodeStr = object.getString("l");
                                    map.put("l", detectLanguageCodeStr);
                                }
                                list.add(map);
                            }

                            // The caller's sources list itself goes into the set, so changing that
                            // list afterwards changes which source getByIndex returns.
                            IGGTranslationSet translationSet = new IGGTranslationSet(DRARIZOConstant.IGGTranslationType.NORMAL, sourceLanguage, sources, targetLanguage);
                            translationSet.setList(list);

                            callback.onTranslated(translationSet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IGGException igException = IGGExceptionUtils.instantiatedIGGException("250103", "20", 302);
                        callback.onFailed(igException, sources);
                    }
                }
            }
        };

        service.postRequest(route, params, timeout, headers, listener);
    }

    /**
     * Translate the given named texts.
     * <p> The callback method is an instance which must implement
     * {@link IGGTranslatorListener}.
     * </p>
     * @param sources The named sources to translate.
     * @param callback The callback handles the result.
     */
    public void translateNamedTexts(final List<IGGTranslationNamedSource> sources, final IGGTranslatorListener callback) {

        String route = IGGURLHelper.getTranslateAPI(this.idc);
        // Each named source becomes its own one-key object, e.g. [{"title":"Hi"},{"body":"Bye"}].
        final String texts = namedSourcesToJson(sources);
        HashMap<String, String> params = buildParams(this.gameId, this.sourceLanguage, this.targetLanguage, this.detect, texts, this.signingKey);

        IGGService service = new IGGService();

        int timeout = getTimeout();
        IGGDefaultRequestHeaders headers = new IGGDefaultRequestHeaders();

        IGGService.GeneralRequestListener listener = new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String result) {
                // Copies the named sources into a plain source list, which is what the callbacks
                // and the set take; the set later casts them back to match names.
                List<IGGTranslationSource> sourceList = new ArrayList<IGGTranslationSource>();
                for (int j = 0, size = sources.size(); j < size; ++j) {
                    sourceList.add(sources.get(j));
                }

                if (exception.isOccurred()) {
                    callback.onFailed(mapException(exception), sourceList);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        Log.e(TAG, result);

                        if (!jsonObject.isNull("error")) {
                            int code = Integer.parseInt(jsonObject.getJSONObject("error").getString("code"));
                            IGGException igException = IGGExceptionUtils.instantiatedIGGException("250101", "10", code);
                            callback.onFailed(igException, sourceList);
                        } else {
                            HashMap<String, HashMap<String, String>> textMap = new HashMap<String, HashMap<String, String>>();

                            // Here data is an object keyed by source name rather than an array, so
                            // each entry is found by name and reply order does not matter.
                            JSONObject object = jsonObject.getJSONObject("data");

                            Iterator<String> iterator = object.keys();

                            for (; iterator.hasNext(); ) {
                                String name = iterator.next();
                                HashMap<String, String> map = new HashMap<String, String>();

                                // Each entry is read as an object with "t" and, when detecting,
                                // "l"; a missing field throws JSONException and gives code 303.
                                JSONObject entry = object.getJSONObject(name);
                                String txt = entry.getString("t");
                                map.put("t", txt);
                                if (detect != 0) {
                                    String detectLanguageCodeStr = entry.getString("l");
                                    map.put("l", detectLanguageCodeStr);
                                }
                                textMap.put(name, map);
                            }

                            // Typed NAME and filled through setMap, so results are read with
                            // getByName rather than by index.
                            IGGTranslationSet translationSet = new IGGTranslationSet(DRARIZOConstant.IGGTranslationType.NAME, sourceLanguage, sourceList, targetLanguage);
                            translationSet.setMap(textMap);

                            callback.onTranslated(translationSet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IGGException igException = IGGExceptionUtils.instantiatedIGGException("250103", "20", 303);
                        callback.onFailed(igException, sourceList);
                    }
                }
            }
        };

        service.postRequest(route, params, timeout, headers, listener);
    }

    /**
     * The original code string is parsed to an int; a non-numeric code such as "abc" leaves 0 and
     * falls to the default case. The result always wraps an exception built from the original code
     * as its underlying exception.
     */
    private IGGException mapException(IGGException original) {
        IGGException ret = IGGException.exception("" + original.getCode());
        int code = 0;
        try {
            code = Integer.parseInt(original.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, code "4000" or "6000" gives 250102/32, "5000" or "5001" gives 250103/20,
        // and anything else gives 250101/10.
        switch (code) {
            case 5000:
                ret = IGGException.exception("250103", "20").underlyingException(ret);
                break;
            case 4000:
            case 6000:
                ret = IGGException.exception("250102", "32").underlyingException(ret);
                break;
            case 5001:
                ret = IGGException.exception("250103", "20").underlyingException(ret);
                break;
            default:
                ret = IGGException.exception("250101", "10").underlyingException(ret);
                break;
        }
        return ret;
    }

    private HashMap<String, String> buildParams(
            String gameId,
            String source,
            String target,
            int detect,
            String texts,
            String signingKey) {
        // Always builds without the debug flag.
        return this.buildParamsWithDebug(gameId, source, target, detect, texts, signingKey, false);
    }

    private HashMap<String, String> buildParamsWithDebug(
            String gameId,
            String source,
            String target,
            int detect,
            String texts,
            String signingKey,
            boolean debug) {

        // A new map per call, so each request gets its own timestamp and signature.
        HashMap<String, String> param = new HashMap<>();

        // Null values, such as the source language when detecting, are stored as they are, since
        // HashMap allows them.
        param.put("gameId", gameId);

        param.put("source", source);

        param.put("target", target);

        // Any detect value other than 1 is sent as "0".
        if (detect == 1) {
            param.put("detect", "1"); //bool - 是否开启语言检测(由source参数决定)
        } else {
            param.put("detect", "0"); //bool - 是否开启语言检测(由source参数决定)
        }

        param.put("texts", texts);

        // Seconds since the epoch, e.g. 12345678 ms gives "12345".
        String timestamp = "" + (System.currentTimeMillis() / 1000);

        param.put("timestamp", timestamp);

        // HMAC-MD5 over the texts string followed by the timestamp, e.g. texts ["Hi"] and
        // timestamp "12345" sign the string ["Hi"]12345.
        String sign = SignatureUtils.hmacMD5(texts + timestamp, signingKey);
        param.put("signature", sign);

        // Debug mode only adds a debug parameter with an empty value.
        if (debug) {
            param.put("debug", "");
        }

        return param;
    }

    /* partial encode for json params */
    private String namedSourcesToJson(@NonNull List<IGGTranslationNamedSource> sources) {
        // On any exception the method returns the empty string instead of throwing, so the request
        // is still built, signed over the empty string plus the timestamp.
        String result = "";
        try {
            int len = sources.size();
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = new JSONObject();
                IGGTranslationNamedSource source = sources.get(i);
                // Each name maps to its text; names across objects are not checked for duplicates
                // here.
                jsonObject.put(source.getName(), source.getText());
                jsonArray.put(jsonObject);
            }
            Log.e(TAG, "jsonArray.toString():" + jsonArray.toString());
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /* partial encode for json params */
    private String textToJson(@NonNull IGGTranslationSource source) {
        String result = "";
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(source.getText());
            Log.e(TAG, "texts:" + jsonArray.toString());
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /* partial encode for json params */
    private String textsToJson(List<IGGTranslationSource> sources) {
        // A null list throws inside the try, so the result is then the empty string.
        String result = "";
        try {
            int len = sources.size();
            JSONArray jsonArray = new JSONArray();

            // Texts keep list order, which is the order the reply is later matched against.
            for (int i = 0; i < len; i++) {
                IGGTranslationSource source = sources.get(i);
                jsonArray.put(source.getText());
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Gets the Game ID that initialized this translator.
     * @return gameId
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * Gets the source language code that initialized this translator,
     * or null if the language is detected.
     * @return languageCode
     */
    public String getSourceLanguage() {
        return this.sourceLanguage;
    }

    /**
     * Gets the target language for this translator.
     * @return language code string
     */
    public String getTargetLanguage() {
        return this.targetLanguage;
    }

    /**
     * Gets the Data Center ID that initialized this translator.
     * @return IGGIDC
     */
    public DRARIZOConstant.IGGIDC getIGGIDC() {
        return this.idc;
    }

    /**
     * Gets the timeout period of the network request, 5000 milliseconds if not set.
     * @return Connection timeout period
     */
    public int getTimeout() {
        // Only 0 is replaced; a negative value set through setTimeout is returned unchanged.
        if (this.timeout == 0) {
            this.timeout = 5 * 1000;
        }
        Log.i(TAG, "" + this.timeout);
        return this.timeout;
    }

    /**
     * Sets the timeout period of the network request.
     * @param timeout Time, in milliseconds
     */
    public void setTimeout(int timeout) {
        // Passing 0 restores the 5000 ms default on the next getTimeout call.
        this.timeout = timeout;
    }

    /**
     * Gets the option of automatic language detection by system.
     * @return 1 if it is on or 0 if it is off.
     */
    public int getDetect() {
        return this.detect;
    }
}

package com.syvitia.sdk.service.request;

import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.util.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IGGServiceClient class provides a basic REST client for IGG SDK.
 */
public abstract class IGGServiceClient {

    /* REST client used to send the requests */
    private IGGRestAPIClient restClient;

    /* Builds the common heads of every request */
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;

    /**
     * Both are kept only so the default heads builder can be created from them; assigning them
     * later does not rebuild it.
     */
    private String gameId;
    private String secretKey;

    /**
     * Interface class that callback methods must implement in order to receive
     * the result of a request.
     */
    public interface ResponseListener {

        /**
         * Callback method to be invoked when the request was succeeded.
         *
         * @param obj The parsed result of json response body
         */
        void onSuccess(JSONObject obj);

        /**
         * Callback method to be invoked when the request was failed.
         *
         * @param errorCode The fail code indicating what happens.
         */
        void onFail(int errorCode);

        /**
         * Callback method to be invoked when the server returned a non-zero
         * error code.
         *
         * @param errorCode The error code returned by the server.
         * @param obj       The parsed result of json response body
         */
        void onBusinessError(int errorCode, JSONObject obj);
    }

    /**
     * Initializes an IGGServiceClient.
     *
     * @param gameId    The Game ID.
     * @param secretKey The Secret Key.
     */
    public IGGServiceClient(String gameId, String secretKey) {
        // These must be assigned before the builders below are created, because
        // createDefaultHeadsBuilder reads them.
        this.gameId = gameId;
        this.secretKey = secretKey;
        // Called from the constructor, so subclass overrides of getRestDomain, getAppVersion and
        // the timeouts run before the subclass constructor body. They must not depend on subclass
        // fields.
        restClient = createRestClient();
        commonHeadsBuilder = createDefaultHeadsBuilder();
    }

    protected String buildUserAgent() {
        return new IGGUserAgentGenerator().generate();
    }

    protected String getGameId() {
        return gameId;
    }

    protected String getSecretKey() {
        return secretKey;
    }

    protected abstract String getRestDomain();

    /**
     * Sets the common heads builder.
     *
     * @param builder :The {@link IGGServiceCallCommonHeadsBuilder} object to be
     *                used.
     */
    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder builder) {
        // Replaces the builder for every later request. Requests already running keep the heads
        // they have built.
        this.commonHeadsBuilder = builder;
    }

    /**
     * Milliseconds: 15 * 1000 = 15000, that is 15 seconds. Subclasses may override this.
     */
    protected int getConnectionTimeout() {
        return IGGRestAPIClient.CONNECTION_TIMEOUT_DEFAULT;
    }

    protected int getSoTimeout() {
        return IGGRestAPIClient.SO_TIMEOUT_DEFAULT;
    }

    protected abstract String getAppVersion();

    private IGGServiceCallCommonHeadsBuilder createDefaultHeadsBuilder() {
        return new IGGServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, getAppVersion());
    }

    /**
     * The user agent, domain and timeouts are read once here. Later overrides or changes take no
     * effect on this client.
     */
    private IGGRestAPIClient createRestClient() {
        IGGRestAPIClient.Builder builder = new IGGRestAPIClient.Builder();
        builder.ua(buildUserAgent());
        builder.restDomain(getRestDomain());
        builder.soTimeout(getSoTimeout());
        builder.connectionTimeout(getConnectionTimeout());
        return builder.build();
    }

    /**
     * The heads builder receives the resource and the form parameters, so the heads can depend on
     * the exact request content.
     */
    private IGGRestAPIClient.Heads buildCommonHeads(String resource, HashMap<String, String> formParams) {
        IGGRestAPIClient.Heads requestHeads = new IGGRestAPIClient.Heads();
        requestHeads.putAll(commonHeadsBuilder.build(resource, formParams));
        return requestHeads;
    }

    private IGGRestAPIClient.Heads toHeads(Map<String, String> map) {
        IGGRestAPIClient.Heads requestHeads = new IGGRestAPIClient.Heads();
        requestHeads.putAll(map);
        return requestHeads;
    }

    private IGGRestAPIClient.Filters toFilters(HashMap<String, String> filters) {
        IGGRestAPIClient.Filters result = new IGGRestAPIClient.Filters();
        result.putAll(filters);
        return result;
    }

    /**
     * Maps each outcome to exactly one callback. A null response or missing error gives
     * onFail(-1). A transport error gives onFail with its businessErrorCode. A body that does not
     * parse, or lacks error.code, gives onFail(5001). error.code 0 gives onSuccess, and any other
     * code gives onBusinessError.
     */
    private IGGRestAPIClient.ResponseListener toRestListener(final ResponseListener listener) {
        return new IGGRestAPIClient.ResponseListener() {
            @Override
            public void onResponse(IGGRestAPIClient.RequestResponse response) {
                if (response == null || response.error == null) {
                    listener.onFail(IGGRestAPIClient.BusinessErrorCode.UNKONW_ERROR);
                } else {
                    if (!response.error.isOccurred()) {
                        try {
                            JSONObject json = new JSONObject(response.data);
                            int errorCode = json.getJSONObject("error").getInt("code");
                            if (errorCode == 0) {
                                listener.onSuccess(json);
                            } else {
                                listener.onBusinessError(errorCode, json);
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            listener.onFail(IGGRestAPIClient.BusinessErrorCode.REMOTE_DATA_FORMAT_ERROR);
                        }
                    } else {
                        listener.onFail(response.error.businessErrorCode);
                    }
                }
            }
        };
    }

    /**
     * Lists IGG server resources.
     *
     * @param resource    :The resource path.
     * @param filters     :The filters to constrain the return values.
     * @param extraHeads: The heads to add to the common heads.
     * @param listener:   The {@link ResponseListener} object to be called when
     *                    this request finished.
     */
    protected void listResources(final String resource, final HashMap<String, String> filters, final HashMap<String, String> extraHeads, final
                               ResponseListener listener) {
        // The heads are built and the request is sent on the IGGExcutor executor, never on the
        // calling thread. onPostExecute does nothing, so the result is delivered only through the
        // listener.
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                IGGRestAPIClient.Heads requestHeads = buildCommonHeads(resource, filters);
                // The extra heads are added after the common heads, so an extra head with the same
                // key replaces the common one.
                requestHeads.putAll(extraHeads);
                restClient.listResource(resource, toHeads(requestHeads.getHeads()), toFilters(filters), toRestListener(listener));
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);
    }

    /**
     * Creates IGG server resources.
     *
     * @param resource    :The resource path.
     * @param formParams  :The params to create a resource.
     * @param extraHeads: The heads to add to the common heads.
     * @param listener:   The {@link ResponseListener} object to be called when
     *                    this request finished.
     */
    protected void createResources(final String resource, final HashMap<String, String> formParams, final HashMap<String, String> extraHeads, final
                                 ResponseListener listener) {
        // This runs the same way as listResources. The form parameters are signed into the heads
        // and also sent as the request parameters.
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {

                IGGRestAPIClient.Heads requestHeads = buildCommonHeads(resource, formParams);
                // As in listResources, extra heads override common heads that have the same key.
                requestHeads.putAll(extraHeads);
                restClient.createResource(resource, toHeads(requestHeads.getHeads()), toFilters(formParams), toRestListener(listener));

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);
    }
}

/*
 * Sends a service request to one of a list of URL prefixes and fails over to the next prefix when
 * the attempt fails at the transport level. call() reads the method, path, prefixes, parameters,
 * headers and finish listener from the request and hands them to the matching doX method. Each doX
 * fires sendX for the first prefix; sendX runs on a background executor, points the shared REST
 * client at that prefix, merges the request's headers with signed common headers and issues the
 * request. The doX callback either drops the failed prefix and resends with itself as listener, or
 * records the working prefix and reports to the finish listener.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.IGGRestAPIClient.RequestError;
import com.syvitia.sdk.service.request.IGGRestAPIClient.RequestResponse;
import com.syvitia.sdk.service.request.IGGRestAPIClient.ResponseListener;
import com.syvitia.sdk.service.request.IGGServiceRequest.IGGServiceRequestFinishListener;
import com.syvitia.sdk.service.request.IGGServiceRequest.RequestMethod;
import com.syvitia.sdk.service.request.IGGServiceRequest.RequestType;
import com.syvitia.util.AsyncTask;

import java.util.HashMap;
import java.util.List;

public class IGGServiceCall {

    /**
     * Alternative GET and POST entry points that take a path, parameters, headers, request type
     * and finish listener directly rather than an IGGServiceRequest.
     */
    public interface IGGServiceLegacyRequest {
        void legacyGet(String path, HashMap<String, String> parameters, HashMap<String, String> heads, IGGServiceRequest.RequestType requestType, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener);

        void legacyPost(String path, HashMap<String, String> parameters, HashMap<String, String> heads, RequestType requestType, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener);
    }

    /**
     * One client is shared by every request from this instance; each send sets its domain just
     * before issuing the request.
     */
    private IGGRestAPIClient restClient;
    private Context context;
    /**
     * Read inside each background task, so a builder set through setCommonHeadsBuilder applies to
     * every task that runs after the call.
     */
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;

    /**
     * Builds the REST client and a default header builder that signs with the given game id and
     * secret key and sends "2.2" as the version header.
     */
    public IGGServiceCall(Context context, final String gameId, final String secretKey) {
        this.context = context;
        this.restClient = createRestClient();
        this.commonHeadsBuilder = new IGGServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, "2.2");
    }

    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder builder) {
        this.commonHeadsBuilder = builder;
    }

    /**
     * The client is built once, with a user agent string generated at construction time.
     */
    private IGGRestAPIClient createRestClient() {

        String userAgent = new IGGUserAgentGenerator().generate();

        IGGRestAPIClient.Builder builder = new IGGRestAPIClient.Builder();
        builder.ua(userAgent);

        return builder.build();
    }

    /**
     * A null request returns at once, and a request with a null or empty prefix list does nothing
     * either; in both cases the finish listener is never called.
     */
    public void call(IGGServiceRequest request, IGGServiceLegacyRequest legacyRequest) {
        if (request == null) {
            return;
        }

        final RequestMethod method = request.getMethod();

        final IGGServiceURLBuilder serviceURLBuilder = request.getServiceURLBuilder();

        final String path = serviceURLBuilder.getPath();

        // This list object is shortened in place by the failover callbacks, one element per failed
        // prefix.
        List<String> prefixes = request.getServiceURLBuilder().getPrefixes();

        final HashMap<String, String> parameters = request.getParameters();

        final HashMap<String, String> heads = request.getHeads();

        final IGGServiceRequestFinishListener requestFinishListener = request.getRequestFinishListener();

        // Only GET, POST, PUT and PATCH are sent; any other method falls to the default branch and
        // no request or callback happens.
        if (prefixes != null && prefixes.size() > 0) {

            switch (method) {
                case GET://GET
                    doGet(serviceURLBuilder, path, prefixes, parameters, heads, requestFinishListener);
                    break;
                case POST://POST
                    doPost(serviceURLBuilder, path, prefixes, parameters, heads, requestFinishListener);
                    break;
                case PUT://PUT
                    doPut(serviceURLBuilder, path, prefixes, parameters, heads, requestFinishListener);
                    break;
                case PATCH://PATCH
                    doPatch(serviceURLBuilder, path, prefixes, parameters, heads, requestFinishListener);
                    break;
                default:
                    break;
            }
        }


    }


    private void setDomain(String domain) {
        this.restClient.setRestDomain(domain);
    }

    /**
     * Deletes every "/client/" occurrence, so "api/client/user" becomes "apiuser"; null or empty
     * paths come back unchanged. The result is only used for the header signature, not for the
     * request path.
     */
    private String removeClientSegment(String path) {
        String newPath = path;
        if (!TextUtils.isEmpty(path) && path.contains("/client/")) {
            newPath = path.replace("/client/", "");
        }
        return newPath;
    }

    //GET
    private void doGet(final IGGServiceURLBuilder serviceURLBuilder, final String path, final List<String> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final IGGServiceRequestFinishListener requestFinishListener) {
        // The anonymous listener passes itself to the next send, so one callback object drives the
        // whole chain of attempts until a response is reported.
        sendGet(prefixes.get(0), path, parameters, heads, new IGGRestAPIClient.ResponseListener() {
            @Override
            public void onResponse(RequestResponse response) {
                // Failover is possible only while at least one untried prefix remains after the
                // current one.
                if (prefixes.size() > 1) {
                    // Only these three request errors count as a failed prefix; any other error,
                    // or success, is treated as a real answer from the server.
                    if (response.error.isOccurred() && (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        // Example: prefixes [A, B]; A fails with CREATE_REQUEST_FAIL, so A is
                        // removed, the list becomes [B] and the same request goes to B, whose
                        // response then takes the single-prefix branch.
                        prefixes.remove(0);
                        sendGet(prefixes.get(0), path, parameters, heads, this);
                    } else {
                        // The prefix that answered is stored through the URL builder with the
                        // context.
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                        if (requestFinishListener != null) {
                            // The business error code is turned into a string for
                            // IGGException.exception, and this happens on success too, together
                            // with the response data.
                            requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                        }
                    }
                } else {
                    // On the last prefix a transport failure is not recorded as the chosen prefix,
                    // but the listener is still told below.
                    if (response.error.isOccurred() && (response.error.requestError == RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        //do nothing
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                    }
                    // Reached on every response to the last prefix, so the caller always hears
                    // once about a request that was actually sent.
                    if (requestFinishListener != null) {
                        requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                    }

                }

            }
        });
    }


    /**
     * Runs the GET off the calling thread on the SDK's shared executor; the result arrives only
     * through the listener, and onPostExecute does nothing.
     */
    private void sendGet(final String domain, final String path, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ResponseListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                // Setting the domain inside the task ties it to the prefix this attempt uses.
                setDomain(domain);

                IGGRestAPIClient.Heads commonHeads = new IGGRestAPIClient.Heads();
                // The default builder may add query pairs from the path into this same parameters
                // map, and filters are filled only afterwards, so those pairs are sent too.
                commonHeads.putAll(commonHeadsBuilder.build(removeClientSegment(path), parameters));

                IGGRestAPIClient.Heads requestHeads = new IGGRestAPIClient.Heads();
                requestHeads.putAll(heads);
                // Common heads are added after the request's own heads.
                requestHeads.putAll(commonHeads.getHeads());

                IGGRestAPIClient.Filters filters = new IGGRestAPIClient.Filters();
                filters.putAll(parameters);

                // listResource carries the GET; POST, PUT and PATCH use createResource,
                // updateResource and patchResource in the same way.
                restClient.listResource(path, requestHeads, filters, listener);

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {

            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);


    }

    //POST
    private void doPost(final IGGServiceURLBuilder serviceURLBuilder, final String path, final List<String> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final IGGServiceRequestFinishListener requestFinishListener) {
        // Same failover rules as doGet, with each attempt sent through sendPost.
        sendPost(prefixes.get(0), path, parameters, heads, new ResponseListener() {
            @Override
            public void onResponse(RequestResponse response) {
                if (prefixes.size() > 1) {
                    if (response.error.isOccurred() && (response.error.requestError == RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        prefixes.remove(0);
                        sendPost(prefixes.get(0), path, parameters, heads, this);
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                        if (requestFinishListener != null) {
                            requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                        }
                    }
                } else {
                    if (response.error.isOccurred() && (response.error.requestError == RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        //do nothing
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                    }
                    if (requestFinishListener != null) {
                        requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                    }
                }
            }
        });
    }


    /**
     * Same header and parameter assembly as sendGet, but sent with createResource.
     */
    private void sendPost(final String domain, final String path, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ResponseListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {

                setDomain(domain);

                IGGRestAPIClient.Heads commonHeads = new IGGRestAPIClient.Heads();
                commonHeads.putAll(commonHeadsBuilder.build(removeClientSegment(path), parameters));
                IGGRestAPIClient.Heads requestHeads = new IGGRestAPIClient.Heads();
                requestHeads.putAll(heads);

                requestHeads.putAll(commonHeads.getHeads());

                IGGRestAPIClient.Filters filters = new IGGRestAPIClient.Filters();
                filters.putAll(parameters);

                restClient.createResource(path, requestHeads, filters, listener);

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {

            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);


    }

    //PUT
    private void doPut(final IGGServiceURLBuilder serviceURLBuilder, final String path, final List<String> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final IGGServiceRequestFinishListener requestFinishListener) {
        // Same failover rules as doGet, with each attempt sent through sendPut.
        sendPut(prefixes.get(0), path, parameters, heads, new ResponseListener() {
            @Override
            public void onResponse(RequestResponse response) {
                if (prefixes.size() > 1) {
                    if (response.error.isOccurred() && (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        prefixes.remove(0);
                        sendPut(prefixes.get(0), path, parameters, heads, this);
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                        if (requestFinishListener != null) {
                            requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                        }
                    }
                } else {
                    if (response.error.isOccurred() && (response.error.requestError == RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        //do nothing
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                    }
                    if (requestFinishListener != null) {
                        requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                    }
                }
            }
        });
    }


    /**
     * Same header and parameter assembly as sendGet, but sent with updateResource.
     */
    private void sendPut(final String domain, final String path, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ResponseListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {

                setDomain(domain);
                IGGRestAPIClient.Heads commonHeads = new IGGRestAPIClient.Heads();
                commonHeads.putAll(commonHeadsBuilder.build(removeClientSegment(path), parameters));
                IGGRestAPIClient.Heads requestHeads = new IGGRestAPIClient.Heads();
                requestHeads.putAll(heads);

                requestHeads.putAll(commonHeads.getHeads());

                IGGRestAPIClient.Filters filters = new IGGRestAPIClient.Filters();
                filters.putAll(parameters);

                restClient.updateResource(path, requestHeads, filters, listener);

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {

            }

        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);


    }


    //PATCH
    private void doPatch(final IGGServiceURLBuilder serviceURLBuilder, final String path, final List<String> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final IGGServiceRequestFinishListener requestFinishListener) {
        // Same failover rules as doGet, with each attempt sent through sendPatch.
        sendPatch(prefixes.get(0), path, parameters, heads, new ResponseListener() {
            @Override
            public void onResponse(RequestResponse response) {
                if (prefixes.size() > 1) {
                    if (response.error.isOccurred() && (response.error.requestError == RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        prefixes.remove(0);
                        sendPatch(prefixes.get(0), path, parameters, heads, this);
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                        if (requestFinishListener != null) {
                            requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                        }
                    }
                } else {
                    if (response.error.isOccurred() && (response.error.requestError == RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())) {
                        //do nothing
                    } else {
                        serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                    }
                    if (requestFinishListener != null) {
                        requestFinishListener.onFinished(IGGException.exception("" + response.error.businessErrorCode), response.data);
                    }
                }
            }
        });
    }

    /**
     * Same header and parameter assembly as sendGet, but sent with patchResource.
     */
    private void sendPatch(final String domain, final String path, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ResponseListener listener) {
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {

                setDomain(domain);

                IGGRestAPIClient.Heads commonHeads = new IGGRestAPIClient.Heads();
                commonHeads.putAll(commonHeadsBuilder.build(removeClientSegment(path), parameters));

                IGGRestAPIClient.Heads requestHeads = new IGGRestAPIClient.Heads();
                requestHeads.putAll(heads);

                requestHeads.putAll(commonHeads.getHeads());

                IGGRestAPIClient.Filters filters = new IGGRestAPIClient.Filters();
                filters.putAll(parameters);

                restClient.patchResource(path, requestHeads, filters, listener);

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {

            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);


    }
    /**
     * Returns 5000 when "https" appears anywhere in the domain string and 3000 otherwise.
     */
    private int getConnectTimeout(String domain){
        if( domain.contains("https") ){
            return 5000;
        }else{
            return 3000;
        }
    }
    /**
     * Uses the same rule as getConnectTimeout: 5000 when the domain contains "https", else 3000.
     */
    private int getReadTimeout(String domain){
        if( domain.contains("https") ){
            return 5000;
        }else{
            return 3000;
        }
    }

}

/*
 * Holds the parts of one service request in plain mutable fields: a URL builder, header and
 * parameter maps, a method and a finish listener. A fluent Builder fills those fields. Each setter
 * stores the reference it is given, so the request and whoever handed in a map see the same map
 * afterwards. Nothing here sends the request or checks that any field is set; the enums only name
 * choices for the code that reads them.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;
import java.util.Map;

public class IGGServiceRequest {
    private IGGServiceURLBuilder serviceURLBuilder;
    /**
     * Kept by reference: setHeads and Builder.heads store the caller's map itself, so later edits
     * to that map show up here.
     */
    private HashMap<String, String> heads;
    /**
     * Null until set; the setter stores the caller's map itself, while Builder.parameters stores
     * its own copy.
     */
    private HashMap<String, String> parameters;
    private RequestMethod method;
    private IGGServiceRequestFinishListener requestFinishListener;

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public void setServiceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
        this.serviceURLBuilder = serviceURLBuilder;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public void setHeads(HashMap<String, String> heads) {
        this.heads = heads;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public void setRequestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
        this.requestFinishListener = requestFinishListener;
    }

    public interface IGGServiceRequestFinishListener {
        public void onFinished(IGGException errorException, String data);
    }

    public enum RequestType {
        UNFLAT_STRUCT, FLAT_STRUCT, GENERAL
    }

    public enum RequestMethod {
        POST, GET, UPDATE, PUT, PATCH
    }

    /**
     * The builder copies only references, except the parameters, which it copies into a HashMap.
     * Each build() returns a new request, but requests built from one builder share the same maps
     * and listener.
     */
    public static class Builder {
        private IGGServiceURLBuilder serviceURLBuilder;
        private HashMap<String, String> heads;
        private HashMap<String, String> parameters;
        private RequestMethod method;
        private IGGServiceRequestFinishListener requestFinishListener;

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(HashMap<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            // A null argument clears the parameters instead of throwing. A non-null map is copied
            // at this call, so edits the caller makes to its map afterwards are not seen.
            this.parameters = parameters == null ? null : new HashMap<String, String>(parameters);
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        /**
         * Fields never set stay null in the request, and no field is checked, so a request without
         * a URL builder or method can be built.
         */
        public IGGServiceRequest build() {
            IGGServiceRequest serviceRequest = new IGGServiceRequest();
            serviceRequest.setServiceURLBuilder(this.serviceURLBuilder);
            serviceRequest.setHeads(this.heads);
            serviceRequest.setParameters(this.parameters);
            serviceRequest.setMethod(this.method);
            serviceRequest.setRequestFinishListener(this.requestFinishListener);
            return serviceRequest;
        }
    }
}

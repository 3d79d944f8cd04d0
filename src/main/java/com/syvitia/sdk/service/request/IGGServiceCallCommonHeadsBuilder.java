package com.syvitia.sdk.service.request;

import java.util.Map;

/**
 * Builds the heads every UMS request carries, for one resource path and its parameters.
 */
public interface IGGServiceCallCommonHeadsBuilder {
    Map<String, String> build(String path, Map<String, String> parameters);
}

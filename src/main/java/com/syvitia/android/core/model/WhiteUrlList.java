/*
 * One entry of the list getWhiteUrlList returns, holding a single url.
 */
package com.syvitia.android.core.model;

public class WhiteUrlList {
    public String url;
}

/*
 * Payload of the token check's BaseModel answer: a config and headImg.
 */
package com.syvitia.android.core.model;

public class TokenModel {
    public ConfigModel config;
    public String headImg;
}

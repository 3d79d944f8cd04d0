/*
 * Fields of one notice, as the notice check returns it and MessageEvent carries it.
 */
package com.syvitia.android.core.model;

public class NoticeModel {
    public String content;
    public String imgUrl;
    public String targetUrl;
    public String msgId;
    public String additional;
}

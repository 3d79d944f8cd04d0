/*
 * Builds a semicolon-delimited analytics record for a click on a pushed notice and hands it to
 * StatsTracker. onEvent creates the event, attaches the notice and reports it. The tracker later
 * calls getBody with a Context, which also stores that Context in a field. addOtherHeadData reads
 * the stored Context, so it depends on getBody having run first on the same instance.
 */
package com.syvitia.android.agent;

import a.a.b.StatsTracker;
import a.a.b.c.StatsEvent;

import android.content.Context;

import com.syvitia.android.HttpCore;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

public class TagPushDiscussionClickMsg extends StatsEvent {

    /**
     * Source of the msgId, targetUrl and additional values; when it is null, getBody emits no body
     * at all.
     */
    public NoticeModel model;
    private final String type = "PushDiscussionClickMsg";
    public Context context;

    public TagPushDiscussionClickMsg() {}

    // 在需要埋点的地方写入下面代码
    public static void onEvent(NoticeModel model) {
        TagPushDiscussionClickMsg tagListenerMsg = new TagPushDiscussionClickMsg();
        tagListenerMsg.model = model;
        StatsTracker.getInstance().report(tagListenerMsg);
    }

    @Override
    protected void success(Context context) {

    }

    @Override
    public void failed(Context context, String message) {

    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    protected String getBody(Context context) {
        // Without a notice there is nothing to describe, so no fields are built.
        if(model == null) {
            return null ;
        }
        // Kept for addOtherHeadData, which gets no Context parameter of its own.
        this.context = context;
        StringBuilder body = new StringBuilder();
        // 类型
        body.append("type" + "=" + type + ";");
        // 信息id
        body.append("msgId" + "=" + model.msgId + ";");
        // 跳转链接
        body.append("targetUrl" + "=" + model.targetUrl + ";");
        // 保留
        body.append("additional" + "=" + model.additional + ";");
        // 跳转不跳转
        body.append("action" + "=" + "click" + ";");
        // 游戏ID
        LoginModel loginModel = HttpCore.getLoginModel(context);
        // gameId is left out entirely, not sent empty, when no login model is available.
        if(loginModel != null) {
            body.append("gameId" + "=" + loginModel.gameId + ";");
        }
        // IP, empty without a network
        WeGamersUtil.P2PNetInfo netInfo = WeGamersUtil.getNetWorkTypeIP(context);
        body.append("ip" + "=" + (netInfo == null ? "" : netInfo.strIP) + ";");
        // 创建时间
        body.append("time" + "=" + System.currentTimeMillis() + ";");

        String result = body.toString();
        MLog.d("getBody = "+result);
        return result;
    }

    @Override
    protected void addOtherHeadData(StringBuilder builder) {
        if(builder == null) {
            return;
        }

        // replace the default version entry with a fixed one
        int index = builder.toString().indexOf("version=");
        // Assumes the default head holds "version=" followed by the app version code and ";", so
        // the span removed is exactly that entry; for version code 12 the entry "version=12;" is
        // 11 characters long, covering index to index+11.
        int len = ("version=" + WeGamersUtil.getVersionCode(context)+";").length();
        builder.replace(index, index + len, "");
        // The SDK version is appended at the end, so the version entry moves to the tail of the
        // head.
        builder.append("version=" + WegamersSDK.ANDROID_SDK_VERSION + ";");
    }
}

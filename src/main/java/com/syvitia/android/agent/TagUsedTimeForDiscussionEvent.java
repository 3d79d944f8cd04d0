/*
 * Builds a semicolon-delimited analytics record of a time length spent in the discussion view, for
 * the StatsEvent reporting path. The length is fixed at construction, and getBody formats it
 * together with the game id, IP and creation time. getBody stores the Context it receives, and
 * addOtherHeadData reads that stored Context to find and replace the version entry.
 * addOtherHeadData therefore relies on getBody having been called first.
 */
package com.syvitia.android.agent;

import a.a.b.c.StatsEvent;

import android.content.Context;

import com.syvitia.android.HttpCore;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

public class TagUsedTimeForDiscussionEvent extends StatsEvent {

    /**
     * Reported as given; this class applies no unit conversion or range check.
     */
    private long length;
    private final String type = "UsedTimeForDiscussionEvent";
    private Context context;
    public TagUsedTimeForDiscussionEvent (long length) {
        this.length = length;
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
        // Stored so that addOtherHeadData, which has no Context parameter, can compute the version
        // code.
        this.context = context;
        StringBuilder body = new StringBuilder();
        // 类型
        body.append("type" + "=" + type + ";");
        // 时长
        body.append("length" + "=" + length + ";");
        // 游戏ID
        LoginModel loginModel = HttpCore.getLoginModel(context);
        // When no login model exists, the gameId field is omitted rather than sent empty.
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
        // Length of the default "version=<versionCode>;" entry, so that replace removes exactly
        // that entry before the SDK version is appended at the end.
        int len = ("version=" + WeGamersUtil.getVersionCode(context)+";").length();
        builder.replace(index, index + len, "");
        builder.append("version=" + WegamersSDK.ANDROID_SDK_VERSION + ";");
    }

}

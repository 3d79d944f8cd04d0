/*
 * Maps each rule type to a server list parsed from the app config metadata, and hands out URL
 * builders primed with that list's chosen prefixes. The single shared instance starts with two
 * parsers, one for UMS and one for PMS. init subscribes it to the app config notification, and
 * each such notification re-parses the metadata and replaces the stored server list for each type.
 * Until a notification with metadata arrives no server list exists, so setPickPrefix does nothing
 * and getServiceURLBuilder returns builders with an empty prefix list.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.bean.IGGAppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Keeps the server lists parsed per rule type from the app config and builds
 * service URL builders from them.
 */
public class IGGServiceURLBuilderManager implements IGGNotificationCenter.NotificationObserver {

    private final static String TAG = "URLBuilderManager";

    private static IGGServiceURLBuilderManager sharedManager;

    private Map<IGGRuleType, IGGRuleParse> ruleParsers = new HashMap();

    private Map<IGGRuleType, IGGServerListModel> serverListModels;

    private IGGServiceURLBuilderManager() {
        ruleParsers.put(IGGRuleType.UMS, new IGGCGIRuleParse());
        ruleParsers.put(IGGRuleType.PMS, new IGGPaymentRuleParse());
        serverListModels = new HashMap();
    }

    public static synchronized IGGServiceURLBuilderManager sharedInstance() {
        if (sharedManager == null) {
            sharedManager = new IGGServiceURLBuilderManager();
        }
        return sharedManager;
    }

    /**
     * Without this call no notification reaches onNotification, so no server list is ever stored.
     */
    public void init() {
        IGGNotificationCenter.sharedInstance().addObserver("app_config_notification", this);
    }

    public void setPickPrefix(Context context, IGGRuleType ruleType, String prefix) {
        IGGServerListModel serverListModel = serverListModels.get(ruleType);
        if (serverListModel != null) {
            serverListModel.setPickPrefix(context, prefix);
        }
    }

    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType ruleType, String path) {
        IGGServiceURLBuilder serviceURLBuilder;
        // Any rule type other than PMS, including UMS, gets the CGI builder.
        switch (ruleType) {
            case UMS:
                serviceURLBuilder = new IGGCGIServiceURLBuilder();
                break;
            case PMS:
                serviceURLBuilder = new IGGPaymentServiceURLBuilder();
                break;
            default:
                serviceURLBuilder = new IGGCGIServiceURLBuilder();
                break;
        }

        // A fresh list, so the builder holds its own list object rather than the model's, and it
        // is empty when the type has no model.
        List<String> prefixes = new ArrayList<>();
        IGGServerListModel serverListModel = serverListModels.get(ruleType);
        if (serverListModel != null) {
            prefixes.addAll(serverListModel.getPickPrefix(context));
        }
        serviceURLBuilder.setPrefixes(prefixes);
        serviceURLBuilder.setPath(path);
        return serviceURLBuilder;
    }

    @Override
    public void onNotification(IGGNotification notification) {
        if (notification == null) {
            return;
        }
        IGGAppConfig config = (IGGAppConfig) notification.getObject();
        String strMetaData = config.getMetaData();
        // Null or empty metadata returns early and keeps the server lists from the last
        // notification.
        if (TextUtils.isEmpty(strMetaData))
            return;
        // One exception ends the loop: types already parsed keep their new lists, the rest keep
        // their old ones, and the error is only printed.
        try {
            JSONObject metaData = new JSONObject(strMetaData);
            Set<IGGRuleType> keyset = ruleParsers.keySet();
            for (IGGRuleType ruleType : keyset) {
                IGGRuleParse ruleParser = ruleParsers.get(ruleType);
                IGGServerListModel serverListModel = ruleParser.parse(metaData);
                Log.i(TAG, "IGGServiceRule-mode:" + serverListModel.getSalRuleMode());
                serverListModels.put(ruleType, serverListModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

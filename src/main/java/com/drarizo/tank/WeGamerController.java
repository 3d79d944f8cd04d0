/*
 * Bridges Unity game code to the SDK's singleton. Unity calls these public methods, and results go
 * back as UnitySendMessage calls to the object and method names stored by SetCallback, with "1" or
 * "0" as the yes or no argument. SetCallback must run before InitializeWeGamers or
 * CheckNewNoticeMessage, because every message they send reads those fields. Initialization fills
 * the SDK parameters, starts the SDK and registers two listeners. The On* methods only forward
 * activity lifecycle events to the same singleton.
 */
package com.drarizo.tank;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.unity3d.player.UnityPlayer;

public class WeGamerController {
    /**
     * Names of Unity-side methods set by SetCallback; each one receives a single kind of result
     * from the SDK.
     */
    private String showRedDot;
    private String supportWeGamer;
    private String openWeGamerFail;
    /**
     * Name of the Unity object that receives every message sent from this class.
     */
    private String callbackObj;
    private Activity m_activity;
    private static String TAG="WeGamersController";
    public WeGamerController(Activity m_activity){
        this.m_activity=m_activity;
    }
    public void SetCallback(String callback,String showRedDot,String supportWeGamer,String openWeGamerFail){
        this.callbackObj=callback;
        this.showRedDot=showRedDot;
        this.supportWeGamer=supportWeGamer;
        this.openWeGamerFail=openWeGamerFail;
    }
    public void InitializeWeGamers(String gameID,String nickName,String SDKID,String sessionKey,int SkinType,boolean clockWise){
        //needs android version 5.0 or higher
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            Log.i(TAG,"Initialize failure:Android version too low ,at least 5.0");
            // Below Lollipop the "0" reply is the only result: parameters are never set and no
            // listener is registered, so no red-dot messages will follow.
            UnityPlayer.UnitySendMessage(callbackObj, supportWeGamer, "0");
            return;
        }
        Log.i(TAG,"Start Initialize");
        WeGamersSDKParams mSdkParams =new WeGamersSDKParams();
        mSdkParams.setGameAccountId(gameID);
        mSdkParams.setNickName(nickName);
        mSdkParams.setSkinType(SkinType);
        mSdkParams.setLandscape(clockWise);
        mSdkParams.setSdkId(SDKID);
        mSdkParams.setSessionkey(sessionKey);
        // Parameters are handed to the singleton before initialize, so the SDK starts with the
        // account, session and display settings set above.
        WegamersSDK.getInstance().setSdkParams(mSdkParams);
        WegamersSDK.getInstance().initialize(m_activity, new WegamersSDK.WGSDKInitListener() {
            @Override
            public void onInitComplete() {
                Log.i(TAG,"Initialize complete1123");
            }
            //True if the entrance should be shown.
            @Override
            public void onShowEntrance(boolean show) {
                UnityPlayer.UnitySendMessage(callbackObj, supportWeGamer, show?"1":"0");
            }
        });
        // Registered after initialize is called; existed is sent as "1" or "0" to the showRedDot
        // method.
        WegamersSDK.getInstance().setWGMsgReddotListener(new WegamersSDK.WGMsgReddotListener() {
            @Override
            public void onMsgReddot(boolean existed) {
                UnityPlayer.UnitySendMessage(callbackObj, showRedDot, existed?"1":"0");
            }
        });//NOTE ：When the parameter existed is true, the game shows the red dot prompt.
    }

    //a nonzero result means fail; the failure is reported to Unity
    public void CheckNewNoticeMessage(){
        int checkNewNoticeMessage=  WegamersSDK.getInstance().checkNewNoticeMessage(m_activity);
        // Any nonzero code is reported, with an empty argument, before the switch runs, so Unity
        // also hears of codes the switch does not list.
        if(checkNewNoticeMessage!=0){
            UnityPlayer.UnitySendMessage(callbackObj, openWeGamerFail, "");
        }
        // The switch only picks a log line; unlisted nonzero codes reach default and are reported
        // to Unity but not logged.
        switch (checkNewNoticeMessage){
            case 6004:
                Log.e(TAG,"Initialize failure:lose parm");
                break;
            case 6000:
                Log.e(TAG,"Initialize failure:lose game id");
                break;
            case 6001:
                Log.e(TAG,"Initialize failure:lose SDK ID");
                break;
            case 6002:
                Log.e(TAG,"Initialize failure:lose session key");
                break;
            case 6003:
                Log.e(TAG,"Initialize failure:Android version too low ,at least 5.0");
                break;
            default :
                break;
        }
    }
    //tells the SDK whether the player is in combat mode
    public void InComBat(boolean mode){
        WegamersSDK.getInstance().setInComBat(mode);
    }
    public void StartBrowser(Context context){
        // Uses the context passed in, not the activity given to the constructor.
        WegamersSDK.getInstance().startBrowser(context);
    }
    public void OnPause(){
        WegamersSDK.getInstance().onPause();
    }
    public void OnResume(){
        WegamersSDK.getInstance().onResume();
    }
    public void OnDestory(){
        WegamersSDK.getInstance().onDestroy();
    }
}

/*
 * Wraps a Retrofit-style RestClient and exposes each remote call as an rx Observable of BaseModel.
 * The constructor points the client at the server URL before any call is made. Every public
 * request method first builds a shared header map through getRequestHead, then passes it along
 * with its own arguments to the client's service. streamCopy is an unrelated static helper that
 * joins byte arrays.
 */
package com.syvitia.android.core.net;

import android.content.Context;

import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WhiteUrlList;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.http.Body;

import rx.Observable;

@Singleton
public class UseCaseRepository {

    /**
     * Created and initialised once in the constructor. Every request reads its service and base
     * URL from this client.
     */
    private RestClient myClient;
    private Context mContext;

    @Inject
    public UseCaseRepository(Context context, String serverUrl) {
        // init with serverUrl must precede getService and getCURR_URL, which the request methods
        // call.
        myClient = new RestClient();
        myClient.init(serverUrl);
        mContext = context;
    }

    /**
     * Identity pass-through: it returns the service Observable unchanged, with no threading or
     * mapping added.
     */
    private static <T> Observable<BaseModel<T>> getObservable(Observable<BaseModel<T>> o) {
        return o;
    }


    /**
     * Builds the shared request headers in insertion order; the app version is the SDK's, ANDROID_SDK_VERSION.
     */
    private Map<String,String> getRequestHead(){
        // Any exception while collecting device data makes this return null, and the request is
        // then sent with null headers.
        try{
            Map<String,String> gameHttpHead = new LinkedHashMap<String, String>();

            String deviceId = WeGamersUtil.getDeviceID(mContext);
            gameHttpHead.put("gameDeviceId", deviceId);
            // The version header carries the SDK version constant, not the host app's version
            // code.
            gameHttpHead.put("gameAppVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));

            WeGamersUtil.P2PNetInfo netinfo = WeGamersUtil.getNetWorkTypeIP(mContext);
            // gameIp is left out entirely when no network info is available.
            if(netinfo!=null){
                gameHttpHead.put("gameIp", netinfo.strIP);
            }

            String language = LanguageUtil.getShowLanguage();
            gameHttpHead.put("gameLang", language);

            String os  = WeGamersUtil.getSystemModel();
            gameHttpHead.put("gameOS", os);

            return gameHttpHead;
        }
        catch(Exception e){
            e.printStackTrace();
            String tag = "UseCaseRepository";
            MLog.e(tag,"getRequestHead  Exception e = " + e.getMessage());


        }
        return null;
    }



    /**
     * 认证token
     */
    public Observable<BaseModel<TokenModel>> checkToken(String token){
        // The token goes straight into the path, so token "abc" yields CURR_URL +
        // "/gameWebApi/user/tokens/abc"; it is not URL-encoded.
        String posUrl = myClient.getCURR_URL() +"/gameWebApi/user/tokens/" + token;
        return getObservable(myClient.getService().checkToken(getRequestHead(),posUrl));
    }


    /**
     * 登录认证
     */
    public Observable<BaseModel<LoginModel>> getLogin(@Body Map<String, Object> map){
        return getObservable(myClient.getService().getLogin(getRequestHead(),map));
    }

    /**
     * 获取白名单列表
     */
    public Observable<BaseModel<List<WhiteUrlList>>> getWhiteUrlList(){
        return getObservable(myClient.getService().getWhiteUrlList(getRequestHead()));
    }


    /**
     * 查看当前用户的新消息
     */
    public Observable<BaseModel<NewMessageModel>> checkNewMessage(String uin, String gameId, String accountId, String sdkId){
        // The service receives a fixed "0" as its last argument, after sdkId.
        return getObservable(myClient.getService().checkNewMessage(getRequestHead(),uin,gameId,accountId,sdkId,"0"));
    }


    /**
     * 获取新通知列表
     */
    public Observable<BaseModel<NoticeModel>> checkNewNoticeMessage(String uin, String gameId, String sdkId, String lang,String deviceId){
        return getObservable(myClient.getService().checkNewNoticeMessage(getRequestHead(),uin,gameId,sdkId,lang,deviceId));
    }

    /**
     * Concatenates the arrays in list order; for example, [1,2] and [3] give [1,2,3]. An empty
     * list gives an empty array. A null element causes ByteArrayOutputStream.write to throw
     * NullPointerException, which the IOException handler does not catch.
     */
    public static byte[] streamCopy(List<byte[]> arrays) {
        //compose streams
        ByteArrayOutputStream os = new ByteArrayOutputStream() ;
        try {
            for (int i = 0; i < arrays.size(); i++) {
                os.write(arrays.get(i));
            }
            os.flush();
            byte[] buff = os.toByteArray();
            return buff;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(os != null) {
                    os.close();
                }
            } catch (IOException e) {

            }
        }
    }
}

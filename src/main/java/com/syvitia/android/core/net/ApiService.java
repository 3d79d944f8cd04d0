/*
 * Declares the community endpoints as Retrofit calls, each returning an rx Observable of a
 * BaseModel envelope around its payload. RestClient builds the implementation against one server
 * base, so the relative paths below resolve under that base, and WgSubscriber later unwraps each
 * envelope into an ApiCallBack. The caller builds and passes the header map on each call.
 */
package com.syvitia.android.core.net;

import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WhiteUrlList;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The community API; every call carries the "game*" headers of UseCaseRepository.
 */
public interface ApiService {
    @GET
    Observable<BaseModel<TokenModel>> checkToken(@HeaderMap Map<String, String> headers, @Url String url);

    @POST("gameWebApi/user/login")
    Observable<BaseModel<LoginModel>> getLogin(@HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    @GET("gameWebApi/config/whiteUrls")
    Observable<BaseModel<List<WhiteUrlList>>> getWhiteUrlList(@HeaderMap Map<String, String> headers);

    @GET("gameWebApi/message/check")
    Observable<BaseModel<NewMessageModel>> checkNewMessage(@HeaderMap Map<String, String> headers,
            @Query("uin") String uin, @Query("gameId") String gameId, @Query("accountId") String accountId,
            @Query("sdkId") String sdkId, @Query("platform") String platform);

    @GET("gameWebApi/notice/check")
    Observable<BaseModel<NoticeModel>> checkNewNoticeMessage(@HeaderMap Map<String, String> headers,
            @Query("uin") String uin, @Query("gameId") String gameId, @Query("sdkId") String sdkId,
            @Query("lang") String lang, @Query("deviceId") String deviceId);
}

/*
 * Keeps the signed-in account's login state (login type, account id, access key, bind flag,
 * next-verify time and third-party credentials) in a named local storage file and wraps the
 * account web requests that need that access key. The setters write each value to storage as they
 * assign it, and restoreAsCurrent reads the file back into a fresh instance that becomes the
 * static currentSession, so storage, not any one object, holds the lasting state. verifyIfNeed
 * compares the stored verify time with the clock and, if it has not passed, checks the key with
 * the server at most once a day; on success it stores a new expiry through quickCreate. Each
 * request method posts or gets with access_token and reads a JSON body of the form error.code plus
 * data. A server code of 910 expires the stored session and tells the login module.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance mirrors the stored session; the accessors lock on the instance, while the static
 * factories and currentSession take no lock.
 */
public class IGGSession {
	
	public static final String TAG = "IGGSession";
	public static final String storageName = "igg_login_session";
	/**
	 * Every instance opens the same named storage file, so a setter called on any instance changes
	 * what the next restoreAsCurrent reads.
	 */
	private LocalStorage storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), storageName);
	
	/**
	 * Holds the epoch milliseconds of the last time verifyIfNeed started a network check, so that
	 * check runs at most once per DAY_IN_MILLIS.
	 */
	private static final String lastRefreshTimestampKey = "igg_last_refresh_session_timestamp";//上一次刷新session的时间
	
	/**
	 * NONE marks "no login"; isValid treats any session with this type as invalid whatever its
	 * key.
	 */
	private DRARIZOConstant.IGGLoginType loginType; 
	private String iggId; //国际通行证账号ID
	private String accessKey; //国际通行证账号登录密钥
	private boolean hasBind; //国际通行证账号绑定状态
	private String timeToVerify;//下次需要验证国际通行证账号的时间
	private String thirdPlatformId; //第三方平台账号ID
	private String thirdPlatformAccessKey; //第三方平台账号登录密钥
	
	/**
	 * Writes every field to storage through the setters, then rebuilds the session from storage.
	 * timeToVerify here is an epoch-millisecond string, such as "1700000000000", which is turned
	 * into UTC text before it is saved; an empty string is saved as is and means no verify time.
	 */
	public static IGGSession quickCreate(DRARIZOConstant.IGGLoginType loginType, String iggId, String accessKey,
			boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {
		IGGSession session = new IGGSession();
		session.setLoginType(loginType);
		session.setIGGId(iggId);
		session.setAccesskey(accessKey);
		session.setHasBind(hasBind);
		session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
		session.setThirdPlatformId(thirdPlatformId);
		// A null timeToVerify throws here, since equals is called on it; callers pass "" for "no
		// time".
		if(!timeToVerify.equals("")){
			timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
		}
		session.setTimeToVerify(timeToVerify);
		Log.d(TAG, "quickCreate => loginType: " + loginType.name()
				+ "|IGGId: " + iggId + "|accesskey: " + maskSecret(accessKey) + "|hasBind: "
				+ hasBind + "|timeToVerify(UTC):" + timeToVerify +"|thirdPlatformAccessKey:"+maskSecret(session.thirdPlatformAccessKey)+"|thirdPlatformId:"+maskSecret(session.thirdPlatformId));
		// The returned object is the one read back from storage and is also set as currentSession;
		// the local session built above is dropped after its setters have run.
		return restoreAsCurrent();
	}
	
	/**此方法只做了最简单的赋值，并不把生成的IGGSession对象存储在本地
	 * @param loginType 登录类型
	 * @param iggId 通行证Id
	 * @param accessKey  通行证登录生成密钥
	 * @param hasBind  账号绑定状态
	 * @param timeToVerify 下次需要验证的时间
	 * @param thirdPlatformAccessKey 第三方平台AccessToken
	 * @param thirdPlatformId 第三方平台账号ID
	 * 
	 * */
	public static IGGSession generateSession(DRARIZOConstant.IGGLoginType loginType, String iggId, String accessKey, 
			boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {
		IGGSession session = new IGGSession();
		session.loginType = loginType;
		session.iggId = iggId;
		session.accessKey = accessKey;
		session.hasBind = hasBind;
		// Unlike quickCreate, the time is kept exactly as passed, with no UTC conversion and no
		// storage write.
		session.timeToVerify = timeToVerify;
		session.thirdPlatformAccessKey = thirdPlatformAccessKey;
		session.thirdPlatformId = thirdPlatformId;
		return session;
	}
	
	/**
	 * Extra values share the session file; this prefix keeps them apart from the fixed keys such
	 * as "IGGId" and "accesskey".
	 */
	private static final String extraKeyPrefix = "com.syvitia.sdk.account.session.extra.";

	/**
	 * Rebuilds a session purely from storage and makes it currentSession, replacing any earlier
	 * object, so references held elsewhere keep their old field values.
	 */
	public static IGGSession restoreAsCurrent() {
		
		LocalStorage storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), storageName);
		DRARIZOConstant.IGGLoginType loginType;
		try {
			// A stored name that matches no enum constant gives NONE, so a damaged or older value
			// reads as "not logged in" rather than failing.
			loginType = DRARIZOConstant.IGGLoginType.valueOf(storage.readString("loginType"));
		} catch (IllegalArgumentException e) {
			loginType = DRARIZOConstant.IGGLoginType.NONE;
		}
		
		IGGSession session = new IGGSession();
		session.loginType = loginType;
		session.iggId = storage.readString("IGGId");
		session.accessKey = storage.readString("accesskey");
		session.hasBind = storage.readBoolean("hasBind");
		session.thirdPlatformAccessKey = storage.readString("thirdPlatformAccessKey");
		session.thirdPlatformId = storage.readString("thirdPlatformId");
		
		Log.d(TAG, "read local storage UTC Time:"+storage.readString("timetoverify"));
		//获取本地时间
		if(!storage.readString("timetoverify").equals("")){
			// Storage keeps UTC text; converting it to local time here lets verifyIfNeed and
			// isSessionExpired parse it and compare with new Date(), which runs on the device
			// clock.
			session.timeToVerify = DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify"));
		}else{
			session.timeToVerify = "";
		}
		
		Log.d(TAG, "restoreAsCurrent=>loginType: " + loginType.name()
				+ "|IGGId: " + session.iggId + "|accesskey: " + maskSecret(session.accessKey) + "|hasBind: "
				+ session.hasBind + "|timeToVerify(local):" + session.timeToVerify+"|thirdPlatformAccessKey:"+maskSecret(session.thirdPlatformAccessKey)+"|thirdPlatformId:"+maskSecret(session.thirdPlatformId));
		// Each call replaces the static reference, so the last restore wins.
		currentSession = session;
		return currentSession;
	}
	
	/**
	 * Expiring the stored time first means a later restoreAsCurrent still reads an account, but
	 * with a verify time in the past; only the static reference is cleared.
	 */
	public static IGGSession invalidateCurrentSession() {
		Log.d(TAG, "invalidateCurrentSession");
		expireSession();
		currentSession = null;
		return currentSession;
	}

	private static void expireSession() {
		//把验证时间设为两天前，使本地session过期
		long expireTime = (new Date().getTime() - 172800000);
		// Example: with now at 1,000,000,000,000 ms, expireTime is 999,827,200,000, which is then
		// written as UTC text.
		Log.e(TAG, "expireTime:"+expireTime+" "+DeviceUtil.timestampToUTC(""+expireTime));
		// Restoring here also resets currentSession; the setter below then writes the past time to
		// storage, where the next verify check sees it as expired.
		IGGSession session = IGGSession.restoreAsCurrent();
		Log.e(TAG, "session.getTimeToVerify(): "+session.getTimeToVerify());
		if (!TextUtils.isEmpty("" + expireTime)) 
			session.setTimeToVerify(DeviceUtil.timestampToUTC("" + expireTime));
	}
	
	/**
	 * Null until restoreAsCurrent runs, and again after invalidateCurrentSession.
	 */
	public static IGGSession currentSession;

	/**
	 * Instances come only from the static factories, so each one has its storage handle set.
	 */
	private IGGSession() {
	}

	/**
	 * verifyIfNeed calls this on every outcome, not just expiry: a none exception with notifyUser
	 * false means the session may be used, and the session argument is the one to use from then
	 * on.
	 */
	public interface IGGSessionListener {
		public void onSessionExpired(IGGException exception, boolean notifyUser, boolean autoLogin, IGGSession session);
	}
	
	/**
	 * A session is valid only when the login type is not NONE and the access key is non-empty; an
	 * id alone is not enough.
	 */
	public boolean isValid() {
		Log.i(TAG, "In isAcceptable");
		boolean valid = false;
		if (loginType != DRARIZOConstant.IGGLoginType.NONE) {
			if (accessKey.equals("")) {
				valid = false;
			} else {
				valid = true;
			}
		}
		
		if (valid) {
			Log.i(TAG, "Session is valid");
		} else {
			Log.w(TAG, "Session is invalid");
		}
		Log.i(TAG, "Out isAcceptable");
		return valid;
	}

	/**
	 * Works on a session freshly restored from storage, not on this instance's fields, but uses
	 * this instance's storage for the daily throttle. Outcomes: stored time passed gives expiry
	 * with notifyUser true; time not passed and checked within the last day gives an immediate
	 * none result; time not passed and last check a day or more ago, or no time but a key, starts
	 * a server check whose result arrives through the listener later.
	 */
	public void verifyIfNeed(IGGSessionListener sessionListener) {
		IGGSession session = restoreAsCurrent();
		if (session.isValid()) {
			Log.i(TAG, "Session fetched from local storage is valid:");
			session.dumpToLogCat();
			Date now = null;
			Date tverify = null;
			String timetoverify = session.getTimeToVerify();//下次需要验证的时间
			final String accessKey = session.getAccesskey();
			// "1" means a server check of the access key is needed; it is set in two branches and
			// acted on once below.
			String flag = "0";
			//判断是否需要验证accessKey
			try{
				if(!timetoverify.equals("")){
					//如果时间不为空，就比较时间
					now = new Date(); 
					// The stored time must be in this pattern; parse uses the default time zone,
					// which matches the local text made by restoreAsCurrent.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); 
					tverify = format.parse(timetoverify);
					Log.i(TAG, "" + now.getTime() + "=>" + tverify.getTime());
					Log.i(TAG, format.format(now)+"=>"+timetoverify);
					
					//判断客户端时间是否超过下次要验证的时间
					if(now.getTime() >= tverify.getTime() ){
						//通知session已过期
						Log.i(TAG, "The current time is greater than the period of time");
						// The only branch that passes notifyUser true, so only a passed verify
						// time is meant to be shown to the user.
						sessionListener.onSessionExpired(IGGException.exception("111906", "10")
								.underlyingException(IGGException.exception("7000")), true, false, session);
						return;
					}else{
						//连接网络验证accessKey
						long lastRefreshTimestamp = this.storage.readLong(lastRefreshTimestampKey);
						// Example: last check at T and now T plus 90,000,000 ms (25 hours), which
						// is at least 86,400,000, so a server check runs; at T plus 3,600,000 it
						// does not. A missing timestamp read as 0 would always pass this test.
						if(now.getTime() - lastRefreshTimestamp >= DateUtils.DAY_IN_MILLIS){
							//距离上一次刷新已超过一天
							Log.i(TAG, "The current time period of time of less than One hour away");
							// The timestamp is saved before the request is sent, so a failed
							// request still counts as the day's check.
							this.storage.writeLong(lastRefreshTimestampKey, now.getTime());
							flag = "1";
						}else{
							//距离上一次刷新不足一天则不需要验证
							Log.i(TAG, "Local seesion normal, not expired");
							sessionListener.onSessionExpired(IGGException.noneException(), false, false, session);
						}
					}
					
				}else{
					// With no verify time stored, any non-empty key is checked with the server,
					// with no daily throttle.
					if(!accessKey.equals("")){
						//时间为空且accessKey不为空
						Log.i(TAG, "Local effective time is empty, Session accessKey is not empty");
						flag = "1";
					}else{
						Log.i(TAG, "No Local seesion");
						sessionListener.onSessionExpired(IGGException.noneException(), false, false, session);
					}
				}
				// The server check runs outside the time branches so both routes share one
				// response handler.
				if(flag.equals("1")){
					//连接网络验证accessKey
					requestVerifyAccessKey(new IGGVerifyAccessKeyListener() {
						
						@Override
						public void onComplete(IGGException exception, boolean success, String rawResponse) {
							
							//当失败或有异常的时候
							if(exception.isOccurred() || !success){
								// Network or server failure is passed on with notifyUser false, so
								// the stored session is kept as it was.
								Log.e(TAG, " Because the network can not connect, accesskey could not be verified");
								//exception 在requestVerifyAccessKey已做异常处理
								sessionListener.onSessionExpired(exception, false, false, session);
								
							}
							else{
								try {
									//设置新的session
									JSONObject jsonObj = new JSONObject(rawResponse);
									String iggId = jsonObj.getString("iggid");
									long lifecycle = jsonObj.getLong("lifecycle");//秒
									// lifecycle is in seconds: 86,400 gives an expiry of now plus
									// 86,400,000 ms, passed to quickCreate as a millisecond
									// string.
									long newSessionExpirationTime = System.currentTimeMillis() + lifecycle * 1000 ;
									// quickCreate persists the new expiry and the id returned by
									// the server while keeping the old key, bind state and
									// third-party data, and sets the result as currentSession.
									IGGSession newSession = IGGSession.quickCreate(session.getLoginType(), iggId, accessKey,
											session.isHasBind(), "" + newSessionExpirationTime, session.getThirdPlatformAccessKey(), session.getThirdPlatformId());
									Log.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
									newSession.dumpToLogCat();
									sessionListener.onSessionExpired(IGGException.noneException(), false, false, newSession);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}catch(ParseException e){
			    e.printStackTrace();      
			}
		} else {
			// An invalid session ends here with no network call; the listener gets the session as
			// read.
			sessionListener.onSessionExpired(IGGException.noneException(), false, false, session);
		}
	}
	
	/**
	 * Returns true only when a verify time is stored, parses and is at or before now; an empty or
	 * unparseable time counts as not expired.
	 */
	public boolean isSessionExpired() {
		// 判断本地accessKey是否过期
		try {
			String timetoverify = getTimeToVerify();// 下次需要验证的时间
			if( !TextUtils.equals("", timetoverify)){
				// 如果时间不为空，就比较时间
				Date now = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Date tverify = format.parse(timetoverify);
				
				// 判断客户端时间是否超过下次要验证的时间
				if(now.getTime() >= tverify.getTime() ){
					return true;	
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);			
		}
		return false;
	}
	
	// 910: accessKey已失效，使本地session过期并通知登录模块
	private void onServiceError(int errorCode) {
		
		// Only 910 has an effect; expireSession reloads currentSession from storage with a past
		// time, and that reloaded session is what the login module receives.
		if (errorCode == 910) {
			expireSession();
			IGGLogin.sharedInstance().notifySessionExpired(IGGSession.currentSession);
		}
	}
	
	/**
	 * Gets the account record. The request path used by all the account calls below is the same:
	 * build the parameters, attach a response handler, then send through IGGServiceCall. The
	 * response comes back through the handler, not the return value.
	 */
	public void requestAccountInfo(final IGGAccountInfoListener accountInfoListener) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		// The endpoint comes from the URL builder for the UMS rule type with a fixed path.
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member"))
				.heads(null)
			   .parameters(parameters)
			   .method(IGGServiceRequest.RequestMethod.GET)
			   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

				@Override
				public void onFinished(IGGException exception,
						String rawResponse) {
					Log.i(TAG, "(member)rawResponse:" + rawResponse);
					// With no listener, the response is only logged and onServiceError is not
					// reached.
					if (accountInfoListener == null) {
						Log.w(TAG, "unset IGGAccountInfoListener!");
						return;
					}
					
					// Transport failures are converted through this call's error code map, with a
					// fixed fallback code given here.
					if (exception.isOccurred()) {
						accountInfoListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101"), null);
						return;
					}
					
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						// The body must hold an error object with an int code; a missing field
						// throws JSONException and goes to the catch block below.
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							JSONObject value = jsonObj.getJSONObject("data");
							String accountInfo = value.toString();
							// On code 0 the data object is passed on as its JSON text.
							accountInfoListener.onComplete(IGGException.noneException(), accountInfo);
						} else {
							// Runs before the listener so that a 910 has expired the stored
							// session by the time the caller hears of the failure.
							onServiceError(errorCode);
							accountInfoListener.onComplete(IGGException.exception("112104", "20").
									underlyingException(IGGException.exception("" + errorCode)), null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that cannot be read as expected is reported with "5001" as the
						// underlying code.
						accountInfoListener.onComplete(IGGException.exception("112105", "10").
								underlyingException(IGGException.exception("5001")), null);
					}
				}
	   });
		
		// The client is built from the app's game id and secret key, and the call goes through the
		// legacy CGI request form.
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	public interface IGGAccountInfoListener {
		public void onComplete(IGGException exception, String accountInfo);
	}
	
	/**
	 * Checks the current access key with the server; on code 0 the listener gets success true and
	 * the data object's JSON text, which verifyIfNeed reads for "iggid" and "lifecycle".
	 */
	public void requestVerifyAccessKey(final IGGVerifyAccessKeyListener verifyAccessKeyListener) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token"))
			   .heads(null)
			   .parameters(parameters)
			   .method(IGGServiceRequest.RequestMethod.GET)
			   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

				@Override
				public void onFinished(IGGException exception,
						String rawResponse) {

					Log.i(TAG, "(access_token)rawResponse:" + rawResponse);
					if (verifyAccessKeyListener == null) {
						Log.w(TAG, "unset IGGVerifyAccessKeyListener!");
						return;
					}
					
					if (exception.isOccurred()) {
						verifyAccessKeyListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901"), false, null);
						return;
					}
					
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							JSONObject value = jsonObj.getJSONObject("data");
							String data = value.toString();
							verifyAccessKeyListener.onComplete(IGGException.noneException(), true, data);
						} else if (errorCode == 910) {
							onServiceError(errorCode);
						} else {
							verifyAccessKeyListener.onComplete(IGGException.exception("111904", "20").
									underlyingException(IGGException.exception("" + errorCode)), false, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						verifyAccessKeyListener.onComplete(IGGException.exception("111905", "10").
								underlyingException(IGGException.exception("5001")), false, null);
					}
				}
			   });
		
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	public interface IGGVerifyAccessKeyListener {
		public void onComplete(IGGException exception, boolean success, String rawResponse);
	}
	
	/**
	 * Lists the account's bindings; a null or empty type leaves out the filter and asks for all of
	 * them.
	 */
	public void requestBindingProfile(String bindingType, final CheckBoundResultListener boundResultListener) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		if(!TextUtils.isEmpty(bindingType)){
		   parameters.put("type", bindingType);
		}
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/binding"))
			   .heads(null)
			   .parameters(parameters)
			   .method(IGGServiceRequest.RequestMethod.GET)
			   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

				@Override
				public void onFinished(IGGException exception,
						String rawResponse) {
					Log.i(TAG, "(member/binding)rawResponse:" + rawResponse);
					if (boundResultListener == null) {
						Log.w(TAG, "unset CheckBoundResultListener!");
						return;
					}
					
					if (exception.isOccurred()) {
						boundResultListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501"), null);
						return;
					}
					
					List<String> jsonResultLst = null;
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							// The list is created before data is checked, so a null data gives an
							// empty list, not null, on success.
							jsonResultLst = new ArrayList<String>();
							//data可能为空，不为空时按数组逐个解析
							if(!jsonObj.isNull("data")){
								JSONArray jsonArray = jsonObj.getJSONArray("data");
								int length = jsonArray.length();
								// Each array element must be an object; its JSON text becomes one
								// list entry in server order.
								for(int i=0;i<length;i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									jsonResultLst.add(jsonObject.toString());
								}
							}
							
							boundResultListener.onComplete(IGGException.noneException(), jsonResultLst);
						} else {
							
							onServiceError(errorCode);
							boundResultListener.onComplete(IGGException.exception("111504", "20").
									underlyingException(IGGException.exception("" + errorCode)), null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						boundResultListener.onComplete(IGGException.exception("111505", "10").
								underlyingException(IGGException.exception("5001")), null);
					}
				}
			   });
		
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	public interface CheckBoundResultListener {
		public void onComplete(IGGException exception, List<String> jsonObjLst);
	}
	
	/**
	 * Binds a third-party account to the current account, sending the profile's string form as
	 * platform_token and its platform as the type.
	 */
	public void bindToThirdPartyAccount(final IGGThirdPartyAuthorizationProfile thirdPartyProfile, final IGGBindThirdPartyAccountListener bindThirdPartyAccountListener) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("platform_token", thirdPartyProfile.toString());
		parameters.put("type", thirdPartyProfile.getPlatform());
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
			   .heads(null)
			   .parameters(parameters)
			   .method(IGGServiceRequest.RequestMethod.POST)
			   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
				
				@Override
				public void onFinished(IGGException exception,
						String rawResponse) {
					Log.i(TAG, "(binding/platform)rawResponse:" + rawResponse);
					if (bindThirdPartyAccountListener == null) {
						Log.w(TAG, "unset BindResultListener!");
						return;
					}

					if (exception.isOccurred()) {
						// Failures pass an empty boundIggId and a null profile; only the 12204
						// case below fills boundIggId.
						bindThirdPartyAccountListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406"), "", null);
						return;
					}
					
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							IGGUserBindingProfile bindingProfile = IGGUserBindingProfile.create(jsonObj);
							bindThirdPartyAccountListener.onComplete(IGGException.noneException(), null, bindingProfile);
						} else if (errorCode == 12204) {
							// 提示绑定第三方账号已被绑定
							JSONObject object = jsonObj.getJSONObject("data");
							// For 12204 the id already holding this third-party account is read
							// from data, and onServiceError is not called for this code.
							String boundIggId = object.getString("bound_iggid");
							bindThirdPartyAccountListener.onComplete(IGGException.exception("111411", "20").
									underlyingException(IGGException.exception("" + errorCode)), boundIggId, null);
						} else {
							
							onServiceError(errorCode);
							bindThirdPartyAccountListener.onComplete(IGGException.exception("111409", "20").
									underlyingException(IGGException.exception("" + errorCode)), "", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bindThirdPartyAccountListener.onComplete(IGGException.exception("111410", "10").
								underlyingException(IGGException.exception("5001")), "", null);
					}
				}
			   });
		
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	public interface IGGBindThirdPartyAccountListener{
		public void onComplete(IGGException exception, String boundIggId, IGGUserBindingProfile profile);
	}
	
	/** 绑定手机号 */
	private void requestBindPhoneNumber(String phoneNum, String verificationCode, final BindPhoneNumberListener bindPhoneNumberListener) {
		// Binds a phone number with its verification code; on success the listener gets the number
		// the server now has bound, and "" on any failure.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("phone_no", phoneNum);
		parameters.put("verification_code", verificationCode);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/binding"))
			   .heads(null)
			   .parameters(parameters)
			   .method(IGGServiceRequest.RequestMethod.POST)
			   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

				@Override
				public void onFinished(IGGException exception,
						String rawResponse) {
					Log.i(TAG, "(phone_no/binding)rawResponse:" + rawResponse);
					if (bindPhoneNumberListener == null) {
						Log.w(TAG, "unset BindResultListener!");
						return;
					}

					if (exception.isOccurred()) {
						bindPhoneNumberListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.BIND_MOBILE_PHONENUMBER_CODE_MAP, "111401"), "");
						return;
					}
					
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							JSONObject dataObj = jsonObj.getJSONObject("data");
							String currentBoundPhoneNum = dataObj.getString("bound_phone_no");
							bindPhoneNumberListener.onComplete(IGGException.noneException(), currentBoundPhoneNum);
						} else {
							
							onServiceError(errorCode);
							bindPhoneNumberListener.onComplete(IGGException.exception("111404", "20").
									underlyingException(IGGException.exception("" + errorCode)), "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bindPhoneNumberListener.onComplete(IGGException.exception("111405", "10").
								underlyingException(IGGException.exception("5001")), "");
					}
				}
			   });
		
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * The callback gets a none exception and the bound number on success.
	 */
	private interface BindPhoneNumberListener {
		public void onComplete(IGGException exception, String currentBoundPhoneNum);
	}
	
	/**
	 * Binds an email with a password; only the hash from the MD5 helper is sent, never the plain
	 * text.
	 */
	public void bindToEmail(String email, String password, final IGGBindEmailListener bindEmailListener) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("email", email);
		// 对密码做MD5
		MD5 md5 = new MD5();
		// The other bindToEmail overload sends its password as given, with no hashing.
		parameters.put("password", md5.getMD5ofStr(password));
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding"))
			.heads(null)
			.parameters(parameters)
			.method(IGGServiceRequest.RequestMethod.POST)
			.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
				@Override
				public void onFinished(IGGException exception, String rawResponse) {
					Log.i(TAG, "(email/binding)rawResponse:" + rawResponse);
					if (bindEmailListener == null) {
						Log.w(TAG, "unset IGGBindEmailListener!");
						return;
					}
					
					if (exception.isOccurred()) {
						bindEmailListener.onBind(IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_BIND_WITH_PASSWORD_CODE_MAP, "111605"), false, null);
						return;
					}
					
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							JSONObject dataObj = jsonObj.getJSONObject("data");
							String boundEmail = dataObj.getString("bound_email");
							bindEmailListener.onBind(IGGException.noneException(), true, boundEmail);
						} else {
							onServiceError(errorCode);
							bindEmailListener.onBind(IGGException.exception("111608", "20").
									underlyingException(IGGException.exception("" + errorCode)), false, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bindEmailListener.onBind(IGGException.exception("111609", "10").
							underlyingException(IGGException.exception("5001")), false, null);
					}
				}
			});
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * Creates and binds a new email with a verification code through a different endpoint and
	 * error code map; the listener contract matches the password-only overload.
	 */
	public void bindToEmail(String email, String password, String verificationCode, final IGGBindEmailListener bindEmailListener) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("email", email);
		parameters.put("password", password);
		parameters.put("verification_code", verificationCode);
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/new"))
			.heads(null)
			.parameters(parameters)
			.method(IGGServiceRequest.RequestMethod.POST)
			.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
				@Override
				public void onFinished(IGGException exception, String rawResponse) {
					Log.i(TAG, "(email/new)rawResponse:" + rawResponse);
					if (bindEmailListener == null) {
						Log.w(TAG, "unset IGGBindEmailListener!");
						return;
					}
					
					if (exception.isOccurred()) {
						bindEmailListener.onBind(IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP, "111610"), false, null);
						return;
					}
					
					try {
						JSONObject jsonObj = new JSONObject(rawResponse);
						JSONObject errorObj = jsonObj.getJSONObject("error");
						int errorCode = errorObj.getInt("code");
						if (errorCode == 0) {
							JSONObject dataObj = jsonObj.getJSONObject("data");
							String boundEmail = dataObj.getString("bound_email");
							bindEmailListener.onBind(IGGException.noneException(), true, boundEmail);
						} else {
							onServiceError(errorCode);
							bindEmailListener.onBind(IGGException.exception("111613", "20").
									underlyingException(IGGException.exception("" + errorCode)), false, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bindEmailListener.onBind(IGGException.exception("111614", "10").
							underlyingException(IGGException.exception("5001")), false, null);
					}
				}
			});
		IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
		requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * success is true only with a none exception and the bound email from the server; every
	 * failure gives false and a null email.
	 */
	public interface IGGBindEmailListener {
		public void onBind(IGGException exception, boolean success, String email);
	}
	
	/** 修改手机号第一步:提交当前手机的验证码 */
	private void requestChangePhoneNumCurrentStep(String verificationCode, final ChangePhoneNumCurrentListener changePhoneNumCurrentListener) {
		// First of two phone-change steps: proves control of the current number; the result
		// carries only an exception, none on success.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("verification_code", verificationCode);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_current"))
				.heads(null)
				   .parameters(parameters)
				   .method(IGGServiceRequest.RequestMethod.POST)
				   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
	
					@Override
					public void onFinished(IGGException exception,
							String rawResponse) {
						Log.i(TAG, "(phone_no/changing_current)rawResponse:" + rawResponse);
						if (changePhoneNumCurrentListener == null) {
							Log.w(TAG, "unset IGGChangePhoneNumStepForCurrentListener!");
							return;
						}
						
						if (exception.isOccurred()) {
							changePhoneNumCurrentListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP, "112201"));
							return;
						}
						
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							JSONObject errorObj = jsonObj.getJSONObject("error");
							int errorCode = errorObj.getInt("code");
							if (errorCode == 0) {
								changePhoneNumCurrentListener.onComplete(IGGException.noneException());
							} else {
								onServiceError(errorCode);
								changePhoneNumCurrentListener.onComplete(IGGException.exception("112204", "20").
										underlyingException(IGGException.exception("" + errorCode)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							changePhoneNumCurrentListener.onComplete(IGGException.exception("112205", "10").
									underlyingException(IGGException.exception("5001")));
						}
					}
				   });
			
			IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
			requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	private interface ChangePhoneNumCurrentListener {
		public void onComplete(IGGException exception);
	}
	
	/** 修改手机号第二步:提交新手机号及其验证码 */
	private void requestChangePhoneNumConfirmStep(String phoneNum, String verificationCode, final ChangePhoneNumConfirmListener changePhoneNumConfirmListener) {
		// Second phone-change step: sends the new number and its code; on success the data object
		// is passed on as JSON text, null on failure.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("phone_no", phoneNum);
		parameters.put("verification_code", verificationCode);
		
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_confirm"))
				.heads(null)
				   .parameters(parameters)
				   .method(IGGServiceRequest.RequestMethod.POST)
				   .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
	
					@Override
					public void onFinished(IGGException exception,
							String rawResponse) {
						Log.i(TAG, "(phone_no/changing_confirm)rawResponse:" + rawResponse);
						if (changePhoneNumConfirmListener == null) {
							Log.w(TAG, "unset IGGChangePhoneNumStepForConfirmListener!");
							return;
						}
						
						if (exception.isOccurred()) {
							changePhoneNumConfirmListener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP, "112301"), null);
							return;
						}
						
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							JSONObject errorObj = jsonObj.getJSONObject("error");
							int errorCode = errorObj.getInt("code");
							if (errorCode == 0) {
								JSONObject value = jsonObj.getJSONObject("data");
								String data = value.toString();
								changePhoneNumConfirmListener.onComplete(IGGException.noneException(), data);
							} else {
								onServiceError(errorCode);
								changePhoneNumConfirmListener.onComplete(IGGException.exception("112304", "20").
										underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							changePhoneNumConfirmListener.onComplete(IGGException.exception("112305", "10").
									underlyingException(IGGException.exception("5001")), null);
						}
					}
				   });
			
			IGGServiceCall requester = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
			requester.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}
	
	private interface ChangePhoneNumConfirmListener {
		public void onComplete(IGGException exception, String data);
	}
	
	public interface BindResultListener {
		public void onComplete(IGGException exception);
	}
	
	public synchronized String getAccesskey() {
		return accessKey;
	}

	/**
	 * A null key is stored as "", which keeps equals calls in isValid and verifyIfNeed from
	 * failing, and is written to storage at once.
	 */
	public synchronized void setAccesskey(String accesskey) {
		this.accessKey = accesskey == null ? "" : accesskey;
		this.storage.writeString("accesskey", this.accessKey);
	}

	public synchronized String getTimeToVerify() {
		return timeToVerify;
	}

	public synchronized void setTimeToVerify(String time) {
		// Stored under "timetoverify", which restoreAsCurrent and expireSession both read; null
		// becomes "" meaning no verify time.
		this.timeToVerify = time == null ? "" : time;
		this.storage.writeString("timetoverify", this.timeToVerify);
	}

	public synchronized boolean isHasBind() {
		return hasBind;
	}

	public synchronized void setHasBind(boolean hasBind) {
		this.hasBind = hasBind;
		// Written at once, so the next restoreAsCurrent sees the new bind state.
		this.storage.writeBoolean("hasBind", hasBind);
	}
	
	public synchronized DRARIZOConstant.IGGLoginType getLoginType() {
		return loginType;
	}
	
	public synchronized void setLoginType(DRARIZOConstant.IGGLoginType loginType) {
		this.loginType = loginType;
		// Stored by enum name, which restoreAsCurrent maps back with valueOf; a null type throws
		// here.
		this.storage.writeString("loginType", loginType.name());
	}

	public synchronized String getIGGId() {
		return iggId;
	}

	/**
	 * Besides storing the id, the event hub is told of every change, including a change to "" when
	 * null is passed.
	 */
	public synchronized void setIGGId(String iggId) {
		if (iggId == null) {
			iggId = "";
		}
		this.iggId = iggId;
		this.storage.writeString("IGGId", iggId);
		EventHub.Companion.getInstance().onIggIdChanged(iggId);
	}
	
	public synchronized String getThirdPlatformId() {
		return thirdPlatformId;
	}

	public synchronized void setThirdPlatformId(String thirdPlatformId) {
		// Null becomes "" so the masked log output and storage never hold null.
		this.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
		this.storage.writeString("thirdPlatformId", this.thirdPlatformId);
	}

	public synchronized String getThirdPlatformAccessKey() {
		return thirdPlatformAccessKey;
	}

	public synchronized void setThirdPlatformAccessKey(
			String thirdPlatformAccessKey) {
		// Same null-to-"" rule as the other string setters.
		this.thirdPlatformAccessKey = thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey;
		this.storage.writeString("thirdPlatformAccessKey", this.thirdPlatformAccessKey);
	}

	/**
	 * Returns a new map built from every stored key that has the extra prefix, with the prefix cut
	 * off; for example "com.syvitia.sdk.account.session.extra.region" is returned as "region".
	 * Values come back as text through toString.
	 */
	public synchronized Map<String, String> getExtra() {
		Map<String, String> extraMap = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {
			if (entry.getKey().startsWith(extraKeyPrefix)) {
				extraMap.put(entry.getKey().substring(extraKeyPrefix.length()), entry.getValue().toString());
			}
		}
		return extraMap;
	}

	/**
	 * Adds or overwrites one stored key per entry; keys not in the map are left in storage, so
	 * this never removes an extra.
	 */
	public synchronized void setExtra(Map<String, String> extra) {
		for (Map.Entry<String, String> entry : extra.entrySet()) {
			this.storage.writeString(extraKeyPrefix + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Logs every key in the session file, fixed fields and extras alike, in the storage's own
	 * order.
	 */
	public synchronized void dumpAll() {
		Log.i(TAG, "dumpAll start");
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {
			Log.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
		}
		Log.i(TAG, "dumpAll end");
	}
	
	/**
	 * Same prefix filter as getExtra; a null value is logged as an error line instead of being
	 * dereferenced.
	 */
	public synchronized void dumpExtra() {
		Log.i(TAG, "dumpExtra start");
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {
			if (entry.getKey().startsWith(extraKeyPrefix)) {
				String key = entry.getKey().substring(extraKeyPrefix.length());

				if (entry.getValue() != null) {
					Log.i(TAG, String.format("%s:%s", key, entry.getValue().toString()));
				} else {
					Log.e(TAG, String.format("%s:null", key));
				}
			}
		}
		Log.i(TAG, "dumpExtra end");
	}
	
	/**
	 * Logs this instance's fields, which can differ from storage if the setters were bypassed as
	 * in generateSession, then the stored extras.
	 */
	public synchronized void dumpToLogCat() {
		Log.i(TAG, "Session loginType: " + loginType);
		Log.i(TAG, "Session IGG Id: " + iggId);
		Log.i(TAG, "Session accessKey: " + maskSecret(accessKey));
		Log.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
		Log.i(TAG, "Session bind state: " + hasBind);
		Log.i(TAG, "Session thirdPlatformId: " + maskSecret(thirdPlatformId));
		Log.i(TAG, "Session thirdPlatformAccessKey: " + maskSecret(thirdPlatformAccessKey));
		dumpExtra();
	}
	
	// 日志中不输出密钥原文
	private static String maskSecret(String value) {
		// Null and empty both log as "", any other value as "***", so the logs show only whether a
		// secret is set.
		return TextUtils.isEmpty(value) ? "" : "***";
	}
}

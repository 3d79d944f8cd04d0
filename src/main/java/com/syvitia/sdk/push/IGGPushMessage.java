/*
 * Holds one push payload, made of message text, CRM info, message ID and display value, and
 * delivers it in two ways. notify always broadcasts the fields to the app's own package under a
 * fixed action, then posts a system notification only for plain messages. The notification opens
 * the app's launcher activity with the message ID and app state, and it is built by one of three
 * paths chosen by API level. Instances come from the constructor or from the Bundle and JSONObject
 * factories, which read keys that getBundle also writes.
 */
package com.syvitia.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class IGGPushMessage {

	private static final String TAG = "IGGPushMessage";

	private String msg;
	private String crmInfo;
	private String messageId;
	private String display;

	public IGGPushMessage(String msg, String crmInfo, String messageId,
			String display) {
		super();
		this.msg = msg;
		this.crmInfo = crmInfo;
		this.messageId = messageId;
		this.display = display;
	}

	public void notify(Context context, boolean enableCustomNotification, int noti_icon, String notiTitle) {

		// send message to MessageCenterService to display local notification.
		sendToMessageCenter(context);

		showNotificationIfNeed(context, enableCustomNotification, noti_icon, notiTitle);
	}

	public void sendToMessageCenter(Context context) {
		Intent intent = new Intent();
		intent.setAction("action.IGGNotification_message_rceiver");
		// Limits delivery to receivers inside the app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtras(this.getBundle(context));
		context.sendBroadcast(intent);
	}

	private void showNotificationIfNeed(Context context, boolean enableCustomNotification, int noti_icon, String appName)
	{
		if (isShowNotification(enableCustomNotification)){
			showNotification(context, noti_icon, appName);
		}
	}

	/**
	 * A notification is shown only when there is no CRM info, the message is
	 * not empty and custom notifications are disabled.
	 */
	private boolean isShowNotification(boolean enableCustomNotification)
	{
		// Example: crm "", msg "hi", custom false gives true; crm "x" or msg "" or custom true
		// gives false.
		if ( (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg)) && !enableCustomNotification)
		{
			return true;
		}
		Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
		return false;
	}

	private int randomIntValue() {
		Random random = new Random();
		// Values run from 0 to 49999 and serve as both PendingIntent request code and notification
		// ID; two equal draws make the later notification replace the earlier one.
		int intValue = random.nextInt(50000);
		Log.i(TAG, "randomIntValue:" + intValue);
		return intValue;
	}

	private void showNotification(Context context, int noti_icon, String noti_title) {
		// 获取启动页
		Class<?> launchActivity = getLaunchActivity(context);
		// With no launchable class nothing is posted, though the message-center broadcast from
		// notify has already gone out.
		if (launchActivity == null) {
			return;
		}
		// 初始化一个意图
		Intent intent = new Intent(context, launchActivity);
		//设置传递
		Bundle bundle = new Bundle();
		bundle.putString("messageId", messageId);
		bundle.putString("messageState", IGGMessageMarker.getAPPState(context));
		intent.putExtras(bundle);
		//由于启动Activity是主Activity且主Activity处于启动状态，则不需要在启动一个新的Activity。
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//创建即将要执行的意图
		PendingIntent pending = PendingIntent.getActivity(context, randomIntValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		IGGMessageMarker.onMessage(intent);

		// Example: API 26 and up uses the channel path, API 20 to 25 the Builder path, and API 19
		// and below the reflection path.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			notifyCompactForApi25(context, noti_icon, noti_title, pending);
		}
		else {
			Notification notification = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				notification = getNotificationCompactForApi19(context, noti_icon, noti_title, pending);
			} else {
				notification = getNotification(context, noti_icon, noti_title, pending);
			}

			// Tapping dismisses the notification, and only the default light is used, with no
			// sound or vibration.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_LIGHTS;

			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(randomIntValue(), notification);
		}
	}


	@NonNull
	private Notification getNotification(Context context, int noti_icon, String noti_title,
			PendingIntent pending) {
		Notification notification = new Notification();
		notification.icon = noti_icon;
		try {
			// setLatestEventInfo is called by reflection; if it is missing or fails, only a
			// warning is logged and the notification has just its icon, with no text or content
			// intent.
			Method method = notification.getClass().getMethod("setLatestEventInfo",
					Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
			method.invoke(notification, context, noti_title, msg, pending);
		} catch (NoSuchMethodException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			Log.w(TAG, "Method not found", e);
		}
		return notification;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification getNotificationCompactForApi19(Context context, int noti_icon, String noti_title,
			PendingIntent pending) {
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				noti_icon);
		return new Notification.Builder(context)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(noti_title)
				.setContentText(msg)
				.setSmallIcon(noti_icon)
				.setLargeIcon(largeIcon)
				.setContentIntent(pending)
				.build();

	}

	/**
	 * 针对android8.0的通知栏兼容处理
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void notifyCompactForApi25(Context context, int noti_icon, String noti_title, PendingIntent pending){
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		//创建 通知通道
		NotificationChannel channel = new NotificationChannel("1",
				"Channel1", NotificationManager.IMPORTANCE_DEFAULT);
		channel.enableLights(true);
		channel.setLightColor(Color.GREEN);
		channel.setShowBadge(true);

		notificationManager.createNotificationChannel(channel);

		Notification.Builder builder = new Notification.Builder(context, "1");

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				noti_icon);

		builder.setSmallIcon(noti_icon)
				.setLargeIcon(largeIcon)
				.setContentIntent(pending)
				.setContentTitle(noti_title)
				.setAutoCancel(true)
				.setContentText(msg)
				.setNumber(1);

		notificationManager.notify(randomIntValue(), builder.build());
	}

	@NonNull
	private Bundle getBundle(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		bundle.putString("m_qid", messageId);
		bundle.putString("m_display", display);
		bundle.putString("m_crm", crmInfo);
		bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
		return bundle;
	}

	@SuppressWarnings("rawtypes")
	public Class<?> getLaunchActivity(Context context) {
		Class launchActivity = null;
		String packageName = context.getApplicationContext().getPackageName();
		//获取启动页，关键代码
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// Takes the launcher activity's class name from the launch intent and loads it; a load
		// failure returns null.
		String className = intent.getComponent().getClassName();
		try {
			launchActivity = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return launchActivity;
	}

	/**
	 * 构造一个message对象。
	 * 
	 * @param bundle
	 *            bundle数据对象
	 * @return message对象
	 */
	public static IGGPushMessage create(Bundle bundle) {
		IGGPushMessage message = null;
		// A null bundle yields a null message.
		if (bundle != null) {
			String msg = bundle.getString("msg");
			String crm = bundle.getString("m_crm");
			String m_qid = bundle.getString("m_qid");
			String m_display = bundle.getString("m_display");

			Log.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + m_qid
					+ ",display:" + m_display);
			message = new IGGPushMessage(msg, crm, m_qid, m_display);
		}
		return message;
	}

	/**
	 * Builds a message from a JSON payload; the display value is left empty.
	 */
	public static IGGPushMessage create(JSONObject jsonObject) {
		IGGPushMessage message = null;
		try {
			String msg = jsonObject.getString("msg");
			String m_qid = jsonObject.getString("m_qid");
			String crm = "";
			// isNull is true for an absent key or a JSON null, and crm then stays "". A missing
			// msg or m_qid throws from getString, and the method returns null.
			if (!jsonObject.isNull("m_crm")) {
				crm = jsonObject.getString("m_crm");
			}

			if (!jsonObject.isNull("m_display")) {
				jsonObject.getString("m_display");
			}

			Log.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + m_qid
					+ ",display:");
			message = new IGGPushMessage(msg, crm, m_qid, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	public String getMsg() {
		return msg;
	}

	public String getCrmInfo() {
		return crmInfo;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getDisplay() {
		return display;
	}
}

/*
 * Acts as a singleton entry point for a game: it validates the game's parameters, drives a
 * background service and opens browser activities. Each service or browser call picks a
 * separate-process variant or an in-process one, depending on WeGamersUtil.isTryWeGamersProcess.
 * initialize stores the context and listener, checks the parameters, reports whether to show the
 * entrance and starts the service with "action_init". onResume restarts the service and onPause or
 * onDestroy stop it. When the service binds, WGServiceConnection registers a remote callback that
 * marks init complete, forwards the red-dot flag to the main thread and may show one notice
 * dialog. setSdkParams must run before initialize, checkNewNoticeMessage or either startBrowser,
 * because each of them starts with checkParams.
 */
package com.syvitia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

/**
 * common interface
 */
public class WegamersSDK {

	public static final int ANDROID_SDK_VERSION = 30000012;
	private static final String TAG = "WegamersSDK";
	/**
	 * True below API 21. It hides the entrance in checkISCanUser and makes checkNewNoticeMessage
	 * return 6003.
	 */
	public static boolean isNotCanUse = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	private static WegamersSDK mInstance;
	/**
	 * Bound to the main looper, so work posted from binder threads runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Context ctx;
	/**
	 * While true, showNoticeDialog does nothing. checkMessage resets it to false before each
	 * check.
	 */
	private boolean isInComBat;
	private WGMsgReddotListener mReddotListener;
	private WeGamersSDKParams mSdkParams;
	private Dialog mNoticeDialog;
	private WGSDKInitListener mInitListener;
	/**
	 * Set by the remote onInitComplete. While it is false, checkNewNoticeMessage delays its check.
	 */
	private boolean isInitComplete;
	private WGServiceConnection mWGServiceConnection;
	private IRemoteCallback.Stub mServiceCallback;

	private void checkISCanUser() {
		if (!isNotCanUse) {
			if (mInitListener != null)
				mInitListener.onShowEntrance(true);
		} else {
			if (mInitListener != null)
				mInitListener.onShowEntrance(false);
		}
	}

	private void checkMessage() {
		isInComBat = false;
		MLog.e("WeGamersSDK checkNewNoticeMessage start");
		if (WeGamersUtil.isTryWeGamersProcess())
			WeGamersServiceForProcess.start(ctx, getConnection(), "action_check_notice");
		else
			WeGamersService.start(ctx, getConnection(), "action_check_notice");
	}

	/**
	 * Tests the fields in a fixed order and returns the first failing code, or 0 when all are
	 * present. For example, if sdkId and sessionkey are both empty, the result is 6001. Callers
	 * treat any positive value as failure.
	 */
	private int checkParams() {
		if (mSdkParams == null) {
			MLog.e(TAG, "game params == null");
			return 6004;
		} else if (TextUtils.isEmpty(mSdkParams.getGameAccountId())) {
			MLog.e(TAG, "game id == null");
			return 6000;
		} else if (TextUtils.isEmpty(mSdkParams.getSdkId())) {
			MLog.e(TAG, "game sdkId == null");
			return 6001;
		} else if (TextUtils.isEmpty(mSdkParams.getSessionkey())) {
			MLog.e(TAG, "game sessionkey == null");
			return 6002;
		}

		return 0;
	}

	/**
	 * Created lazily and reused by every start call until stopService clears it.
	 */
	private ServiceCompat.IntentServiceConnection getConnection() {
		if (mWGServiceConnection == null)
			mWGServiceConnection = new WGServiceConnection();
		return mWGServiceConnection;
	}

	/**
	 * onDestroy sets this back to null, so the next call builds a fresh instance with no context
	 * or params.
	 */
	public static WegamersSDK getInstance() {
		if (mInstance == null)
			mInstance = new WegamersSDK();

		return mInstance;
	}

	/**
	 * Needs a live Activity context because a Dialog is built from it.
	 */
	private synchronized void showNoticeDialog(final MessageEvent event) {
		if (event == null || event.noticeMsg == null || ctx == null
				|| !(ctx instanceof Activity) || ((Activity) ctx).isFinishing() || isInComBat)
			return;
		// Only one notice dialog is shown at a time. The field is cleared again when the dialog
		// closes, or by onDestroy.
		if (mNoticeDialog != null)
			return;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The combat flag and the dialog are checked again because they can be set between
				// posting and running.
				if (isInComBat || mNoticeDialog != null)
					return;

				ViewGroup dialogView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.layout_notice_dialog, null);

				mNoticeDialog = new Dialog(ctx, R.style.Dialog);
				mNoticeDialog.setContentView(dialogView);
				// The back key closes the dialog too; a later notice can then open a new one.
				mNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mNoticeDialog == dialog)
							mNoticeDialog = null;
					}
				});

				ImageView ivImg = (ImageView) dialogView.findViewById(R.id.iv_img);
				TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
				TextView txtViewNotice = (TextView) dialogView.findViewById(R.id.txt_view_notice);
				txtViewNotice.setText(SkinManageUtil.getCharString(ctx, 4, LanguageUtil.getShowLanguage()));

				// Sizes the text by the shorter screen side. In landscape 1920x1080, the max width
				// is 1080 minus dp2px(80) and the min is 540. In portrait 1080x1920, the max is
				// 1080 minus dp2px(180) and the min is 540.
				int screenWidth = DisplayUtil.getScreenWidth();
				int screenHeight = DisplayUtil.getScreenHeight();
				if (screenWidth > screenHeight) {
					tvContent.setMaxWidth(screenHeight - DisplayUtil.dp2px(80));
					tvContent.setMinWidth(screenHeight / 2);
				} else {
					tvContent.setMaxWidth(screenWidth - DisplayUtil.dp2px(180));
					tvContent.setMinWidth(screenWidth / 2);
				}

				tvContent.setText(event.noticeMsg.content);

				if (!TextUtils.isEmpty(event.noticeMsg.imgUrl)) {
					SimpleImageLoader.getInstance().displayImage(ivImg, event.noticeMsg.imgUrl);
				}

				// The window is shown unfocusable so the immersive flags on its decor view apply
				// before it gains focus. The flag is then cleared so the dialog takes touches.
				mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				mNoticeDialog.show();
				WeGamersUtil.fullScreenImmersive(mNoticeDialog.getWindow().getDecorView());
				mNoticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				// Tapping the notice text closes the dialog and opens the browser at targetUrl,
				// passing the notice serialized back to JSON.
				txtViewNotice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNoticeDialog.dismiss();
						mNoticeDialog = null;
						if (WeGamersUtil.isTryWeGamersProcess())
							BrowserWebActivityForProcess.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
						else
							BrowserWebActivity.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
					}
				});
				dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNoticeDialog.dismiss();
						mNoticeDialog = null;
					}
				});
			}
		});
	}

	/**
	 * Dropping the connection makes the next start create a new one.
	 */
	private void stopService() {
		if (WeGamersUtil.isTryWeGamersProcess())
			ServiceCompat.stopService(ctx, new Intent(ctx, WeGamersServiceForProcess.class));
		else
			ServiceCompat.stopService(ctx, new Intent(ctx, WeGamersService.class));
		mWGServiceConnection = null;
	}

	/**
	 * Works only when the stored context is an Activity; otherwise it returns -1.
	 */
	@Deprecated
	public int checkNewNoticeMessage() {
		if (ctx instanceof Activity) {
			return checkNewNoticeMessage((Activity) ctx);
		} else {
			return -1;
		}
	}

	public Handler getHandler() {
		if (handler != null)
			return handler;
		else {
			handler = new Handler(Looper.getMainLooper());
			return handler;
		}
	}

	public int initialize(Context context) {
		return initialize(context, null);
	}

	/**
	 * Stops the service and forgets the dialog and the singleton. Later calls to getInstance start
	 * over, so initialize must run again.
	 */
	public void onDestroy() {
		if (ctx == null)
			return;
		MLog.e(TAG, "onDestroy");
		stopService();
		mNoticeDialog = null;
		mInstance = null;
	}

	/**
	 * Only stops the service. onResume starts it again with the stored params.
	 */
	public void onPause() {
		if (ctx == null)
			return;
		MLog.e(TAG, "onPause");
		stopService();
	}

	/**
	 * Sends "action_init" again, so the remote onInitComplete can fire after every resume.
	 */
	public void onResume() {
		if (ctx == null || mSdkParams == null)
			return;
		MLog.e(TAG, "onResume");
		if (WeGamersUtil.isTryWeGamersProcess())
			WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams, "action_init");
		else
			WeGamersService.start(ctx, getConnection(), mSdkParams, "action_init");
	}

	public void setInComBat(boolean inComBat) {
		isInComBat = inComBat;
	}

	public void setSdkParams(WeGamersSDKParams mSdkParams) {
		this.mSdkParams = mSdkParams;
	}

	public void setWGMsgReddotListener(WGMsgReddotListener l) {
		this.mReddotListener = l;
	}

	/**
	 * On success it also tells the red-dot listener that there is nothing new, because the user is
	 * now viewing messages.
	 */
	public int startBrowser(Context context) {
		int ret = checkParams();
		if (ret > 0) {
			return ret;
		}
		MLog.e("WeGamersSDK startBrowser start");
		if (WeGamersUtil.isTryWeGamersProcess())
			BrowserWebActivityForProcess.startBrowserWebActivity(context);
		else
			BrowserWebActivity.startBrowserWebActivity(context);
		if (mReddotListener != null)
			mReddotListener.onMsgReddot(false);
		return ret;
	}

	/**
	 * ctx and the listener are stored before validation, so they are kept even when a nonzero code
	 * is returned. isInitComplete is reset before the service starts, so a later notice check
	 * waits for the new init.
	 */
	public int initialize(Context ctx, WGSDKInitListener listener) {
		this.ctx = ctx;
		mInitListener = listener;
		int iRet = checkParams();
		MLog.e("WeGamersSDK version " + ANDROID_SDK_VERSION);
		MLog.e("WeGamersSDK initialize check iRet =" + iRet);
		if (iRet > 0) {
			return iRet;
		}
		MLog.e("WeGamersSDK initialize start");
		isInitComplete = false;
		checkISCanUser();
		if (WeGamersUtil.isTryWeGamersProcess())
			WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams, "action_init");
		else
			WeGamersService.start(ctx, getConnection(), mSdkParams, "action_init");
		return iRet;
	}

	/**
	 * Returns -1 for a null activity, 6003 on old Android, or a checkParams code. Otherwise it
	 * schedules the check and returns 0; the notice arrives later through onNoticeMessage.
	 */
	public int checkNewNoticeMessage(Activity ctx) {
		if (ctx == null)
			return -1;
		this.ctx = ctx;
		if (!WegamersSDK.isNotCanUse) {
			int ret = checkParams();
			if (ret > 0) {
				return ret;
			} else {
				if (!isInitComplete) {
					MLog.e("WeGamersSDK isInitComplete false");
					// The 3000 ms delay gives init time to finish. After the delay the check runs
					// without testing the flag again.
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							checkMessage();
						}
					}, 3000);
				} else
					checkMessage();
				return ret;
			}
		} else
			return 6003;
	}

	/**
	 * Unlike startBrowser(Context), this opens the given url with no notice JSON and leaves the
	 * red dot unchanged.
	 */
	public int startBrowser(Context context, String url) {
		int ret = checkParams();
		if (ret > 0) {
			return ret;
		}
		MLog.e("WeGamersSDK startBrowser2 start");
		if (WeGamersUtil.isTryWeGamersProcess())
			BrowserWebActivityForProcess.startBrowserWebActivity(context, url, null);
		else
			BrowserWebActivity.startBrowserWebActivity(context, url, null);
		return ret;
	}

	public enum NET_SERVER {
		NET_SERVER_DEV,
		NET_SERVER_QA, //测试
		NET_SERVER_OUT, //线上
	}

	/**
	 * Receives isHasGameNewMsg on the main thread for each notice, and false when startBrowser
	 * opens the browser.
	 */
	public interface WGMsgReddotListener {
		void onMsgReddot(boolean hasGameNewMsg);
	}

	/**
	 * onShowEntrance is called synchronously inside initialize. onInitComplete is posted to the
	 * main thread when the service reports.
	 */
	public interface WGSDKInitListener {
		/**
		 * 是否要显示wegamers入口
		 *
		 * @param isShow
		 */
		void onShowEntrance(boolean isShow);

		/**
		 * 初化完成
		 */
		void onInitComplete();
	}

	/**
	 * Registers the SDK's callback with the bound service and removes it on disconnect.
	 */
	class WGServiceConnection extends ServiceCompat.IntentServiceConnection {

		public WGServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			super.onServiceConnected(name, service);
			if (mIntentService != null) {
				try {
					// The callback stub is registered only once per connection life; it stays set
					// until disconnect or a failed registration.
					if (mServiceCallback == null) {
						mServiceCallback = new IRemoteCallback.Stub() {
							@Override
							public void onInitComplete() throws RemoteException {
								MLog.e(TAG, "onInitComplete");
								// Set on the binder thread, even when ctx is null, so a later
								// checkNewNoticeMessage runs immediately.
								isInitComplete = true;
								if(ctx == null) return;
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										if (mInitListener != null)
											mInitListener.onInitComplete();
									}
								});
							}

							@Override
							public void onNoticeMessage(String message) throws RemoteException {
								MLog.e(TAG, "onNoticeMessage " + message);
								if (TextUtils.isEmpty(message))
									return;
								// Parsed on the binder thread. The resulting event is shared by
								// the red-dot post and the dialog.
								final MessageEvent event = new Gson().fromJson(message, MessageEvent.class);

								if(ctx == null) return;

								getHandler().post(new Runnable() {
									@Override
									public void run() {
										if (mReddotListener != null) {
											MLog.e(TAG, "onMsgReddot");
											mReddotListener.onMsgReddot(event.isHasGameNewMsg);
										}else {
											MLog.e(TAG, "mReddotListener is Null");
										}
									}
								});

								// Called from the binder thread. showNoticeDialog is synchronized
								// and does its view work through the main handler.
								showNoticeDialog(event);
							}
						};
						mIntentService.registerRemote(mServiceCallback);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					// not registered: the next connection tries again
					mServiceCallback = null;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The service reference and the stub are cleared so the next connection registers a
			// fresh callback.
			if (mIntentService != null) {
				try {
					MLog.e(TAG, "onServiceDisconnected");
					mIntentService.unregisterRemote();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mIntentService = null;
				mServiceCallback = null;
			}
			super.onServiceDisconnected(name);
		}
	}
}

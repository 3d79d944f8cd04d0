/*
 * Keeps the activity's first content child sized to the part of the window that the soft keyboard
 * leaves visible. A global layout listener on that child compares the visible frame height with
 * the root view height, both less the status bar in portrait. When the gap is more than a third of
 * the root height (half in landscape), it shrinks the child's layout height; otherwise it restores
 * the full height. Either way it reports the keyboard state to an optional Listener. A screen
 * broadcast receiver sets lock flags that make the layout callback skip or use up passes around
 * screen off, screen on and unlock. Callers get an instance from assistActivity after
 * setContentView and call unregister to drop the receiver.
 */
package com.syvitia.android.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

/**
 * 修复键盘弹起后，遮挡输入框下方布局未刷新的bug, 对位于底部的布局进行高度调整
 * <p>
 * To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
 */
public class AndroidBug5497Workaround {

    /**
     * First child of android.R.id.content. It is re-read on every initGlobal call and is the view
     * whose layout params get resized.
     */
    private View mChildOfContent;
    /**
     * Usable height recorded by the last resize pass. It starts at 0, so the first computed height
     * always counts as a change; a pass that sees the same height does nothing.
     */
    private int usableHeightPrevious;
    /**
     * Taken once in the constructor from the child seen at that moment. Later initGlobal calls
     * refresh mChildOfContent but not this reference.
     */
    private FrameLayout.LayoutParams frameLayoutParams;//内容容器参数

    /**
     * Registered on the activity in the constructor; only unregister removes it.
     */
    private ScreenBroadcastReceiver mReceiver;
    /**
     * Set by SCREEN_ON and USER_PRESENT. While it is set, the next layout pass flips it back
     * instead of resizing, so each arming uses up one pass. When the lock-screen check reports
     * true, the flag toggles on every pass instead.
     */
    private boolean isLockScreen;
    /**
     * Set by SCREEN_OFF and cleared by SCREEN_ON: while the screen is off every layout callback
     * returns at once.
     */
    private boolean isLockScreenOff;

    private Activity activity;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private Listener mListener;
    private OnScreenListener mScreenListener;

    /**
     * initGlobal must run first because it sets mChildOfContent, whose params are read next. The
     * activity therefore needs its content view in place beforehand, since getChildAt(0) on an
     * empty content frame returns null.
     */
    private AndroidBug5497Workaround(Activity aty) {

        activity = aty;
        initGlobal();

        //获取父容器的布局参数
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mReceiver = new ScreenBroadcastReceiver();
        startScreenBroadcastReceiver(aty, mReceiver);
    }

    /**
     * Returns the instance, so that the caller can unregister its receiver later.
     */
    public static AndroidBug5497Workaround assistActivity(Activity aty) {

        return new AndroidBug5497Workaround(aty);
    }

    /**
     * 设置布局的全局监听
     */
    private void initGlobal() {
        // The first call builds the listener. Later calls, coming from setListener, detach it from
        // the previous child first, so only one registration stays, on the current child.
        if (globalLayoutListener == null) {

            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Returns before touching usableHeightPrevious, so the first pass that is not
                    // skipped after the screen comes back still sees any height change.
                    if (isLockScreenOff) {

                        MLog.d("AndroidBug5497Workaround is lock screen off1");
                        return;
                    }

                    if (WeGamersUtil.isLockScreen(activity) || isLockScreen) {
                        MLog.d("AndroidBug5497Workaround is lock screen");
                        isLockScreen = !isLockScreen;
                    } else {

                        MLog.d("AndroidBug5497Workaround onGlobalLayout");
                        possiblyResizeChildOfContent();
                    }
                }
            };
        } else if (mChildOfContent != null) {

            // removeOnGlobalLayoutListener exists from API 16; older releases only offer the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            } else {

                mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 屏幕高度
     *
     * @return
     */
    private int getRootShowHeight() {

        // Landscape uses the full root height; portrait takes off the status bar height so the
        // value lines up with computeUsableHeight.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mChildOfContent.getRootView().getHeight();
        } else {
            //减去状态栏高度
            return mChildOfContent.getRootView().getHeight() - getStateBarHeight();
        }
    }

    /**
     * 可用的屏幕高度
     *
     * @return
     */
    private int computeUsableHeight() {

        // 可用空间 == 内容区域

        Rect r = new Rect();
        // Fills r with the window area not covered by system decor such as the keyboard. The
        // status bar height is then subtracted, the same way getStateBarHeight is used in
        // portrait.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        //高度 = 底部 - 上部
        return (r.bottom - r.top)
                - getStateBarHeight();
    }

    /**
     * 修复键盘遮挡输入框的问题
     */
    private void possiblyResizeChildOfContent() {

        //高度改变
        int usableHeightNow = computeUsableHeight();

        // Example: sans-keyboard height 1860 gives a portrait factor of 620. If the usable height
        // drops to 940, the difference is 920, which is over 620, so the height becomes 940 and
        // the listener gets true. Back at 1860, the difference is 0, so the height is 1860 and the
        // listener gets false.
        if (usableHeightNow != usableHeightPrevious) {
            //获取父容器可见高度
            int usableHeightSansKeyboard = getRootShowHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;//相差的高度

            //竖屏为1/3 屏幕高度，横屏设置为1/2 屏幕高度
            int heightFactor = usableHeightSansKeyboard / 3;
            boolean screenLandSpace = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (screenLandSpace) {
                heightFactor = usableHeightSansKeyboard / 2;
            }

            // If the screen listener's orientation disagrees with the configuration, the pass
            // returns without recording usableHeightNow, so the next pass retries once the two
            // agree.
            if (mScreenListener != null) {

                if (screenLandSpace != mScreenListener.isLandscape()) {

                    MLog.d("AndroidBug5497Workaround is lock screen off2");
                    return;
                }
            }
            // usableHeightSansKeyboard minus heightDifference works out to usableHeightNow, so the
            // child is sized to exactly the visible height.
            if (heightDifference > heightFactor) {
                // 键盘弹出

                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                // 调整父容器可见高度

                if (mListener != null) {

                    mListener.onkeyboardState(true);
                }
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;

                if (mListener != null) {

                    mListener.onkeyboardState(false);
                }
            }

            // requestLayout makes the new params take effect. Recording the height afterwards
            // turns the layout pass this request triggers into a no-op.
            mChildOfContent.requestLayout();
            //刷新布局占用高度
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 获取statusBar的高度，
     *
     * 获取方式-res资源，取不到时使用20dp
     *
     * @return 返回statusBar高度的像素值
     */
    private int getStateBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform dimen is missing. A missing or zero size falls
        // back to 20dp converted through DisplayUtil.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }

        if (result == 0) {

            result = DisplayUtil.dp2px(20.0f);
        }
        return result;
    }

    /**
     * Listens for screen on, screen off and user present (unlock). The receiver stays registered
     * on this context until unregister is called with it.
     */
    private void startScreenBroadcastReceiver(Context context, ScreenBroadcastReceiver screenStatusReceiver) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenStatusReceiver, filter);
    }

    /**
     * A non-null listener re-runs initGlobal, reattaching the layout listener to whatever the
     * first content child is now. A null listener only clears the callback.
     */
    public void setListener(Listener listener) {

        if (listener != null) {

            initGlobal();
        }
        mListener = listener;
    }

    public void setScreenListener(OnScreenListener listener) {

        mScreenListener = listener;
    }

    /**
     * Only the screen receiver is removed. The context should be the one it was registered on,
     * which is the activity passed to assistActivity.
     */
    public void unregister(Context mContext) {

        if (mReceiver != null) {

            mContext.unregisterReceiver(mReceiver);
        }
    }

    // 键盘弹出 布局刷新后的监听
    public interface Listener {

        void onkeyboardState(boolean show);
    }

    public interface OnScreenListener {

        /**
         * 当前是否是横屏
         *
         * @return true 横屏 false 竖屏
         */
        boolean isLandscape();
    }

    /**
     * Non-static so it can write the outer flags. SCREEN_ON clears the off flag and arms
     * isLockScreen, USER_PRESENT arms isLockScreen again, and SCREEN_OFF only sets the off flag.
     */
    class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

                isLockScreen = true;
                isLockScreenOff = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                isLockScreenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

                isLockScreen = true;
            }
            MLog.d("AndroidBug5497Workaround action " + action);
        }

    }

    /**
     * Like the one-argument overload, this returns the instance so the caller can unregister its
     * receiver later.
     */
    public static AndroidBug5497Workaround assistActivity(Activity aty, Listener listener) {

        // Construction already runs initGlobal once; setListener with a non-null listener runs it
        // a second time on the same child.
        AndroidBug5497Workaround workaround = new AndroidBug5497Workaround(aty);
        workaround.setListener(listener);
        return workaround;
    }
}

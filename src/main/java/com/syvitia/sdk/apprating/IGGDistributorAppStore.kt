/*
 * Opens the listing of the running app in a given distribution store, either at once or after a
 * confirmation dialog. openStore checks whether the store's package is among the installed
 * packages. If it is, a market details intent is sent to that store; if not, webURL is opened in
 * whatever app views it. openStoreWithConfirmation shows an AlertDialog whose positive button
 * calls openStore. The nested dialog class inflates its own layout and passes OK and cancel clicks
 * to a listener set through setListener.
 */
package com.syvitia.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.syvitia.sdk.R

/**
 * 发行渠道应用商店对象
 */
class IGGDistributorAppStore(val name: String,
                             private val storePackageName: String, private val webURL: String) {

    /**
     * 直接打开应用商店
     */
    fun openStore(context: Context) {
        if (isPackageInstalled(context, storePackageName)) { // 商店存在
            // The market link always names this app's own package, and storePackageName only picks which
            // store app handles it.
            startMarketIntent(context, getAppPackageName(context), storePackageName)
        } else { // 商店不存在
            openWebUrl(context)
        }
    }

    /**
     * 打开应用商店前提示用户确认
     */
    fun openStoreWithConfirmation(context: Context) {
        val builder = AlertDialog.Builder(context)
        // The goto_market_tip string is a format pattern, and the store name fills its
        // placeholder.
        builder.setTitle(String.format(context.getString(R.string.goto_market_tip), name))
                .setNegativeButton(R.string.rate_later, null)
                .setPositiveButton(R.string.rate) { dialog, which -> openStore(context) }
        // Being cancelable lets the back key or an outside tap close the dialog without opening
        // the store.
        builder.setCancelable(true)
        builder.show()
    }

    private fun startMarketIntent(context: Context, appPackageName: String?, marketPackage: String?) {
        try {
            // getAppPackageName returns an empty string on failure, and in that case no intent is
            // started at all.
            if (TextUtils.isEmpty(appPackageName)) {
                return
            }
            val uri = Uri.parse("market://details?id=$appPackageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // With a null or empty marketPackage the intent is not pinned, so the system chooses
            // among every market handler.
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage)
            }
            // NEW_TASK is required when the context is not an Activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getAppPackageName(context: Context): String {
        var packageName = ""
        try {
            // If the lookup throws, the empty default is returned and startMarketIntent then
            // returns without acting.
            packageName = context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
        }

        return packageName
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        // On newer Android versions this list is filtered by package visibility, so a store this
        // app cannot see counts as absent and openStore falls back to the web URL.
        val packageInfos = packageManager.getInstalledPackages(0)
        val packageNameList = ArrayList<String>()
        if (packageInfos != null) {
            for (i in packageInfos.indices) {
                packageNameList.add(packageInfos[i].packageName)
            }
        }
        // The match is an exact, case-sensitive string comparison.
        return packageNameList.contains(packageName)
    }

    /**
     * Like startMarketIntent, this adds NEW_TASK, so a non-activity context can start it, and a
     * failure such as no app handling the URL is printed and swallowed.
     */
    private fun openWebUrl(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(webURL)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 评分确认对话框
     */
    private class IGGAppRatingConfirmationDialog: Dialog, View.OnClickListener {
        private var marketName: String? = null

        private var titleView: TextView? = null
        private var okButton: Button? = null
        private var cancelButton: Button? = null

        /** 评分确认对话框回调 */
        interface IGGAppRatingConfirmationListener {
            /**
             * 确认评分
             */
            fun onOK()

            /**
             * 取消评分
             */
            fun onCancel()
        }

        /**
         * While this is null, button clicks are ignored.
         */
        private var listener: IGGAppRatingConfirmationListener? = null

        constructor(context: Context) : super(context) {}

        constructor(context: Context, theme: Int) : super(context, theme) {}

        protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {}

        fun setListener(listener: IGGAppRatingConfirmationListener) {
            this.listener = listener
        }


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // The view fields stay null until onCreate has run, so the dialog must be shown before
            // the buttons exist.
            setContentView(R.layout.apprating_confirmation_view)

            titleView = findViewById<TextView>(R.id.tv_title)
            okButton = findViewById<Button>(R.id.bt_ok)
            cancelButton = findViewById<Button>(R.id.bt_cancel)

            // Both buttons share this dialog's onClick, which tells them apart by view id.
            okButton!!.setOnClickListener(this)

            cancelButton!!.setOnClickListener(this)

        }


        fun setMarketName(marketName: String) {
            this.marketName = marketName
        }


        override fun onClick(view: View) {
            // The dialog never dismisses itself on a click, so closing it is left to the listener.
            if (listener == null) {
                return
            }

            val buttonId = view.id

            if (buttonId == R.id.bt_ok) {
                listener!!.onOK()
            }
            if (buttonId == R.id.bt_cancel) {
                listener!!.onCancel()
            }

        }
    }


    companion object {

        val TAG = "IGGDistributorAppStore"
    }

}

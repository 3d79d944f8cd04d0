/*
 * Checks two decisions HttpCore takes before any request: whether a URL's host is on the white
 * list kept in preferences, and whether the saved login must be renewed. JUnit builds a new
 * instance for each test, so each test gets its own HttpCore, initialised in init against an
 * address no test expects an answer from.
 */
package com.syvitia.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a.a.b.a.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HttpCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpCore core = new HttpCore();
    /**
     * A callback that drops whatever it is given; checkTokenTimeout needs one, but only its
     * boolean result counts here.
     */
    private final ApiCallBack<TokenModel> ignore = new ApiCallBack<TokenModel>(null) {
        @Override
        public void onResult(int code, String msg, TokenModel data) {
        }
    };

    @Before
    public void init() {
        // no server answers: only the decisions taken before a request count here
        core.init(context, WegamersSDK.NET_SERVER.NET_SERVER_OUT, "http://community.service.example");
    }

    @Test
    public void whiteListMatchesTheHostBeforeTheQuery() {
        // before the first list arrives nothing is on it
        assertFalse(core.checkWhiteURl("https://community.example/post/7"));
        // The list is a JSON array of objects with a url field, stored under "whiteurl_list". The
        // same core sees it after the earlier check, so an empty answer is not kept from before.
        PrefsHelper.setString(context, "whiteurl_list", "[{\"url\":\"community.example\"}]");
        // Case in the host is ignored, and the path and query play no part.
        assertTrue(core.checkWhiteURl("https://Community.Example/post/7?ref=x"));
        // A subdomain and a port still match the entry.
        assertTrue(core.checkWhiteURl("https://www.community.example:8443/"));
        // The entry appearing in the query does not count; only the host is compared.
        assertFalse(core.checkWhiteURl("https://other.example/?next=community.example"));
        // A longer host that merely begins with the entry is refused, so the entry must be the
        // host or a domain it lies under.
        assertFalse(core.checkWhiteURl("https://community.example.other.example/post/7"));
        assertFalse(core.checkWhiteURl("https://other.example/community.example/post/7"));
    }

    @Test
    public void loginIsRenewedFromOldVersionsAndADayBeforeExpiry() {
        // With no login saved, renewal is always asked for.
        assertTrue(core.checkTokenTimeout(ignore));
        LoginModel login = new LoginModel();
        login.accessToken = "t";
        login.expireAt = System.currentTimeMillis() + 2 * DateUtils.DAY_IN_MILLIS;
        core.saveLoginData(login);
        // Two days left is not enough while "key_history_version" does not hold the current SDK
        // version: a login kept from another SDK version is renewed.
        assertTrue(core.checkTokenTimeout(ignore));

        SharedPreferencesUtils.setEntryPreference(context, "key_history_version", WegamersSDK.ANDROID_SDK_VERSION);
        assertFalse(core.checkTokenTimeout(ignore));
        // Expiry at now + 86,400,000 - 60,000 = now + 86,340,000 ms falls inside the one-day
        // margin, so renewal is asked for again.
        login.expireAt = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS;
        core.saveLoginData(login);
        assertTrue(core.checkTokenTimeout(ignore));
    }
}

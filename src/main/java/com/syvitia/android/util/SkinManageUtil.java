package com.syvitia.android.util;

import android.content.Context;
import android.content.res.Configuration;

import com.syvitia.wegamers.sns.sdk.R;

import java.util.Locale;

/**
 * The browser's skins (0 dark, 1 light) and its texts.
 */
public class SkinManageUtil {
    /**
     * By index: 0 progress, 1 page background colour, 2 back, 3 forward, 4 refresh, 5 close,
     * 8 pressed colour, 10 bar colour, 11 home, 14 error image, 15 switch to landscape, 16 switch
     * to portrait.
     */
    private static final int[][] IMAGES = {
            {R.drawable.wg_progress_dark, R.color.wg_web_bg_dark, R.drawable.wg_back_dark, R.drawable.wg_forward_dark,
                    R.drawable.wg_refresh_dark, R.drawable.wg_close_dark, 0, 0, R.color.wg_pressed_dark, 0,
                    R.color.wg_nav_bar_dark, R.drawable.wg_home_dark, 0, 0, R.drawable.wg_error_dark,
                    R.drawable.wg_to_landscape_dark, R.drawable.wg_to_portrait_dark},
            {R.drawable.wg_progress_light, R.color.wg_web_bg_light, R.drawable.wg_back_light, R.drawable.wg_forward_light,
                    R.drawable.wg_refresh_light, R.drawable.wg_close_light, 0, 0, R.color.wg_pressed_light, 0,
                    R.color.wg_nav_bar_light, R.drawable.wg_home_light, 0, 0, R.drawable.wg_error_light,
                    R.drawable.wg_to_landscape_light, R.drawable.wg_to_portrait_light}};
    /**
     * By index: 0 load error, 1 no network, 2 retry, 3 system too old, 4 view (notice), 5 leaving
     * the community, 6 OK, 7 cancel.
     */
    private static final int[] STRINGS = {R.string.wg_load_error, R.string.wg_no_network, R.string.wg_retry,
            R.string.wg_os_too_old, R.string.wg_view_notice, R.string.wg_leave_white_list, R.string.wg_ok, R.string.wg_cancel};

    public static int getImageResource(int index, int skinType) {
        // Any skinType but 1 gives the dark row. An index outside 0 to 16 throws, and indices 6,
        // 7, 9, 12 and 13 hold 0, which is no resource.
        return IMAGES[skinType == 1 ? 1 : 0][index];
    }

    /** The text in the given language, where the resources hold it. */
    public static String getCharString(Context context, int index, String lang) {
        // A copy, so the app's own configuration is left as it was.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // A language the resources lack falls back to the default texts.
        config.setLocale(new Locale(lang));
        // The index must be 0 to 7.
        return context.createConfigurationContext(config).getString(STRINGS[index]);
    }
}

/*
 * Chooses a game id for the device, persists it, and caches it in static fields once Init has
 * supplied a Context. GetGameID returns the cached id if there is one, otherwise the stored one,
 * otherwise picks one from the default locale and stores it through SetGameID. Both methods log
 * and give up while no Context has been set.
 */
package com.drarizo.tank;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.LocalStorage;

import java.util.Locale;

/**
 * gamdid controller.
 */

public class GameIDController {

    private static Context m_context;
    private static String m_storageFileName = "iron_conquest_stroage_file";
    private static final String GAME_ID_KEY = "game_id";
    /**
     * Cache shared by both methods; once set, GetGameID no longer reads storage or the locale in
     * this process.
     */
    private static String m_currentGameID;
    private static String TAG = "GameIDController";
    public static String GameID_TC = "1071020202";
    public static String GameID_EN = "1071010202";
    public static String GameID_SC = "1071190202";

    public static void Init(Context context){
        m_context = context;
    }

    public static String GetGameID() {
        if (m_context == null) {
            Log.i(TAG, "Content null");
            return null;
        }

        if (m_currentGameID != null) {
            return m_currentGameID;
        }

        LocalStorage storage = new LocalStorage(m_context, m_storageFileName);
        try {
            if (storage.keyExists(GAME_ID_KEY)) {
                m_currentGameID = storage.readString(GAME_ID_KEY);
                return m_currentGameID;
            }

            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            // Language zh with country CN or CHS maps to GameID_SC, other zh countries map to
            // GameID_TC, and every other language maps to GameID_EN; e.g. zh with HK yields
            // GameID_TC.
            switch (lang) {
                case "zh":
                    if (country.equals("CHS") || country.equals("CN")) {
                        m_currentGameID = GameID_SC;
                    }
                    else {
                        m_currentGameID = GameID_TC;
                    }
                    break;

                default:
                    m_currentGameID = GameID_EN;
                    break;
            }

            // Storing the choice means a later change of device locale does not change the id on
            // the next launch.
            SetGameID(m_currentGameID);

            return m_currentGameID;
        }
        catch (Exception exception) {
            Log.i(TAG, exception.getMessage());
            return null;
        }
    }

    public static void SetGameID(String gameID){
        if (m_context == null) {
            Log.i(TAG, "Content null");
            return;
        }

        LocalStorage storage = new LocalStorage(m_context, m_storageFileName);
        try {
            storage.writeString(GAME_ID_KEY, gameID);
            // The cache changes only after the write returns without throwing, so a failed write
            // leaves the previous id in place.
            m_currentGameID = gameID;
        }
        catch (Exception exception) {
            Log.i(TAG, exception.getMessage());
        }
    }
}

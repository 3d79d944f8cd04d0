/*
 * Checks how GameIDController picks the game id: by default locale on the first start, replaced by
 * SetGameID, and read back from storage on a later start. Each test sets the locale before
 * launching, and the static cache is cleared so that the choice is made again.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameIDControllerTest {
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void forgetCachedId() throws Exception {
        // the cached id is static and outlives one test's application
        Field cached = GameIDController.class.getDeclaredField("m_currentGameID");
        // The field is private, so reflection must open it; null is passed as the instance because
        // the field is static.
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** The launcher activity asks for the game id when it sets the SDK going. */
    private void startGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void restoreLocale() {
        // Locale.setDefault changes the default for the whole JVM, which would carry into later
        // tests without this reset.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void firstCallPicksByLocaleAndSetReplacesIt() {
        Locale.setDefault(Locale.US);
        startGame();
        assertEquals(GameIDController.GameID_EN, GameIDController.GetGameID());

        GameIDController.SetGameID(GameIDController.GameID_TC);
        assertEquals(GameIDController.GameID_TC, GameIDController.GetGameID());
    }

    @Test
    public void simplifiedChineseOnlyForMainlandChina() {
        // SIMPLIFIED_CHINESE is zh_CN.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        startGame();
        assertEquals(GameIDController.GameID_SC, GameIDController.GetGameID());
    }

    @Test
    public void otherChineseRegionsGetTraditional() {
        // TRADITIONAL_CHINESE is zh_TW.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        startGame();
        assertEquals(GameIDController.GameID_TC, GameIDController.GetGameID());
    }

    @Test
    public void storedIdWinsOverLocaleOnALaterStart() throws Exception {
        Locale.setDefault(Locale.US);
        startGame();
        GameIDController.SetGameID(GameIDController.GameID_SC);
        // Clearing the cache before the second start forces the id to be read again, and the
        // stored SC then wins over the US locale.
        forgetCachedId();
        startGame();

        assertEquals(GameIDController.GameID_SC, GameIDController.GetGameID());
    }
}

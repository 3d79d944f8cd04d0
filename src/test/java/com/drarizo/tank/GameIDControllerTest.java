package com.drarizo.tank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
    public void startGame() throws Exception {
        // the cached id is static and outlives one test's application
        Field cached = GameIDController.class.getDeclaredField("m_currentGameID");
        cached.setAccessible(true);
        cached.set(null, null);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameIDController.Init(activity);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void firstCallPicksByLocaleAndSetReplacesIt() {
        Locale.setDefault(Locale.US);
        assertEquals(GameIDController.GameID_EN, GameIDController.GetGameID());

        GameIDController.SetGameID(GameIDController.GameID_TC);
        assertEquals(GameIDController.GameID_TC, GameIDController.GetGameID());
    }

    @Test
    public void simplifiedChineseOnlyForMainlandChina() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(GameIDController.GameID_SC, GameIDController.GetGameID());
    }

    @Test
    public void otherChineseRegionsGetTraditional() {
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals(GameIDController.GameID_TC, GameIDController.GetGameID());
    }

    @Test
    public void storedIdWinsOverLocaleOnALaterStart() throws Exception {
        Locale.setDefault(Locale.US);
        GameIDController.SetGameID(GameIDController.GameID_SC);
        startGame();

        assertEquals(GameIDController.GameID_SC, GameIDController.GetGameID());
    }
}

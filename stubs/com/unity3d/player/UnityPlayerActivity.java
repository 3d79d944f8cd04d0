package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for Unity's UnityPlayerActivity: the activity that hosts the game. It shows an empty
 * view where the engine would render.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blank view here, unlike Unity's player.
        setContentView(new View(this));
    }
}

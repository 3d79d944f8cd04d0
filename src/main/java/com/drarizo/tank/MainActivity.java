package com.drarizo.tank;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: hosts the Unity game.
 */
public class MainActivity extends UnityPlayerActivity {
}

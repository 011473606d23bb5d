package com.dorrevik.example;

import android.app.Activity;

/**
 * The example game's activity (the host's part).
 */
public class GameActivity extends Activity {
}

package com.dralevan.shoot;

import android.support.v7.app.AppCompatActivity;

/**
 * The level screen, playing the level in Common.task. Its screen is not part of this project yet.
 */
public class PlayActivity extends AppCompatActivity {
}

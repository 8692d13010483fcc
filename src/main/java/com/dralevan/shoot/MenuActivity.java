package com.dralevan.shoot;

import android.support.v7.app.AppCompatActivity;

/**
 * The menu screen that the back key opens from the home screen. Its screen is not part of this
 * project yet.
 */
public class MenuActivity extends AppCompatActivity {
}

package com.pelnoren.audiobook.app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. Only what the title bar (TopView) needs so far: its back action
 * calls onBackPressed on a BaseActivity.
 */
public class BaseActivity extends AppCompatActivity {
}

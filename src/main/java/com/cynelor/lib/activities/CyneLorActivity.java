package com.cynelor.lib.activities;

import android.app.Activity;

/**
 * Base of every screen of the app.
 */
public class CyneLorActivity extends Activity {
}

package com.cyvotec.zxing;

import android.app.Activity;

/** SKELETON: to be written. */
public class CaptureActivity extends Activity {
}

package com.cyvotec.activity;

/** SKELETON: to be written. */
public class AppPasswordActivity extends BaseActivity {
}

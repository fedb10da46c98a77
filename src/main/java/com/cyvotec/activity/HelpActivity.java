package com.cyvotec.activity;

/** SKELETON: to be written. */
public class HelpActivity extends BaseActivity {
}

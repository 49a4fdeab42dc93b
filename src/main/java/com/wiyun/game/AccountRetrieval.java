package com.wiyun.game;

import android.app.Activity;

/**
 * The account-recovery screen that Login, UseAnotherAccount and ControlPanel start (extras
 * process_pending, embedded). Only the class is used so far; its screen comes with the accounts issue.
 */
public class AccountRetrieval extends Activity {
}

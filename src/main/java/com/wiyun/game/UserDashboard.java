package com.wiyun.game;
public class UserDashboard extends android.app.Activity {}

package com.wiyun.game.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes a hashed password for sending. */
public final class PasswordEncoder {
	public static String encode(String hashed) {
		return Base64.encodeToString(hashed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}

package com.wiyun.game;

import java.text.DateFormat;
import java.util.Date;

/** Formats the service's times (milliseconds) for the screens. */
public final class TextFormatter {
	public static String formatTime(long time) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
	}
}

package com.wiyun.game.util;

import java.text.DateFormat;
import java.util.Date;

/** Formats a time (milliseconds) as a date, with the time of day when asked for. */
public class DateFormatter {
	private final DateFormat format;

	public DateFormatter(boolean withTime) {
		format = withTime ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				: DateFormat.getDateInstance(DateFormat.SHORT);
	}

	public String format(long time) {
		return format.format(new Date(time));
	}
}

package com.melsaria.utils;

import java.util.Date;

public class DateUtil {
	/**
	 * from到to的时间差
	 *
	 * @return {天, 时, 分, 秒}，to不在from之后时返回null
	 */
	public static String[] formatDuring(Date from, Date to) {
		long ms = to.getTime() - from.getTime();
		// Equal times also return null.
		if (ms <= 0) {
			return null;
		}
		// Example: 90061000 ms gives {1, 1, 1, 1}.
		long days = ms / (1000 * 60 * 60 * 24);
		long hours = (ms / (1000 * 60 * 60)) % 24;
		long minutes = (ms / (1000 * 60)) % 60;
		long seconds = (ms / 1000) % 60;
		return new String[] { String.valueOf(days), String.valueOf(hours),
				String.valueOf(minutes), String.valueOf(seconds) };
	}
}

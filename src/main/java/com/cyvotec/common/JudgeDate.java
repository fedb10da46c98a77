/*
 * Checks a string against a date pattern strictly. Parsing must succeed without leniency, and
 * formatting the result must give back the same text, so a value missing the pattern's leading
 * zeros or carrying trailing text fails.
 */
package com.cyvotec.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断日期格式
 */
public class JudgeDate {

	/**
	 * True when the whole of date reads as a date in the given pattern.
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.format(format.parse(date)).equals(date);
		} catch (ParseException e) {
			return false;
		}
	}
}

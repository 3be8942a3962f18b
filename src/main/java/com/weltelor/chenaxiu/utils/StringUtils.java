/*
 * Static helpers for blank checks, mobile-number matching, great-circle distance and relative time
 * labels for past and future dates. Both time labels count calendar days through daysBetween and
 * startOfDay, so they follow the device's default time zone.
 */
package com.weltelor.chenaxiu.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Eleven digits: a leading 1, a second digit from 3 to 9, then nine more digits; anything
	 * longer, shorter or with other characters fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final double EARTH_RADIUS = 6371.0; // 地球半径，km
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	public static boolean isEmpty(String input) {
		// Strings of only whitespace count as empty.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 手机号验证
	 */
	public static boolean phoneValidate(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 两点间距离（km）
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Arguments come longitude first, then latitude, for each point.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere of radius 6371 km; for example two points one degree of
		// latitude apart on one meridian give about 111.19 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 以友好的方式显示过去的时间：刚刚、N分钟前、N小时前、昨天、N天前，再早显示日期
	 */
	public static String friendly_time(Date time) {
		// A future time gives a negative diff and falls into the first branch.
		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			// Integer division drops the remainder, so 150000 ms ago gives 2 minutes.
			return diff / MINUTE + "分钟前";
		}
		// From one hour on, calendar days decide: the same day shows whole hours, so 3.5 h gives
		// 3; two hours ago across midnight already counts as yesterday.
		int days = daysBetween(time, new Date());
		if (days == 0) {
			return diff / HOUR + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days < 7) {
			return days + "天前";
		}
		// Seven or more calendar days back, shown as a date in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 以友好的方式显示将来的（预约）时间：N分钟后、N小时后、明天 HH:mm、后天 HH:mm，再晚显示日期时间
	 */
	public static String friendlyTimeForappoint(Date time) {
		long diff = time.getTime() - System.currentTimeMillis();
		int days = daysBetween(new Date(), time);
		if (days == 0) {
			if (diff < HOUR) {
				// Rounds minutes up, so 90 s ahead gives 2 minutes and exactly 0 ms gives 0.
				return (diff + MINUTE - 1) / MINUTE + "分钟后";
			}
			// Rounds to the nearest hour, so 90 minutes ahead gives 2 hours.
			return Math.round((double) diff / HOUR) + "小时后";
		} else if (days == 1) {
			return "明天 " + new SimpleDateFormat("HH:mm").format(time);
		} else if (days == 2) {
			return "后天 " + new SimpleDateFormat("HH:mm").format(time);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}

	/** from 到 to 相隔的自然天数 */
	private static int daysBetween(Date from, Date to) {
		// Divides by 24 hours and rounds, so a 23- or 25-hour day across a daylight-saving change
		// still counts as one.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24.0 * HOUR));
	}

	/**
	 * Midnight of the given date in the device's default time zone.
	 */
	private static long startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}

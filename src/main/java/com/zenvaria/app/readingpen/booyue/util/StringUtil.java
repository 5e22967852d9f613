/*
 * Static helpers that turn raw values from data objects into display strings: checking email shape
 * by regex, formatting epoch millis and timestamp strings as dates, coloring a text range,
 * deriving an age from a birthday string, mapping sex codes to labels, and rendering a millisecond
 * duration as minutes or hours. Each date method builds its own SimpleDateFormat per call, so no
 * formatter state is shared between calls. Parse failures are caught and printed, and the method
 * then returns its default result (null, the input, or 0).
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * The whole string must match: a local part of letters, digits, underscore, hyphen or dot,
	 * then either dot-terminated domain labels or a bracketed dotted-number prefix, ending in a 2
	 * to 4 letter suffix or 1 to 3 digits.
	 */
	public static boolean isEmail(String email){
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";		
 
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email); 
		return m.matches();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long time){
		String result = "";
		// Zero and negative timestamps give "" rather than a 1970 date.
		if(time <= 0){
			return result;
		} else {
			Date date = new Date(time);   
			DateFormat  format = new SimpleDateFormat("yyyy.MM.dd");     
			result = format.format(date);
		}
		return result;
	}
	
	public static String formatDateStringToString(String dateStr){
		String result = dateStr;
		if(!TextUtils.isEmpty(dateStr)){
			// A ten-character string is taken as already date-only and returned untouched.
			// Otherwise a full timestamp such as "2016-08-18 00:00:00" is parsed and cut to
			// "2016-08-18". If parsing fails, the input comes back unchanged.
			if(dateStr.length() == "yyyy-MM-dd".length()){
				return dateStr;
			}
			Date date = formatDateStringToDate(dateStr);
			if(date != null){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				result = formatter.format(date);
			}
		}
		return result;
	}
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" and returns null when the text does not parse.
	 */
	public static Date formatDateStringToDate(String dateStr){
		Date date = null;
		SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			date = fomatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	//2016-01-01
	public static Date formatDateStringToDate2(String dateStr){
		Date date = null;
		SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			date = fomatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Colors the characters of content from start to end.
	 */
	public static CharSequence getColorString(String content, int start, int end, int color) {
		// SPAN_EXCLUSIVE_INCLUSIVE makes text later inserted at the end of the range take the
		// color too; start and end must lie within content.
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}
	
	public static int getAgeWithBirthdayString(String birthday){
		return getAge(birthday, "yyyy-MM-dd");
	}
	public static int getAgeWithBirthdayString2(String birthday){
		//2016-08-18 00:00:00
		return getAge(birthday, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Age is only the difference of calendar years, ignoring month and day: a "2010-12-31"
	 * birthday read in 2016 gives 6. A future year is clamped to 0, and "0000-00-00", empty input
	 * or an unparsable string also give 0.
	 */
	private static int getAge(String birthday, String format){
		int age = 0;
		if(!"0000-00-00".equals(birthday)){
			Calendar now = Calendar.getInstance();
			SimpleDateFormat fomatter = new SimpleDateFormat(format, Locale.CHINA);
			try {
				Calendar bir = Calendar.getInstance();
				if(!TextUtils.isEmpty(birthday)){
					Date date = fomatter.parse(birthday);
					bir.setTime(date);
					age = now.get(Calendar.YEAR) - bir.get(Calendar.YEAR);
					age = Math.max(0, age);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return age;
	}
	
	public static String getSex(String sex){
		//0、1——女  2——男  4——保密
		String result = "保密";
		if("1".equals(sex) || "0".equals(sex)){
			result = "女";
		} else if("2".equals(sex)){
			result = "男";
		} else if("4".equals(sex)){
			result = "保密";
		}
		return result;
	}
	
	
	public static String formatStatisticTime(long millisSecond){
		// Only whole minutes are kept, so 59,999 ms counts as 0 min.
		int min = (int) (millisSecond / 60000);
		String result = "";
		if(min >= 60){
			float hours = min / 60f;
			// Going through String.valueOf keeps the float's short decimal form, and ROUND_FLOOR
			// truncates to one place: 100 min is 1.6666666 hours, shown as "1.6h", and 90 min
			// gives "1.5h".
			hours = new BigDecimal(String.valueOf(hours)).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
			result = hours + "h";
		} else {
			result = min + "min";
		}
		return result;
	}
	
}

/*
 * Holds ad-targeting user attributes in static fields shared across the process, with defaults of
 * no test mode, unknown gender, and null birthday, user id, keywords and test devices. The shown
 * setters cover only keywords and test mode.
 */
package info.selnorex.tools.ads;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

public final class AdUserData {
	
	private static boolean testMode = false;
	
	private static Gender gender = Gender.UNKNOWN;

	private static GregorianCalendar birthday = null;
	
	private static String userId = null;
	
	private static String keywords = null;
	
	private static Set testDevices = null;
	
	public static void setKeywords(String keywords) {
		AdUserData.keywords = keywords;
	}
	
	public static void setTestMode(boolean testMode) {
		AdUserData.testMode = testMode;
	}
	
	public static boolean isTestMode() {
		return testMode;
	}
	
	public static Gender getGender() {
		return gender;
	}
	
	/**
	 * Returns -1 while birthday is null. Otherwise it subtracts only the year fields and ignores
	 * month and day, so a birth year two below the current year gives 2 on any day of that year.
	 */
	public static int getAge() {
		int age = -1;
		if (birthday != null) {
			age = Calendar.getInstance().get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
		}
		return age;
	}

	public static GregorianCalendar getBirthday() {
		return birthday;
	}
	
	public static String getUserId() {
		return userId;
	}

	public static Set getTestDevices() {
		return testDevices;
	}
	
	public static String getKeywords() {
		return keywords;
	}
}

package com.sh.masterstation.ticket.util;

import java.util.Calendar;

/**
 * 二代身份证号码校验（18位）。
 */
public class IDCardValidate {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Checks an 18-digit second-generation ID number: 17 digits and a check character, a real
	 * birthday not after today, and the check character of the weighted sum. Returns "" when the
	 * number is valid, otherwise the reason to show.
	 */
	public static String validate_effective(String idCard) {
		String id = idCard == null ? "" : idCard.trim().toUpperCase();
		if (id.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
			return "身份证号码除最后一位外都应为数字";
		}
		int year = Integer.parseInt(id.substring(6, 10));
		int month = Integer.parseInt(id.substring(10, 12));
		int day = Integer.parseInt(id.substring(12, 14));
		Calendar birth = Calendar.getInstance();
		birth.setLenient(false);
		birth.clear();
		birth.set(year, month - 1, day);
		try {
			if (year < 1900 || birth.getTimeInMillis() > System.currentTimeMillis()) {
				return "身份证生日无效";
			}
		} catch (IllegalArgumentException e) {
			return "身份证生日无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "";
	}
}

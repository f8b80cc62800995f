/*
 * Checks an ID number's shape, that its birth date is real and not in the future, and, for 18
 * characters, its check character.
 */
package cn.sellelia.gzzs.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Resident ID number check (15 or 18 characters, GB 11643). */
public class SfzhValidate {
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	/** 15 位或 18 位身份证号：数字、真实的出生日期，18 位还校验末位校验码 */
	public static boolean isValidatedAllIdcard(String id) {
		if (id == null) {
			return false;
		}
		id = id.toUpperCase();
		String birth;
		if (id.length() == 15 && id.matches("\\d{15}")) {
			// 15-digit numbers hold a six-digit birth date starting at index 6; "19" is prefixed
			// to make yyyyMMdd.
			birth = "19" + id.substring(6, 12);
		} else if (id.length() == 18 && id.matches("\\d{17}[\\dX]")) {
			birth = id.substring(6, 14);
		} else {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible days instead of rolling them into the next month.
		f.setLenient(false);
		try {
			if (f.parse(birth).getTime() > System.currentTimeMillis()) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHT[i];
			}
			// The first 17 digits are weighted and summed. The remainder mod 11 indexes CHECK, so
			// a remainder of 2 expects 'X'.
			return CHECK.charAt(sum % 11) == id.charAt(17);
		}
		return true;
	}
}

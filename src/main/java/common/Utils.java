/*
 * Static helpers that the app's screens call directly. They build date strings in yyyy-MM-dd form
 * from the device clock or by parsing and reformatting, and check server-time cutoffs at 21:00 and
 * at the end of the next day. They also build MaterialDialogs alerts that pass button presses to
 * an InterfaceCallBackAction, answer screen and device questions, and look up the shared
 * SatvrasApp.holidayList. The date parsers catch their own failures and return false, null, 0 or
 * an empty string rather than throwing, so callers must check for these fallbacks.
 * getTheDayAfterTomorrow and currentTimeIsGrater are instance methods and need a Utils object.
 */
package common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanvaria.satvaras984877.R;
import com.lanvaria.satvaras984877.SatvrasApp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import listeners.InterfaceCallBackAction;

import model.HolidayModel;

public class Utils {

	/**
	 * Returns true only for a non-null string that is not blank after trimming and is not the word
	 * null in any letter case. The word test runs on the untrimmed string.
	 */
	public static boolean checkString(String string) {
		boolean isValid = false;
		try {
			if (string != null) {
				if (string.trim().length() >= 0) {
					if (!string.trim().equals("")) {
						if (!string.equalsIgnoreCase("null")) {
							isValid = true;
						}
					}
				}
			}
		} catch (Exception ex) {

		}
		return isValid;
	}

	public static void writeFile(String strData, String fileName) {
		try {
			// The file sits at the root of external storage. FileOutputStream truncates it, so
			// earlier content is replaced, not appended to.
			File myFile = new File(Environment.getExternalStorageDirectory(), fileName);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			// getBytes uses the platform default charset. Any failure, such as a null strData or a
			// missing storage permission, is only printed.
			byte[] data = strData.getBytes();
			FileOutputStream fos = new FileOutputStream(myFile);
			fos.write(data);
			fos.flush();
			fos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public static String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String yr = getInTwoDigit(year);
		String mn = getInTwoDigit(month + 1);
		String dy = getInTwoDigit(day);
		return yr + "-" + mn + "-" + dy;
	}

	/**
	 * Parses a yyyy-MM-dd string, adds 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms (two days) and
	 * formats the result again. This product fits in an int. Returns an empty string if parsing
	 * fails.
	 */
	public String getTheDayAfterTomorrow(String todayDate) {
		String dyAfterTomorow = "";
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date currDate = formatter.parse(todayDate);
			long dayAfterTomorrow = currDate.getTime() + (2 * 24 * 60 * 60 * 1000);
			currDate.setTime(dayAfterTomorrow);
			Logg.e("Fabric","dayAfterTomorrow ---> " + dayAfterTomorrow);
			// DateFormat.format accepts a Number, so the raw millisecond value is formatted
			// directly. The setTime call above does not affect this result.
			dyAfterTomorow = formatter.format(dayAfterTomorrow);
		} catch (Exception ex) {
			Logg.e("Fabric","getTheDayAfterTomorrow" + ex.getMessage());
		}
		return dyAfterTomorow;
	}

	public static String getTomorrowDate() {
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient, so day 31 + 1 in a 31-day month normalises on the next get to day 1
		// of the following month, rolling the year if needed.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Month is zero-based, hence the + 1. Four-digit years pass through getInTwoDigit
		// unchanged.
		String yr = getInTwoDigit(year);
		String mn = getInTwoDigit(month + 1);
		String dy = getInTwoDigit(day);
		return yr + "-" + mn + "-" + dy;
	}

	public static String getDayAfterTomorrowDate() {
		Calendar cal = Calendar.getInstance();
		// Same rollover as getTomorrowDate, two days ahead. Day 30 of a 30-day month becomes day 2
		// of the next month.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 2);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String yr = getInTwoDigit(year);
		String mn = getInTwoDigit(month + 1);
		String dy = getInTwoDigit(day);
		return yr + "-" + mn + "-" + dy;
	}

	/**
	 * Pads only values 0 to 9 with a leading zero: 5 gives "05", while 12 and 2024 are returned
	 * unchanged.
	 */
	private static String getInTwoDigit(int value) {
		String valueInTwoDigit = null;
		if (value > 9) {
			valueInTwoDigit = String.valueOf(value);
		} else {
			valueInTwoDigit = "0" + String.valueOf(value);
		}

		return valueInTwoDigit;
	}

	public static String getCurrentDateInddMMMMyyyy() {
		String result = null;
		try {
			java.util.Calendar cal = java.util.Calendar.getInstance();
			java.text.DateFormat formatter = new java.text.SimpleDateFormat("dd, MMM yyyy");
			result = formatter.format(cal.getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String convertDateToddMMMyyyy(String date) {
		String result = null;

		if (date != null) {
			// Null or blank input skips parsing and returns null. A ParseException is printed and
			// also leaves null.
			if (!date.trim().equalsIgnoreCase("") && !date.trim().equalsIgnoreCase(" ")) {
				try {
					java.text.DateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
					java.util.Date parsed = formatter.parse(date);
					java.text.DateFormat formatter1 = new java.text.SimpleDateFormat("dd, MMM yyyy");
					result = formatter1.format(parsed);
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String convertDateToddMMyyyy(String date) {
		String result = null;

		if (date != null) {
			if (!date.trim().equalsIgnoreCase("") && !date.trim().equalsIgnoreCase(" ")) {
				try {
					java.text.DateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
					java.util.Date parsed = formatter.parse(date);
					java.text.DateFormat formatter1 = new java.text.SimpleDateFormat("dd-MM-yyyy");
					result = formatter1.format(parsed);
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Parses and reformats with the same pattern. Lenient parsing therefore normalises the input:
	 * unpadded parts come back zero-padded, and a month value of 13 rolls into January of the next
	 * year.
	 */
	public static String convertDateToyyyyMMdd(String date) {
		String result = null;

		if (date != null) {
			if (!date.trim().equalsIgnoreCase("") && !date.trim().equalsIgnoreCase(" ")) {
				try {
					java.text.DateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
					java.util.Date parsed = formatter.parse(date);
					java.text.DateFormat formatter1 = new java.text.SimpleDateFormat("yyyy-MM-dd");
					result = formatter1.format(parsed);
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns midnight of the given day in the default time zone as epoch milliseconds. Null,
	 * blank or unparsable input gives 0.
	 */
	public static long getDateInMillisecond(String date) {
		long result = 0;

		if (date != null) {
			if (!date.trim().equalsIgnoreCase("") && !date.trim().equalsIgnoreCase(" ")) {
				try {
					java.text.DateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
					java.util.Date parsed = formatter.parse(date);
					result = parsed.getTime();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * todayDate must carry milliseconds (yyyy-MM-dd HH:mm:ss.SSS), or parsing fails and the result
	 * is false. A selected day on or before the server's day returns true.
	 */
	public static boolean compareDates(String selectedDate, String todayDate) {
		boolean result = false;
		Logg.e("Fabric","<===== compareDates() ====> " + todayDate);
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat dateTimeMillisFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date seldt = formatter.parse(selectedDate);
			Date currDate = dateTimeMillisFormatter.parse(todayDate);
			String srvrCurrDt = formatter.format(currDate);
			Date serverCurDate = formatter.parse(srvrCurrDt);
			// Shifts the server moment forward by 86,400,000 ms (24 h). dt becomes 23:59:59 on
			// that shifted day.
			long tomorrowDate = currDate.getTime() + 86400000;
			currDate.setTime(tomorrowDate);
			String tomDate = formatter.format(currDate);
			tomDate += " 23:59:59";
			Date dt = dateTimeFormatter.parse(tomDate);

			// For a selected day after the server's day, the result is true only when the shifted
			// time is at or past 23:59:59. In that case the selected day must also be no later
			// than the shifted moment.
			if (seldt.compareTo(serverCurDate) > 0) {
				if (currDate.compareTo(dt) < 0) {
					result = false;
				} else {
					if (seldt.compareTo(currDate) <= 0) {
						result = true;
					} else {
						result = false;
					}
				}
			} else {
				result = true;
			}
		} catch (Exception ex) {
			Logg.e("Fabric","exception ====> " + ex.getMessage());
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Same decision as compareDates, but the cutoff is 21:00:00 on the shifted day. At server time
	 * 22:30, tomorrow is accepted because its midnight is before tomorrow 22:30, but the day after
	 * is rejected. At 20:00, any future day is rejected because tomorrow 20:00 is earlier than
	 * tomorrow 21:00.
	 */
	public static boolean compareDatesForSelect(String selectedDate, String todayDate) {
		boolean result = false;
		Logg.e("Fabric","<===== compareDates() ====> " + todayDate);
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat dateTimeMillisFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date seldt = formatter.parse(selectedDate);
			Date currDate = dateTimeMillisFormatter.parse(todayDate);
			String srvrCurrDt = formatter.format(currDate);
			Date serverCurDate = formatter.parse(srvrCurrDt);
			long tomorrowDate = currDate.getTime() + 86400000;
			currDate.setTime(tomorrowDate);
			String tomDate = formatter.format(currDate);
			tomDate += " 21:00:00";
			Date dt = dateTimeFormatter.parse(tomDate);
			Logg.e("Fabric","seldt ---> " + seldt);
			Logg.e("Fabric","serverCurDate ---> " + serverCurDate);
			Logg.e("Fabric","currDate ---> " + currDate);
			Logg.e("Fabric","dt ---> " + dt);

			if (seldt.compareTo(serverCurDate) > 0) {
				if (currDate.compareTo(dt) < 0) {
					result = false;
				} else {
					if (seldt.compareTo(currDate) <= 0) {
						result = true;
					} else {
						result = false;
					}
				}
			} else {
				result = true;
			}
		} catch (Exception ex) {
			Logg.e("Fabric","exception ====> " + ex.getMessage());
			ex.printStackTrace();
		}
		return result;
	}


	/**
	 * True only when the server timestamp is strictly after 21:00:00.000 on its own day. Exactly
	 * 21:00:00.000 gives false and 21:00:00.001 gives true. Invalid or unparsable input gives
	 * false.
	 */
	public boolean currentTimeIsGrater(String serverTodayDate) {
		boolean isGreater = false;

		if (checkString(serverTodayDate)) {
			try {
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				DateFormat dateTimeMillisFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date currDate = dateTimeMillisFormatter.parse(serverTodayDate);

				Logg.e("Fabric","tomorrowDate ---> " + currDate);
				String tdDate = formatter.format(currDate);
				tdDate += " 21:00:00";
				Date tdNinePM = dateTimeFormatter.parse(tdDate);

				if (currDate.compareTo(tdNinePM) > 0) {
					isGreater = true;
				} else {
					isGreater = false;
				}

			} catch (Exception ex) {
				Logg.e("Fabric",""+ex.getMessage());
			}
		}
		return isGreater;
	}


	public static void showBasic(Context context, String title, String message, String positiveBtnString) {
		Resources resources = context.getResources();
		MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
		// The dialog cannot be closed by touching outside it, and its single positive button has
		// no callback.
		materialDialog.content(message)
				.title(title)
				.positiveText(positiveBtnString)
				.canceledOnTouchOutside(false)
				.positiveColor(Color.WHITE)
				.btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE);
		materialDialog.show();
	}

	/**
	 * A null button label leaves that button out. autoDismiss(false) means pressing a button does
	 * not close the dialog, so the callback gets the dialog and must dismiss it itself. The
	 * callback must be non-null whenever a label is given.
	 */
	public static void showBasicWithAction(Context context, String title, String message, String positiveBt, String negativeBt, final InterfaceCallBackAction interfaceCallBackAction) {
		MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
		materialDialog.content(message)
				.title(title)
				.autoDismiss(false)
				.canceledOnTouchOutside(false)
				.btnSelector(R.drawable.md_btn_selector_custom, DialogAction.NEGATIVE)
				.btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
		;
		if (positiveBt != null) {
			materialDialog.positiveText(positiveBt)
					.positiveColor(Color.WHITE)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							interfaceCallBackAction.onClick(DialogAction.POSITIVE, dialog);
						}
					});
		}
		if (negativeBt != null) {
			materialDialog.negativeText(negativeBt)
					.negativeColor(Color.WHITE)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							interfaceCallBackAction.onClick(DialogAction.NEGATIVE, dialog);
						}
					});
		}
		materialDialog.show();
	}

	/**
	 * Same contract as showBasicWithAction with a third, neutral button. The button text is green
	 * rather than white.
	 */
	public static void showBasicWithActionWithTree(Context context, String title, String message, String positiveBt, String negativeBt, String neutralBt, final InterfaceCallBackAction interfaceCallBackAction) {
		MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
		materialDialog.content(message)
				.title(title)
				.autoDismiss(false)
				.canceledOnTouchOutside(false)
				.btnSelector(R.drawable.md_btn_selector_custom, DialogAction.NEGATIVE)
				.btnSelector(R.drawable.md_btn_selector_custom, DialogAction.NEUTRAL)
				.btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
		;
		if (positiveBt != null) {
			materialDialog.positiveText(positiveBt)
					.positiveColor(Color.GREEN)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							interfaceCallBackAction.onClick(DialogAction.POSITIVE, dialog);
						}
					});
		}
		if (negativeBt != null) {
			materialDialog.negativeText(negativeBt)
					.negativeColor(Color.GREEN)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							interfaceCallBackAction.onClick(DialogAction.NEGATIVE, dialog);
						}
					});
		}
		if (neutralBt != null) {
			materialDialog.neutralText(neutralBt)
					.neutralColor(Color.GREEN)
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							interfaceCallBackAction.onClick(DialogAction.NEUTRAL, dialog);
						}
					});
		}


		materialDialog.show();
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's baseline density is 160 dpi. At 480 dpi, 10 dp gives 10 * 3 = 30 px. Dividing
		// by 160f keeps the fraction for densities such as 420.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Returns 0 when the device has both hardware back and home keys. It also returns 0 when the
	 * system dimen is not found, because getIdentifier returns 0 for a missing resource.
	 */
	public static int getNavigationBarHeight(Resources res, Context context) {
		int height = 0;
		if (isNavigationBarAvailable()) {
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				height = res.getDimensionPixelSize(resourceId);
			}
		}
		return height;
	}

	public static boolean isNavigationBarAvailable() {
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		// An on-screen bar is assumed whenever either hardware key is missing.
		return (!hasBackKey || !hasHomeKey);
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// Returns an empty string if the package lookup fails.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			Logg.e("Fabric",ex.getMessage());
		}
		return versionName;
	}

	public static String getOSVersionName() {
		String versionName = "";
		// Walks every public field of Build.VERSION_CODES and keeps the name of the field whose
		// int value equals the running SDK level. The loop does not stop at a match, so if several
		// constants share that value the last one wins. If none match, the result is an empty
		// string.
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				// The fields are static, so the Object argument is ignored. A field that is not an
				// int throws IllegalArgumentException and keeps -1, so it cannot match.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				versionName = String.valueOf(fieldName);
			}
		}
		return versionName;
	}

	public static String getDateFromFullDateTime(String erpDateTime) {
		return null;
	}

	public static String getFullAddress() {
		// String concatenation shows a null session value as the text null, so callers may see
		// that word inside the address.
		String fullAddress = SessionManager.getAddressOne() + ", " + SessionManager.getAddressTwo() + ", " +
				SessionManager.getArea()
				+ ", " + SessionManager.getCity() + ", " + SessionManager.getPincode();

		return fullAddress;
	}

	/**
	 * Returns the day after orderDate in yyyy-MM-dd form. It relies on the same lenient month and
	 * year rollover as getTomorrowDate. A null or unparsable orderDate gives an empty string.
	 */
	public static String getTommorrowDate(String orderDate) {
		String tomorrowDate = "";
		DateFormat formatter = null;
		try {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date dt = formatter.parse(orderDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String yr = getInTwoDigit(year);
			String mn = getInTwoDigit(month + 1);
			String dy = getInTwoDigit(day);
			tomorrowDate = yr + "-" + mn + "-" + dy;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tomorrowDate;
	}

	public static String getRandomString() {
		java.lang.String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		java.lang.StringBuilder salt = new java.lang.StringBuilder();
		java.util.Random rnd = new java.util.Random();
		while (salt.length() < 7) { // length of the random string.
			// nextFloat is in [0, 1), so the index ranges from 0 to 35 over the 36 characters. For
			// example, 0.5 * 36 = 18 selects S.
			int index = (int) (rnd.nextFloat() * SALTCHARS.length());
			salt.append(SALTCHARS.charAt(index));
		}
		java.lang.String saltStr = salt.toString();
		return saltStr;
	}

	public static String generateCustId(String mobileNumber) {
		// Produces the mobile number, then _CUSTID_, then seven random uppercase letters or
		// digits. Different calls can yield the same suffix.
		String custId = mobileNumber + "_CUSTID_" + getRandomString();
		return custId;
	}

	/**
	 * Scans the shared SatvrasApp.holidayList in order and stops at the first entry whose date
	 * string matches, ignoring case. The match is on plain text, so selectedDate must use the same
	 * format as the stored dates.
	 */
	public static boolean checkSelectedDateIsHoliday(String selectedDate) {
		boolean isHoliday = false;
		HolidayModel holidayModel = null;
		for (int i = 0; i < SatvrasApp.holidayList.size(); i++) {
			holidayModel = SatvrasApp.holidayList.get(i);
			if (holidayModel.getHoliday_date().equalsIgnoreCase(selectedDate)) {
				isHoliday = true;
				break;
			}
		}
		return isHoliday;
	}

	public static String getMessageForHoliday(String selectedDate) {
		String description = "";
		HolidayModel holidayModel = null;
		// The loop does not break, so when several entries share a date the last one's description
		// is returned. With no match the result is an empty string.
		for (int i = 0; i < SatvrasApp.holidayList.size(); i++) {
			holidayModel = SatvrasApp.holidayList.get(i);
			if (holidayModel.getHoliday_date().equalsIgnoreCase(selectedDate)) {
				description = holidayModel.getDescription();
			}
		}
		return description;
	}

}

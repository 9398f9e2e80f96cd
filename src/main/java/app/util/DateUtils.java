package app.util;

import app.config.Config;
import com.jaldalia.cronome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats and compares dates with Calendar and SimpleDateFormat in the device's default time zone.
 * Weekday names come from string resources. The comma-separated
 * "year,month,day,hour,minute,second" text from currentDateTimeString is the format parseDateParts
 * reads back.
 */
public abstract class DateUtils {

	public static String todayDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String dateString = sdf.format(date);
		return dateString;
	}
	
	/**
	 * Builds day/month/year, then hour:minute, then the weekday name, joined by separator; only
	 * the minute is zero-padded, so hour 9 and minute 7 give "9:07". The month is shifted by one
	 * because Calendar months start at zero.
	 */
	public static String formatDateTime(Long timeInMillis, String separator)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		String dayOfWeekName = weekdayName(dayOfWeek);
		
		
		
		String sMinute = String.valueOf(minute);
		if(minute<10)
			sMinute = "0"+minute;
		
		return String.valueOf(day)+"/"+month+"/"+year+separator+hour+":"+sMinute+separator+dayOfWeekName;
	}
	
	/**
	 * Takes a month from 1 to 12 and shifts it to Calendar's zero-based month; the time of day
	 * stays at the current time.
	 */
	public static String weekdayFor(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,year);
		calendar.set(Calendar.MONTH,month-1);
		calendar.set(Calendar.DAY_OF_MONTH,day);
		
 		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return weekdayName(dayOfWeek);
	}
	
	/**
	 * Only Monday to Friday have their own strings; Saturday, Sunday and any other value give the
	 * weekdayDefault string.
	 */
	public static String weekdayName(int dayOfWeek)
	{
 		int name = R.string.weekdayDefault;
		if(dayOfWeek == Calendar.MONDAY)
			name = R.string.weekdayMonday;
		
		if(dayOfWeek == Calendar.TUESDAY)
			name = R.string.weekdayTuesday;
		
		if(dayOfWeek == Calendar.WEDNESDAY)
			name = R.string.weekdayWednesday;
		
		if(dayOfWeek == Calendar.THURSDAY)
			name = R.string.weekdayThursday;
		
		if(dayOfWeek == Calendar.FRIDAY)
			name = R.string.weekdayFriday;
		
		return Config.appContext.getResources().getString(name);
	}
	
	/**
	 * Both instants are moved to local midnight before subtracting, so any two times on the same
	 * calendar day give 0.
	 */
	public static long daysBetween(Long startMillis, Long endMillis)
	{
	    // start date
	    Calendar startDate = Calendar.getInstance();
	    startDate.setTimeInMillis(startMillis);
	    startDate.set(Calendar.HOUR_OF_DAY, 0);
	    startDate.set(Calendar.MINUTE, 0);
	    startDate.set(Calendar.SECOND, 0);
	    startDate.set(Calendar.MILLISECOND, 0);
	    long start = startDate.getTimeInMillis();

	    //end date
	    Calendar endDate = Calendar.getInstance();
	    endDate.setTimeInMillis(endMillis);
	    endDate.set(Calendar.HOUR_OF_DAY, 0);
	    endDate.set(Calendar.MINUTE, 0);
	    endDate.set(Calendar.SECOND, 0);
	    endDate.set(Calendar.MILLISECOND, 0);
	    long end = endDate.getTimeInMillis();
	    
	    // rounded: a day across a daylight-saving change is an hour short or long
	    return  Math.round((end-start) / (1000.0 * 60 * 60 * 24));
	}

	public static Long nowMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Each part becomes value × 2 + 10; a day of 7 gives 24 and a month of 11 gives 32, so the
	 * code is "2432". Days 1 to 31 give 12 to 72 and months 1 to 12 give 12 to 34, so the result
	 * always has four digits.
	 */
	public static String dateCode()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM");
		String date = sdf.format(new Date());
		String[] numbers = date.split("-");
		int centenary = ValueParser.parseInt(numbers[0])*2+10;
		int units = ValueParser.parseInt(numbers[1])*2+10;
		String dateKey = String.valueOf(centenary)+ String.valueOf(units);
		return dateKey;
	}

	/**
	 * Expects at least six comma-separated fields; fewer throw an index exception, and any fields
	 * after the sixth are ignored.
	 */
	public static int[] parseDateParts(String sDate)
	{
		int[] dateParts = new int[6];
		String[] numbers = sDate.split(",");
		dateParts[0] = ValueParser.parseInt(numbers[0]);
		dateParts[1] = ValueParser.parseInt(numbers[1]);
		dateParts[2] = ValueParser.parseInt(numbers[2]);
		dateParts[3] = ValueParser.parseInt(numbers[3]);
		dateParts[4] = ValueParser.parseInt(numbers[4]);
		dateParts[5] = ValueParser.parseInt(numbers[5]);
		return dateParts;
	}

	public static String currentDateTimeString() {
		Calendar calendar = Calendar.getInstance();

		// The month is one-based and no field is zero-padded.
		String sdate = calendar.get(Calendar.YEAR) + "," + (calendar.get(Calendar.MONTH) + 1) + "," + calendar.get(Calendar.DAY_OF_MONTH)
				+ "," + calendar.get(Calendar.HOUR_OF_DAY) + "," + calendar.get(Calendar.MINUTE) + "," + calendar.get(Calendar.SECOND);
		return sdate;
	}

 	public static String currentTime()
	{
		Date date = new Date();
		date.setTime(DateUtils.nowMillis());
	    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(date);
	}

}

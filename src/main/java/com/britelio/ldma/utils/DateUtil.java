/*
 * Date helpers for the server's formats. One gives a coarse "Since ..." text for the time between
 * two calendars. Others parse the "/Date(millis+offset)/" form into display text, and build the
 * day-first digit string and the /Date form that are sent back.
 */
package com.britelio.ldma.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Subtracts endDate from startDate, so the difference is positive only when startDate is
     * later. If it is earlier, every unit comes out zero or negative and the result stays "just
     * now".
     */
    public static String getDifference(Calendar startDate, Calendar endDate) {

        //milliseconds
        long different = startDate.getTime().getTime() - endDate.getTime().getTime();

        System.out.println("getDifference : startDate : " + startDate.getTime());
        System.out.println("getDifference : endDate : " + endDate.getTime());
        System.out.println("getDifference : different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        // Months are a fixed 30 days and years are 12 such months, 360 days, so the text is
        // approximate. A difference of 400 days gives one year, and the remaining 40 days are
        // dropped.
        long monthsInMilli = daysInMilli*30;
        long yearInMilli = monthsInMilli*12;

        long elapsedYears = different / yearInMilli;
        different = different % yearInMilli;

        long elapsedMonths = different / monthsInMilli;
        different = different % monthsInMilli;
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);

        String since = "just now";

        // Only the largest non-zero unit is reported, in the singular when it is exactly one. A
        // difference of 3 hours 20 minutes gives "Since 3 hours".
        if (elapsedYears > 0) {
            since = "Since " + (elapsedYears != 1 ? elapsedYears + " years" : " a year");
        } else if (elapsedMonths > 0) {
            since = "Since " + (elapsedMonths != 1 ? elapsedMonths + " months" : " a month");
        } else if (elapsedDays > 0) {
            since = "Since " + (elapsedDays != 1 ? elapsedDays + " days" : " a day");
        } else if (elapsedHours > 0) {
            since = "Since " + (elapsedHours != 1 ? elapsedHours + " hours" : " a hour");
        } else if (elapsedMinutes > 0) {
            since = "Since " + (elapsedMinutes != 1 ? elapsedMinutes + " minutes" : " a minute");
        } else if (elapsedSeconds > 0) {
            since = "Since " + (elapsedSeconds != 1 ? elapsedSeconds + " seconds" : " a second");
        }
        return since;
    }

    public static String convertDateServerToString(String DateStr){

        if(DateStr == null || DateStr.length() < 10){
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");
        // Assumes 13 millisecond digits followed by a five-character offset and ")/". For
        // "/Date(1414909814297+0000)/" the slice keeps 1414909814 and drops the last three digits;
        // multiplying by 1000 turns those seconds back into milliseconds.
        String d = DateStr.substring(6,DateStr.length() - 10);
        // The offset "+0000" becomes "+00:00", so the date is formatted in zone GMT+00:00, the
        // server's own offset, not the device zone.
        String s = DateStr.substring(DateStr.length() - 7, DateStr.length() - 2);
        String timeZone = s.substring(0,3) + ":" + s.substring(3);
        Date dateTime = new Date(Long.parseLong(d) *1000);
        formatter.setTimeZone( TimeZone.getTimeZone("GMT" + timeZone));
        return formatter.format(dateTime);
    }

    /**
     * Same parsing with a format supplied by the caller. Its time zone is overwritten, and the
     * caller's formatter keeps that change.
     */
    public static String convertDateServerToString(String DateStr, SimpleDateFormat formatter){

        if(DateStr == null || DateStr.length() < 10){
            return "";
        }
        String d = DateStr.substring(6,DateStr.length() - 10);
        String s = DateStr.substring(DateStr.length() - 7, DateStr.length() - 2);
        String timeZone = s.substring(0,3) + ":" + s.substring(3);
        Date dateTime = new Date(Long.parseLong(d) *1000);
        formatter.setTimeZone( TimeZone.getTimeZone("GMT" + timeZone));
        return formatter.format(dateTime);
    }

    public static String covertDateToStringForServer(String year, String month, String day){
        return covertDateToStringForServer(year,month,day,"00","00","00");
    }

    /**
     * Each part shorter than two characters gets one leading zero, and the parts are joined day,
     * month, year, hour, minute, second with no separators. Month "3" and day "7" give "0703",
     * then the year, then "000000".
     */
    public static String covertDateToStringForServer(String year, String month, String day, String hour, String munitess, String seconds){
        if(month.length() <2 )
            month = "0"+month;

        if(day.length()<2)
            day = "0"+day;

        if(hour.length() <2 )
            hour = "0"+hour;

        if(munitess.length() <2 )
            munitess = "0"+munitess;

        if (seconds.length() <2)
            seconds = "0" + seconds;

        return day + month + year + hour + munitess + seconds;
    }

    public static String covertDateToJson(Date date){

        // Writes the instant in milliseconds with a fixed +0000 offset, the form that
        // convertDateServerToString reads.
        String dateTimeM= String.valueOf(date.getTime());
        String dateStr = "/Date(";//1414909814297+0000)/
        dateStr += dateTimeM+"+0000)/"; // +0000 zero GMT
        return  dateStr;


    }




}

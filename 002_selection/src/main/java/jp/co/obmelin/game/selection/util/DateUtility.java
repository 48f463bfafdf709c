package jp.co.obmelin.game.selection.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 
 * 
 * 日付操作用クラス
 * 
 */
public class DateUtility {

    /** システム日時を取得するためのデリゲート */
    public final static CurrentDateDelegate SYSTEM_CURRENT_DATE_DELEGATE = new CurrentDateDelegate() {
        // The default delegate returns the real system time on every call.
        public Date getCurrentDate() {
            return new Date();
        }
    };

    /** 日付形式：yyyy/MM/dd HH:mm:ss SSS */
    public static final String DATE_FORMAT_STRING = "yyyy/MM/dd HH:mm:ss SSS";

    /** 日付形式：yyyy/MM/dd*/
    public static final String DATE_FORMAT_STRING_YYYYMMDD = "yyyy/MM/dd";

    /** 日付を取得するためのデリゲート */
    private static volatile CurrentDateDelegate currentDateDelegate = SYSTEM_CURRENT_DATE_DELEGATE;

    /**
     * 日付を取得するためのデリゲート
     */
    public interface CurrentDateDelegate {
        /**
         * 現在の日付を取得する
         * @return 日付
         */
        public Date getCurrentDate();
    }

    /**
     * 日付オブジェクトを取得する。
     * @return 日付
     */
    public static Date getCurrentDate() {
        // Every current-time read goes through the delegate, so a test can fix the clock with
        // setCurrentDateDelegate.
        return currentDateDelegate.getCurrentDate();
    }

    /**
     * 日付文字列（"yyyy/MM/dd HH:mm:ss SSS"）を取得する。
     * @return 日付文字列
     */
    public static String getCurrentDateString() {
        return date2String(currentDateDelegate.getCurrentDate());
    }

    /**
     * 日付を取得するためのデリゲートを変更する。
     * @param newDelegate 新しいデリゲート
     */
    public static void setCurrentDateDelegate(CurrentDateDelegate newDelegate) {
        // The field is volatile, so other threads see the new delegate on their next read. Passing
        // null makes getCurrentDate throw NullPointerException.
        currentDateDelegate = newDelegate;
    }

    /**
     * 日付を取得するためのデリゲートをデフォルトデリゲートに変更する。
     */
    public static void resetCurrentDateDelegate() {
        currentDateDelegate = SYSTEM_CURRENT_DATE_DELEGATE;
    }

    /**
     * 日付オブジェクトを日付文字列（"yyyy/MM/dd HH:mm:ss SSS"）に変換する。
     * 
     * @param date 変換元日付
     * @return 日付文字列
     */
    public static String date2String(Date date) {
        if (date == null) {
            return null;
        }

        return date2String(date, DATE_FORMAT_STRING);
    }

    /**
     * 日付オブジェクトを日付文字列に変換する。
     * 
     * @param date 変換元日付
     * @param format 日付フォーマット
     * @return 日付文字列
     */
    public static String date2String(Date date, String format) {
        if (date == null) {
            return null;
        }
        if (format == null) {
            return null;
        }

        // A new SimpleDateFormat is created per call because the class is not thread-safe. It uses
        // the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * 日付文字列（"yyyy/MM/dd HH:mm:ss SSS"）を日付オブジェクトに変換する。
     * 
     * @param dateString 日付文字列
     * @return 日付
     * @throws ParseException
     */
    public static Date string2Date(String dateString) throws ParseException {
        return string2Date(dateString, DATE_FORMAT_STRING);
    }

    /**
     * 日付文字列を日付オブジェクトに変換する。
     * @param dateString 日付文字列
     * @param format 日付フォーマット
     * @return 日付
     * @throws ParseException
     */
    public static Date string2Date(String dateString, String format) throws ParseException {
        if (dateString == null) {
            return null;
        }

        if (format == null) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // parse is lenient by default and stops once the pattern is satisfied. Trailing text or
        // out-of-range fields can therefore still yield a date.
        return formatter.parse(dateString);
    }

    /**
     * 日付文字列（"yyyy/MM/dd HH:mm:ss SSS"）を日付オブジェクトに変換する。
     * 
     * 変換に失敗した場合は実行時例外をなげる。
     * 
     * @param dateString 日付文字列
     * @return 日付
     * @throws org.apache.http.ParseException
     */
    public static Date string2DateOrSysException(String dateString) {
        try {
            return string2Date(dateString);
        } catch (ParseException e) {
            // The checked ParseException becomes an unchecked one, with no message and no cause.
            throw new org.apache.http.ParseException();
        }
    }

    /**
     * タイムゾーンを考慮した日付文字列（"yyyy/MM/dd HH:mm:ss SSS"）を日付オブジェクトに変換する。
     * 
     * @param dateString 日付文字列
     * @return 日付
     * @throws ParseException
     */
    public static Date localString2Date(String dateString) throws ParseException {
        return localString2Date(dateString, DATE_FORMAT_STRING);
    }

    /**
     * タイムゾーンを考慮した日付文字列を日付オブジェクトに変更する。
     * @param dateString 日付文字列
     * @param format 日付フォーマット
     * @return 日付
     * @throws ParseException 
     */
    public static Date localString2Date(String dateString, String format) throws ParseException {
        if (dateString == null) {
            return null;
        }

        if (format == null) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Asia/Tokyo fixes the offset at UTC+9 whatever the device zone, so 09:00:00 000 parsed
        // here is 00:00 UTC.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
        formatter.setTimeZone(timeZone);
        return formatter.parse(dateString);
    }

    /**
     * タイムゾーンを考慮した日付オブジェクトを日付文字列（"yyyy/MM/dd HH:mm:ss SSS"）に変更する。
     * @param date 日付
     * @return 日付文字列
     */
    public static String date2LocalDateString(Date date) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_STRING);
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    /**
     * タイムゾーンを考慮した日付オブジェクトを指定フォーマットの日付文字列に変更する。
     * @param date 日付
     * @param format 日付フォーマット
     * @return 日付文字列
     */
    public static String date2LocalDateString(Date date, String format) {
        if (date == null) {
            return null;
        }

        // A null format throws NullPointerException from the SimpleDateFormat constructor.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    /**
     * 二つの日付の時刻の差分を返す。
     * date1 - date2  
     * @param date1 日付
     * @param date2 日付
     * @return 時刻の差分
     */
    public static long differenceHour(Date date1, Date date2) {
        // calendarクラスの作成
        Calendar cal1 = Calendar.getInstance();
        // Both calendars use the default time zone. A null date throws NullPointerException at
        // setTime.
        Calendar cal2 = Calendar.getInstance();

        // calendarクラスにデータ反映 
        cal1.setTime(date1);
        // Minutes, seconds and milliseconds are zeroed, so the result counts hour boundaries
        // crossed. For example, 10:01 minus 09:59 gives 1 even though only two minutes passed.
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        // calendarクラスにデータ反映 
        cal2.setTime(date2);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        date1 = cal1.getTime();
        date2 = cal2.getTime();

        long lResult = date1.getTime() - date2.getTime();

        // The difference is divided by 3,600,000 ms per hour, and a negative difference stays
        // negative.
        lResult = lResult / (1000L * 60L * 60L);

        return lResult;
    }

    /**
     * 現在時間の東京のカレンダーを作成する
     * @return 東京のカレンダー
     */
    public static Calendar getTokyoCalendar() {
        return getTokyoCalendar(DateUtility.getCurrentDate());
    }
    
    /**
     * 指定日時の東京のカレンダーを作成する
     * @return 東京のカレンダー
     */
    public static Calendar getTokyoCalendar(Date date) {
        // Fields read from this calendar are in Tokyo local time whatever the device zone.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        cal.setTime(date);
        return cal;
    }
}

package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.obmelin.game.selection.constants.GameSelectionConstants;

/**
 * 
 * 
 * XPSDK用のTimeManagerユーティリティクラス
 * 
 */
public class GameSelectionTimeManagerUtitlity {

	// SharedPreferences
	private SharedPreferences mPref;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public GameSelectionTimeManagerUtitlity(Context context) {
		// SharedPreferences
		mPref = context.getSharedPreferences(GameSelectionConstants.GAME_SELECTION_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * 前回の起動通知から1日以上経過しているかどうかの判定
	 * @return true:経過している false:経過していない、または前回送信時間が不明
	 */
	public boolean isSendBootNotify() {

		// 送信時間を取得
		Date dueDate = this.getSendConversionTime();
		// 現在時間を取得
		Date nowDate = new Date();
		// デフォルト
		boolean isAfter = false;

		// If no time was saved or it does not parse, the due time is null and after(null) throws.
		// The result then stays false, so no notification is sent.
		try {
			// 比較
			isAfter = nowDate.after(dueDate);
		} catch (Exception e) {

		}

		return isAfter;
	}

	/**
	 * 内部クローラの前回取得から1日以内かどうかの判定
	 * @return true:1日以内、または前回取得時間が不明 false:1日以上経過
	 */
	public boolean isGetLoadinHTML() {

		// 送信時間を取得
		Date dueDate = this.getLoadingHTMLTime();
		// 現在時間を取得
		Date nowDate = new Date();

		// This is true while the saved time plus one day is still in the future.
		boolean isAfter = false;

		// A missing or unparseable saved time throws on the null receiver here. The method then
		// returns true, the opposite default from isSendBootNotify.
		try {
			// 比較
			isAfter = dueDate.after(nowDate);
		} catch (Exception e) {
			return true;
		}

		return isAfter;
	}

	/**
	 * エラーでの内部クローラの前回取得から1日以内かどうかの判定
	 * @return true:1日以内、または前回取得時間が不明 false:1日以上経過
	 */
	public boolean isGetErrorHTML() {

		// 送信時間を取得
		Date dueDate = this.getErrorHTMLTime();
		// 現在時間を取得
		Date nowDate = new Date();

		boolean isAfter = false;

		// The same rule as isGetLoadinHTML applies: an unknown time returns true.
		try {
			// 比較
			isAfter = dueDate.after(nowDate);
		} catch (Exception e) {
			return true;
		}

		return isAfter;
	}

	/**
	 * 起動通信の次回送信可能時間を取得
	 * @return 前回送信時間の1日後
	 */
	private Date getSendConversionTime() {

		// 前回送信時間を文字出取得
		String nowDateTimeForPreference = this.getBootNotifyAPICallTimeForPreference();

		// 文字列を日付にコンバート
		Date dueDate = this.getConvertDateForStringToFormat(nowDateTimeForPreference);

		// 前回送信時間に1日加算
		dueDate = this.add1Day(dueDate);

		// This is null when nothing is saved or the value does not parse, because add1Day passes
		// null through.
		return dueDate;
	}

	/**
	 * 内部クローラの前回取得時間の1日後を取得
	 * @return 前回取得時間の1日後
	 */
	private Date getLoadingHTMLTime() {

		// 前回送信時間を文字出取得
		String loadingHTMLGetTImeForPreference = this.getLoadingHTMLGetTImeForPreference();

		// 文字列を日付にコンバート
		Date dueDate = this.getConvertDateForString(loadingHTMLGetTImeForPreference);

		// 前回送信時間に1日加算
		dueDate = this.add1Day(dueDate);

		return dueDate;
	}

	/**
	 * エラーでの内部クローラの前回取得時間の1日後を取得
	 * @return 前回取得時間の1日後
	 */
	private Date getErrorHTMLTime() {

		// 前回送信時間を文字出取得
		String errorHTMLGetTImeForPreference = this.getErrorHTMLGetTImeForPreference();

		// 文字列を日付にコンバート
		Date dueDate = this.getConvertDateForString(errorHTMLGetTImeForPreference);

		// 前回送信時間に1日加算
		dueDate = this.add1Day(dueDate);

		return dueDate;
	}

	/**
	 * 1日間加算
	 * @param date
	 * @return
	 */
	private Date add1Day(Date date) {
		Date time = null;

		// A null input throws inside setTime, the exception is swallowed, and null is returned.
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.DATE adds one calendar day in the default zone, so across a daylight-saving
			// change the gap can be 23 or 25 hours.
			cal.add(Calendar.DATE, 1);
			time = cal.getTime();
		} catch (Exception e) {

		}

		return time;
	}

	/**
	 * 起動通知の送信時間を保存
	 * @return 保存した日付文字列
	 */
	public String setBootTimeFormatToPreference() {

		Date date = new Date();
		String nowDateToString = this.getNowDateFormatToString(date);

		// 通知時間を保存
		this.setBootNotifyCallTimeToPreference(nowDateToString);

		return nowDateToString;
	}

	/**
	 * アプリの起動日時を保存
	 * @return 保存した日時文字列
	 */
	public String setAppBootTimeToPreference() {
		// Unlike the boot notify time, this value and the crawler times are saved with the time of
		// day as well.
		Date date = new Date();
		String nowDateToString = this.getNowDateToString(date);
		this.setBootAppTimeToPreference(nowDateToString);
		return nowDateToString;
	}

	/**
	 * 内部クローラーを取得した日時保存
	 * @return 保存した日時文字列
	 */
	public String setLoadHTMLTimeToPreference() {
		Date date = new Date();
		String nowDateToString = this.getNowDateToString(date);
		this.setLoadingHTMLGetTImeToPreference(nowDateToString);
		return nowDateToString;
	}

	/**
	 * エラーで内部クローラーを取得した日時保存
	 * @return 保存した日時文字列
	 */
	public String setErrorHTMLTimeToPreference() {
		Date date = new Date();
		String nowDateToString = this.getNowDateToString(date);
		this.setErrorHTMLGetTImeToPreference(nowDateToString);
		return nowDateToString;
	}

	/**
	 * 起動通知APIの呼び出し時間を保存
	 * @param nowDateToString
	 */
	private void setBootNotifyCallTimeToPreference(String nowDateToString) {
		// These key names are shared with the getters below. Renaming one loses the values already
		// stored under it.
		PreferenceUtil.setStringPreferenceValue(mPref, "Call_BootNotify_Api", nowDateToString);
	}

	/**
	 * プリファレンスから起動通知APIの呼び出し時間を取得
	 * @return 呼び出し時間
	 */
	private String getBootNotifyAPICallTimeForPreference() {
		return PreferenceUtil.getStringPreferencesValue(mPref, "Call_BootNotify_Api");
	}

	/**
	 * アプリの起動日時を保存
	 * @param nowDateToString
	 */
	private void setBootAppTimeToPreference(String nowDateToString) {
		PreferenceUtil.setStringPreferenceValue(mPref, "App_Boot_Time", nowDateToString);
	}

	/**
	 * プリファレンスからアプリの起動日時を取得
	 * @return 起動日時
	 */
	public String getBootAppTimeForPreference() {
		return PreferenceUtil.getStringPreferencesValue(mPref, "App_Boot_Time");
	}

	/**
	 * 内部クローラーを取得した日時保存
	 * @param nowDateToString
	 */
	private void setLoadingHTMLGetTImeToPreference(String nowDateToString) {
		PreferenceUtil.setStringPreferenceValue(mPref, "Loading_HTML_Get_Time", nowDateToString);
	}

	/**
	 * プリファレンスから内部クローラーを取得した日時を取得
	 * @return 取得日時
	 */
	public String getLoadingHTMLGetTImeForPreference() {
		return PreferenceUtil.getStringPreferencesValue(mPref, "Loading_HTML_Get_Time");
	}

	/**
	 * エラーで内部クローラーを取得した日時保存
	 * @param nowDateToString
	 */
	private void setErrorHTMLGetTImeToPreference(String nowDateToString) {
		PreferenceUtil.setStringPreferenceValue(mPref, "Error_HTML_Get_Time", nowDateToString);
	}

	/**
	 * プリファレンスからエラーで内部クローラーを取得した日時を取得
	 * @return 取得日時
	 */
	public String getErrorHTMLGetTImeForPreference() {
		return PreferenceUtil.getStringPreferencesValue(mPref, "Error_HTML_Get_Time");
	}

	/**
	 * 画像読み込みのUNIX時間を保存
	 * @param unixTime
	 */
	public void setImageGetUnixTimeToPreference(long unixTime) {
		// This value is stored as a long, separate from the string timestamps above.
		PreferenceUtil.setLongPreferenceValue(mPref, "imageLoadUnixTime", unixTime);
	}

	/**
	 * プリファレンスから画像読み込みのUNIX時間を取得
	 * @return 画像読み込みのUNIX時間
	 */
	public long getImageGetUnixTimeForPreference() {
		return PreferenceUtil.getLongPreferencesValue(mPref, "imageLoadUnixTime");
	}

	/**
	 * アプリ起動時刻のUNIX時間を保存
	 * @param unixTime
	 */
	public void setAppBootUnixTimeToPreference(long unixTime) {
		PreferenceUtil.setLongPreferenceValue(mPref, "app_boot_unix_time", unixTime);
	}

	/**
	 * プリファレンスからアプリの起動時刻のUNIX時間を取得
	 * @return アプリ起動時刻のUNIX時間
	 */
	public long getAppBootUnixTimeForPreference() {
		return PreferenceUtil.getLongPreferencesValue(mPref, "app_boot_unix_time");
	}

	/**
	 * 現在時刻を取得し1日後の時間を返す
	 * @return
	 */
	public long getUnixTimeAdd1Day() {
		// The value is in seconds, not milliseconds: 86400 s is one day.
		long utc = System.currentTimeMillis() / 1000;
		long addDay = 86400L;
		utc = utc + addDay;
		return utc;
	}

	/**
	 * 現在時刻を取得し10分後の時間を返す
	 * @return
	 */
	public long getUnixTimeAddMinits() {
		long utc = System.currentTimeMillis() / 1000;
		// 600 s is ten minutes.
		long addMinits = 600L;
		utc = utc + addMinits;
		return utc;
	}

	/**
	 * 前回のコンバージョン通信の時間をフォーマットにあった時間にコンバート
	 * @param nowDateTimeForPreference 前回通信時間
	 * @return フォーマットにあった時間
	 */
	public Date getConvertDateForStringToFormat(
			String nowDateTimeForPreference) {

		Date date = null;

		// Any failure, including a null string when nothing was saved, returns null.
		try {
			date = toFormatDate(nowDateTimeForPreference);
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * 前回のコンバージョン通信の時間をフォーマットにあった時間にコンバート
	 * @param nowDateTimeForPreference 前回通信時間
	 * @return フォーマットにあった時間
	 */
	public Date getConvertDateForString(String nowDateTimeForPreference) {

		Date date = null;

		try {
			date = toFormatDate(nowDateTimeForPreference);
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * 現在時間を取得し時刻の文字列を返す
	 * @param now_date 現在の時間 
	 * @return 現在時刻の文字列
	 */
	private String getNowDateFormatToString(Date now_date) {
		// The time is stored as a date only. Once read back, the window counts from midnight: a
		// send at 18:00 is due again after the following midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(now_date);
	}

	/**
	 * 現在時間を取得し時刻の文字列を返す
	 * @param now_date 現在の時間 
	 * @return 現在時刻の文字列
	 */
	private String getNowDateToString(Date now_date) {
		// Saved in a fixed pattern, so that toFormatDate reads it back in any locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:mm");
		return sdf.format(now_date);
	}

	/**
	 * フォーマット形式で日時を取得
	 * @param str
	 * @return
	 * @throws ParseException
	 */
	public static Date toFormatDate(String str) throws ParseException {
		// This parses the year/month/day pattern that the times are saved in and reads only the date
		// part. A string in another form throws ParseException.
		return new SimpleDateFormat("yyyy/MM/dd").parse(str);
	}

	/**
	 * 日時文字列を日付に変換する
	 * @param str
	 * @return
	 * @throws ParseException
	 */
	public static Date toDate(String str) throws ParseException {
		return DateFormat.getDateTimeInstance().parse(str);
	}
}

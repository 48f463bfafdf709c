/*
 * Carries the seven string values that ContentProviderWrapper.writeDB copies into provider columns
 * of the same names. The Context constructor fills most of them from the running app. The
 * no-argument constructor leaves every field null for callers to set one by one.
 */
package jp.co.obmelin.game.selection.conserved.provider;

import android.content.Context;

import jp.co.obmelin.game.selection.util.AndroidUtility;
import jp.co.obmelin.game.selection.util.DateUtility;

public class CpsdkDatabaseEntity {

	private String uiid;
	private String registerDate;
	private String appVersion;
	private String appVersionName;
	private String insertAppName;
	private String updateAppName;
	private String updateDate;

	/**
	 * Fills the register date, the version code converted with String.valueOf, the version name,
	 * and both app-name fields with this package's name. uiid and updateDate stay null, and
	 * writeDB puts those nulls into its values.
	 */
	public CpsdkDatabaseEntity(Context context) {
		// 登録日時
		this.setRegisterDate(DateUtility.getCurrentDateString());
		// アプリのバージョン番号
		this.setAppVersion(String.valueOf(AndroidUtility.getVersionCode(context)));

		this.setAppVersionName(AndroidUtility.getVersionName(context));

		// 最終更新アプリ
		this.setUpdateAppName(context.getPackageName());

		// SQLライトを一番始めに作成したアプリ
		this.setInsertAppName(context.getPackageName());
	}

	/**
	 * Every field starts null here.
	 */
	public CpsdkDatabaseEntity() {

	}

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getInsertAppName() {
		return insertAppName;
	}

	public void setInsertAppName(String insertAppName) {
		this.insertAppName = insertAppName;
	}

	public String getUpdateAppName() {
		return updateAppName;
	}

	public void setUpdateAppName(String updateAppName) {
		this.updateAppName = updateAppName;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

}

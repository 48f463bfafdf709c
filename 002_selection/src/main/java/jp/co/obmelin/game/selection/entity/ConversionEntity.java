/*
 * Carries a conversion notice's client parameters: application id, uiid and a conversion flag,
 * which stays false until setConversion is called; setters store values unchecked.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * 
 * コンバージョン通知のEntity 当Entityにはクライアントからのパラメータを保持する
 * 
 */
public class ConversionEntity {

	private String applicationId; // ApplicaitonID
	private String uiid; // uiid
	private boolean isConversion;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public boolean isConversion() {
		return isConversion;
	}

	public void setConversion(boolean isConversion) {
		this.isConversion = isConversion;
	}

	public String getUiid() {
		return uiid;
	}

	public void setUiid(String uiid) {
		this.uiid = uiid;
	}
}

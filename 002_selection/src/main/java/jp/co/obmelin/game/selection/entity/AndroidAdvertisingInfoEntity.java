/*
 * Holds an advertising ID and its tracking opt-out flag for AndroidAdvertisingInfoCallback; the ID
 * is null and opt-out false until set.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * AndroidAdvertisingIDの情報のEntity
 */
public class AndroidAdvertisingInfoEntity {

	private String androidAdvertisingId; // 広告ID
	private boolean optOut; // 広告トラッキングの制限

	public String getAndroidAdvertisingId() {
		return androidAdvertisingId;
	}
	public void setAndroidAdvertisingId(String androidAdvertisingId) {
		this.androidAdvertisingId = androidAdvertisingId;
	}
	public boolean isOptOut() {
		return optOut;
	}
	public void setOptOut(boolean optOut) {
		this.optOut = optOut;
	}
}

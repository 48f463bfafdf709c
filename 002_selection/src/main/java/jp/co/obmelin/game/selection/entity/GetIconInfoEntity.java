/*
 * Holds one icon entry's display data: tracking URL, app name, store URL, creative id and icon
 * URL, each read and written through a plain getter and setter.
 */
package jp.co.obmelin.game.selection.entity;

public class GetIconInfoEntity {

	// 計測用URL
	private String TrackingUrl;

	// アプリ名
	private String ApplicationName;

	// ストアURL
	private String StoreUrl;
	
	// クリエイティブID
	private String craetiveId;
	
	// IconURL
	private String IconUrl;

	
	
	/**
	 * Fields are capitalised, but the accessors use bean names, so setTrackingUrl writes
	 * TrackingUrl.
	 */
	public String getTrackingUrl() {
		return TrackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		TrackingUrl = trackingUrl;
	}

	public String getApplicationName() {
		return ApplicationName;
	}

	public void setApplicationName(String applicationName) {
		ApplicationName = applicationName;
	}

	public String getStoreUrl() {
		return StoreUrl;
	}

	public void setStoreUrl(String storeUrl) {
		StoreUrl = storeUrl;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getCraetiveId() {
		return craetiveId;
	}

	public void setCraetiveId(String craetiveId) {
		this.craetiveId = craetiveId;
	}
}

/*
 * One entry of the app list: package name, application ID, disable flag and URL scheme, with plain
 * accessors and no validation. ApplicationStartsLogic uses getBundleId() both to skip the running
 * app and as the package whose provider it reads.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * ICPSDKが配置されたアプリケーション一覧の1件のEntity
 */
public class ApplicationListEntity {

	private String bundleId; // パッケージ名
	private String applicationId; // ApplicaitonID
	private boolean disableFlag; // 配信停止フラグ
	private String urlScheme; // URLスキーム

	public String getBundleId() {
		return bundleId;
	}
	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	public String getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	public boolean isDisableFlag() {
		return disableFlag;
	}
	public void setDisableFlag(boolean disableFlag) {
		this.disableFlag = disableFlag;
	}
	public String getUrlScheme() {
		return urlScheme;
	}
	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}
}

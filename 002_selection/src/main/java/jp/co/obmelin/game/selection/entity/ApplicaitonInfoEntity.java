/*
 * Plain mutable holder for one application's record: an id, URLs for wallpaper, download
 * navigation, interstitial and icon banner display, and one boolean flag. Each field has one
 * getter and one setter that read or replace it directly with no checks, so the String fields stay
 * null until set.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * 
 * アプリケーション情報のEntity
 * 
 */
public class ApplicaitonInfoEntity {

    private String wallUrl; // 壁紙用URL
    private String applicationId;
    private String downloadUrl; // 遷移用URL
    /**
     * Defaults to false until setDisableFlag is called; read through isDisableFlag.
     */
    private boolean disableFlag; // 配信フラグ
    private String interStitialUrl; // インターステーシャル表示用URL
    private String iconBannerUrl; // アイコンバナー表示用URL
    
    public String getWallUrl() {
        return wallUrl;
    }
    public void setWallUrl(String wallUrl) {
        this.wallUrl = wallUrl;
    }
    public String getApplicationId() {
        return applicationId;
    }
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public boolean isDisableFlag() {
        return disableFlag;
    }
    public void setDisableFlag(boolean disableFlag) {
        this.disableFlag = disableFlag;
    }
    public String getInterStitialUrl() {
        return interStitialUrl;
    }
    public void setInterStitialUrl(String interStitialUrl) {
        this.interStitialUrl = interStitialUrl;
    }
    public String getIconBannerUrl() {
        return iconBannerUrl;
    }
    public void setIconBannerUrl(String iconBannerUrl) {
        this.iconBannerUrl = iconBannerUrl;
    }
}

/*
 * Holds the client's parameters for a boot notice from an app carrying the SDK: an application id,
 * a uiid and an applicationIdArray value, each stored as given with no checks.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * SDKが配置されたアプリケーションの起動通知情報のEntity
 * 当Entityにはクライアントからのパラメータを保持する
 */
public class BootNotifyEntity {

    private String applicationId; // ApplicaitonID
    private String uiid; // uiid
    /**
     * A single String, not a list, so any joining or splitting of several ids happens outside this
     * class.
     */
    private String applicationIdArray;
    
    public String getApplicationId() {
        return applicationId;
    }
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
    public String getUiid() {
        return uiid;
    }
    public void setUiid(String uiid) {
        this.uiid = uiid;
    }
    public String getApplicationIdArray() {
        return applicationIdArray;
    }
    public void setApplicationIdArray(String applicationIdArray) {
        this.applicationIdArray = applicationIdArray;
    }
}

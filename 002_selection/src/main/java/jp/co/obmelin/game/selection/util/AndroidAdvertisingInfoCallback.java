/*
 * Receives the advertising ID result once fetching completes, as one AndroidAdvertisingInfoEntity.
 */
package jp.co.obmelin.game.selection.util;

import jp.co.obmelin.game.selection.entity.AndroidAdvertisingInfoEntity;

/**
 * AndroidAdvertisingIDの取得完了時のコールバック
 */
public interface AndroidAdvertisingInfoCallback {

	void onSuccessAndroidAdvertisingInfo(AndroidAdvertisingInfoEntity result);
}

/*
 * Reports a click on an icon ad through an HTTPS POST to the click-through API path, sending OS
 * type, UIID, application id, creative id and item number.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;

/**
 * アイコン型広告のClickをサーバーへ通知する
 *
 */
public class ClickThrough {

	/**
	 * Clickを通知する
	 * @return 通知できた場合true
	 * @throws Exception
	 */
	public static boolean clickThrough(String uiid, String applicationId, String creativeId, String itemNumber,
			RequestHeaderContainer requestHeaderContainer) throws Exception {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		paramMap.put(ConnectConstants.UIID, uiid);
		paramMap.put(ConnectConstants.APPLICAITON_ID, applicationId);
		paramMap.put(ConnectConstants.J_CRAETIVE_ID, creativeId);
		paramMap.put(ConnectConstants.J_ITEM_NUMBER, itemNumber);

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API + "/" + ConnectConstants.CLICK_THROUGH);

		// The reply is only status-checked and then dropped; any failure comes out as an
		// exception, so the method returns true or throws, never false.
		ApiUtility.checkApiStatus(GetJson.getJson(builder, paramMap, ConnectConstants.CONNECTTYPE_POST, requestHeaderContainer));
		return true;
	}
}

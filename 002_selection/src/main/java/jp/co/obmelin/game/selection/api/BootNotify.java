/*
 * Tells the server that the app has started, by an HTTPS POST to the boot-notify API path. Both
 * public methods build a parameter map and pass it to send, which adds the OS type, application id
 * and idfa, posts the map through GetJson and checks the API status. bootNotify also sends the
 * known UIID, while bootNotifyFirstBoot leaves it out. The reply is read into a BootNotifyEntity.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.entity.BootNotifyEntity;

import org.json.JSONObject;

/**
 * ICPSDKが配置されたアプリケーションの起動をサーバーへ通知する
 *
 */
public class BootNotify {

	/**
	 * 起動を通知する
	 * @return サーバーが返したアプリケーションIDとUIID
	 * @throws Exception
	 */
	public static BootNotifyEntity bootNotify(String applicationId, String uiid, String idfa,
			RequestHeaderContainer requestHeaderContainer) throws Exception {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.UIID, uiid);
		return send(applicationId, idfa, paramMap, requestHeaderContainer);
	}

	/**
	 * 初回起動を通知する。UIIDはサーバーが発行する
	 * @return サーバーが返したアプリケーションIDとUIID
	 * @throws Exception
	 */
	public static BootNotifyEntity bootNotifyFirstBoot(String applicationId, String idfa,
			RequestHeaderContainer requestHeaderContainer) throws Exception {

		// No UIID is sent here, so on a first boot the J_UIID read in send is the only source of
		// one.
		return send(applicationId, idfa, new HashMap<String, String>(), requestHeaderContainer);
	}

	private static BootNotifyEntity send(String applicationId, String idfa, Map<String, String> paramMap,
			RequestHeaderContainer requestHeaderContainer) throws Exception {

		// send adds these keys to the caller's map rather than to a copy.
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		paramMap.put(ConnectConstants.APPLICAITON_ID, applicationId);
		paramMap.put(ConnectConstants.J_IDFA, idfa);

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API + "/" + ConnectConstants.BOOT_NOTIFY);

		JSONObject jObject = GetJson.getJson(builder, paramMap, ConnectConstants.CONNECTTYPE_POST, requestHeaderContainer);
		// The status is checked before any field is read, so an error reply is handled first.
		ApiUtility.checkApiStatus(jObject);

		BootNotifyEntity bootNotifyEntity = new BootNotifyEntity();
		// A missing application id becomes an empty string, but getString makes a reply without a
		// UIID throw JSONException.
		bootNotifyEntity.setApplicationId(jObject.optString(ConnectConstants.J_APPLICATION_ID));
		bootNotifyEntity.setUiid(jObject.getString(ConnectConstants.J_UIID));
		return bootNotifyEntity;
	}
}

/*
 * Fetches display data for icon ads through an HTTPS GET to the icon-info API path, sending OS
 * type, UIID, application id and the requested icon count as a decimal string. After the status
 * check, each element of the icons array becomes a GetIconInfoEntity, kept in the server's order.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アイコン型広告の表示情報をサーバーより取得する
 *
 */
public class GetIconInfo {

	/**
	 * アイコン型広告の表示情報を取得する
	 * @return アイコン数分の表示情報
	 * @throws Exception
	 */
	public static ArrayList<GetIconInfoEntity> getIconInfo(RequestHeaderContainer requestHeaderContainer, String uiid,
			String applicationId, int iconCount) throws Exception {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		paramMap.put(ConnectConstants.UIID, uiid);
		paramMap.put(ConnectConstants.APPLICAITON_ID, applicationId);
		// The count is only a request: the size of the list follows the length of the icons array,
		// which is never compared with iconCount.
		paramMap.put(ConnectConstants.ICON_COUNT, String.valueOf(iconCount));

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API + "/" + ConnectConstants.GET_ICON_INFO);

		JSONObject jObject = GetJson.getJson(builder, paramMap, ConnectConstants.CONNECTTYPE_GET, requestHeaderContainer);
		ApiUtility.checkApiStatus(jObject);

		JSONArray icons = jObject.getJSONArray(ConnectConstants.J_ICONS);
		ArrayList<GetIconInfoEntity> iconInfo = new ArrayList<GetIconInfoEntity>();
		for (int i = 0; i < icons.length(); i++) {
			JSONObject icon = icons.getJSONObject(i);
			GetIconInfoEntity entity = new GetIconInfoEntity();
			entity.setTrackingUrl(icon.optString(ConnectConstants.J_TRACKING_URL));
			entity.setApplicationName(icon.optString(ConnectConstants.J_APPLICATION_NAME));
			entity.setStoreUrl(icon.optString(ConnectConstants.J_STORE_URL));
			// The icon URL is the only required field, and a missing one throws JSONException and
			// aborts the whole list; a missing tracking URL, name, store URL or creative id
			// becomes an empty string.
			entity.setIconUrl(icon.getString(ConnectConstants.J_ICON_URL));
			entity.setCraetiveId(icon.optString(ConnectConstants.J_CRAETIVE_ID));
			iconInfo.add(entity);
		}
		return iconInfo;
	}
}

/*
 * Fetches the wall's URL through an HTTPS GET to the wall-URL API path, sending the OS type and
 * this app's package name as the bundle id, and returns the URL in a WallUrlEntity once the status
 * has been checked.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.entity.WallUrlEntity;

import org.json.JSONObject;

/**
 * ゲームセレクションウォールのURLをサーバーより取得する
 *
 */
public class GetWallUrl {

	/**
	 * ウォールのURLを取得する
	 * @return ウォールのURL
	 * @throws Exception
	 */
	public static WallUrlEntity getWallUrl(RequestHeaderContainer requestHeaderContainer) throws Exception {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		paramMap.put(ConnectConstants.BUNDLE_ID, requestHeaderContainer.getAppPackageName());

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API + "/" + ConnectConstants.GET_WALL_URL);

		JSONObject jObject = GetJson.getJson(builder, paramMap, ConnectConstants.CONNECTTYPE_GET, requestHeaderContainer);
		ApiUtility.checkApiStatus(jObject);

		WallUrlEntity wallUrlEntity = new WallUrlEntity();
		// getString makes a reply without the wall URL key throw JSONException, rather than return
		// an entity with an empty URL.
		wallUrlEntity.setWallUrl(jObject.getString(ConnectConstants.J_WALL_URL));
		return wallUrlEntity;
	}
}

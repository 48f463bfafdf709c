/*
 * Fetches the list of registered apps through an HTTPS GET to the application-list API path,
 * sending the OS type and this app's package name as the bundle id. After the status check, each
 * element of the response array becomes an ApplicationListEntity, kept in the server's order, and
 * the list is returned inside an ApplicationListDto.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.api.dto.ApplicationListDto;
import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ICPSDKが配置されたアプリケーションの一覧をサーバーより取得する
 *
 */
public class GetApplicationList {

	/**
	 * ICPSDKのアプリケーション一覧を取得する
	 * @return アプリケーション一覧
	 * @throws Exception
	 */
	public static ApplicationListDto getApplicationList(RequestHeaderContainer requestHeaderContainer) throws Exception {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		// The package name comes from the same container that supplies the X-Package-Name header
		// in GetJson.
		paramMap.put(ConnectConstants.BUNDLE_ID, requestHeaderContainer.getAppPackageName());

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API + "/" + ConnectConstants.GET_APPLICATION_LIST);

		JSONObject jObject = GetJson.getJson(builder, paramMap, ConnectConstants.CONNECTTYPE_GET, requestHeaderContainer);
		ApiUtility.checkApiStatus(jObject);

		// getJSONArray throws JSONException if the response key is missing; an empty array gives
		// an empty list.
		JSONArray response = jObject.getJSONArray(ConnectConstants.J_RESPONSE);
		ArrayList<ApplicationListEntity> applicationList = new ArrayList<ApplicationListEntity>();
		for (int i = 0; i < response.length(); i++) {
			JSONObject app = response.getJSONObject(i);
			ApplicationListEntity entity = new ApplicationListEntity();
			// Bundle id and application id are required, so one entry missing either throws and
			// fails the whole call; a missing disable flag becomes false and a missing URL scheme
			// an empty string.
			entity.setBundleId(app.getString(ConnectConstants.J_BUNDLE_ID));
			entity.setApplicationId(app.getString(ConnectConstants.J_APPLICATION_ID));
			entity.setDisableFlag(app.optBoolean(ConnectConstants.J_DISABLE_FLAG));
			entity.setUrlScheme(app.optString(ConnectConstants.J_URL_SCHEME));
			applicationList.add(entity);
		}

		ApplicationListDto applicationListDto = new ApplicationListDto();
		applicationListDto.setapplicationList(applicationList);
		return applicationListDto;
	}
}

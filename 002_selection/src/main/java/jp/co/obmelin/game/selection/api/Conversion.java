/*
 * Asks the server about conversions through an HTTPS GET to the conversion API path. It sends the
 * OS type and UIID, plus one applicationIdArray query parameter for each id in the joined list,
 * and maps the checked JSON reply into a ConversionEntity.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.entity.ConversionEntity;

import org.json.JSONObject;

/**
 * 端末にインストールされたICPSDKアプリケーションをサーバーへ通知する
 *
 */
public class Conversion {

	/**
	 * コンバージョンを通知する
	 * @param applicationIdList "&applicationIdArray="区切りのアプリケーションID
	 * @return コンバージョンの結果
	 * @throws Exception
	 */
	public static ConversionEntity conversion(String uiid, String applicationIdList,
			RequestHeaderContainer requestHeaderContainer) throws Exception {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID);
		paramMap.put(ConnectConstants.UIID, uiid);

		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API + "/" + ConnectConstants.CONVERSION);
		// 連結されたアプリケーションIDを同名のパラメータとして繰り返す
		for (String applicationId : applicationIdList.split("&" + ConnectConstants.J_APPLICATIONID_ARRAY + "=")) {
			// Example: "a&applicationIdArray=b" splits into a and b, which gives
			// ?applicationIdArray=a&applicationIdArray=b; an empty list splits into one empty
			// string, so one empty value is sent.
			builder.appendQueryParameter(ConnectConstants.J_APPLICATIONID_ARRAY, applicationId);
		}

		// GetJson appends the map's entries after the repeated ids that are already on the
		// builder.
		JSONObject jObject = GetJson.getJson(builder, paramMap, ConnectConstants.CONNECTTYPE_GET, requestHeaderContainer);
		ApiUtility.checkApiStatus(jObject);

		ConversionEntity conversionEntity = new ConversionEntity();
		// With a null default the UIID stays null when the reply lacks it, whereas a missing
		// application id becomes an empty string and a missing flag becomes false.
		conversionEntity.setUiid(jObject.optString(ConnectConstants.J_UIID, null));
		conversionEntity.setApplicationId(jObject.optString(ConnectConstants.J_APPLICATION_ID));
		conversionEntity.setConversion(jObject.optBoolean(ConnectConstants.J_IS_CONVERSION));
		return conversionEntity;
	}
}

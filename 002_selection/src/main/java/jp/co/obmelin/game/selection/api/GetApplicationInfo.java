/*
 * Fetches this app's settings from the server. A query map of OS type, package name, SDK version
 * and orientation is sent as a GET to the getApplicationInfo endpoint over HTTPS. The reply's
 * status is checked, and its fields are copied into a new ApplicaitonInfoEntity. Transport, status
 * and parse failures are not caught here and reach the caller.
 */
package jp.co.obmelin.game.selection.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.obmelin.game.selection.connect.ApiUtility;
import jp.co.obmelin.game.selection.connect.GetJson;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;
import jp.co.obmelin.game.selection.entity.ApplicaitonInfoEntity;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * ICPSDKのアプリケーション情報をサーバーより取得する
 *
 */
public class GetApplicationInfo {

	/**
	 * ICPSDKのアプリケーション情報を取得する
	 * @return アプリケーション情報
	 * @throws Exception
	 */
	public static ApplicaitonInfoEntity getApplicationInfo(RequestHeaderContainer requestHeaderContainer,String packageName,String sdkVersion,String orientation) throws HttpUnExpectedStatusException, HttpException,Exception{

		// Each value is put as given by the caller; only the OS type is fixed, to ANDROID.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ConnectConstants.OS_TYPE, ConnectConstants.OS_TYPE_ANDROID) ;
		paramMap.put(ConnectConstants.BUNDLE_ID, packageName);
		paramMap.put(ConnectConstants.SDK_VERSION, sdkVersion) ;
		paramMap.put(ConnectConstants.ORIENTATION, orientation) ;

		return getDataAndParse(paramMap,requestHeaderContainer) ;

	}

	/**
	 *
	 * ICPSDKのアプリケーション情報を取得するリクエストを送信して、
	 * 帰ってきたJSONをパース
	 *
	 * @param paramMap APIに送信するパラメータを格納
	 * @return ICPSDKのアプリケーション情報
	 * @throws Exception JSONのパースに失敗した場合、JSONの形式が異なる場合
	 */
	private static ApplicaitonInfoEntity getDataAndParse(Map<String, String> paramMap,RequestHeaderContainer requestHeaderContainer) throws HttpUnExpectedStatusException, HttpException,Exception{

		// Builds the base URI from scheme, host and the path api/getApplicationInfo; paramMap goes
		// separately to GetJson together with the GET connection type.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ConnectConstants.HTTPS_VAL);
		builder.encodedAuthority(ConnectConstants.DOMAIN);
		builder.path(ConnectConstants.API+"/"
				+ConnectConstants.GET_APPLICATION_INFO);

		JSONObject jObject =  GetJson.getJson(builder,paramMap,ConnectConstants.CONNECTTYPE_GET,requestHeaderContainer);
		// The reply's status is checked before any field is read.
		ApiUtility.checkApiStatus(jObject);

		// wallUrl, applicationId and disableFlag are required: getString and getBoolean throw
		// JSONException when a key is missing, which ends the call with no entity.
		String wallUrl = jObject.getString(ConnectConstants.J_WALL_URL);
		String applicationId = jObject.getString(ConnectConstants.J_APPLICATION_ID);

		// downloadUrl, interStitialUrl and iconBannerUrl are optional: any exception from the read
		// is swallowed and the field stays null in the entity.
		String downloadUrl = null;
		try{downloadUrl = jObject.getString(ConnectConstants.J_DOWNLOAD_URL);}catch (Exception e){}

		String interStitialUrl = null;
		try{interStitialUrl = jObject.getString(ConnectConstants.J_INTERSTITIAL_URL);}catch (Exception e){}

		boolean disableFlag = jObject.getBoolean(ConnectConstants.J_DISABLE_FLAG);
		String iconBannerUrl = null;
		try{iconBannerUrl = jObject.getString(ConnectConstants.J_ICON_BANNER_URL);}catch (Exception e){}

		// Every field is set, so the caller sees null only for the optional URLs that could not be
		// read.
		ApplicaitonInfoEntity applicaitonInfoEntity = new ApplicaitonInfoEntity();
		applicaitonInfoEntity.setWallUrl(wallUrl);
		applicaitonInfoEntity.setDisableFlag(disableFlag);
		applicaitonInfoEntity.setDownloadUrl(downloadUrl);
		applicaitonInfoEntity.setApplicationId(applicationId);
		applicaitonInfoEntity.setInterStitialUrl(interStitialUrl);
		applicaitonInfoEntity.setIconBannerUrl(iconBannerUrl);
		return applicaitonInfoEntity;
	}
}

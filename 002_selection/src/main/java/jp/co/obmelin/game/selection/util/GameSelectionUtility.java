/*
 * Keeps the SDK's settings in a private SharedPreferences store. The settings are the application
 * ID, advertising ID, wall, interstitial and icon banner URLs, and a disable flag. Each save/get
 * pair goes through PreferenceUtil under one fixed key, so a getter sees what the matching setter
 * last wrote. The list helpers match ApplicationListEntity bundle IDs against package names, and
 * returnApplicaitonIdCsv turns a matched list into a query fragment. getPkg and goToMarket work as
 * a pair: the first pulls a package name out of a store URL, and the second opens that package's
 * market page.
 */
package jp.co.obmelin.game.selection.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.obmelin.game.selection.constants.GameSelectionConstants;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

/**
 * ゲームセレクションユーティリティークラスです。
 */
public class GameSelectionUtility {

	/**
	 * preferenceクラス
	 */
	private SharedPreferences mPref;

	/**
	 * コンテキスト
	 */
	private Context mContext;

	public GameSelectionUtility(Context context) {
		// Every instance opens the same preference file by name in private mode, so the separate
		// instances the views create read and write the same values.
		mPref = context.getSharedPreferences(
				GameSelectionConstants.GAME_SELECTION_PREFERENCE, Context.MODE_PRIVATE);
		mContext = context;
	}

	/**
	 * preference に アプリケーションIDを保存します。
	 * 
	 * @param applicationID
	 */
	public void savePreferenceApplicationId(String applicationID) {
		PreferenceUtil.setStringPreferenceValue(mPref,
				"ApplicationID", applicationID);
	}

	/**
	 * プリファレより アプリケーションIDを取得します。
	 * 
	 * @return アプリケーションId
	 */
	public String getApplicationIdForPreference() {
		return PreferenceUtil
				.getStringPreferencesValue(mPref,
						"ApplicationID");
	}

	/**
	 * preference に AndroidのAdvertisingIDを保存します。
	 * 
	 * @param androidAdvertisingID
	 */
	public void savePreferenceAndroidAdvertisingID(String androidAdvertisingID) {
		PreferenceUtil.setStringPreferenceValue(mPref,
				"AndroidAdvertisingID", androidAdvertisingID);
	}

	/**
	 * プリファレより AndroidのAdvertisingIDを取得します。
	 * 
	 * @return AdvertisingID
	 */
	public String getAndroidAdvertisingIDForPreference() {
		return PreferenceUtil
				.getStringPreferencesValue(mPref,
						"AndroidAdvertisingID");
	}

	/**
	 * preference に ウォールのURLを保存します。
	 * 
	 * @param wallUrl
	 */
	public void savePreferenceWallUrl(String wallUrl) {
		PreferenceUtil
				.setStringPreferenceValue(mPref, "WallUrl",
						wallUrl);
	}

	/**
	 * プリファレより ウォールのURLを取得します。
	 * 
	 * @return WallURL
	 */
	public String getWallUrlForPreference() {
		return PreferenceUtil
				.getStringPreferencesValue(mPref, "WallUrl");
	}

	/**
	 * プリファレより アプリケーションIDの有無を判定します。
	 * 
	 * @return アプリケーションIDの有無
	 */
	public boolean isApplicationID() {
		boolean isApp = false;
		String stringPreferencesValue = PreferenceUtil
				.getStringPreferencesValue(mPref,
						"ApplicationID");
		// Only null counts as absent; an empty string stored through savePreferenceApplicationId
		// still makes this return true.
		if (stringPreferencesValue != null) {
			isApp = true;
		} else {
			isApp = false;
		}
		return isApp;
	}

	/**
	 * プリファレに インタースティシャルのURLを保存します。
	 * 
	 * @param interStitialUrl
	 */
	public void savePreferenceInterStitialUrl(String interStitialUrl) {
		PreferenceUtil.setStringPreferenceValue(mPref,
				"InterStitialUrl", interStitialUrl);
	}

	/**
	 * プリファレより インタースティシャルのURLを取得します。
	 * 
	 * @return インタースティシャルURL
	 */
	public String getInterStitialUrlForPreference() {
		return PreferenceUtil
				.getStringPreferencesValue(mPref,
						"InterStitialUrl");
	}

	
	/**
	 * プリファレに アイコンバナーのURLを保存します。
	 * 
	 * @param iconBannerUrl
	 */
	
	public void savePreferenceIconBannerUrl(String iconBannerUrl) {
		// This key starts in lower case, unlike ApplicationID or WallUrl, and the getter below
		// must use the same spelling to read the same entry.
		PreferenceUtil.setStringPreferenceValue(mPref,
				"iconBannerUrl", iconBannerUrl);
	}

	/**
	 * プリファレより アイコンバナーのURLを取得します。
	 * 
	 * @return アイコンバナーURL
	 */
	public String getIconBannerUrlForPreference() {
		return PreferenceUtil
				.getStringPreferencesValue(mPref,
						"iconBannerUrl");
	}
	
	/**
	 * プリファレに 無効フラグを保存します。
	 * 
	 * @param disableFlag
	 */
	public void savePreferenceDisableFlag(boolean disableFlag) {
		PreferenceUtil.setBoolenPreferenceValue(mPref,
				"disableFlag" , disableFlag);
	}

	/**
	 * プリファレより 無効フラグを取得します。
	 * 
	 * @return 無効フラグ
	 */
	public boolean getPreferenceDisableFlag() {
		return PreferenceUtil
				.getBoolenPreferencesValue(mPref,
						"disableFlag");
	}
	
	
	/**
	 * 端末にインストール済みのCPSDKアプリケーションを抽出します。
	 * 
	 * @return インストール済みCPSDKアプリケーションリスト
	 */
	public ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList(
			ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray) {
		ArrayList<String> installApplicationPackageNameList = AndroidUtility
				.returnInstallApplicationPackageName(mContext, false, false);
		ArrayList<ApplicationListEntity> matchingCPSDKAppPackageNameList = new ArrayList<ApplicationListEntity>();
		// The outer loop runs over installed packages, so the result follows installed-package
		// order, not the input order. An entity listed twice in the input is added once per copy,
		// and a null bundle ID throws NullPointerException.
		for (String installPackageName : installApplicationPackageNameList) {
			for (ApplicationListEntity applicationListEntity : cpsdkApplicationInfoArray) {
				if (applicationListEntity.getBundleId().equals(
						installPackageName)) {
					matchingCPSDKAppPackageNameList.add(applicationListEntity);
				}
			}
		}
		return matchingCPSDKAppPackageNameList;
	}

	/**
	 * CPSDKリストよリ アプリケーションの情報を取得します。
	 * 
	 * @param cpsdkApplicationInfoArray リスト
	 * @param packageName パッケージ名
	 * @return ApplicationListEntity エンティティ
	 */
	public ApplicationListEntity returnCPSDKAppliciatonInfo(
			ArrayList<ApplicationListEntity> cpsdkApplicationInfoArray,
			String packageName) {
		ApplicationListEntity returnApplicationListEntity = new ApplicationListEntity();
		// There is no break, so when several entities share the bundle ID the last one wins. With
		// no match the caller gets the empty entity made above, not null.
		for (ApplicationListEntity applicationListEntity : cpsdkApplicationInfoArray) {
			if (applicationListEntity.getBundleId().equals(packageName)) {
				returnApplicationListEntity = applicationListEntity;
			}
		}
		return returnApplicationListEntity;
	}

	/**
	 * CPSDKリストよリ このパッケージ名が存在するかどうかのチェックを行います。
	 * 
	 * @param appListArray　リスト
	 * @param packageName　パッケージ名
	 * @return　存否
	 */
	public boolean isCPSDKApp(ArrayList<ApplicationListEntity> appListArray,
			String packageName) {
		boolean isCPSDKApp = false;
		// Stops at the first match; an empty list gives false.
		for (ApplicationListEntity applicationListEntity : appListArray) {
			if (applicationListEntity.getBundleId().equals(packageName)) {
				isCPSDKApp = true;
				break;
			}
		}
		return isCPSDKApp;
	}
	
    /**
     * Assets に 格納されたファイルの内容を文字列として返します。
     *
     * @return　ファイルの内容
     */
    public String getAssetsStringValue(String assetFileName) throws IOException {
        AssetManager assets = mContext.getResources().getAssets();
        InputStream in = assets.open(assetFileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String str;
        StringBuilder strs = new StringBuilder();

        // readLine drops line terminators and none are put back, so an asset with lines "a" and
        // "b" comes back as "ab". The reader uses the platform default charset.
        while ((str = br.readLine()) != null) {
            strs.append(str);
        }
        br.close();
        return strs.toString();
    }

    /**
     * 起動対象となるアプリケーションIdを連結した文字列を返します。
     *
     * @return　アプリケーションid
     */
    public String returnApplicaitonIdCsv(
            ArrayList<ApplicationListEntity> returnInstallCPSDKApplicationList) {

        ArrayList<String> appIDArray = new ArrayList<String>();

        for (ApplicationListEntity cpsdkRegistAppInstallListEntity : returnInstallCPSDKApplicationList) {
            appIDArray.add(cpsdkRegistAppInstallListEntity.getApplicationId());
        }

        String[] array = appIDArray.toArray(new String[0]);
        StringBuilder builder = new StringBuilder();

        // For IDs 10 and 20 this builds "10&applicationIdArray=20&applicationIdArray=". The
        // separator is 20 characters long, so the trim gives "10&applicationIdArray=20". An empty
        // list has length 0, and Math.max keeps the end index at 0, giving "". A null ID is
        // appended as the text null.
        for (String str : array) {
            builder.append(str).append("&applicationIdArray=");
        }

        // 末尾の "&applicationIdArray=" を取り除く
        return builder.substring(0, Math.max(0, builder.length() - 20));
    }

    /*
    *コンフィグレーション取得
    */
    public static String getConfiguration(Context context) {
        // Only the orientation field is read; any value other than the four named constants maps
        // to "unknown".
        String configuration = null;
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            configuration = "landscape";
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            configuration = "portrait";
        } else if (config.orientation == Configuration.ORIENTATION_SQUARE) {
            configuration = "square";
        } else if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
            configuration = "undefined";
        } else {
            configuration = "unknown";
        }
        return configuration;
    }

    /**
     * ストアURLからパッケージネーム抽出
     */
    public String getPkg(String url) {
        // The URL must contain "id="; otherwise indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        int start = url.indexOf("id=");
        int end = url.length();
        String parsePkg = url.substring(start, end);
        parsePkg = parsePkg.replaceAll("id=", "");
        // For "details?id=com.example.app&hl=en" the text is now "com.example.app&hl=en". The & at
        // index 15 starts "&hl=en", which replace removes, leaving "com.example.app".
        int newstart = parsePkg.indexOf("&");
        end = parsePkg.length();
        if (newstart != -1) {
            String otherParams = parsePkg.substring(newstart, end);
            parsePkg = parsePkg.replace(otherParams, "");
        }
        return parsePkg;
    }

    /**
     * 指定したパッケージネームのマーケットページを開く
     */
    public void goToMarket(Context context, String packageName) {
        // If no app handles the market scheme or startActivity fails, the exception is caught and
        // dropped, so the method returns normally either way.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

}

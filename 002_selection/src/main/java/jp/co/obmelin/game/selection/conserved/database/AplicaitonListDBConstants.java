/*
 * Holds the database name, table name and column names for the app list table. COLUMNS fixes the
 * column order, bundleId, applicationId, disableFlag, urlScheme, and the DAO reads cursor values
 * by that position.
 */
package jp.co.obmelin.game.selection.conserved.database;

public class AplicaitonListDBConstants {

    public static final String DB_NAME = "XPSDK_APP_LIST";

    public static final String TABLE_NAME ="xp_app";

    /** アプリケーションIDカラム */
    public static final String COLUMN_APPLICATION_ID = "applicationId";
    public static final String COLUMN_BUNDLE_ID = "bundleId";
    public static final String COLUMN_DISABLE_FLAG = "disableFlag";
    public static final String COLUMN_URL_SCHEME = "urlScheme";


    /** 全カラム */
    public static final String[] COLUMNS = {
    	COLUMN_BUNDLE_ID,
    	COLUMN_APPLICATION_ID,
    	COLUMN_DISABLE_FLAG,
    	COLUMN_URL_SCHEME
    };

}

/*
 * Bulk-loads a list of app entities into the app list table, using a DAO built on the database the
 * caller passes in.
 */
package jp.co.obmelin.game.selection.conserved.database;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

public class DbaccessController {


	private ApplicaitonListDao dao;

	private LinearLayout showData;
	private EditText dataEdit;


	/**
	 * アプリ一覧をDBに登録する。登録に失敗した行は無視する。
	 */
	public void addData(ArrayList<ApplicationListEntity> appListArray, SQLiteDatabase db) {
		dao = new ApplicaitonListDao(db);


		// Errors are caught per row, so one failing insert does not stop the rest.
		for (ApplicationListEntity applicationListEntity : appListArray) {
			try{
				dao.insert(applicationListEntity);
			}catch(Exception e){

			}
		}

	}
}

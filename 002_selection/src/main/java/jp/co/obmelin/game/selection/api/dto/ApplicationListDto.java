/*
 * Wraps the list that GetApplicationList builds; the accessors store and return the same ArrayList
 * reference, so a change made through either side is shared.
 */
package jp.co.obmelin.game.selection.api.dto;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

/**
 * getApplicationList APIのレスポンス
 */
public class ApplicationListDto {

	private ArrayList<ApplicationListEntity> applicationList;

	public ArrayList<ApplicationListEntity> getapplicationList() {
		return applicationList;
	}

	public void setapplicationList(ArrayList<ApplicationListEntity> applicationList) {
		this.applicationList = applicationList;
	}
}

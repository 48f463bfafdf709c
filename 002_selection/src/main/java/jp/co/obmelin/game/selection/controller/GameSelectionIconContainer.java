/*
 * Holds icon-ad state in static fields shared by all callers in the process: a counter, the list
 * of icon entries and two flags. Nothing here resets by itself; the count changes only through
 * setIconADCount, counterIconAd and resetIconAd.
 */
package jp.co.obmelin.game.selection.controller;

import java.util.ArrayList;

import jp.co.obmelin.game.selection.entity.GetIconInfoEntity;

public class GameSelectionIconContainer {
	
	/**
	 * Starts at 0 as an int default. counterIconAd reads it, adds one and writes it back, so 2
	 * becomes 3.
	 */
	private static int mIconADCount;
	
	private static boolean isNativeProgramCall = false;
	
	private static ArrayList<GetIconInfoEntity> mIconInfo = new ArrayList<GetIconInfoEntity>();
	
	private static boolean isIconAdStart = false;
	
	
	public static int getIconADCount() {
		return mIconADCount;
	}

	public static void setIconADCount(int iconADCount) {
		mIconADCount = iconADCount;
	}
	
	
	public static void counterIconAd(){
		int cnt = getIconADCount();
		cnt++;
		setIconADCount(cnt);
	}
	
	
	public static void resetIconAd(){
		setIconADCount(0);
	}

	
	/**
	 * Returns the stored list itself, so any change a caller makes to it is seen by every other
	 * caller.
	 */
	public static ArrayList<GetIconInfoEntity> getmIconInfo() {
		return mIconInfo;
	}


	public static void setmIconInfo(ArrayList<GetIconInfoEntity> mIconInfo) {
		GameSelectionIconContainer.mIconInfo = mIconInfo;
	}


	public static boolean isNativeProgramCall() {
		return isNativeProgramCall;
	}


	public static void setNativeProgramCall(boolean isNativeProgramCall) {
		GameSelectionIconContainer.isNativeProgramCall = isNativeProgramCall;
	}


	public static boolean isIconAdStart() {
		return isIconAdStart;
	}

	public static void setIconAdStart(boolean isIconAdStart) {
		GameSelectionIconContainer.isIconAdStart = isIconAdStart;
	}

}

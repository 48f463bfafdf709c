/*
 * Carries one wall URL; getWallUrl() returns null until it is set.
 */
package jp.co.obmelin.game.selection.entity;

/**
 * ウォールのURLのEntity
 */
public class WallUrlEntity {

	private String wallUrl;

	public String getWallUrl() {
		return wallUrl;
	}
	public void setWallUrl(String wallUrl) {
		this.wallUrl = wallUrl;
	}
}

package jp.co.obmelin.game.selection.async;

/**
 * アイコン表示設定情報の取得完了時のコールバック（GetIconInfoAsync が保持する）
 */
public interface IconInfoTaskCallback {
}

/*
 * A single-method interface for an API call that returns a T and may throw any Exception.
 */
package jp.co.obmelin.game.selection.connect;

/**
 * ApiUtility.execute で実行されるAPI呼び出し
 */
public interface ApiCallback<T> {

	T execute() throws Exception;
}

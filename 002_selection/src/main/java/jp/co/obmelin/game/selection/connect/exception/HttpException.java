/*
 * Checked exception for HTTP failures, so callers must catch or declare it, unlike the Api
 * exception types.
 */
package jp.co.obmelin.game.selection.connect.exception;

/**
 * HTTP通信の例外
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}

/*
 * Thrown by GetJson for any reply that is not 200; the message holds the code, so 404 gives
 * "unexpected status 404".
 */
package jp.co.obmelin.game.selection.connect.exception;

/**
 * 200以外のHTTPステータスを受け取った場合の例外
 */
public class HttpUnExpectedStatusException extends HttpException {

	public HttpUnExpectedStatusException(int statusCode) {
		super("unexpected status " + statusCode);
	}
}

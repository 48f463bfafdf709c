/*
 * Unchecked exception that carries the given MessageKeyValuePair list by reference; no exception
 * message is set, so getMessage returns null.
 */
package jp.co.obmelin.game.selection.connect.exception;

import java.util.List;

import jp.co.obmelin.game.selection.connect.MessageKeyValuePair;

/**
 * 入力エラー: APIが返したメッセージを保持する
 */
public class ApiInputException extends RuntimeException {

	private final List<MessageKeyValuePair> messages;

	public ApiInputException(List<MessageKeyValuePair> messages) {
		this.messages = messages;
	}

	public List<MessageKeyValuePair> getMessages() {
		return messages;
	}
}

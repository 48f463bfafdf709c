/*
 * Unchecked exception that carries a MessageKeyValuePair list, stored and returned as the same
 * reference, with no exception message set.
 */
package jp.co.obmelin.game.selection.connect.exception;

import java.util.List;

import jp.co.obmelin.game.selection.connect.MessageKeyValuePair;

/**
 * システムエラー: APIが返したメッセージを保持する
 */
public class ApiSysException extends RuntimeException {

	private final List<MessageKeyValuePair> messages;

	public ApiSysException(List<MessageKeyValuePair> messages) {
		this.messages = messages;
	}

	public List<MessageKeyValuePair> getMessages() {
		return messages;
	}
}

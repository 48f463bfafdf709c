/*
 * Unchecked exception that stores the given MessageKeyValuePair list reference and hands it back
 * through getMessages; the exception's own message is left unset.
 */
package jp.co.obmelin.game.selection.connect.exception;

import java.util.List;

import jp.co.obmelin.game.selection.connect.MessageKeyValuePair;

/**
 * メンテナンス: APIが返したメッセージを保持する
 */
public class ApiMaintenanceException extends RuntimeException {

	private final List<MessageKeyValuePair> messages;

	public ApiMaintenanceException(List<MessageKeyValuePair> messages) {
		this.messages = messages;
	}

	public List<MessageKeyValuePair> getMessages() {
		return messages;
	}
}

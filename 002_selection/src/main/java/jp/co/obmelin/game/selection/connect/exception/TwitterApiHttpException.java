/*
 * Unchecked exception that carries a MessageKeyValuePair list, kept as the same reference it was
 * given and returned by getMessages, with no exception message set.
 */
package jp.co.obmelin.game.selection.connect.exception;

import java.util.List;

import jp.co.obmelin.game.selection.connect.MessageKeyValuePair;

/**
 * TwitterAPIの通信エラー: APIが返したメッセージを保持する
 */
public class TwitterApiHttpException extends RuntimeException {

	private final List<MessageKeyValuePair> messages;

	public TwitterApiHttpException(List<MessageKeyValuePair> messages) {
		this.messages = messages;
	}

	public List<MessageKeyValuePair> getMessages() {
		return messages;
	}
}

/*
 * Unchecked exception that carries a list of MessageKeyValuePair; the list reference is kept as
 * given and returned unchanged, and no exception message is set.
 */
package jp.co.obmelin.game.selection.connect.exception;

import java.util.List;

import jp.co.obmelin.game.selection.connect.MessageKeyValuePair;

/**
 * 業務エラー: APIが返したメッセージを保持する
 */
public class ApiBizException extends RuntimeException {

	private final List<MessageKeyValuePair> messages;

	public ApiBizException(List<MessageKeyValuePair> messages) {
		this.messages = messages;
	}

	public List<MessageKeyValuePair> getMessages() {
		return messages;
	}
}

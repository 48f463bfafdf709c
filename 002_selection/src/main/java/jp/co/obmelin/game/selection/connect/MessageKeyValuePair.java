/*
 * Holds one message id and message; the Api exception types carry lists of these, and both fields
 * stay null until their setters are called.
 */
package jp.co.obmelin.game.selection.connect;

/**
 * APIが返すメッセージIDとメッセージの組
 */
public class MessageKeyValuePair {

	private String messageid;
	private String message;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

/*
 * Holds either a task's content or the resource id of an error message, built only through the two
 * factories because the constructor is private. A normal result has isError false and resource id
 * 0, and an error result has null content, so callers check isError before reading either value.
 */
package jp.co.obmelin.game.selection.async;

/**
 * 非同期処理の結果。正常時は内容、エラー時はエラーメッセージのリソースIDを持つ
 */
public class AsyncTaskResult<T> {

	private final T content;
	private final boolean isError;
	private final int resourceId;

	private AsyncTaskResult(T content, boolean isError, int resourceId) {
		this.content = content;
		this.isError = isError;
		this.resourceId = resourceId;
	}

	public static <T> AsyncTaskResult<T> createNormalResult(T content) {
		return new AsyncTaskResult<T>(content, false, 0);
	}

	public static <T> AsyncTaskResult<T> createErrorResult(int resourceId) {
		return new AsyncTaskResult<T>(null, true, resourceId);
	}

	public T getContent() {
		return content;
	}

	public boolean isError() {
		return isError;
	}

	public int getResourceId() {
		return resourceId;
	}
}

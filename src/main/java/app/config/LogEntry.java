/*
 * One log record: process and thread ids, timestamp, a short code, tag, file name, message, level
 * and operation category. All are final and set in the constructor.
 */
package app.config;

public class LogEntry {
	private final Integer processId;
	private final Integer threadId;
	private final Long timestamp;
	private final Short code;
	private final String tag;
	private final String fileName;
	private final String message;
	private final LogLevel level;
	private final OperationType category;

	public LogEntry(
			Integer processId,
			Integer threadId,
			Long timestamp,
			Short code,
			String tag,
			String fileName,
			String message,
			LogLevel level,
			OperationType category) {
		this.processId = processId;
		this.threadId = threadId;
		this.timestamp = timestamp;
		this.code = code;
		this.tag = tag;
		this.fileName = fileName;
		this.message = message;
		// A null level becomes DEBUG and a null category becomes OperationType.UNKNOWN, so
		// getLevel and getCategory never return null. The other fields may remain null.
		this.level = level != null ? level : LogLevel.DEBUG;
		this.category = category != null ? category : OperationType.UNKNOWN;
	}

	public String getMessage() {
		return message;
	}

	public Integer getThreadId() {
		return threadId;
	}

	public LogLevel getLevel() {
		return level;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public Integer getProcessId() {
		return processId;
	}

	public OperationType getCategory() {
		return category;
	}

	public String getTag() {
		return tag;
	}

	public String getFileName() {
		return fileName;
	}
}

/*
 * Two message severities with integer codes. fromCode maps 0 and 1 back to them and returns null
 * for any other code.
 */
package sync;

public enum MessageSeverity {
	
	INFO(0), ERROR(1);
	
	public final int code;

    private MessageSeverity(int code) {
        this.code = code;
    } 
    
    public static MessageSeverity fromCode(int code) {
        switch (code) {
            case 0: return INFO;
            case 1: return ERROR;
            default: return null;
        }
    }
}

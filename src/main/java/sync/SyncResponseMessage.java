/*
 * One message from a sync response: its severity, text, monitoring object, operation and
 * timestamp, and technical details. Only the severity has a getter; SyncResult.addMessage uses it
 * to file the message. toString builds the text that SyncResult.describe joins.
 */
package sync;

public class SyncResponseMessage {

    private MessageSeverity severity;
    private String text;
    private String monitoringObject;
    private String monitoringOperation;
    private Long monitoringTimestamp;
    private String technicalDetails;

    public SyncResponseMessage(MessageSeverity severity, String text, String monitoringObject, String monitoringOperation, Long monitoringTimestamp, String technicalDetails) {
        this.severity = severity;
        this.text = text;
        this.monitoringObject = monitoringObject;
        this.monitoringOperation = monitoringOperation;
        this.monitoringTimestamp = monitoringTimestamp;
        this.technicalDetails = technicalDetails;
    }

    public MessageSeverity getSeverity() {
        return severity;
    }

    @Override
    public String toString() {
        // Example: severity ERROR with text "x" gives "SyncResponseMessage [text=x,
        // severity=Error, monitoringObject=null, monitoringOperation=null,
        // monitoringTimestamp=null, technicalDetails=null]" when the other fields are null. A null
        // severity leaves out the severity part entirely.
        StringBuilder sb = new StringBuilder();
        sb.append("SyncResponseMessage [text=");
        sb.append(this.text);
        if (this.severity != null) {
            if (this.severity == MessageSeverity.INFO) {
                sb.append(", severity=Info");
            }
            else if (this.severity == MessageSeverity.ERROR) {
                sb.append(", severity=Error");
            }
        }
        sb.append(", monitoringObject=");
        sb.append(this.monitoringObject);
        sb.append(", monitoringOperation=");
        sb.append(this.monitoringOperation);
        sb.append(", monitoringTimestamp=");
        sb.append(this.monitoringTimestamp);
        sb.append(", technicalDetails=");
        sb.append(this.technicalDetails);
        sb.append("]");
        return sb.toString();
    }
}

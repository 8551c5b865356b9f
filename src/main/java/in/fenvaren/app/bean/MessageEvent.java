/*
 * Mutable event holder carrying a message string, a numeric id and an arbitrary payload. The
 * message is fixed at construction, while the id and payload can be set afterwards; toString
 * prints all three.
 */
package in.fenvaren.app.bean;

public class MessageEvent {

    public MessageEvent(String message) {
        this.message = message;
    }

    private String message;
    private int messageId;
    public Object obj;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "message='" + message + '\'' +
                ", messageId=" + messageId +
                ", obj=" + obj +
                '}';
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}

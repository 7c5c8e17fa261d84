package unnamed;

/**
 * One mailbox entry. kind is the list it came from: 0 system, 2 private, 1 friend request. The one
 * id the list gives serves as both the message id and the sender id. status becomes 1 once the
 * entry has been opened.
 */
public final class Message {

    public int messageId;
    public int senderId;
    public String senderName;
    public String text;
    public String icon;
    public int status;

    public Message(MessageScreen screen, int id, String senderName, String text, String icon, int kind) {
        this.messageId = id;
        this.senderId = id;
        this.senderName = senderName;
        this.text = text;
        this.icon = icon;
    }
}

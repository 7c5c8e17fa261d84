/*
 * Paints one mailbox row, two text lines tall: the sender name on the first line and the message
 * text on the second, each cut to the row width. A message with status 0 gets a different fill, a
 * coloured sender name and a 3 px bar down its left edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A mailbox row: the sender and the start of the text; unread entries stand out.
 */
public final class MessageEntry extends ListItem {

    public Message message;

    public MessageEntry(MessageScreen screen, int index, Message message) {
        this.message = message;
        this.height = 2 * TextUtil.lineHeight() + 6;
    }

    public void paint(Graphics g) {
        int lineHeight = TextUtil.lineHeight();
        boolean unread = message.status == 0;
        paintBox(g, unread ? 0xFFF3D6 : 0xEEEEEE, 0xDB552D);
        if (unread) {
            g.fillRect(x + 1, y + 1, 3, height - 2);
        }
        TextUtil.drawLabel(g, TextUtil.fit(message.senderName, width - 12), unread ? 0xFFB23C12 : 0xFF555555, 0, x + 7, y + 3);
        TextUtil.drawLabel(g, TextUtil.fit(message.text, width - 12), 0xFF000000, 0, x + 7, y + 3 + lineHeight);
    }
}

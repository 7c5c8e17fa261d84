package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A room tile in the room list: the room number and the count the server gives for it (the
 * players in the room).
 */
public final class RoomSlot extends ListItem {

    private int index;
    private int value;

    public RoomSlot(BaseScreen2 screen, int index, int value) {
        this.index = index;
        this.value = value;
        this.width = 72;
        this.height = 48;
    }

    public void paint(Graphics g) {
        int lineHeight = TextUtil.lineHeight();
        paintBox(g, 0x0A6E82, 0x9FD8E0);
        int top = y + (height - 2 * lineHeight) / 2;
        TextUtil.drawCentered(g, "PHÒNG " + (index + 1), -1, 0, x + width / 2, top);
        TextUtil.drawCentered(g, value + " người", 0xFFFFEB3B, 0, x + width / 2, top + lineHeight);
    }
}

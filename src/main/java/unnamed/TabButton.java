package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One of the mailbox tabs across the top of the message screen; the open tab is drawn light, the
 * others in the header colour.
 */
public final class TabButton {

    private static final String[] LABELS = {"Hệ thống", "Tin nhắn", "Quà tặng", "Kết bạn"};

    public int x;
    public int y;
    public int width;
    public int height;

    private MessageScreen screen;
    private int index;

    public TabButton(MessageScreen screen, int index, int width, int height) {
        this.screen = screen;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(Graphics g) {
        boolean open = MessageScreen.getTabIndex(screen) == index;
        g.setColor(open ? 0xFFFFFF : 0xDB552D);
        g.fillRect(x, y, width, height);
        g.setColor(0x7A2A10);
        g.drawRect(x, y, width - 1, height - 1);
        TextUtil.drawCentered(g, TextUtil.fit(LABELS[index], width - 4), open ? 0xFFDB552D : -1, 0, x + width / 2, y + (height - TextUtil.lineHeight()) / 2);
    }
}

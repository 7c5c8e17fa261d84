package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A game server tile in the server list: its name.
 */
public final class ServerItem extends ListItem {

    private String name;

    public ServerItem(BaseScreen2 screen, String name) {
        this.name = name;
        this.width = 100;
        this.height = 48;
    }

    public void paint(Graphics g) {
        paintBox(g, 0x0A6E82, 0x9FD8E0);
        TextUtil.drawCentered(g, TextUtil.fit(name, width - 6), -1, 0, x + width / 2, y + (height - TextUtil.lineHeight()) / 2);
    }
}

/*
 * Draws one friend-list row: a filled, edged box with the name in the first text line and "Level
 * n" under it. Its height is fixed here, and the list holding it sets its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the friend list: the friend's name and level.
 */
public final class ChatItem extends ListItem {

    public String name;

    private int level;

    public ChatItem(BaseScreen screen, int index, String name, int gameId, int port, int level, int roomId) {
        this.name = name;
        this.level = level;
        // Two text lines plus 3 px padding above and below, matching the y + 3 offsets in paint.
        this.height = 2 * TextUtil.lineHeight() + 6;
    }

    public void paint(Graphics g) {
        int lineHeight = TextUtil.lineHeight();
        paintBox(g, 0xFFF3D6, 0xDB552D);
        TextUtil.drawLabel(g, TextUtil.fit(name, width - 12), 0xFFB23C12, 0, x + 6, y + 3);
        TextUtil.drawLabel(g, "Level " + level, 0xFF000000, 0, x + 6, y + 3 + lineHeight);
    }
}

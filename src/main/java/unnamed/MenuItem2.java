/*
 * Paints one ScrollMenu row: a highlight when the menu's selectedIndex equals this row's index, a
 * dark rule along the bottom, and the label centred. It reads the selection from the menu on each
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a ScrollMenu: its label, highlighted while it is the menu's selection.
 */
public final class MenuItem2 extends ListItem {

    private ScrollMenu menu;
    private String label;
    private int index;

    public MenuItem2(ScrollMenu menu, String label, int code, int index) {
        this.menu = menu;
        this.label = label;
        this.index = index;
    }

    public void paint(Graphics g) {
        if (menu.selectedIndex == index) {
            g.setColor(219, 85, 45);
            // Inset 2 px at the sides and 1 px at top and bottom, so the fill stops above the rule
            // drawn at height - 1.
            g.fillRect(x + 2, y + 1, width - 4, height - 2);
        }
        g.setColor(0x4A2410);
        g.drawLine(x + 4, y + height - 1, x + width - 5, y + height - 1);
        TextUtil.drawCentered(g, label, -1, 0, x + width / 2, y + (height - TextUtil.lineHeight()) / 2);
    }

    public void release() {
        menu = null;
        label = null;
    }
}

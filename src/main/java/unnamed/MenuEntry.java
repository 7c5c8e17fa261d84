package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the scratch card list: the card's label, and the code sent with the card (077RQ).
 */
public final class MenuEntry extends ListItem {

    public String code;

    private String label;

    public MenuEntry(BaseScreen screen, String label, String code) {
        this.label = label;
        this.code = code;
        this.height = 28;
    }

    public void paint(Graphics g) {
        paintBox(g, 0x114B5F, 0x9FD8E0);
        TextUtil.drawLabel(g, TextUtil.fit(label, width - 12), -1, 0, x + 6, y + (height - TextUtil.lineHeight()) / 2);
    }
}

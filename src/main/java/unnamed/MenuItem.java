package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the coin purchase menu. type 0 and 1 buy a pack of coins by SMS (purchase kinds 1 and
 * 2) worth amount; type 2 opens the scratch card list.
 */
public final class MenuItem extends ListItem {

    private static final String[] LABELS = {"Nạp 10000 xu qua SMS", "Nạp 15000 xu qua SMS", "Nạp xu bằng thẻ cào"};
    private static final int[] AMOUNTS = {10000, 15000, 0};

    public int type;
    public int amount;

    public MenuItem(BaseScreen screen, int index) {
        this.type = index;
        this.amount = AMOUNTS[index];
        this.height = 28;
    }

    public void paint(Graphics g) {
        paintBox(g, 0x114B5F, 0x9FD8E0);
        TextUtil.drawLabel(g, LABELS[type], -1, 0, x + 6, y + (height - TextUtil.lineHeight()) / 2);
    }
}

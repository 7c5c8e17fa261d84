package unnamed;

import com.bgate.game.GameDesign;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The four top lists, one tab each: richest players (reply 43, topMoney), best scores (44,
 * topScore), best of the week (59, topWeek) and of the month (63, topMonth).
 *
 * Each payload lists the players best first as "name/value&name/value&...", where value is the
 * player's money (43) or score (44, 59, 63) as a whole number; "%" alone is an empty list.
 *
 * The owner sets the four texts and then dataLoaded. Left and right switch tabs, up and down
 * scroll the list, the right soft key closes the screen.
 */
public final class RankingScreen extends BaseScreen {

    private static final String[] TAB_LABELS = {"Tiền", "Điểm", "Tuần", "Tháng"};
    private static final int TAB_HEIGHT = 20;

    public String topMoney;
    public String topScore;
    public String topWeek;
    public String topMonth;
    public boolean dataLoaded;

    /** Per tab, the names and values of the list. */
    private String[][] names;
    private String[][] values;
    private int tabIndex;
    private int topLine;
    private int visibleLines;
    private int pointerY;

    private Sprite footerSprite;
    private Sprite backSprite;

    public RankingScreen(BaseScreen2 parent) {
        super(parent);
        footerSprite = GameDesign.createFooterSprite();
        backSprite = GameDesign.createButtonSprite();
        backSprite.setFrame(3);
        footerSprite.setPosition(width / 2 - footerSprite.getWidth() / 2, height - footerSprite.getHeight());
        backSprite.setPosition(width - backSprite.getWidth() - 5, height - 3 - backSprite.getHeight());
        visibleLines = (height - 40 - TAB_HEIGHT - 5 - footerSprite.getHeight()) / (TextUtil.lineHeight() + 2);
    }

    /**
     * Fills names[tab] and values[tab] from one payload.
     */
    private void parse(int tab, String data) {
        String[] entries = TextUtil.split(data, '&');
        int count = 0;
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].equals("%"))
                count++;
        }
        names[tab] = new String[count];
        values[tab] = new String[count];
        int n = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].equals("%"))
                continue;
            String[] parts = TextUtil.split(entries[i], '/');
            names[tab][n] = parts[0];
            values[tab][n] = parts[1];
            n++;
        }
    }

    public final void update() {
        if (dataLoaded && names == null) {
            names = new String[4][];
            values = new String[4][];
            parse(0, topMoney);
            parse(1, topScore);
            parse(2, topWeek);
            parse(3, topMonth);
        }
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, width, height);
        g.setColor(219, 85, 45);
        g.fillRect(5, 0, width - 10, 40);
        TextUtil.drawCentered(g, "XẾP HẠNG", -1, 0, width / 2, 20 - 8);

        int tabWidth = (width - 10) / 4;
        for (int i = 0; i < 4; i++) {
            if (i == tabIndex)
                g.setColor(255, 255, 255);
            else
                g.setColor(120, 120, 120);
            g.fillRect(5 + i * tabWidth, 40, tabWidth - 1, TAB_HEIGHT);
            TextUtil.drawCentered(g, TAB_LABELS[i], -16777216, 0, 5 + i * tabWidth + tabWidth / 2, 40 + 2);
        }

        int y = 40 + TAB_HEIGHT + 5;
        if (names == null) {
            TextUtil.drawCentered(g, "Đang tải...", -1, 0, width / 2, y);
        } else if (names[tabIndex].length == 0) {
            TextUtil.drawCentered(g, "Chưa có ai", -1, 0, width / 2, y);
        } else {
            for (int i = topLine; i < names[tabIndex].length && i < topLine + visibleLines; i++) {
                TextUtil.drawLabel(g, (i + 1) + ". " + names[tabIndex][i], -1, 0, 8, y);
                String value = values[tabIndex][i];
                TextUtil.drawLabel(g, value, -256, 0, width - 8 - TextUtil.stringWidth(value), y);
                y += TextUtil.lineHeight() + 2;
            }
        }
        footerSprite.paint(g);
        backSprite.paint(g);
    }

    public final void release() {
        names = null;
        values = null;
        footerSprite = null;
        backSprite = null;
    }

    public final void moveUp() {
        if (topLine > 0)
            topLine--;
    }

    public final void moveDown() {
        if (names != null && topLine + visibleLines < names[tabIndex].length)
            topLine++;
    }

    public final void moveLeft() {
        tabIndex = (tabIndex + 3) % 4;
        topLine = 0;
    }

    public final void moveRight() {
        tabIndex = (tabIndex + 1) % 4;
        topLine = 0;
    }

    public final void onOkPressed() {
    }

    public final void leftSoftKey() {
    }

    public final void goBack() {
        owner.back();
    }

    public final void handleKey(int keyCode) {
    }

    public final void setPointer(int x, int y) {
        pointerY = y;
    }

    /**
     * A tap on a tab opens it, the right third of the bottom 40 px closes the screen, and a drag
     * over the list scrolls it by the lines dragged over.
     */
    public final void onPointerReleased(int x, int y) {
        if (isInside(x, y, 2 * width / 3, height - 40, width / 3, 40)) {
            goBack();
            return;
        }
        int tabWidth = (width - 10) / 4;
        for (int i = 0; i < 4; i++) {
            if (isInside(x, y, 5 + i * tabWidth, 40, tabWidth, TAB_HEIGHT)) {
                tabIndex = i;
                topLine = 0;
                return;
            }
        }
        int moved = (pointerY - y) / (TextUtil.lineHeight() + 2);
        while (moved > 0) {
            moveDown();
            moved--;
        }
        while (moved < 0) {
            moveUp();
            moved++;
        }
    }

    public final void onMessage(ServerMessage message) {
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box drawn centred over a screen, above its 40 px soft-key strip, with the message word-wrapped
 * inside. Kinds: 0 a message with an OK button (the fire key), 1 a wait box with no buttons, 2 a
 * question with a title and two buttons, yes on the left and no on the right like the left and
 * right soft keys, 3 a notice with a title and an OK button. code is a tag the screens
 * set and test, -1 until one sets it (LoginScreen reads 0 as "not activated"); the box does not
 * use it.
 */
public final class MessageBox {

    private static final int MARGIN = 8;
    private static final int BUTTON_WIDTH = 64;
    private static final int BUTTON_HEIGHT = 24;

    public String message = "";
    public int code = -1;

    private BaseScreen2 screen;
    private int kind;
    private String title;

    // Worked out by layout() from the screen size and the current text.
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int titleHeight;
    private int buttonY;
    private String[] lines;

    public MessageBox(BaseScreen2 screen, int kind) {
        this.screen = screen;
        this.kind = kind;
        if (kind == 2) {
            title = "XÁC NHẬN";
        } else if (kind == 3) {
            title = "THÔNG BÁO";
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void paint(Graphics g) {
        layout();
        int lineHeight = TextUtil.lineHeight();
        g.setColor(0x000000);
        g.fillRect(boxX + 3, boxY + 3, boxWidth, boxHeight);
        g.setColor(0x114B5F);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        g.drawRect(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);
        if (titleHeight > 0) {
            g.setColor(219, 85, 45);
            g.fillRect(boxX + 2, boxY + 2, boxWidth - 4, titleHeight - 2);
            TextUtil.drawCentered(g, title, -1, 0, boxX + boxWidth / 2, boxY + 2 + (titleHeight - 2 - lineHeight) / 2);
        }
        int textY = boxY + titleHeight + MARGIN;
        for (int i = 0; i < lines.length; i++) {
            TextUtil.drawLabel(g, lines[i], -1, 0, boxX + MARGIN, textY + i * lineHeight);
        }
        if (kind == 2) {
            drawButton(g, leftX(), "Đồng ý");
            drawButton(g, rightX(), "Bỏ qua");
        } else if (kind != 1) {
            drawButton(g, centreX(), "OK");
        }
    }

    public boolean isOkHit(int x, int y) {
        layout();
        return kind != 1 && kind != 2 && BaseScreen2.isInside(x, y, centreX(), buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    public boolean isYesHit(int x, int y) {
        layout();
        return kind == 2 && BaseScreen2.isInside(x, y, leftX(), buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    public boolean isNoHit(int x, int y) {
        layout();
        return kind == 2 && BaseScreen2.isInside(x, y, rightX(), buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    private void drawButton(Graphics g, int x, String label) {
        g.setColor(0x237A8F);
        g.fillRect(x, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
        g.setColor(0xFFFFFF);
        g.drawRect(x, buttonY, BUTTON_WIDTH - 1, BUTTON_HEIGHT - 1);
        TextUtil.drawCentered(g, label, -1, 0, x + BUTTON_WIDTH / 2, buttonY + (BUTTON_HEIGHT - TextUtil.lineHeight()) / 2);
    }

    private int leftX() {
        return boxX + MARGIN;
    }

    private int rightX() {
        return boxX + boxWidth - MARGIN - BUTTON_WIDTH;
    }

    private int centreX() {
        return boxX + (boxWidth - BUTTON_WIDTH) / 2;
    }

    /**
     * The box grows with the text up to the space above the soft-key strip; lines past that are
     * not shown. A wait box without text says it is working.
     */
    private void layout() {
        int lineHeight = TextUtil.lineHeight();
        String text = message;
        if (kind == 1 && (text == null || text.length() == 0)) {
            text = "Đang xử lý, xin chờ...";
        }
        boxWidth = screen.width - 20;
        String[] wrapped = TextUtil.wrap(text, boxWidth - 2 * MARGIN);
        titleHeight = title != null ? lineHeight + 8 : 0;
        int buttonsHeight = kind == 1 ? 0 : BUTTON_HEIGHT + MARGIN;
        int room = (screen.height - 40 - 10 - titleHeight - buttonsHeight - 2 * MARGIN) / lineHeight;
        if (room < 1) {
            room = 1;
        }
        int count = wrapped.length < room ? wrapped.length : room;
        lines = new String[count];
        System.arraycopy(wrapped, 0, lines, 0, count);
        boxHeight = titleHeight + MARGIN + count * lineHeight + MARGIN + buttonsHeight;
        boxX = (screen.width - boxWidth) / 2;
        boxY = (screen.height - 40 - boxHeight) / 2;
        if (boxY < 2) {
            boxY = 2;
        }
        buttonY = boxY + boxHeight - MARGIN - BUTTON_HEIGHT;
    }
}

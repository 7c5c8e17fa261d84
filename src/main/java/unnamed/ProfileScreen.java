/*
 * Shows the rules as a page that scrolls under a header bar. The constructor wraps the fixed text
 * into lines once and works out how many lines fit between the header and the footer. drawScreen
 * paints the lines from topLine onward, and moveUp, moveDown and onPointerReleased only ever
 * change topLine. setPointer records where a touch began so that the release can turn the drag
 * into whole-line steps. release drops the lines and sprites, so the screen must not be drawn or
 * scrolled after it.
 */
package unnamed;

import com.bgate.game.GameDesign;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The rules page, opened from the "rules changed" notice. The text is wrapped to the screen
 * width once and scrolled a line at a time with up and down; the right soft key closes it.
 */
public final class ProfileScreen extends BaseScreen {

    private static final String RULES =
        "- Mỗi bàn có tối đa 8 người chơi. Chủ bàn đặt tiền cược, những người chơi khác bấm sẵn sàng.\n"
        + "- Để sẵn sàng, tiền của bạn phải lớn hơn 18 lần tiền cược. Ai chưa sẵn sàng sau 15 giây sẽ được tự động sẵn sàng.\n"
        + "- Chủ bàn bắt đầu ván khi mọi người đã sẵn sàng. Mỗi ván có 10 câu hỏi, mỗi câu có 4 đáp án A, B, C, D.\n"
        + "- Bấm phím 1, 3, 7, 9 hoặc chạm vào một đáp án để trả lời ngay, trước khi hết giờ.\n"
        + "- Trả lời đúng được cộng điểm. Sau mỗi câu, người có điểm cao nhất nhận tiền thưởng của bàn, người bị điểm âm mất tiền cược.\n"
        + "- Hết 10 câu, bảng tổng kết cho biết người thắng cuộc.\n"
        + "- Khi ngồi một mình, chủ bàn có thể luyện tập: trả lời đúng để sang câu tiếp theo.";

    private String[] lines;
    private int topLine;
    private int visibleLines;
    private int pointerY;

    private Sprite footerSprite;
    private Sprite backSprite;

    public ProfileScreen(BaseScreen2 parent) {
        super(parent);
        footerSprite = GameDesign.createFooterSprite();
        backSprite = GameDesign.createButtonSprite();
        backSprite.setFrame(3);
        footerSprite.setPosition(width / 2 - footerSprite.getWidth() / 2, height - footerSprite.getHeight());
        backSprite.setPosition(width - backSprite.getWidth() - 5, height - 3 - backSprite.getHeight());
        lines = TextUtil.wrap(RULES, width - 10);
        // The text starts 45 px down and stops at the footer; integer division drops any partial
        // line. For example, a 320 px screen with a 40 px footer and 15 px lines gives
        // (320-45-40)/15 = 15 lines.
        visibleLines = (height - 45 - footerSprite.getHeight()) / TextUtil.lineHeight();
    }

    public final void update() {
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, width, height);
        g.setColor(219, 85, 45);
        g.fillRect(5, 0, width - 10, 40);
        TextUtil.drawCentered(g, "LUẬT CHƠI", -1, 0, width / 2, 20 - 8);
        int y = 45;
        // Both bounds are needed because a page shorter than visibleLines must stop at
        // lines.length.
        for (int i = topLine; i < lines.length && i < topLine + visibleLines; i++) {
            TextUtil.drawLabel(g, lines[i], -1, 0, 5, y);
            y += TextUtil.lineHeight();
        }
        footerSprite.paint(g);
        backSprite.paint(g);
    }

    public final void release() {
        lines = null;
        footerSprite = null;
        backSprite = null;
    }

    public final void moveUp() {
        if (topLine > 0)
            topLine--;
    }

    public final void moveDown() {
        // Stops once the last line is on screen, so topLine never exceeds lines.length -
        // visibleLines. On a page that fits whole, topLine stays 0.
        if (topLine + visibleLines < lines.length)
            topLine++;
    }

    public final void moveLeft() {
    }

    public final void moveRight() {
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
        // Remembers where the touch went down, so the release can measure the drag from it.
        pointerY = y;
    }

    /**
     * A tap on the right third of the bottom 40 px closes the page; a drag scrolls it by the
     * lines dragged over.
     */
    public final void onPointerReleased(int x, int y) {
        if (isInside(x, y, 2 * width / 3, height - 40, width / 3, 40)) {
            goBack();
            return;
        }
        // Dragging upward gives a positive count and scrolls down. The division truncates, so a 40
        // px drag with 15 px lines moves 2 lines and anything under one line does nothing. Each
        // step goes through moveUp or moveDown, so the scroll limits still hold.
        int moved = (pointerY - y) / TextUtil.lineHeight();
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

/*
 * Draws one table seat and keeps its cached result and place strings in step with the Player it
 * holds. Both constructors size the seat from the line height and create the winner icon hidden.
 * setPosition has to run before drawing so that the icon lands on the seat's top right corner.
 * setPlayer and refresh rebuild the cached strings from roundScore and place, so they must be
 * called again after those fields change. render ages the chat line using the screen's frame delta
 * and clears the chat on the shared Player object.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.Player;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One of the eight seats at the table. An empty seat shows its number; a taken one shows the
 * player's name, money and status (master, ready, watching), the round result while the player's
 * result is shown, and the player's last chat line in a bubble for a few seconds. layer is the
 * winner mark: the table makes it visible for the round's winner, and it goes when the result
 * does.
 */
public final class Seat {

    /**
     * Milliseconds of rendered frames: the timer only advances while this seat is being drawn.
     */
    private static final int CHAT_TIME = 5000;

    public Player player;
    public Sprite layer;
    public int x;
    public int y;
    public int width;
    public int height;

    private TableScreen screen;
    private int index;
    private String resultText = "";
    private String placeText = "";

    public Seat(TableScreen screen, Player player) {
        // Delegating first sets index and creates the icon; refresh can then read the player that
        // is set just after.
        this(screen, player.seat);
        this.player = player;
        refresh();
    }

    public Seat(TableScreen screen, int index) {
        this.screen = screen;
        this.index = index;
        this.width = 60;
        // Four text lines (name, money, status or place, result) plus 8 px of gaps.
        this.height = 4 * TextUtil.lineHeight() + 8;
        this.layer = GameDesign.createIconSprite();
        this.layer.setFrame(5);
        this.layer.setVisible(false);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // The icon's right edge overhangs the seat by 4 px, and its top sits 4 px above the seat.
        layer.setPosition(x + width - layer.getWidth() + 4, y - 4);
    }

    /**
     * A player sits down here, or null when the seat is left.
     */
    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) {
            index = player.seat;
        }
        // A new occupant never inherits the previous winner mark.
        layer.setVisible(false);
        refresh();
    }

    /**
     * Takes the player's round result (roundScore, place) for the result line.
     */
    public void refresh() {
        if (player == null) {
            resultText = "";
            placeText = "";
            return;
        }
        // Positive scores get an explicit plus, e.g. 5 shows as "+5", while 0 and -3 show as "0"
        // and "-3". place is zero-based, and a negative value leaves placeText empty so that the
        // status is shown instead.
        resultText = player.roundScore > 0 ? "+" + player.roundScore : "" + player.roundScore;
        placeText = player.place >= 0 ? "Hạng " + (player.place + 1) : "";
    }

    public void render(Graphics g) {
        int lineHeight = TextUtil.lineHeight();
        int centreX = x + width / 2;
        if (player == null) {
            // Hides any mark left over from a player who has gone, so that it is not painted on an
            // empty seat.
            layer.setVisible(false);
            g.setColor(0x0D3A47);
            g.fillRoundRect(x, y, width, height, 8, 8);
            g.setColor(0x336677);
            g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
            TextUtil.drawCentered(g, "Ghế " + (index + 1) + "\nTrống", 0xFF6F9AA8, 0, centreX, y + height / 2 - lineHeight);
            return;
        }
        if (!player.resultVisible) {
            // The mark only lasts as long as the result: once resultVisible is false, the icon is
            // hidden before it is painted below.
            layer.setVisible(false);
        }
        // The local player's own seat is picked out by comparing references with the game's
        // myPlayer.
        Player me = ((GameController) screen.clientState).game.myPlayer;
        g.setColor(player == me ? 0x1F6F8B : 0x2E4A62);
        g.fillRoundRect(x, y, width, height, 8, 8);
        // A visible winner icon also changes the border colour and doubles the border into two
        // rings.
        g.setColor(layer.isVisible() ? 0xFFD700 : 0xB0C4CE);
        g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
        if (layer.isVisible()) {
            g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 8, 8);
        }

        String status;
        int statusColor;
        // The master label wins over any state. Otherwise states 1, 2 and 3 each have a label, and
        // any other value falls back to waiting.
        if (player.role == 0) {
            status = "Chủ bàn";
            statusColor = 0xFFFFD54F;
        } else if (player.state == 1) {
            status = "Sẵn sàng";
            statusColor = 0xFF8BC34A;
        } else if (player.state == 2) {
            status = "Đang xem";
            statusColor = 0xFFB0BEC5;
        } else if (player.state == 3) {
            status = "Đang chơi";
            statusColor = 0xFFFFAB91;
        } else {
            status = "Đang chờ";
            statusColor = 0xFFB0BEC5;
        }
        if (player.role == 0 || player.state == 1) {
            // master and ready marks
            g.setColor(statusColor & 0xFFFFFF);
            g.fillArc(x + 3, y + 4, 6, 6, 0, 360);
        }
        // The name is narrowed by 14 px and shifted 4 px right, leaving room for the status dot.
        TextUtil.drawCentered(g, TextUtil.fit(player.name, width - 14), -1, 0, centreX + 4, y + 2);
        TextUtil.drawCentered(g, TextUtil.fit("" + player.money, width - 4), 0xFFFFEB3B, 0, centreX, y + 4 + lineHeight);
        if (player.resultVisible) {
            int resultColor = player.roundScore > 0 ? 0xFF8BC34A : player.roundScore < 0 ? 0xFFFF5252 : -1;
            // While a result is shown, the third line gives the place if there is one, otherwise
            // the status.
            TextUtil.drawCentered(g, placeText.length() > 0 ? placeText : status, 0xFF80DEEA, 0, centreX, y + 6 + 2 * lineHeight);
            TextUtil.drawCentered(g, resultText, resultColor, 0, centreX, y + 6 + 3 * lineHeight);
        } else {
            TextUtil.drawCentered(g, TextUtil.fit(status, width - 4), statusColor, 0, centreX, y + 6 + 2 * lineHeight);
        }
        layer.paint(g);

        if (player.chat != null && player.chat.length() > 0) {
            // Once the timer passes CHAT_TIME, the chat text and the timer are cleared on the
            // Player itself, so every view of that player loses the bubble.
            player.chatTimer += screen.delta;
            if (player.chatTimer > CHAT_TIME) {
                player.chat = "";
                player.chatTimer = 0;
            } else {
                drawBubble(g, player.chat);
            }
        }
    }

    /**
     * The chat line in a white bubble over the top of the seat, at most two lines.
     */
    private void drawBubble(Graphics g, String text) {
        int lineHeight = TextUtil.lineHeight();
        String[] lines = TextUtil.wrap(text, 100);
        // The text wraps at 100 px, but at most the first two lines are drawn: a chat that wraps
        // to four lines shows only two.
        int count = lines.length < 2 ? lines.length : 2;
        int bubbleWidth = 0;
        for (int i = 0; i < count; i++) {
            int w = TextUtil.stringWidth(lines[i]);
            if (w > bubbleWidth) {
                bubbleWidth = w;
            }
        }
        // Adds 4 px of padding on each side; the height gets 2 px above and 2 px below.
        bubbleWidth += 8;
        int bubbleHeight = count * lineHeight + 4;
        // The bubble is centred on the seat and then pushed back onto the screen, first from the
        // right and then from the left. On a screen narrower than the bubble, the left edge wins.
        int bubbleX = x + width / 2 - bubbleWidth / 2;
        if (bubbleX + bubbleWidth > screen.width) {
            bubbleX = screen.width - bubbleWidth;
        }
        if (bubbleX < 0) {
            bubbleX = 0;
        }
        // The bubble overlaps the seat's top by 4 px; near the top of the screen it is clamped to
        // 0 and covers more of the seat.
        int bubbleY = y - bubbleHeight + 4;
        if (bubbleY < 0) {
            bubbleY = 0;
        }
        g.setColor(0xFFFFFF);
        g.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 8, 8);
        g.setColor(0x607D8B);
        g.drawRoundRect(bubbleX, bubbleY, bubbleWidth - 1, bubbleHeight - 1, 8, 8);
        for (int i = 0; i < count; i++) {
            TextUtil.drawLabel(g, lines[i], 0xFF000000, 0, bubbleX + 4, bubbleY + 2 + i * lineHeight);
        }
    }

    public void release() {
        // After this, render would fail on layer and screen, so the seat must not be drawn again.
        player = null;
        layer = null;
        screen = null;
    }
}

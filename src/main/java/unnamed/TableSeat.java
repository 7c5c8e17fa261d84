package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A table tile in a room: its number, its eight seats (taken or empty), its bet and its status.
 * status is 0 open or 1 password protected, plus 2 while a game runs there.
 */
public final class TableSeat extends ListItem {

    public int status;
    public int bet;

    private int index;
    /** Per seat: 1 taken, 2 empty. */
    private int[] seats = new int[8];

    /**
     * status is the third field of the room's table entry ("id/bet/status/seats..."): what the
     * room's password check reads and what 107/110 add 2 to and take 2 from.
     */
    public TableSeat(BaseScreen2 screen, int index, int bet, int status) {
        this.index = index;
        this.bet = bet;
        this.status = status;
        this.width = 72;
        this.height = 58;
        setAllSeats(2);
    }

    public void setSeatState(int seat, int state) {
        seats[seat] = state;
    }

    public void setAllSeats(int state) {
        for (int i = 0; i < seats.length; i++) {
            seats[i] = state;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void paint(Graphics g) {
        int lineHeight = TextUtil.lineHeight();
        boolean playing = status >= 2;
        paintBox(g, playing ? 0x5D4037 : 0x0A6E82, 0x9FD8E0);
        TextUtil.drawLabel(g, "BÀN " + (index + 1), -1, 0, x + 4, y + 2);
        if (status == 1 || status == 3) {
            // password mark
            g.setColor(0xFFEB3B);
            g.fillRect(x + width - 20, y + 3, 17, lineHeight - 2);
            TextUtil.drawCentered(g, "MK", 0xFF000000, 0, x + width - 12, y + 2);
        }
        int dotY = y + 4 + lineHeight;
        for (int i = 0; i < seats.length; i++) {
            int dotX = x + 4 + i * 8;
            if (seats[i] == 1) {
                g.setColor(0x8BC34A);
                g.fillArc(dotX, dotY, 6, 6, 0, 360);
            } else {
                g.setColor(0xB0BEC5);
                g.drawArc(dotX, dotY, 5, 5, 0, 360);
            }
        }
        TextUtil.drawLabel(g, "Cược " + bet, 0xFFFFEB3B, 0, x + 4, dotY + 8);
        TextUtil.drawLabel(g, playing ? "Đang chơi" : "Đang chờ", playing ? 0xFFFFAB91 : 0xFFB2EBF2, 0, x + 4, dotY + 8 + lineHeight);
    }
}

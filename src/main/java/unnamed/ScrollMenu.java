/*
 * Draws a vertical menu of fixed-size rows over a panel layer, with a window of visibleCount rows
 * that scrolls one row at a time. The constructor or setItems builds the items, and setOrigin must
 * then place the panel and rows before they are drawn or hit-tested. selectNext, selectPrevious,
 * selectAtPoint and handleDrag change the selection. paint advances any slide animation and draws
 * everything clipped to the panel. The static arrays pair by index, each label array with the
 * codes array after it.
 */
package unnamed;

import com.bgate.game.GameDesign;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class ScrollMenu {

    /**
     * buildItems reads codes[i] for every label, so each codes array must be at least as long as
     * its label array.
     */
    public static String[] cardMenuLabels = {"Thẻ cào", "Tin SMS", "Thoát"};
    public static int[] cardMenuCodes = {10, 10, 8};
    public static String[] registerMenuLabels = {"Đăng kí", "Quên Mật Khẩu", "Giới Thiệu", "Thoát"};
    public static int[] registerMenuCodes = {6, 9, 7, 8};
    public static String[] mainMenuLabels = {"Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"};
    public static int[] mainMenuCodes = {10, 4, 5, 3, 2, 9, 8};
    public static String[] updateMenuLabels = {"Tải bản mới", "Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"};
    public static int[] updateMenuCodes = {0, 10, 4, 5, 3, 2, 9, 8};
    public static String[] gameMenuLabels = {"Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"};
    public static int[] gameMenuCodes = {10, 4, 5, 3, 2, 9, 8};
    public static String[] patchMenuLabels = {"Tải bản mới", "Nạp xu", "Cửa hàng", "Top người chơi", "Hộp thư", "D.S Bạn bè", "Đổi Mật Khẩu", "Thoát"};
    public static int[] patchMenuCodes = {0, 10, 4, 5, 3, 2, 9, 8};
    public static String[] betMenuLabels = {"Nạp xu", "Đặt cược", "Mời người chơi", "Đặt mật khẩu", "Người chơi", "Hộp thư", "Thoát"};
    public static int[] betMenuCodes = {10, 11, 12, 13, 14, 3, 8};
    public static String[] passwordMenuLabels = {"Nạp xu", "Đặt cược", "Mời người chơi", "Đặt mật khẩu", "Bỏ mật khẩu", "Người chơi", "Hộp thư", "Thoát"};
    public static int[] passwordMenuCodes = {10, 11, 12, 13, 17, 14, 3, 8};
    public static String[] playerMenuLabels = {"Nạp xu", "Người chơi", "Hộp thư", "Thoát"};
    public static int[] playerMenuCodes = {10, 12, 3, 8};
    public static String[] inboxMenuLabels = {"Nạp xu", "Người chơi", "Hộp thư", "Thoát"};
    public static int[] inboxMenuCodes = {10, 12, 3, 8};
    public static String[] playerActionLabels = {"Kick người chơi", "Xem thông tin", "Kết bạn", "Bỏ qua"};
    public static int[] playerActionCodes = {18, 1, 16, 8};
    public static String[] friendActionLabels = {"Xem thông tin", "Kết bạn", "Bỏ qua"};
    public static int[] friendActionCodes = {1, 16, 8};
    private BaseScreen2 canvas;
    private String[] labels;
    private int[] codes;
    public MenuItem2[] items;
    public int selectedIndex;
    /**
     * Index of the top row inside the window. It moves only when the selection crosses a window
     * edge.
     */
    private int firstVisible;
    private int visibleCount;
    private TiledLayer background;
    public int layerWidth;
    public int layerHeight;
    /**
     * Tallest the panel may grow. With 33-pixel rows, 213 shows 6 rows (213 / 33).
     */
    private int maxHeight;
    private int originX;
    private int originY;
    private boolean scrollingUp;
    private boolean scrollingDown;
    /**
     * Counts the third-of-a-row steps of the running slide. Three steps complete one row.
     */
    private int scrollStep;

    /**
     * The last argument is not read.
     */
    public ScrollMenu(BaseScreen2 screen, String[] itemLabels, int[] itemCodes, int unused) {
        this.canvas = screen;
        this.labels = itemLabels;
        this.codes = itemCodes;
        this.maxHeight = 213;
        this.buildItems();
    }

    /**
     * Releases and drops the old items before building new ones. The selection is kept, and the
     * new items are unplaced until setOrigin is called again.
     */
    public final void setItems(String[] itemLabels, int[] itemCodes, int unused) {
        this.labels = null;
        this.background = null;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].release();
            this.items[i] = null;
        }
        this.items = null;
        this.labels = itemLabels;
        this.codes = itemCodes;
        this.maxHeight = 213;
        Runtime.getRuntime().gc();
        this.buildItems();
    }

    private void buildItems() {
        // Every item is 148 by 33. At least one label is needed, since items[0] sizes the panel.
        this.items = new MenuItem2[this.labels.length];
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new MenuItem2(this, this.labels[i], this.codes[i], i);
            this.items[i].width = 148;
            this.items[i].height = 33;
        }
        // A menu shorter than the cap gets a panel exactly its height. 4 items give 132 pixels
        // with all rows visible, while 7 items (231) are capped at 213 and show 6.
        if (this.items.length * this.items[0].height < this.maxHeight) {
            this.layerHeight = this.items.length * this.items[0].height;
            this.visibleCount = this.items.length;
        } else {
            this.layerHeight = this.maxHeight;
            this.visibleCount = this.maxHeight / this.items[0].height;
        }
        this.background = GameDesign.createPanelLayer(this.layerHeight);
        this.layerWidth = this.background.getWidth();
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.background.setPosition(x, y);
        for (int i = 0; i < this.items.length; ++i) {
            // Rows stack downward, starting half the slack between the panel height and the whole
            // visible rows. 213 - 6 * 33 = 15, so the first row starts 7 pixels down.
            this.items[i].setPosition(x, y + (this.layerHeight - this.visibleCount * this.items[0].height) / 2 + i * this.items[i].height);
        }
    }

    public final int selectNext() {
        if (this.selectedIndex < this.items.length - 1) {
            // Selecting past the last visible row moves the window down by one and starts the
            // animation that slides all items up one row, or makes a running one slide a row more.
            if (this.selectedIndex == this.firstVisible + this.visibleCount - 1) {
                ++this.firstVisible;
                if (this.scrollingUp) {
                    this.scrollStep -= 3;
                }
                this.scrollingUp = true;
            }
            ++this.selectedIndex;
        }
        return this.selectedIndex;
    }

    public final int selectPrevious() {
        if (this.selectedIndex > 0) {
            // Selecting above the first visible row moves the window up by one and slides the
            // items down one row (one more when they are still sliding down).
            if (this.selectedIndex == this.firstVisible) {
                --this.firstVisible;
                if (this.scrollingDown) {
                    this.scrollStep -= 3;
                }
                this.scrollingDown = true;
            }
            --this.selectedIndex;
        }
        return this.selectedIndex;
    }

    public final void resetSelection() {
        this.firstVisible = 0;
        this.selectedIndex = 0;
    }

    /**
     * The slide advances one third of a row per paint call, so the animation moves only while the
     * menu is painted. After three steps the rounding remainder is added, so a row always moves
     * its full height.
     */
    public final void paint(Graphics g) {
        if (this.scrollingDown) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].shift(0, this.items[i].height / 3);
            }
            ++this.scrollStep;
            if (this.scrollStep == 3) {
                this.scrollingDown = false;
                this.scrollStep = 0;
                for (int i = 0; i < this.items.length; ++i) {
                    int leftover = this.items[i].height - this.items[i].height / 3 * 3;
                    this.items[i].shift(0, leftover);
                }
            }
        } else if (this.scrollingUp) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].shift(0, -this.items[i].height / 3);
            }
            ++this.scrollStep;
            if (this.scrollStep == 3) {
                this.scrollingUp = false;
                this.scrollStep = 0;
                for (int i = 0; i < this.items.length; ++i) {
                    int leftover = this.items[i].height - this.items[i].height / 3 * 3;
                    this.items[i].shift(0, -leftover);
                }
            }
        }
        // Clipping to the panel hides rows that have slid outside the window. The clip is then
        // reset to the whole canvas.
        g.setClip(this.originX, this.originY, this.layerWidth, this.layerHeight);
        this.background.paint(g);
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].paint(g);
        }
        g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }

    /**
     * Afterward the items, background and canvas are null, so the menu cannot be painted or
     * rebuilt.
     */
    public final void dispose() {
        this.labels = null;
        this.canvas = null;
        this.background = null;
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].release();
            this.items[i] = null;
        }
        this.items = null;
    }

    public final boolean selectAtPoint(int x, int y) {
        // Items outside the panel are clipped away, so a tap there selects nothing.
        if (!BaseScreen2.isInside(x, y, this.originX, this.originY, this.layerWidth, this.layerHeight)) {
            return false;
        }
        for (int i = 0; i < this.items.length; ++i) {
            if (!BaseScreen2.isInside(x, y, this.items[i].x, this.items[i].y, this.items[i].width, this.items[i].height)) continue;
            this.selectedIndex = i;
            return true;
        }
        return false;
    }

    /**
     * A vertical drag of more than 10 pixels moves the selection one step: upward (fromY > toY) to
     * the previous item and downward to the next. It returns true for any such drag, even when the
     * selection was already at an end.
     */
    public final boolean handleDrag(int fromY, int toY) {
        boolean scrolled = false;
        if (Math.abs(toY - fromY) > 10) {
            scrolled = true;
            if (fromY > toY) {
                this.selectPrevious();
            }
            if (fromY < toY) {
                this.selectNext();
            }
        }
        return scrolled;
    }
}

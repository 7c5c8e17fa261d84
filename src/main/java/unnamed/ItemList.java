package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of ListItems in a fixed box. Kind 0 lays the items out as a grid of tiles, as
 * many columns as fit the width; kind 1 stacks them as rows as wide as the box. The selected item
 * is framed and the list scrolls to keep it in view. Items report their screen position after
 * layout, so a screen can draw over the selected one.
 */
public final class ItemList {

    private static final int TILE_GAP = 8;
    private static final int ROW_GAP = 3;

    public int selectedIndex;
    public Vector items;
    public int x;
    public int y;
    public int width;
    public int height;

    private int kind;
    /** Pixels the content is scrolled up, and where it is heading. */
    private int scroll;
    private int scrollTarget;

    public ItemList(int kind, BaseScreen2 screen, int width, int height) {
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.items = new Vector();
    }

    /**
     * A row (kind 1) takes the width of the list.
     */
    public void addItem(ListItem item) {
        if (kind == 1) {
            item.width = width - 6;
        }
        items.addElement(item);
        layout();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        layout();
    }

    /**
     * Moves the content a step towards the scroll position that shows the selection.
     */
    public void update() {
        if (scroll != scrollTarget) {
            int step = (scrollTarget - scroll) / 2;
            if (step == 0) {
                step = scrollTarget - scroll;
            }
            scroll += step;
        }
        layout();
    }

    /**
     * Draws the items inside the list box only, the selected one framed, and leaves the clip as
     * it found it.
     */
    public void paint(Graphics g) {
        layout();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        for (int i = 0; i < items.size(); i++) {
            ListItem item = getItem(i);
            if (item.y + item.height < y || item.y > y + height) {
                continue;
            }
            item.paint(g);
            if (i == selectedIndex) {
                g.setColor(0xFFCC00);
                g.drawRect(item.x - 1, item.y - 1, item.width + 1, item.height + 1);
                g.drawRect(item.x - 2, item.y - 2, item.width + 3, item.height + 3);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void release() {
        removeAll();
    }

    /**
     * Up one row: the previous row in a list, the tile above in a grid.
     */
    public void scrollUp() {
        int step = columns();
        if (selectedIndex - step >= 0) {
            selectedIndex -= step;
            showSelection();
        }
    }

    /**
     * Down one row. In a grid whose last row is short, a tile with nothing below it goes to the
     * last tile.
     */
    public void scrollDown() {
        int step = columns();
        if (selectedIndex + step < items.size()) {
            selectedIndex += step;
            showSelection();
        } else if (selectedIndex / step < (items.size() - 1) / step) {
            selectedIndex = items.size() - 1;
            showSelection();
        }
    }

    public void moveLeft() {
        if (selectedIndex > 0) {
            selectedIndex--;
            showSelection();
        }
    }

    public void moveRight() {
        if (selectedIndex < items.size() - 1) {
            selectedIndex++;
            showSelection();
        }
    }

    /**
     * A release more than 10 px above or below a press made inside the list drags the content
     * with the pointer; the selection moves to an item still in view. Returns true for such a
     * drag, false for a tap.
     */
    public boolean handlePointer(int x, int y, int pressX, int pressY) {
        if (items.size() == 0 || !BaseScreen2.isInside(pressX, pressY, this.x, this.y, width, height)) {
            return false;
        }
        int dy = y - pressY;
        if (Math.abs(dy) <= 10) {
            return false;
        }
        scrollTarget = clamp(scrollTarget - dy);
        scroll = scrollTarget;
        layout();
        ListItem selected = getItem(selectedIndex);
        boolean above = selected.y < this.y;
        if (above || selected.y + selected.height > this.y + height) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = getItem(i);
                if (item.y >= this.y && item.y + item.height <= this.y + height) {
                    selectedIndex = i;
                    if (above) {
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The index of the item under the point, which becomes the selection, or -1.
     */
    public int indexAt(int x, int y) {
        if (!BaseScreen2.isInside(x, y, this.x, this.y, width, height)) {
            return -1;
        }
        layout();
        for (int i = 0; i < items.size(); i++) {
            ListItem item = getItem(i);
            if (BaseScreen2.isInside(x, y, item.x, item.y, item.width, item.height)) {
                selectedIndex = i;
                showSelection();
                return i;
            }
        }
        return -1;
    }

    public ListItem getItem(int index) {
        return (ListItem) items.elementAt(index);
    }

    public ListItem getSelectedItem() {
        return getItem(selectedIndex);
    }

    public void removeAll() {
        items.removeAllElements();
        selectedIndex = 0;
        scroll = 0;
        scrollTarget = 0;
    }

    /**
     * Removes the selected item (a handled friend request); the selection stays at the same
     * place, or on the new last item.
     */
    public void removeSelected() {
        items.removeElementAt(selectedIndex);
        if (selectedIndex >= items.size() && selectedIndex > 0) {
            selectedIndex = items.size() - 1;
        }
        scrollTarget = clamp(scrollTarget);
        showSelection();
        layout();
    }

    private int columns() {
        if (kind != 0 || items.size() == 0) {
            return 1;
        }
        int columns = width / (getItem(0).width + TILE_GAP);
        return columns < 1 ? 1 : columns;
    }

    /**
     * Top of an item in content coordinates (0 is the top of the list before scrolling).
     */
    private int top(int index) {
        if (kind == 0) {
            return TILE_GAP / 2 + index / columns() * (getItem(0).height + TILE_GAP);
        }
        int top = ROW_GAP;
        for (int i = 0; i < index; i++) {
            top += getItem(i).height + ROW_GAP;
        }
        return top;
    }

    private int contentHeight() {
        if (items.size() == 0) {
            return 0;
        }
        if (kind == 0) {
            int rows = (items.size() + columns() - 1) / columns();
            return rows * (getItem(0).height + TILE_GAP);
        }
        return top(items.size());
    }

    private int clamp(int value) {
        int max = contentHeight() - height;
        if (value > max) {
            value = max;
        }
        return value < 0 ? 0 : value;
    }

    private void showSelection() {
        if (items.size() == 0) {
            return;
        }
        int margin = kind == 0 ? TILE_GAP / 2 : ROW_GAP;
        int top = top(selectedIndex);
        int bottom = top + getItem(selectedIndex).height;
        if (top - margin < scrollTarget) {
            scrollTarget = top - margin;
        }
        if (bottom + margin > scrollTarget + height) {
            scrollTarget = bottom + margin - height;
        }
        scrollTarget = clamp(scrollTarget);
    }

    private void layout() {
        int columns = columns();
        int cellWidth = width / columns;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = getItem(i);
            if (kind == 0) {
                item.setPosition(x + i % columns * cellWidth + (cellWidth - item.width) / 2, y + top(i) - scroll);
            } else {
                item.setPosition(x + 3, y + top(i) - scroll);
            }
        }
    }
}

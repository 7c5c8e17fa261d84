package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the items an ItemList (or a menu) lays out: the item's box on the screen and how it
 * draws itself there.
 */
public abstract class ListItem {

    public int x;
    public int y;
    public int width;
    public int height;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Moves the item by the given distance (a menu or a page sliding). */
    public void shift(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public abstract void paint(Graphics g);

    /** Fills the item's box and draws its edge, the ground every list item paints first. */
    protected void paintBox(Graphics g, int fill, int edge) {
        g.setColor(fill);
        g.fillRect(x, y, width, height);
        g.setColor(edge);
        g.drawRect(x, y, width - 1, height - 1);
    }
}

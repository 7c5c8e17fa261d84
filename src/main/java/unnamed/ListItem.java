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

    public abstract void paint(Graphics g);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sub-screen shown inside a full screen (its owner), which forwards input, updates, drawing and
 * server messages to it while it is active. It leaves with owner.back().
 */
public abstract class BaseScreen {

    public BaseScreen2 owner;
    public int state;
    public int mode;
    public int width;
    public int height;
    public boolean active;

    public BaseScreen(BaseScreen2 owner) {
        this.owner = owner;
        this.mode = owner.layoutMode;
        this.width = owner.width;
        this.height = owner.height;
    }

    public static boolean isInside(int x, int y, int rx, int ry, int w, int h) {
        return BaseScreen2.isInside(x, y, rx, ry, w, h);
    }

    public void onVisibilityChanged(boolean visible) {
        active = visible;
    }

    public abstract void update();

    public abstract void drawScreen(Graphics g);

    public abstract void release();

    public abstract void moveUp();

    public abstract void moveDown();

    public abstract void moveLeft();

    public abstract void moveRight();

    public abstract void onOkPressed();

    public abstract void leftSoftKey();

    public abstract void goBack();

    public abstract void handleKey(int keyCode);

    public abstract void setPointer(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    public abstract void onMessage(ServerMessage message);
}

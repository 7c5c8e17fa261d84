package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full screen. It is never shown itself: BaseGame calls its hooks and draws it with render().
 * A sub-screen (BaseScreen) can be opened on top of it with setSubScreen and initSubScreen; the
 * screen hands its input and messages to the sub-screen while that is active.
 */
public abstract class BaseScreen2 extends Canvas {

    public BaseGame clientState;
    public int state;
    public int previousState;
    public int width;
    public int height;
    public int layoutMode;
    public int delta;
    public BaseScreen subScreen;

    public BaseScreen2(BaseGame clientState) {
        this.clientState = clientState;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // 0 is the normal layout, a portrait screen at least 320 high (240x320): three rows of
        // seats, the login subtitle under the title, a 225 px message list. 1 is a landscape screen
        // (two rows of four seats), 2 a smaller portrait screen (three rows, no subtitle, shorter
        // list).
        if (width > height) {
            layoutMode = 1;
        } else if (height >= 320) {
            layoutMode = 0;
        } else {
            layoutMode = 2;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void changeState(int state) {
        previousState = this.state;
        this.state = state;
    }

    public void setSubScreen(BaseScreen screen) {
        if (subScreen != null && subScreen != screen) {
            subScreen.active = false;
            subScreen.release();
        }
        subScreen = screen;
    }

    /**
     * Makes the sub-screen just set active, so it gets the input, updates and messages.
     */
    public void initSubScreen() {
        subScreen.onVisibilityChanged(true);
    }

    /**
     * Closes the sub-screen and releases it. A sub-screen calls this to leave, as its last call.
     */
    public void back() {
        BaseScreen screen = subScreen;
        subScreen = null;
        screen.active = false;
        screen.release();
    }

    public static boolean isInside(int x, int y, int rx, int ry, int w, int h) {
        return x >= rx && x < rx + w && y >= ry && y < ry + h;
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void release();

    public abstract void moveUp();

    public abstract void moveDown();

    public abstract void moveLeft();

    public abstract void moveRight();

    public abstract void fire();

    public abstract void leftSoftKey();

    public abstract void rightSoftKey();

    public abstract void handleKey(int keyCode);

    public abstract void onMessage(ServerMessage message);

    /**
     * Called by the screen's PurchaseService when the phone refuses to send an SMS.
     */
    public abstract void onSendFailed(boolean failed);
}

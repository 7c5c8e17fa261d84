package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The one canvas that is shown. Its thread runs the current screen (update, render, flush, sleep),
 * and it passes keys and pointer events on to that screen. Screens are switched with setScreen.
 */
public abstract class BaseGame extends GameCanvas implements Runnable {

    public boolean connected;
    protected boolean running = true;
    BaseScreen2 screen;
    // A frame of the loop, a key or pointer event and a screen switch never run at the same time.
    private final Object lock = new Object();

    protected BaseGame() {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Makes the given screen the current one and releases the screen it replaces.
     */
    public void setScreen(BaseScreen2 next) {
        synchronized (lock) {
            BaseScreen2 old = screen;
            screen = next;
            if (old != null && old != next) {
                old.release();
            }
        }
    }

    public boolean isTouchDevice() {
        return hasPointerEvents();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            try {
                synchronized (lock) {
                    BaseScreen2 current = screen;
                    if (current != null) {
                        current.delta = (int) (now - last);
                        current.update();
                        // A screen that update() has just replaced is released, so it is not drawn.
                        if (current == screen) {
                            current.render(getGraphics());
                        }
                    }
                }
                // Not under the lock: the flush waits for the event thread, which may be waiting
                // for the lock with a key.
                flushGraphics();
            } catch (Exception e) {
                e.printStackTrace();
            }
            last = now;
            long wait = 50 - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * As on the phones, an exception thrown by a screen's key or pointer hook ends only that event
     * (it is printed), not the host's event thread, which would take every later key with it.
     */
    protected void keyPressed(int keyCode) {
        try {
            dispatchKey(keyCode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void dispatchKey(int keyCode) {
        synchronized (lock) {
            BaseScreen2 current = screen;
            if (current == null) {
                return;
            }
            if (keyCode == -6) {
                current.leftSoftKey();
                return;
            }
            if (keyCode == -7) {
                current.rightSoftKey();
                return;
            }
            // Number keys always reach handleKey: on phones where 2, 4, 5, 6 and 8 also carry game
            // actions they must still type.
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                current.handleKey(keyCode);
                return;
            }
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    current.moveUp();
                    break;
                case Canvas.DOWN:
                    current.moveDown();
                    break;
                case Canvas.LEFT:
                    current.moveLeft();
                    break;
                case Canvas.RIGHT:
                    current.moveRight();
                    break;
                case Canvas.FIRE:
                    current.fire();
                    break;
                default:
                    current.handleKey(keyCode);
                    break;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        pointer(0, x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointer(1, x, y);
    }

    protected void pointerDragged(int x, int y) {
        pointer(2, x, y);
    }

    /** Hands a pointer event (0 pressed, 1 released, 2 dragged) to the screen, as keyPressed a key. */
    private void pointer(int event, int x, int y) {
        synchronized (lock) {
            try {
                if (screen == null) {
                    return;
                }
                if (event == 0) {
                    screen.pointerPressed(x, y);
                } else if (event == 1) {
                    screen.pointerReleased(x, y);
                } else {
                    screen.pointerDragged(x, y);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}

package unnamed;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.bgate.game.GameController;
import com.bgate.game.PiPoOnline;
import com.bgate.game.ServerEntry;

import stubs.GameServer;

/**
 * Test helper: starts the stand-in server and the MIDlet in MicroEmulator (headless, in this JVM),
 * and works the phone's keys and screen as a user does.
 */
public class Phone {

    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static PiPoOnline midlet;
    static BaseGame canvas;
    /** What MicroEmulator reports, among it each URL the MIDlet hands to the phone (SMS, download). */
    static final List<String> requests = new Vector<String>();

    /** Starts the server on a free port, points the game at it and starts the MIDlet. */
    static void start(String updateText) throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Message.addListener((level, title, text, cause) -> requests.add(text));
        GameServer.start(port, updateText);
        GameConfig.loginPort = port;
        for (int i = 0; i < GameConfig.entries.size(); i++) {
            ((ServerEntry) GameConfig.entries.elementAt(i)).port = port;
        }
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "com.bgate.game.PiPoOnline"});
        midlet = (PiPoOnline) MIDletBridge.getCurrentMIDlet();
        waitFor("the game canvas", () -> display().getCurrent() instanceof BaseGame);
        canvas = (BaseGame) display().getCurrent();
    }

    /** Registers the account (over the wire) and logs it in as a user does: login, server list, room list. */
    static void toRoomList(String name) throws Exception {
        Peer registrar = new Peer();
        registrar.send("002RQ##" + name + "##secret##0##GAMEHUB##test##2.0");
        registrar.await(2);
        ((GameController) canvas).disconnect();
        midlet.userInfoRMS.setGuideShown(1);
        midlet.userInfoRMS.setGuideVersion(2);
        midlet.userInfoRMS.saveLogin("", "");
        midlet.myPlayer.giftStatus = 1;
        canvas.setScreen(new LoginScreen((GameController) canvas));
        type(name);
        key(DOWN);
        type("secret");
        key(FIRE);
        waitForScreen(HomeScreen.class);
        key(FIRE);
        waitForScreen(RoomSelectScreen.class);
    }

    /** The display the keys go to; null once the MIDlet has ended. */
    static DisplayAccess display() {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        MIDletAccess access = context == null ? null : context.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    static BaseScreen2 screen() {
        return canvas.screen;
    }

    static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        DisplayAccess display = display();
        if (display != null) {
            display.keyReleased(keyCode);
        }
        Thread.sleep(120);
    }

    static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** Waits up to ten seconds for the condition. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void waitForScreen(final Class type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
    }

    /** Reads a field of a screen or widget that the code keeps private. */
    static Object field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static String message(Object owner, String box) throws Exception {
        return ((MessageBox) field(owner, box)).message;
    }

    /**
     * Opens the current screen's menu (the ScrollMenu in the named field) with the left soft key
     * and takes the item at the index; the menu keeps its selection from the last time.
     */
    static void menu(String menuField, int item) throws Exception {
        key(LEFT_SOFT);
        ScrollMenu menu = (ScrollMenu) field(screen(), menuField);
        for (int i = menu.selectedIndex; i > item; i--) {
            key(UP);
        }
        for (int i = menu.selectedIndex; i < item; i++) {
            key(DOWN);
        }
        key(FIRE);
    }
}

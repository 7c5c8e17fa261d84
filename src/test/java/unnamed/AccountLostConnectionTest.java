package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.GameServer;

/** A lost connection shows the error box and leads back to login, where a retry connects again. */
public class AccountLostConnectionTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        Phone.waitForScreen(LoginScreen.class);
    }

    /** The colour at the left edge of a box centred above the soft keys, as the screen draws it. */
    static int boxEdge(BaseScreen2 screen) {
        Image image = Image.createImage(screen.width, screen.height);
        screen.render(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 13, (screen.height - 40) / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static BaseScreen2 toServerList(String name) throws Exception {
        AccountTest.newAccount(name, "pw");
        AccountTest.logIn(name, "pw");
        Phone.waitForScreen(HomeScreen.class);
        return Phone.screen();
    }

    /** Logs in to the room list and declines the gift offer when it comes. */
    static BaseScreen2 toRoomList(String name) throws Exception {
        toServerList(name);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomSelectScreen.class);
        final BaseScreen2 rooms = Phone.screen();
        if (Phone.midlet.myPlayer.giftStatus == 0) {
            Phone.waitFor("the gift offer", () -> rooms.state == 2);
            Phone.key(Phone.RIGHT_SOFT);
        }
        return rooms;
    }

    /** Stops the server; the screen shows the error box, and its OK key leaves it. */
    static void lose(final BaseScreen2 screen, String box) throws Exception {
        GameServer.stop();
        Phone.waitFor("the error box", () -> screen.state == 1);
        assertEquals("Lỗi kết nối. Hãy thử lại !", Phone.message(screen, box));
        assertEquals("the box is drawn", 0x114B5F, boxEdge(screen));
        Phone.key(Phone.FIRE);
    }

    static void backToLogin() throws Exception {
        Phone.waitForScreen(LoginScreen.class);
        GameServer.start(GameConfig.loginPort, null);
    }

    /** Stops the server and taps the OK button of the error box the screen shows. */
    static void loseAndTap(final BaseScreen2 screen) throws Exception {
        GameServer.stop();
        Phone.waitFor("the error box", () -> screen.state == 1);
        MessageBox box = (MessageBox) Phone.field(screen, "errorDialog");
        int y = 0;
        while (!box.isOkHit(screen.width / 2, y)) {
            y++;
        }
        Phone.tap(screen.width / 2, y);
    }

    @Test
    public void onTheServerAndRoomListsLeadsBackToLoginWhereARetryConnects() throws Exception {
        lose(toRoomList("nam"), "errorDialog");
        backToLogin();

        // The server list finds the server gone when one is chosen.
        final BaseScreen2 home = toServerList("nam");
        GameServer.stop();
        Phone.key(Phone.FIRE);
        Phone.waitFor("the error box", () -> home.state == 1);
        assertEquals("Lỗi kết nối. Hãy thử lại !", Phone.message(home, "errorPopup"));
        assertEquals("the box is drawn", 0x114B5F, boxEdge(home));
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(LoginScreen.class);

        // Login while the server is still down, then again once it is back.
        final BaseScreen2 login = Phone.screen();
        AccountTest.logIn("nam", "pw");
        assertEquals("Lỗi kết nối! Hãy thử lại!", AccountTest.error(login));
        Phone.key(Phone.FIRE);
        GameServer.start(GameConfig.loginPort, null);
        Phone.key(Phone.FIRE);
        assertEquals("a reply from the new server", "Sai tên đăng nhập hoặc mật khẩu", AccountTest.error(login));
    }

    /**
     * A purchase or a mail list asked for with the server gone leaves the coins, shop or mailbox
     * screen free to close.
     */
    @Test
    public void aRequestWithNoServerLeadsBackToLogin() throws Exception {
        for (int item : new int[] {0, 1, 3}) {
            final BaseScreen2 rooms = toRoomList("lan");
            Phone.menu("menu", item); // "Nạp xu", "Cửa hàng", "Hộp thư"
            Phone.waitFor("the screen", () -> rooms.subScreen != null && rooms.subScreen.state == 0);
            GameServer.stop();
            Phone.waitFor("the lost connection", () -> !Phone.canvas.connected);
            // the first SMS pack, the first avatar, the private messages
            Phone.key(item == 3 ? Phone.RIGHT : Phone.FIRE);
            Phone.key(Phone.RIGHT_SOFT);
            Phone.waitFor("the error box", () -> rooms.subScreen == null && rooms.state == 1);
            Phone.key(Phone.FIRE);
            backToLogin();
        }
    }

    @Test
    public void aTapOnOkInTheRoomListAndInARoomLeadsBackToLogin() throws Exception {
        loseAndTap(toRoomList("phuong"));
        backToLogin();

        toRoomList("phuong");
        Phone.midlet.userInfoRMS.setGuideVersion(2);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        loseAndTap(Phone.screen());
        backToLogin();
    }

    @Test
    public void inARoomAndAtATableLeadsBackToLogin() throws Exception {
        toRoomList("oanh");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        final BaseScreen2 room = Phone.screen();
        Phone.waitFor("the rules notice", () -> room.state == 2);
        Phone.key(Phone.RIGHT_SOFT);
        lose(room, "errorDialog");
        backToLogin();

        toRoomList("oanh");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        lose(Phone.screen(), "errorBox");
        // The table adds a warning about the network before it logs out.
        Phone.key(Phone.FIRE);
        backToLogin();
    }
}

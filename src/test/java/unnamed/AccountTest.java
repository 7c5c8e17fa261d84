/*
 * Drives the login screen through a shared simulated phone, started once for the class, by
 * pressing keys and typing text, then reads screen state numbers and dialog text to check each
 * outcome. The helpers build on each other: fresh resets to an empty login screen, register and
 * logIn type into it, error waits for the box in state 3, and newAccount combines them to leave a
 * registered account at a fresh login. Each test uses its own account names, so registrations made
 * by one test do not clash with another's.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import com.bgate.game.GameController;
import com.bgate.game.UserInfoRMS;

/** Register, activate by SMS, log in, forgotten password, choose a server. */
public class AccountTest {

    @BeforeClass
    public static void start() throws Exception {
        // One phone is shared by every test in the class, so each test begins from fresh() or
        // newAccount() rather than from a new start.
        Phone.start(null);
        Phone.waitForScreen(LoginScreen.class);
    }

    /**
     * Only an exact match counts: the URL must appear in the recorded platform-request line in
     * full.
     */
    static void smsSent(final String url) throws Exception {
        Phone.waitFor(url, () -> Phone.requests.contains("MIDlet requests that the device handle the following URL: " + url));
    }

    /** A login screen as on a later start, its fields emptied. */
    static BaseScreen2 fresh() throws Exception {
        // Marking the guide as shown and dropping the connection before the new LoginScreen is
        // created makes it open on the plain form; the old screen's field text is then cleared so
        // typing starts from empty.
        Phone.midlet.userInfoRMS.setGuideShown(1);
        ((GameController) Phone.canvas).disconnect();
        Phone.canvas.setScreen(new LoginScreen((GameController) Phone.canvas));
        BaseScreen2 login = Phone.screen();
        field(login, "usernameField").setText("");
        field(login, "passwordField").setText("");
        return login;
    }

    static TextInput field(BaseScreen2 screen, String name) throws Exception {
        return (TextInput) Phone.field(screen, name);
    }

    /** Menu "Đăng kí", then the form: name, password, password again, OK. */
    static void register(String name, String password, String again) throws Exception {
        // The left soft key opens the menu and FIRE takes its first item; each DOWN moves focus to
        // the next field, so the three typed values land in name, password and repeat.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        Phone.type(name);
        Phone.key(Phone.DOWN);
        Phone.type(password);
        Phone.key(Phone.DOWN);
        Phone.type(again);
        Phone.key(Phone.FIRE);
    }

    /** Waits for the box the login screen shows next (state 3) and returns its text. */
    static String error(final BaseScreen2 login) throws Exception {
        // Blocks until state 3 appears, so a caller that expects success instead would wait here
        // and fail.
        Phone.waitFor("an error box", () -> login.state == 3);
        return Phone.message(login, "errorDialog");
    }

    /** Registers through the form, leaves the activation guide it ends on and starts again. */
    static BaseScreen2 newAccount(String name, String password) throws Exception {
        final BaseScreen2 login = fresh();
        register(name, password, password);
        // A successful registration ends in state 4; the right soft key leaves that guide so
        // fresh() can start clean.
        Phone.waitFor("activation guide", () -> login.state == 4);
        Phone.key(Phone.RIGHT_SOFT);
        return fresh();
    }

    static void logIn(String name, String password) throws Exception {
        Phone.type(name);
        Phone.key(Phone.DOWN);
        Phone.type(password);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void registerChecksTheFormAndEndsOnTheActivationGuide() throws Exception {
        final BaseScreen2 login = fresh();
        register("a", "pw1", "pw1");
        assertEquals("Tên đăng nhập quá ngắn !", error(login));
        Phone.key(Phone.FIRE);
        assertEquals("the OK key closes the box", 0, login.state);

        // Focus is still on the repeat field, so two UPs reach the name field and "nh" is
        // appended, giving "anh"; back on the repeat field, "x" makes "pw1x" so that only the
        // match check fails.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.type("nh");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.type("x");
        Phone.key(Phone.FIRE);
        assertEquals("Mật khẩu không khớp !", error(login));
        Phone.key(Phone.FIRE);
        // The right soft key empties the repeat field before "pw1" is typed again, so the form now
        // passes.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.type("pw1");
        Phone.key(Phone.FIRE);

        Phone.waitFor("activation guide", () -> login.state == 4);
        MessageBox guide = (MessageBox) Phone.field(login, "promptDialog");
        // Code 2 marks the activation guide, and its text must name both the keyword and the short
        // number the SMS goes to.
        assertEquals(2, guide.code);
        assertTrue(guide.message, guide.message.indexOf("GAMEHUB KH") >= 0 && guide.message.indexOf("8000") >= 0);
        assertTrue(Phone.midlet.myPlayer.id > 0);
    }

    @Test
    public void registerRefusesTakenAndInvalidNames() throws Exception {
        BaseScreen2 login = newAccount("khanh", "pw");
        register("khanh", "pw", "pw");
        assertEquals("Tên đăng nhập đã tồn tại", error(login));
        login = fresh();
        register("k h", "pw", "pw");
        assertEquals("Tên đăng nhập không hợp lệ", error(login));
    }

    @Test
    public void activationBySmsIsAnsweredUnpaid() throws Exception {
        final BaseScreen2 login = fresh();
        register("bao", "pw", "pw");
        Phone.waitFor("activation guide", () -> login.state == 4);
        // On the guide the left soft key sends the activation SMS; the reply is failure, and the
        // request still carries the new player id.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("Kích hoạt không thành công !", error(login));
        smsSent("sms:8000?body=GAMEHUB KH " + Phone.midlet.myPlayer.id);
        Phone.key(Phone.FIRE);
        assertEquals(0, login.state);

        // A login answered "not activated", as the reader thread would hand it on.
        int id = Phone.midlet.myPlayer.id;
        // The id is cleared so the assertion below proves the FAIL reply, in the form
        // FAIL&id&ER_6, puts it back.
        Phone.midlet.myPlayer.id = 0;
        ((GameController) Phone.canvas).eventQueue.addElement(new ServerMessage(40, -1, "FAIL&" + id + "&ER_6"));
        assertEquals("Tài khoản chưa được kích hoạt", error(login));
        assertEquals(id, Phone.midlet.myPlayer.id);
        Phone.key(Phone.FIRE);
        // Closing the "not activated" box returns to the activation guide (state 4), so activation
        // can be tried again from there.
        assertEquals("the activation guide", 4, login.state);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("Kích hoạt không thành công !", error(login));
    }

    @Test
    public void twoAccountsLogInAndTheTickRemembersTheName() throws Exception {
        newAccount("cuong", "pw1");
        BaseScreen2 login = newAccount("dung", "pw2");
        logIn("cuong", "bad");
        assertEquals("Sai tên đăng nhập hoặc mật khẩu", error(login));
        Phone.key(Phone.FIRE);
        // Focus is on the password field: the right soft key empties it, DOWN reaches the remember
        // tick, FIRE toggles it and UP returns before FIRE logs in.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.type("pw1");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(HomeScreen.class);
        assertEquals("cuong", Phone.midlet.myPlayer.name);
        assertEquals(2000, Phone.midlet.myPlayer.money);

        // The next start reads the stored settings.
        Phone.midlet.userInfoRMS = new UserInfoRMS();
        Phone.canvas.setScreen(new LoginScreen((GameController) Phone.canvas));
        login = Phone.screen();
        assertEquals("cuong", field(login, "usernameField").getText());
        // Frame 1 of the remember sprite is the ticked state.
        assertEquals("ticked", 1, ((javax.microedition.lcdui.game.Sprite) Phone.field(login, "rememberSprite")).getFrame());

        // Without the tick the name typed is not stored.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.type("dung");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.type("pw2");
        Phone.key(Phone.DOWN);
        // FIRE on the ticked box clears it; the stored settings must then keep the earlier name
        // "cuong" and show rememberLogin 0.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(HomeScreen.class);
        assertEquals("dung", Phone.midlet.myPlayer.name);
        UserInfoRMS stored = new UserInfoRMS();
        assertEquals(0, stored.rememberLogin);
        assertEquals("cuong", stored.userName);
    }

    @Test
    public void loginRefusesShortNamesAndASecondSession() throws Exception {
        final BaseScreen2 login = fresh();
        logIn("x", "pw");
        assertEquals("Tên hoặc M.Khẩu quá ngắn !", error(login));
        Phone.key(Phone.FIRE);
        // Peer holds a session as "giang", so the second login with that name is refused with the
        // already-logged-in message.
        Peer.loggedIn("giang");
        final BaseScreen2 again = fresh();
        logIn("giang", "secret");
        assertEquals("Tài khoản đã đăng nhập", error(again));
    }

    @Test
    public void forgottenPasswordSendsTheRequestAndShowsTheResult() throws Exception {
        final BaseScreen2 login = newAccount("hoa", "pw");
        int id = Phone.midlet.myPlayer.id;
        // LEFT_SOFT, DOWN, FIRE takes the second menu item, which asks first for the account
        // (state 5) and then for the new password (state 6).
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("account field", 5, login.state);
        Phone.type("nobody");
        Phone.key(Phone.FIRE);
        assertEquals("new password field", 6, login.state);
        Phone.type("newpw");
        Phone.key(Phone.FIRE);
        assertEquals("Sai tài khoản !", error(login));

        final BaseScreen2 again = fresh();
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.type("hoa");
        Phone.key(Phone.FIRE);
        Phone.type("newpw");
        Phone.key(Phone.FIRE);
        // For a real account the change also fails, but an SMS with the keyword and the player's
        // id goes to 8300.
        assertEquals("Đổi mật khẩu thất bại !", error(again));
        smsSent("sms:8300?body=GAMEHUB MK " + id);
    }

    @Test
    public void serverListLeadsToTheRoomList() throws Exception {
        newAccount("lan", "secret");
        logIn("lan", "secret");
        Phone.waitForScreen(HomeScreen.class);
        // On the server list the right soft key logs out to the login screen; a second login must
        // still reach the room list.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(LoginScreen.class);
        fresh();
        logIn("lan", "secret");
        Phone.waitForScreen(HomeScreen.class);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomSelectScreen.class);
    }

    @Test
    public void serverListShowsARefusedLoginAndStaysUsable() throws Exception {
        newAccount("minh", "secret");
        logIn("minh", "secret");
        Phone.waitForScreen(HomeScreen.class);
        final BaseScreen2 home = Phone.screen();
        // The peer logs in as "minh" after this client reached the server list, so choosing a
        // server is refused.
        Peer.loggedIn("minh");
        Phone.key(Phone.FIRE);
        Phone.waitFor("the refusal", () -> home.state == 1);
        assertEquals("Tài khoản đã đăng nhập", Phone.message(home, "errorPopup"));
        Phone.key(Phone.FIRE);
        // Closing the refusal returns the server list to state 0, and its right soft key still
        // leads back to login.
        assertEquals("back to the list", 0, home.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(LoginScreen.class);
    }
}

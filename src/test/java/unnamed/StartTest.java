/*
 * Drives the MIDlet from a fresh start through the login screen. On a first run the welcome guide
 * appears, and its left soft key opens the register form and records the guide as shown. The login
 * menu then opens the notice page two rows down and ends the MIDlet three rows down. The tests run
 * in name order because they share one started phone and the last one stops it; the later two set
 * the guide flag and install a new LoginScreen, so each begins on the plain form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bgate.game.GameController;

/** The start with its welcome guide, then the login menu's introduction page and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
    }

    @Test
    public void firstRunGuideOffersAnAccount() throws Exception {
        Phone.waitForScreen(LoginScreen.class);
        final BaseScreen2 login = Phone.screen();
        Phone.waitFor("welcome guide", () -> login.state == 4);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("register form", 1, Phone.field(login, "screenMode"));
        assertEquals(1, Phone.midlet.userInfoRMS.guideShown);
    }

    @Test
    public void introductionOpensTheNoticePage() throws Exception {
        // With the flag set, the new LoginScreen skips the guide state that the first test waits
        // for.
        Phone.midlet.userInfoRMS.setGuideShown(1);
        Phone.canvas.setScreen(new LoginScreen((GameController) Phone.canvas));
        Phone.type("an");
        assertEquals("an", ((TextInput) Phone.field(Phone.screen(), "usernameField")).getText());

        // The left soft key opens the menu (state 1) with the first row selected, so two DOWNs and
        // FIRE pick the third row.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("menu", 1, Phone.screen().state);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(NoticeScreen.class);
    }

    /** Runs last (the test names sort so): it ends the MIDlet. */
    @Test
    public void thoatEndsTheMidlet() throws Exception {
        Phone.midlet.userInfoRMS.setGuideShown(1);
        Phone.canvas.setScreen(new LoginScreen((GameController) Phone.canvas));
        Phone.key(Phone.LEFT_SOFT);
        // Three DOWNs from the first row pick the fourth, the exit item.
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> !Phone.canvas.running);
    }
}

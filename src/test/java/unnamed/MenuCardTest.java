/*
 * Opens the card purchase screen from the room list's menu and checks its SMS-pack, scratch-card
 * and exit paths by keys, taps and injected server replies. start logs in once and keeps the room
 * list; every test opens the screen with open() and closes it again by the end, asserting
 * subScreen is null, so the next test finds the menu reachable. The paid path replaces the
 * connection's writer to capture requests and feeds the reply into the event queue, restoring the
 * writer afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bgate.game.GameController;

/**
 * The card purchase screen from the coins item of the room list's menu. The
 * stand-in answers every payment unpaid, and the screen says so.
 */
public class MenuCardTest {

    static String name;
    static BaseScreen2 roomList;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        // The name returned is the logged-in player's, which the SMS body is expected to end with.
        name = RoomTest.toRoomList();
        roomList = Phone.screen();
    }

    /** "Nạp xu", the first item of the room list's menu. */
    static CardPurchaseScreen open() throws Exception {
        Phone.menu("menu", 0);
        // The menu opens the purchase screen as the room list's subScreen rather than as a new top
        // screen.
        return (CardPurchaseScreen) roomList.subScreen;
    }

    static void waitForState(final BaseScreen screen, final int state) throws Exception {
        Phone.waitFor("state " + state, () -> screen.state == state);
    }

    @Test
    public void smsPackAnswersUnpaid() throws Exception {
        CardPurchaseScreen card = open();
        int money = Phone.midlet.myPlayer.money;
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // Pressing DOWN once selects the second pack; state 2 is the result box, and the balance
        // must stay unchanged.
        waitForState(card, 2);
        assertEquals("Nạp tiền thất bại", Phone.message(card, "depositLabel"));
        assertEquals(money, Phone.midlet.myPlayer.money);
        String sms = Phone.requests.get(Phone.requests.size() - 1);
        assertTrue("the second pack, SMS kind 2: " + sms,
                sms.endsWith("sms:8200?body=GAMEHUB NAP " + name));
        // a tap on a pack behind the result box buys nothing
        ListItem pack = ((ItemList) Phone.field(card, "menu")).getItem(0);
        int asked = Phone.requests.size();
        Phone.tap(pack.x + 5, pack.y + 5);
        // The pause gives the tap time to be handled; state and request count must both be
        // unchanged afterwards.
        Thread.sleep(300);
        assertEquals(2, card.state);
        assertEquals(asked, Phone.requests.size());
        Phone.key(Phone.FIRE);
        assertEquals(0, card.state);

        // the confirm menu: "Thẻ cào", "Tin SMS", "Thoát"
        Phone.key(Phone.LEFT_SOFT);
        // The left soft key opens the confirm menu (state 5); two DOWNs reach its third item,
        // which closes the screen.
        assertEquals(5, card.state);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertNull(roomList.subScreen);
    }

    /** Billing never pays here, so the test feeds the paid reply; the client then asks for its balance. */
    @Test
    public void paidSmsPackAsksForTheBalance() throws Exception {
        CardPurchaseScreen card = open();
        GameController game = (GameController) Phone.canvas;
        ServerConnection.Sender writer = game.connection.writer;
        final List<String> sent = new Vector<String>();
        // Every request the screen sends is recorded in the list instead of going out; the finally
        // block puts the real writer back even when an assertion fails.
        game.connection.writer = game.connection.new Sender() {
            public void send(String request) {
                sent.add(request);
            }
        };
        try {
            Phone.key(Phone.FIRE); // the 10000 pack
            Phone.waitFor("the deposit", () -> sent.size() == 1);
            // Message type 88 with "SUCCESS" is the paid reply; after showing success the client
            // sends a balance request, the second one recorded.
            game.eventQueue.addElement(new ServerMessage(88, -1, "SUCCESS"));
            waitForState(card, 2);
            assertEquals("Nạp tiền thành công", Phone.message(card, "depositLabel"));
            Phone.waitFor("the balance check", () -> sent.size() == 2);
            assertEquals("065RQ##10000", sent.get(1));
        } finally {
            game.connection.writer = writer;
        }
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(roomList.subScreen);
    }

    @Test
    public void scratchCardAnswersUnpaid() throws Exception {
        final CardPurchaseScreen card = open();
        final ItemList list = (ItemList) Phone.field(card, "menu");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // The third item leads to state 6, the scratch-card notice; FIRE moves past it to the list
        // of card kinds from the login.
        waitForState(card, 6);
        assertEquals(MessageText.cardNotice(), Phone.message(card, "cardLabel"));
        Phone.key(Phone.FIRE);
        assertEquals("the login's card list", 3, list.items.size());
        assertEquals("VTT", ((MenuEntry) list.getItem(0)).code);

        Phone.key(Phone.FIRE);
        assertEquals("PIN", 3, card.state);
        TextInput pin = (TextInput) Phone.field(card, "pinInput");
        Phone.type("123");
        // Key code -8 is the clear key, which removes one character from the PIN field.
        Phone.key(-8);
        assertEquals("the clear key takes one character", "12", pin.getText());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("the right soft key empties the field", "", pin.getText());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("and then leaves it", 0, card.state);

        // an empty PIN goes out and the server refuses it
        Phone.key(Phone.FIRE);
        // The first FIRE opens the PIN field again and the second submits it empty, going on to
        // the serial field (state 4).
        Phone.key(Phone.FIRE);
        assertEquals("serial", 4, card.state);
        Phone.type("555");
        Phone.key(Phone.FIRE);
        waitForState(card, 2);
        assertEquals("Mã thẻ hoặc số seri không hợp lệ !", Phone.message(card, "depositLabel"));
        Phone.key(Phone.FIRE);

        int money = Phone.midlet.myPlayer.money;
        Phone.key(Phone.FIRE);
        Phone.type("123456789");
        Phone.key(Phone.FIRE);
        Phone.type("555");
        Phone.key(Phone.FIRE);
        waitForState(card, 2);
        assertEquals("Nạp thẻ không thành công !", Phone.message(card, "depositLabel"));
        assertEquals(money, Phone.midlet.myPlayer.money);
        Phone.key(Phone.FIRE);

        // "Thẻ cào" opens the list again, without the notice
        Phone.key(Phone.LEFT_SOFT);
        // FIRE on the confirm menu's first item reopens the card list directly in state 0,
        // skipping the notice.
        Phone.key(Phone.FIRE);
        Thread.sleep(200);
        assertEquals(0, card.state);
        assertEquals(3, list.items.size());
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(roomList.subScreen);
    }
}

/*
 * Makes the MIDlet master of the first table of room index 0, with the Peer bob seated at seat 1
 * and carol in the room but not at a table. The tests then walk the master's table menu in name
 * order, because each one relies on the state the previous one left. The helpers toTable, menu,
 * seat, waitState and waitBox are also used by TableGameTest and TablePlayerTest, and they always
 * read the phone's current screen through Phone.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bgate.game.PlayerInfoView;

/**
 * The MIDlet as master of table 1 in room 1 with the Peer bob seated and the Peer
 * carol in the room: guides, bet, password, player info, friend request, invitation, kick, leave.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableMasterTest {

    static Peer bob, carol;
    static TableScreen table;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        table = toTable("alice");
        // bob joins the same table 0 as alice and is given the next free seat, seat 1; carol only
        // selects the room.
        bob = Peer.loggedIn("bob");
        bob.send("003RQ##0");
        bob.await(3);
        bob.send("005RQ##0##%");
        bob.await(5);
        carol = Peer.loggedIn("carol");
        carol.send("003RQ##0");
        carol.await(3);
        Phone.waitFor("bob seated", () -> seat(1) != null);
    }

    /** Registers the name, logs in as a user does and sits at the first free table of room 1. */
    static TableScreen toTable(String name) throws Exception {
        Phone.waitForScreen(LoginScreen.class);
        // After registering and logging in, FIRE enters the first room and a second FIRE joins its
        // first table.
        Phone.toRoomList(name);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        return (TableScreen) Phone.screen();
    }

    /** Opens the table menu and picks the item. */
    static void menu(int item) throws Exception {
        // The selection can start above or below the wanted item, so it moves either way until the
        // index matches before FIRE picks it.
        Phone.key(Phone.LEFT_SOFT);
        ScrollMenu menu = (ScrollMenu) Phone.field(Phone.screen(), "menu");
        while (menu.selectedIndex > item) {
            Phone.key(Phone.UP);
        }
        while (menu.selectedIndex < item) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    static com.bgate.game.Player seat(int i) throws Exception {
        // Reads the screen's seats array, so a seat with nobody in it gives null.
        return ((Seat[]) Phone.field(Phone.screen(), "seats"))[i].player;
    }

    static void waitState(final int state) throws Exception {
        Phone.waitFor("state " + state, () -> Phone.screen().state == state);
    }

    /** Presses the key and returns what was printed to System.err meanwhile, such as an exception. */
    static String errorsOf(int key) throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Phone.key(key);
        } finally {
            // System.err is restored even if the key press throws, so later output is not lost in
            // the buffer.
            System.setErr(old);
        }
        return err.toString();
    }

    /** Waits for the error box with the text. */
    static void waitBox(final String text) throws Exception {
        // State 1 alone is not enough, because an earlier box may still be showing; the text must
        // match too.
        Phone.waitFor(text, () -> Phone.screen().state == 1 && text.equals(Phone.message(Phone.screen(), "errorBox")));
    }

    @Test
    public void aGuidesShowOnce() throws Exception {
        // On first entering a table the guide box is shown (state 9) and recorded once.
        assertEquals(9, table.state);
        assertTrue(Phone.message(table, "infoBox").startsWith("Bạn có thể mời"));
        assertEquals(1, Phone.midlet.userInfoRMS.tableGuideShown);
        Phone.key(Phone.FIRE);
        assertEquals(0, table.state);
        menu(4);
        // The first time item 4 is picked, the seat guide comes before the seat selection (state
        // 10); the second time it goes straight to state 10.
        assertEquals("seat guide", 9, table.state);
        assertEquals(1, Phone.midlet.userInfoRMS.seatGuideShown);
        Phone.key(Phone.FIRE);
        assertEquals("seat selection", 10, table.state);
        Phone.key(Phone.RIGHT_SOFT);
        menu(4);
        assertEquals(10, table.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, table.state);
    }

    @Test
    public void bBetSetsEveryoneUnready() throws Exception {
        // bob gets ready first so the test can see the new bet clear his ready flag.
        bob.send("008RQ");
        Phone.waitFor("bob ready", () -> seat(1).state == 1);
        menu(1);
        assertEquals(4, table.state);
        String errors = errorsOf(Phone.FIRE);
        assertEquals("an empty bet is not sent", 4, table.state);
        // 9999999999 is above the int maximum 2147483647, so it cannot be parsed as a bet.
        Phone.type("9999999999");
        errors += errorsOf(Phone.FIRE);
        assertEquals("a bet past the int range is not sent", 4, table.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("the right key closes an empty field", 0, table.state);
        assertEquals("no exception", "", errors);
        menu(1);
        Phone.type("50");
        Phone.key(Phone.FIRE);
        Phone.waitFor("bet 50", () -> TableScreen.currentBet == 50 && table.state == 0);
        // bob receives 103 carrying the bet, and setBet clears every ready flag.
        assertEquals("50", bob.await(103));
        assertEquals(0, seat(1).state);
    }

    @Test
    public void bStartAndTooHighBetRefused() throws Exception {
        // FIRE starts the game, which is refused because bob is no longer ready.
        Phone.key(Phone.FIRE);
        waitBox("Người chơi chưa sẵn sàng");
        Phone.key(Phone.FIRE);
        menu(1);
        Phone.type("200");
        Phone.key(Phone.FIRE);
        // The bet stays 50 because the server refuses 200: alice's 2000 is under 18 × 200 = 3600.
        waitBox("Đặt tiền thất bại"); // 2000 is under 18 x 200
        assertEquals(50, TableScreen.currentBet);
        Phone.key(Phone.FIRE);
        assertEquals(0, table.state);
    }

    @Test
    public void cPasswordSetAndRemoved() throws Exception {
        // Item 3 opens the password field (state 5); bob receives the password as 111.
        menu(3);
        assertEquals(5, table.state);
        Phone.type("abc");
        Phone.key(Phone.FIRE);
        assertEquals("abc", bob.await(111));
        final ScrollMenu menu = (ScrollMenu) Phone.field(table, "menu");
        // With a password set, the menu grows to 8 items and item 4 becomes the remove entry,
        // whose 113 carries "%".
        Phone.waitFor("the menu with the remove item", () -> { Object[] items = menu.items; return items != null && items.length == 8; });
        assertEquals("abc", TableScreen.tablePassword);
        menu(4);
        assertEquals("%", bob.await(113));
        Phone.waitFor("no password", () -> "%".equals(TableScreen.tablePassword));
        assertEquals(7, menu.items.length);
    }

    @Test
    public void dPlayerInfoAndFriendRequest() throws Exception {
        menu(4);
        while ((Integer) Phone.field(table, "selectedSeat") != 1) {
            Phone.key(Phone.RIGHT);
        }
        // FIRE on seat 1 opens the seat menu, and its second item shows the player info (state 12)
        // once the server's reply arrives.
        Phone.key(Phone.FIRE);
        assertEquals("seat menu", 11, table.state);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        waitState(12);
        PlayerInfoView info = (PlayerInfoView) Phone.field(table, "playerInfo");
        assertEquals("bob", info.name);
        // bob has paid nothing yet, so his money is still the starting 2000.
        assertEquals(2000, info.money);
        Phone.key(Phone.FIRE);
        assertEquals(10, table.state);
        // The seat menu opens again, and its third item sends the friend request, which lands as
        // 115 in bob's mailbox.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        waitBox("Gửi yêu cầu thành công");
        bob.await(115);
        Phone.key(Phone.FIRE);
        assertEquals("back to the seats", 10, table.state);
        Phone.key(Phone.RIGHT_SOFT);
    }

    @Test
    public void eInviteReachesTheRoom() throws Exception {
        menu(2);
        // carol is in the room and not at a table, so she receives 50: inviter alice, room 0,
        // table 0, bet 50.
        assertEquals("alice&0&0&50", carol.await(50));
        waitBox("Gửi lời mời thành công");
        Phone.key(Phone.FIRE);
    }

    @Test
    public void fKickRemovesThePlayer() throws Exception {
        menu(4);
        while ((Integer) Phone.field(table, "selectedSeat") != 1) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        // The second FIRE picks the seat menu's first item, the kick; bob receives 118 with his
        // seat, "1".
        Phone.key(Phone.FIRE);
        assertEquals("1", bob.await(118));
        waitBox("Người chơi đã bị loại khỏi bàn");
        assertNull(seat(1));
        assertEquals(0, TableScreen.seatedPlayers.size());
        Phone.key(Phone.FIRE);
    }

    @Test
    public void gLeaveBackToTheRoom() throws Exception {
        assertEquals(0, table.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(RoomScreen.class);
        // When the last player leaves, the server puts the emptied table back to the minimum bet
        // of 10.
        assertEquals(0, TableScreen.currentBet);
        assertEquals("the emptied table is back to bet 10", 10,
                ((TableSeat) ((ItemList) Phone.field(Phone.screen(), "tableList")).getItem(0)).bet);
    }
}

/*
 * Makes the MIDlet a plain player at seat 1 of table 0, whose master is the Peer bob at seat 0. It
 * covers ready and unready, chat, the ready forced by the waiting time, a join and kick by carol,
 * and bob leaving so that the MIDlet becomes master. The tests run in name order and share the
 * table; the last one moves the MIDlet to bob's new table, table 1, where he kicks it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bgate.game.GameController;
import com.bgate.game.Player;
import com.bgate.game.PlayerInfoView;

/**
 * The MIDlet as a player at the table of the Peer bob (master, seat 1): ready and unready,
 * chat with an emoticon, the forced ready, carol joining and kicked, bob leaving (the MIDlet becomes
 * master), the MIDlet kicked at bob's next table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TablePlayerTest {

    static Peer bob;
    static TableScreen table;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        bob = Peer.loggedIn("bob");
        // bob enters first, so he takes seat 0 of table 0 as master, and alice's toTable then
        // joins that table at seat 1.
        bob.send("003RQ##0");
        bob.await(3);
        bob.send("005RQ##0##%");
        bob.await(5);
        table = TableMasterTest.toTable("alice");
    }

    @Test
    public void aReadyAndUnready() throws Exception {
        assertEquals("player", 1, Phone.midlet.myPlayer.role);
        assertEquals(1, Phone.midlet.myPlayer.seat);
        assertEquals("bob", TableMasterTest.seat(0).name);
        assertTrue(Phone.message(table, "infoBox").startsWith("Bạn hãy sẵn sàng"));
        // The first FIRE closes the ready guide and the second sends ready; bob sees it as 105
        // with seat "1".
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals("1", bob.await(105));
        Phone.waitFor("ready", () -> Phone.midlet.myPlayer.state == 1);
        // bob's 007 with bet 20 reaches alice as 103.
        bob.send("007RQ##20");
        // the new bet makes everyone unready
        Phone.waitFor("bet 20, unready", () -> TableScreen.currentBet == 20 && Phone.midlet.myPlayer.state == 0);
        Phone.key(Phone.FIRE);
        assertEquals("1", bob.await(105));
        Phone.waitFor("ready", () -> Phone.midlet.myPlayer.state == 1);
        Phone.key(Phone.FIRE);
        assertEquals("1", bob.await(106));
        Phone.waitFor("unready", () -> Phone.midlet.myPlayer.state == 0);
    }

    /**
     * Typing opens the chat field (state 13); the keys after it pick emoticon 1, which is appended
     * to the text that is sent.
     */
    @Test
    public void bChatWithAnEmoticon() throws Exception {
        Phone.type("hi");
        assertEquals(13, table.state);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // bob gets 14 as seat&text, with the sender's seat 1.
        assertEquals("1&hi" + Player.emoticons[1], bob.await(14));
        assertEquals("hi" + Player.emoticons[1], Phone.midlet.myPlayer.chat);
        assertEquals(0, table.state);
        bob.send("014RQ##hello");
        Phone.waitFor("bob's line", () -> "hello".equals(TableMasterTest.seat(0).chat));
    }

    @Test
    public void cForcedReadyAfter15Seconds() throws Exception {
        // Polls for up to 17 s, allowing 2 s of slack past the 15 s wait, for the client to get
        // ready by itself.
        long end = System.currentTimeMillis() + 17000;
        while (Phone.midlet.myPlayer.state != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("1", bob.await(105));
        assertEquals(1, Phone.midlet.myPlayer.state);
        Phone.key(Phone.FIRE);
        // After a forced ready, FIRE does not unready; it shows the waiting-time box (state 9)
        // instead.
        assertEquals("no unready after a forced ready", 9, table.state);
        assertTrue(Phone.message(table, "infoBox").startsWith("Thời gian chờ"));
        Phone.key(Phone.FIRE);
        assertEquals(0, table.state);
    }

    @Test
    public void dJoinAndNewMaster() throws Exception {
        Peer carol = Peer.loggedIn("carol");
        carol.send("003RQ##0");
        carol.await(3);
        carol.send("005RQ##0##%");
        carol.await(5);
        // carol gets the lowest free seat, 2, and bob kicks her with 033.
        Phone.waitFor("carol seated", () -> TableMasterTest.seat(2) != null);
        assertEquals("carol", TableMasterTest.seat(2).name);
        bob.send("033RQ##2");
        Phone.waitFor("carol kicked", () -> TableMasterTest.seat(2) == null);
        // When bob leaves, the server makes the lowest occupied seat, alice's seat 1, master and
        // clears every ready flag; role 0 and the 7-item menu show this.
        bob.send("012RQ");
        final ScrollMenu menu = (ScrollMenu) Phone.field(table, "menu");
        Phone.waitFor("the master menu", () -> { Object[] items = menu.items; return items != null && items.length == 7; });
        assertEquals(0, Phone.midlet.myPlayer.role);
        assertNull(TableMasterTest.seat(0));
        assertEquals(0, Phone.midlet.myPlayer.state);
    }

    @Test
    public void dSeatMenuOfTheNewMaster() throws Exception {
        // dan is given the lowest free seat, seat 0, which bob left empty.
        Peer dan = Peer.loggedIn("dan");
        dan.send("003RQ##0");
        dan.await(3);
        dan.send("005RQ##0##%");
        dan.await(5);
        Phone.waitFor("dan seated", () -> TableMasterTest.seat(0) != null);
        TableMasterTest.menu(4); // "Người chơi"
        // The seat guide shows only if no earlier test has recorded it.
        if (table.state == 9) {
            Phone.key(Phone.FIRE); // the one-time seat guide
        }
        while ((Integer) Phone.field(table, "selectedSeat") != 0) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        ScrollMenu seatMenu = (ScrollMenu) Phone.field(table, "subMenu");
        // Walks down the seat menu by label, because the info item's row depends on which items
        // the menu holds.
        while (!"Xem thông tin".equals(Phone.field(seatMenu.items[seatMenu.selectedIndex], "label"))) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        TableMasterTest.waitState(12);
        assertEquals("dan", ((PlayerInfoView) Phone.field(table, "playerInfo")).name);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, table.state);
        dan.send("012RQ");
        Phone.waitFor("dan gone", () -> TableMasterTest.seat(0) == null);
    }

    @Test
    public void dWinnerlessEndShowsTheResults() throws Exception {
        // end-game data that names no seat, which the stand-in never sends, while seat 0 is empty
        ((GameController) Phone.canvas).eventQueue.addElement(new ServerMessage(21, -1, "END&0&%&%&%&%&%&%&%&%"));
        // The results still appear (state 8) even though no seat is named and seat 0 is empty.
        TableMasterTest.waitState(8);
    }

    @Test
    public void eKickedPlayerLeaves() throws Exception {
        // The right soft key leaves the table for the room list; bob then sits alone at table 1 as
        // its master.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(RoomScreen.class);
        bob.send("005RQ##1##%");
        bob.await(5);
        // RIGHT moves the selection to the second table, table 1, and FIRE joins it at seat 1.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        table = (TableScreen) Phone.screen();
        assertEquals(1, Phone.midlet.myPlayer.table);
        // bob kicks seat 1, and the 118 the client receives brings up the kick box.
        bob.send("033RQ##1");
        TableMasterTest.waitBox("Bạn đã bị kick khỏi bàn");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
    }
}

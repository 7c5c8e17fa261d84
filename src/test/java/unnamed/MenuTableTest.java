/*
 * Seats the MIDlet at a table as a player and works the mailbox and coins items of its table menu.
 * Setup has ann enter room index 0 with 003 and sit at table index 0 with 005.
 * TableMasterTest.toTable then brings the account bea to that table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mailbox and coins items of a seated player's table menu: the master's friend request
 * ("Kết bạn", 028) waits in the mailbox.
 */
public class MenuTableTest {

    static Peer ann;
    static TableScreen table;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        ann = Peer.loggedIn("ann");
        ann.send("003RQ##0");
        ann.await(3);
        ann.send("005RQ##0##%");
        ann.await(5);
        table = TableMasterTest.toTable("bea");
    }

    @Test
    public void playerMenuOpensTheMailboxAndCoins() throws Exception {
        // The table guide (state 9) is dismissed with FIRE before ann's request comes in.
        Phone.waitFor("the table guide", () -> table.state == 9);
        Phone.key(Phone.FIRE);
        ann.send("028RQ##bea");
        Phone.waitFor("one unread", () -> GameConfig.unreadCount == 1);

        Phone.menu("menu", 2); // "Hộp thư" of Nạp xu, Người chơi, Hộp thư, Thoát
        assertTrue(table.subScreen instanceof MessageScreen);
        MessageScreen mail = (MessageScreen) table.subScreen;
        assertEquals(0, GameConfig.unreadCount);
        // The tabs read the system note, then an empty list, then, two tabs further, ann's friend
        // request.
        MenuMailTest.waitForList(mail, "Admin");
        Phone.key(Phone.RIGHT);
        MenuMailTest.waitForList(mail, "");
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        MenuMailTest.waitForList(mail, "ann");
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(table.subScreen);

        // Closing the coins screen with the right soft key returns the table to state 0.
        Phone.menu("menu", 0);
        assertTrue(table.subScreen instanceof CardPurchaseScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(table.subScreen);
        assertEquals(0, table.state);
    }
}

/*
 * Drives the room list's mailbox and friend-list menu items against Peers that log in over sockets
 * beside the MIDlet. Setup starts the phone once and logs a fresh account into the room list. Each
 * test opens its screen as roomList.subScreen and closes it with the right soft key, so the room
 * list is left as it was found. waitForList is also used by MenuTableTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bgate.game.GameController;

/**
 * The mailbox and the friend list from the room list's menu: Peers
 * ask the MIDlet's account to be friends and write to it; it reads, answers and writes back.
 */
public class MenuMailTest {

    /**
     * The MIDlet's account; the Peers address their requests to this name.
     */
    static String name;
    static BaseScreen2 roomList;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        name = RoomTest.toRoomList();
        roomList = Phone.screen();
    }

    /** Waits for the list of the tab just opened: its senders, top first. */
    static void waitForList(final MessageScreen mail, final String senders) throws Exception {
        // The row texts are joined with commas, top first. For example, ben above ann gives
        // "ben,ann" and an empty list gives "".
        Phone.waitFor("the list " + senders, () -> {
            String shown = "";
            for (Object row : mail.messageList.items.toArray()) {
                shown += (shown.length() > 0 ? "," : "") + ((MessageEntry) row).message.senderName;
            }
            // The check also requires state 0, so "" only matches a list that has finished
            // loading, not one still on its way.
            return mail.state == 0 && shown.equals(senders);
        });
    }

    @Test
    public void mailboxReadsAndAnswersFriendRequests() throws Exception {
        Peer ann = Peer.loggedIn("ann");
        Peer ben = Peer.loggedIn("ben");
        // ann's request is confirmed before ben's is sent, so the order is fixed; the later tab
        // shows ben, the newer one, on top.
        ann.send("028RQ##" + name);
        ann.await(28);
        ben.send("028RQ##" + name);
        Phone.waitFor("two unread", () -> GameConfig.unreadCount == 2);
        // Opening the mailbox clears the unread count at once, before any list arrives.
        Phone.menu("menu", 3);
        final MessageScreen mail = (MessageScreen) roomList.subScreen;
        assertEquals(0, GameConfig.unreadCount);
        waitForList(mail, "Admin"); // the welcome note

        ann.send("025RQ##" + name + "##hello");
        Phone.waitFor("one unread", () -> GameConfig.unreadCount == 1);
        Phone.key(Phone.RIGHT);
        waitForList(mail, "ann");
        // Opening the row reads ann's message, which takes the unread count from 1 to 0.
        Phone.tap(40, 70); // the first row
        assertEquals("opened", 1, Phone.field(mail, "viewMode"));
        assertEquals(0, GameConfig.unreadCount);
        Phone.tap(30, 20); // the system tab closes the open entry
        waitForList(mail, "Admin");
        assertEquals("closed", 0, Phone.field(mail, "viewMode"));
        // a tab tapped while another tab's list is on its way waits for it
        synchronized (((GameController) Phone.canvas).eventQueue) {
            Phone.tap(90, 20);
            Phone.waitFor("the private list asked for", () -> mail.state == 1);
            Phone.tap(30, 20);
        }
        Phone.waitFor("marked read on the server", () -> ((String) Phone.field(mail, "receivedMessage"))
                .matches("\\d+/ann/hello/.*/1"));
        waitForList(mail, "ann");

        // Two more tabs to the right is the one listing both friend requests.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        waitForList(mail, "ben,ann");
        // These keys answer the two requests, and each answered row leaves the list until it is
        // empty.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        waitForList(mail, "");
        Phone.key(Phone.FIRE);
        assertEquals("nothing to open", 0, Phone.field(mail, "viewMode"));
        // Once both are answered, ann's 032 reply starts with the MIDlet's name while ben's is
        // only %, so the two answers differed.
        ann.send("032RQ");
        assertTrue(ann.await(32).startsWith(name + "/"));
        ben.send("032RQ");
        assertEquals("%", ben.await(32));
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(roomList.subScreen);
    }

    @Test
    public void friendListSendsAMessage() throws Exception {
        Peer cat = Peer.loggedIn("cat");
        Phone.menu("menu", 4);
        // With no friends, the room list shows an error box (state 1) saying the friend list is
        // empty; FIRE dismisses it.
        Phone.waitFor("no friends yet", () -> roomList.state == 1);
        assertEquals("Danh sách bạn bè trống", Phone.message(roomList, "errorDialog"));
        Phone.key(Phone.FIRE);

        // the MIDlet asks cat (as from a table) and cat accepts
        ((GameController) Phone.canvas).connection.writer.send("028RQ##cat");
        cat.await(115);
        cat.send("029RQ##" + Phone.midlet.myPlayer.id);
        assertEquals("SUCCESS", cat.await(29));

        Phone.menu("menu", 4);
        Phone.waitFor("the friend list", () -> roomList.subScreen instanceof MessageScreen2);
        final MessageScreen2 friends = (MessageScreen2) roomList.subScreen;
        // The friends load after the screen opens, so the test waits for the single row.
        Phone.waitFor("cat", () -> friends.messageList.items.size() == 1);
        assertEquals("cat", ((ChatItem) friends.messageList.getItem(0)).name);
        // With nothing typed, the second FIRE leaves the screen at state 2 instead of sending.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals("an empty message is not sent", 2, friends.state);
        Phone.type("xin chao");
        Phone.key(Phone.FIRE);
        assertEquals(0, friends.state);
        cat.await(115);
        // cat reads its messages with 027, and the reply holds the sender's name and the typed
        // text between slashes.
        cat.send("027RQ##2##0");
        assertTrue(cat.await(27).contains("/" + name + "/xin chao/"));
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(roomList.subScreen);
    }
}

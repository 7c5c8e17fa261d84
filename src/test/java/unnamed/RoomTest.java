/*
 * Exercises the room list and the rooms as the MIDlet's user, with Peers logging in over sockets
 * to fill tables and send invitations and messages. The helpers chain together: toRoomList makes a
 * fresh account and logs it in through the screens, and toRoom then enters the first room. master
 * seats a Peer at a table of room index 0, locked when a password is given. The phone starts once
 * for the class, and every test logs a new account in, so no test depends on another's account.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import com.bgate.game.GameController;

/**
 * The room list and a room: entering, the tables and their live changes, joining
 * (password, ER_9, ER_10), invitations, leaving, the gift offer, the rules notice, change password,
 * the menus' exit items and the unread badge. The MIDlet plays against Peers on the stand-in.
 */
public class RoomTest {

    /**
     * This counter is shared by toRoomList and master, so names stay distinct even when two
     * nanoTime remainders match.
     */
    static int accounts;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
    }

    /** Registers a fresh account and logs it in as a user does: login, server list, room list. */
    static String toRoomList() throws Exception {
        // For example, the third account made with a remainder of 41234 is named r3x41234.
        String name = "r" + (++accounts) + "x" + System.nanoTime() % 100000;
        Phone.midlet.userInfoRMS.setTableGuideShown(1);
        Phone.toRoomList(name);
        return name;
    }

    /** From the room list into the first room. */
    static BaseScreen2 toRoom() throws Exception {
        toRoomList();
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        return Phone.screen();
    }

    /** A Peer sitting as master at a table of room 1, with a password when one is given. */
    static Peer master(int table, String password) throws Exception {
        Peer peer = Peer.loggedIn("m" + (++accounts) + "x" + System.nanoTime() % 100000);
        // 003 with 0 enters the first room. 005 sits at the given table index, with % where a
        // locked table takes its password, as in 005RQ##3##pw below.
        peer.send("003RQ##0");
        peer.await(3);
        peer.send("005RQ##" + table + "##%");
        peer.await(5);
        if (password != null) {
            // 023 sets the password that marks the table locked (status 1) for others.
            peer.send("023RQ##" + password);
            peer.await(23);
        }
        return peer;
    }

    static TableSeat table(BaseScreen2 room, int index) throws Exception {
        // Tables are read by list index, so index 4 is the tile shown as table 5.
        return (TableSeat) ((ItemList) Phone.field(room, "tableList")).getItem(index);
    }

    static int[] seats(TableSeat table) throws Exception {
        return (int[]) Phone.field(table, "seats");
    }

    static void waitForState(final BaseScreen2 screen, final int state) throws Exception {
        Phone.waitFor("state " + state, () -> screen.state == state);
    }

    /** Takes coins off the account on the server (an avatar bought over the MIDlet's connection). */
    static void spend() throws Exception {
        ((GameController) Phone.canvas).connection.writer.send("036RQ##1");
        Thread.sleep(300);
    }

    @Test
    public void enteringARoomShowsItsTables() throws Exception {
        // Table index 1 is locked before the MIDlet arrives, so its state must come with the first
        // list rather than a later push.
        master(1, "pw");
        toRoomList();
        Phone.tap(40, 73); // the tile of room 1
        Phone.waitForScreen(RoomScreen.class);
        final BaseScreen2 room = Phone.screen();
        assertEquals(10, ((ItemList) Phone.field(room, "tableList")).items.size());
        TableSeat locked = table(room, 1);
        // Seat codes as the later tests read them: 1 is taken and 2 is free.
        assertEquals("table locked before the list loaded", 1, locked.status);
        assertEquals(10, locked.bet);
        assertEquals(1, seats(locked)[0]);
        assertEquals(2, seats(locked)[1]);
        assertEquals(0, table(room, 0).status);
    }

    @Test
    public void roomFollowsTableChanges() throws Exception {
        final BaseScreen2 room = toRoom();
        final TableSeat t = table(room, 2);
        Peer a = master(2, null);
        // The room learns each change only from a push, so every step waits until the TableSeat
        // shows it.
        Phone.waitFor("102", () -> seats(t)[0] == 1);
        a.send("007RQ##50");
        Phone.waitFor("104", () -> t.bet == 50);
        a.send("023RQ##pw");
        Phone.waitFor("112", () -> t.status == 1);
        a.send("024RQ");
        Phone.waitFor("114", () -> t.status == 0);
        Peer b = Peer.loggedIn("b" + System.nanoTime() % 100000);
        b.send("003RQ##0");
        b.await(3);
        b.send("005RQ##2##%");
        b.await(5);
        // b takes seat 1. a's 033 for seat 1 frees it again, turning the code from 1 to 2.
        Phone.waitFor("102 seat 1", () -> seats(t)[1] == 1);
        a.send("033RQ##1");
        Phone.waitFor("120", () -> seats(t)[1] == 2);
        // b sits again and sends 008; a's 011 then sets status 2.
        b.send("005RQ##2##%");
        b.await(5);
        b.send("008RQ");
        b.await(8);
        a.send("011RQ");
        Phone.waitFor("107", () -> t.status == 2);
        // Both players leave with 012. After the last one the table returns to status 0 with bet
        // 10, the value a fresh table shows.
        a.send("012RQ");
        Phone.waitFor("109", () -> seats(t)[0] == 2);
        b.send("012RQ");
        Phone.waitFor("110 and the emptied table", () -> t.status == 0 && t.bet == 10 && seats(t)[1] == 2);
        assertEquals(0, room.state);
    }

    @Test
    public void refusedQuitLeavesLaterRepliesWhole() throws Exception {
        final BaseScreen2 room = toRoom();
        final TableSeat t = table(room, 7);
        // a refusal of 006RQ, which the stand-in never sends
        ((GameController) Phone.canvas).eventQueue.addElement(new ServerMessage(6, -1, "FAIL"));
        master(7, null);
        Phone.waitFor("102 after the refusal", () -> seats(t)[0] == 1);
        assertEquals(0, room.state);
    }

    @Test
    public void joiningAPasswordTableAsksForItAndRefusesAWrongOne() throws Exception {
        master(4, "pw");
        final BaseScreen2 room = toRoom();
        Phone.tap(120, 144); // the tile of table 5
        // Tapping a locked table opens the password box, state 7.
        assertEquals("password asked", 7, room.state);
        Phone.type("no");
        Phone.key(Phone.FIRE);
        // The wrong password comes back as an error box, state 1; two FIREs close it and return to
        // the password box.
        Phone.waitFor("ER_9", () -> room.state == 1);
        assertEquals("Sai mật khẩu vào bàn", Phone.message(room, "errorDialog"));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(7, room.state);
        Phone.key(Phone.RIGHT_SOFT); // clears the wrong password
        Phone.type("pw");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        // The MIDlet joins with joinMode 1, against 0 when it takes an empty table as master.
        assertEquals(4, Phone.midlet.myPlayer.table);
        assertEquals(1, Phone.midlet.myPlayer.joinMode);
    }

    @Test
    public void joiningAnEmptyTableMakesTheMaster() throws Exception {
        final BaseScreen2 room = toRoom();
        ItemList list = (ItemList) Phone.field(room, "tableList");
        // a drag over the tiles scrolls and joins nothing
        Phone.display().pointerPressed(120, 250);
        Phone.display().pointerReleased(120, 150);
        Thread.sleep(150);
        assertEquals(0, room.state);
        assertTrue("scrolled", list.getItem(0).getY() < list.y);
        // Nine RIGHTs from index 0 reach index 9, the last of the ten tables.
        for (int i = 0; i < 9; i++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        assertEquals(9, Phone.midlet.myPlayer.table);
        assertEquals(0, Phone.midlet.myPlayer.joinMode);
    }

    @Test
    public void tooLittleMoneyOffersCoins() throws Exception {
        Peer a = master(6, null);
        // The bet becomes 111, and 18 × 111 = 1998. A fresh 2000 would pass, but after spend the
        // server holds 1500, so joining is refused.
        a.send("007RQ##111");
        a.await(7);
        final BaseScreen2 room = toRoom();
        spend();
        for (int i = 0; i < 6; i++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("ER_10", () -> room.state == 1);
        assertEquals("Tiền phải lớn hơn 18 lần tiền cược", Phone.message(room, "errorDialog"));
        // Closing the error leaves an offer at state 2, whose left soft key opens the coin
        // purchase screen.
        Phone.key(Phone.FIRE);
        assertEquals(2, room.state);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(room.subScreen instanceof CardPurchaseScreen);
        Phone.key(Phone.RIGHT_SOFT);

        // a later wrong password only closes its box, with no offer of coins
        master(4, "pw");
        // Waiting for status 1 makes sure the lock has reached the room before the tap, or no
        // password would be asked. The two LEFTs move from index 6 to 4.
        Phone.waitFor("table 5 locked", () -> table(room, 4).status == 1);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals("password asked", 7, room.state);
        Phone.type("no");
        Phone.key(Phone.FIRE);
        Phone.waitFor("ER_9", () -> room.state == 1);
        Phone.key(Phone.FIRE);
        assertEquals(0, room.state);
    }

    @Test
    public void leavingTheRoomUpdatesMoneyAndRoomCounts() throws Exception {
        master(0, null);
        toRoom();
        spend();
        // The phone keeps the old 2000 while in the room. The room list shows 1500 once the room
        // is left, after spend took 500.
        assertEquals(2000, Phone.midlet.myPlayer.money);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(RoomSelectScreen.class);
        assertEquals(1500, Phone.midlet.myPlayer.money);
        assertEquals(1, Phone.midlet.myPlayer.level);
        ItemList rooms = (ItemList) Phone.field(Phone.screen(), "roomList");
        // Four rooms are listed: index 0 counts the Peer seated by master(0), and index 1 has
        // nobody.
        assertEquals(4, rooms.items.size());
        assertTrue("the master counted", (Integer) Phone.field(rooms.getItem(0), "value") > 0);
        assertEquals(0, Phone.field(rooms.getItem(1), "value"));
    }

    @Test
    public void invitationSeatsThePlayerAtThatTable() throws Exception {
        Peer a = master(3, null);
        a.send("007RQ##20");
        final BaseScreen2 room = toRoom();
        Phone.key(Phone.LEFT_SOFT);
        // The invitation arrives while the menu is open (state 4) and is held back until the menu
        // closes; it then shows as a confirm box, state 2.
        a.send("049RQ##0##3");
        Thread.sleep(300);
        assertEquals("held while the menu is open", 4, room.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("invitation", () -> room.state == 2);
        // The text counts from 1, so "Bàn 4" is table index 3. Accepting seats the MIDlet there
        // with the 20 bet that a set.
        assertTrue(Phone.message(room, "confirmDialog").contains("Phòng 1 .Bàn 4"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen(TableScreen.class);
        assertEquals(3, Phone.midlet.myPlayer.table);
        assertEquals(20, TableScreen.currentBet);
        a.await(101);

        // at a table too, which has a password and a third player
        a.send("023RQ##pw");
        Peer c = Peer.loggedIn("c" + System.nanoTime() % 100000);
        c.send("003RQ##0");
        c.await(3);
        c.send("005RQ##3##pw");
        // The test waits until the old table really has a third player and a password, so the
        // checks after the move prove they were cleared from TableScreen's shared state.
        Phone.waitFor("the third player", () -> TableMasterTest.seat(2) != null && "pw".equals(TableScreen.tablePassword));
        Peer b = master(5, null);
        b.send("049RQ##0##5");
        final BaseScreen2 table = Phone.screen();
        Phone.waitFor("invitation at the table", () -> table.state == 2);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the other table", () -> Phone.screen() != table && Phone.screen() instanceof TableScreen);
        assertEquals(5, Phone.midlet.myPlayer.table);
        b.await(101);
        assertNull("no player of the old table", TableMasterTest.seat(2));
        assertFalse("no password of the old table", "pw".equals(TableScreen.tablePassword));
    }

    @Test
    public void masterInvitesAPlayerOfTheRoom() throws Exception {
        String name = toRoomList();
        for (int i = 0; i < 3; i++) {
            // Room index 3 is empty, so FIRE on its first table makes the MIDlet that table's
            // master, alone.
            Phone.key(Phone.RIGHT); // room 4, where nobody else sits
        }
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        final BaseScreen2 table = Phone.screen();
        Peer guest = Peer.loggedIn("g" + System.nanoTime() % 100000);
        // guest enters room index 3 so that it can be invited.
        guest.send("003RQ##3");
        guest.await(3);
        Phone.menu("menu", 2); // "Mời người chơi"
        // The 050 the guest receives matches the account, room index 3, table index 0 and bet 10.
        assertEquals(name + "&3&0&10", guest.await(50));
        // A success box (state 1) confirms the invitation. The guest's 051 for that table then
        // lists the MIDlet's name.
        Phone.waitFor("sent", () -> table.state == 1);
        assertEquals("Gửi lời mời thành công", Phone.message(table, "errorBox"));
        guest.send("051RQ##3##0");
        assertTrue(guest.await(51).contains(name + "/"));
    }

    @Test
    public void rulesNoticeLeadsToTheRulesPage() throws Exception {
        toRoomList();
        // With the stored guide version at 0, entering the room brings up the rules notice as
        // state 2.
        Phone.midlet.userInfoRMS.setGuideVersion(0);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        final BaseScreen2 room = Phone.screen();
        waitForState(room, 2);
        // Its left soft key opens ProfileScreen and stores version 2. After the page closes and a
        // 200 ms wait, the room is back at state 0 with no notice.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(room.subScreen instanceof ProfileScreen);
        assertEquals(2, Phone.midlet.userInfoRMS.guideVersion);
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(room.subScreen);
        Thread.sleep(200);
        assertEquals(0, room.state);
    }

    @Test
    public void giftOfferIsAnsweredUnpaid() throws Exception {
        toRoomList();
        final BaseScreen2 list = Phone.screen();
        // giftStatus 0 makes the room list show the gift offer (state 2).
        Phone.midlet.myPlayer.giftStatus = 0;
        waitForState(list, 2);
        assertTrue(Phone.message(list, "optionDialog").contains("5000 xu"));
        // Clearing the requests first means only this offer's URLs are checked. The left soft key
        // hands an SMS URL to the phone, no payment reaches the server, and so the error box
        // follows and money stays 2000.
        Phone.requests.clear();
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("unpaid", () -> list.state == 1);
        assertEquals("Giao dịch thất bại !", Phone.message(list, "errorDialog"));
        assertTrue(Phone.requests.toString(), Phone.requests.toString().contains("sms:8300?body=QUIZ "));
        assertEquals(2000, Phone.midlet.myPlayer.money);
    }

    @Test
    public void changePasswordFromBothMenus() throws Exception {
        toRoomList();
        final BaseScreen2 list = Phone.screen();
        Phone.requests.clear();
        Phone.menu("menu", 5); // "Đổi Mật Khẩu"
        // The room list's password box is state 5, while the same item in the room's menuList
        // opens state 6.
        assertEquals(5, list.state);
        Phone.type("newpwx");
        Phone.key(-8); // the clear key takes the last character
        assertEquals("newpw", ((TextInput) Phone.field(list, "textInput")).getText());
        Phone.key(Phone.FIRE);
        // The server refuses the change. An SMS request carrying the player id still goes to the
        // phone.
        Phone.waitFor("71", () -> list.state == 1);
        assertEquals("Đổi mật khẩu thất bại", Phone.message(list, "errorDialog"));
        assertTrue(Phone.requests.toString().contains("sms:8300?body=GAMEHUB MK " + Phone.midlet.myPlayer.id));

        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        final BaseScreen2 room = Phone.screen();
        Phone.menu("menuList", 5);
        assertEquals(6, room.state);
        Phone.type("newpw");
        Phone.key(Phone.FIRE);
        Phone.waitFor("71 in the room", () -> room.state == 1);
        assertEquals("Đổi mật khẩu thất bại", Phone.message(room, "errorDialog"));
        // serverData is empty once the error is shown.
        assertEquals("", Phone.field(room, "serverData"));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT); // leave: the room list drops the 72 the room keeps requeuing
        Phone.waitForScreen(RoomSelectScreen.class);
    }

    @Test
    public void exitItemsLeaveTheRoomAndTheRoomList() throws Exception {
        toRoom();
        // The room's last item goes back to the room list. The room list's item 6 logs out, and
        // the controller's connection is then null.
        Phone.menu("menuList", 6); // "Thoát", the last item
        Phone.waitForScreen(RoomSelectScreen.class);
        Phone.menu("menu", 6);
        Phone.waitForScreen(LoginScreen.class);
        assertNull(((GameController) Phone.canvas).connection);
    }

    @Test
    public void unreadBadgeCountsNewMessages() throws Exception {
        String name = toRoomList();
        // unreadCount is static and carries over from earlier tests, so it is compared with its
        // value before this test.
        int before = GameConfig.unreadCount;
        Peer friend = Peer.loggedIn("f" + System.nanoTime() % 100000);
        friend.send("025RQ##" + name + "##xin chao");
        Phone.waitFor("115 in the room list", () -> GameConfig.unreadCount == before + 1);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        friend.send("025RQ##" + name + "##lan nua");
        // Each message from the friend adds one, in the room list and inside a room alike. In the
        // room it does not open an error box, state 1.
        Phone.waitFor("115 in the room", () -> GameConfig.unreadCount == before + 2);
        assertFalse(Phone.screen().state == 1);
    }
}

/*
 * Opens the avatar shop and the rankings from a room's menuList and checks them against the money
 * and avatars the server keeps for each account. Setup logs a fresh account into the room list and
 * presses FIRE to enter the first room. Each test closes its sub-screen with the right soft key,
 * so the room is left as it was found.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The avatar shop and the rankings
 * from a room's menu, against what the stand-in keeps of the accounts.
 */
public class MenuRoomTest {

    static String name;
    static BaseScreen2 room;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        name = RoomTest.toRoomList();
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(RoomScreen.class);
        room = Phone.screen();
    }

    @Test
    public void shopSellsAvatarsByThePage() throws Exception {
        Phone.menu("menuList", 1);
        Phone.waitFor("the shop", () -> room.subScreen instanceof AvatarShopScreen);
        AvatarShopScreen shop = (AvatarShopScreen) room.subScreen;
        // Both purchases are measured against this starting balance.
        int money = Phone.midlet.myPlayer.money;
        // One RIGHT selects the second avatar. Buying it takes 500 and stores its id, 2, as the
        // player's avatar.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        MenuCardTest.waitForState(shop, 2);
        assertEquals("Đổi avatar thành công", Phone.message(shop, "resultPopup"));
        assertEquals("the second avatar costs 5 hundreds", money - 500, Phone.midlet.myPlayer.money);
        assertEquals("the id bought, not the place in the list", 2, Phone.midlet.myPlayer.avatar);
        Phone.key(Phone.FIRE);

        // right from the last column goes to the next page; #10 costs more than is left
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        // After the third RIGHT the page starts at offset 9.
        assertEquals(9, Phone.field(shop, "pageOffset"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        MenuCardTest.waitForState(shop, 2);
        // The refused purchase leaves the money where the first purchase put it.
        assertEquals("Đổi avatar thất bại", Phone.message(shop, "resultPopup"));
        assertEquals(money - 500, Phone.midlet.myPlayer.money);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(room.subScreen);
    }

    @Test
    public void rankingsListTheAccounts() throws Exception {
        // poor buys over 036 before the rankings open, so it has a known balance of 500 to appear
        // in the first list.
        Peer poor = Peer.loggedIn("poor");
        poor.send("036RQ##5");
        poor.await(36);
        Phone.menu("menuList", 2);
        Phone.waitFor("the rankings", () -> room.subScreen instanceof RankingScreen);
        final RankingScreen ranking = (RankingScreen) room.subScreen;
        // The names array is set only once the rankings arrive.
        Phone.waitFor("the lists", () -> Phone.field(ranking, "names") != null);
        String[][] names = (String[][]) Phone.field(ranking, "names");
        String[][] values = (String[][]) Phone.field(ranking, "values");
        // The first list holds two accounts: the MIDlet's, with its current money, then poor with
        // 500.
        assertArrayEquals(new String[] {name, "poor"}, names[0]);
        assertArrayEquals(new String[] {String.valueOf(Phone.midlet.myPlayer.money), "500"}, values[0]);
        // The other three lists each hold two names, both with the value 0.
        for (int i = 1; i < 4; i++) {
            assertEquals(2, names[i].length);
            assertArrayEquals(new String[] {"0", "0"}, values[i]);
        }
        Phone.key(Phone.RIGHT_SOFT);
        assertNull(room.subScreen);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the update notice (79 at login) in the room list and its "Tải bản mới" menu item. */
public class RoomUpdateTest {


    @BeforeClass
    public static void start() throws Exception {
        Phone.start("Đã có phiên bản mới 2.1");
    }

    @Test
    public void updateNoticeOffersTheNewVersion() throws Exception {
        RoomTest.toRoomList();
        final BaseScreen2 list = Phone.screen();
        Phone.waitFor("the notice", () -> list.state == 6);
        assertEquals("Đã có phiên bản mới 2.1", Phone.message(list, "nameDialog"));
        Phone.key(Phone.FIRE);
        assertEquals(0, list.state);
        assertEquals("Tải bản mới", Phone.field(((ScrollMenu) Phone.field(list, "menu")).items[0], "label"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> !Phone.canvas.running);
        Phone.waitFor("the download", () -> Phone.requests.toString().contains(GameConfig.url));
    }
}

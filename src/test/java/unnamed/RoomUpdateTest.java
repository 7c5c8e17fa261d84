package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

/** The update notice (79 at login) in the room list and its "Tải bản mới" menu item. */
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
        assertEquals("Đã có phiên bản mới 2.1", Phone.message(list, "helpDialog"));
        Phone.key(Phone.FIRE);
        assertEquals(0, list.state);
        ScrollMenu menu = (ScrollMenu) Phone.field(list, "menu");
        assertEquals("Tải bản mới", Phone.field(menu.items[0], "label"));

        // Two quick presses past the last row slide the eight items two rows, and a tap above
        // the panel, where a hidden item now lies, selects nothing.
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.DOWN);
        }
        for (int i = 0; i < 2; i++) {
            Phone.display().keyPressed(Phone.DOWN);
            Phone.display().keyReleased(Phone.DOWN);
        }
        Thread.sleep(400);
        int top = (Integer) Phone.field(menu, "originY");
        assertEquals(7, menu.selectedIndex);
        assertTrue("the selected item in the panel", menu.items[7].y + menu.items[7].height <= top + menu.layerHeight);
        Phone.tap(20, top - 10);
        assertEquals(4, list.state);
        assertEquals(7, menu.selectedIndex);
        Phone.key(Phone.LEFT_SOFT);
        Phone.menu("menu", 0);
        Phone.waitFor("the MIDlet to end", () -> !Phone.canvas.running);
        Phone.waitFor("the download", () -> Phone.requests.toString().contains(GameConfig.url));
    }
}

package unnamed;

import com.bgate.game.ServerEntry;

import java.util.Vector;

/**
 * Client settings and the values the server sends at login (update notice, card prices, monthly
 * offer), kept for every screen.
 */
public final class GameConfig {

    /** The login server. */
    public static String loginHost = "localhost";
    public static int loginPort = 5555;

    /** The game servers of the server list (ServerEntry). */
    public static Vector entries = new Vector();

    static {
        entries.addElement(new ServerEntry("Server 1", "localhost", 5555));
        entries.addElement(new ServerEntry("Server 2", "localhost", 5555));
    }

    /** Sent as the last field of the login and register requests. */
    public static String clientVersion = "2.0";
    /** Sent with a scratch card. */
    public static String providerId = "GAMEHUB";

    /** The items listed in the login reply (Item). */
    public static Vector items = new Vector();

    /** Set when an update notice arrives; the room list then shows it once. */
    public static boolean updateNoticePending;
    /** Text of the update notice; when not empty the menus offer the new version. */
    public static String updateNotice = "";
    /** Where the new version is downloaded. */
    public static String url = "http://portal.example/";

    public static int unreadCount;

    /** Scratch card list "label/code&label/code...". */
    public static String cardPrices = "";

    /** Monthly offer: price of the SMS, coins credited, and the code of the SMS. */
    public static int monthlyPrice;
    public static int monthlyBonus;
    public static String smsCode = "";

    /**
     * Body of the monthly gift offer.
     */
    public static String monthlyOfferMessage() {
        return "Đăng ký gói tháng chỉ với " + monthlyPrice + " đ, bạn được tặng ngay "
                + monthlyBonus + " xu. Bạn có muốn đăng ký không ?";
    }

    public static String minusMoneyMessage(int amount) {
        return "Tài khoản của bạn đã bị trừ " + amount + " xu !";
    }

    public static String formatLevelUp(int level, int bonus) {
        return "Chúc mừng bạn đã vượt qua level " + level + " và được thưởng " + bonus + " xu !";
    }
}

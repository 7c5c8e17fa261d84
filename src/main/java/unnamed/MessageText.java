package unnamed;

/**
 * Texts of the scratch card screen.
 */
public final class MessageText {

    /**
     * Shown the first time the card list opens.
     */
    public static String cardNotice() {
        return "Chọn loại thẻ cào, rồi nhập mã số và số seri in trên thẻ để nạp xu vào tài khoản.";
    }

    /**
     * Shown when a card of value (đ) has added amount coins.
     */
    public static String cardSuccess(int value, int amount) {
        return "Nạp thẻ " + value + " đ thành công. Tài khoản của bạn được cộng " + amount + " xu.";
    }
}

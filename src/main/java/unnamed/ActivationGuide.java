package unnamed;

import com.bgate.game.SmsManager;

/**
 * The activation guide shown after registering or logging in to an account not yet activated.
 */
public final class ActivationGuide {

    /**
     * Names the activation SMS that the left soft key sends (SmsManager kind 0).
     */
    public static String text(SmsManager sms) {
        return "Tài khoản của bạn cần được kích hoạt. Chọn Đồng ý để gửi tin nhắn \""
                + sms.partnerCode + " KH <mã tài khoản>\" đến số " + sms.serviceNumber1
                + ". Kích hoạt xong, bạn được tặng 500 xu.";
    }
}

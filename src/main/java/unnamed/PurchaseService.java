package unnamed;

import com.bgate.game.SmsManager;

/**
 * Sends the SMS a screen asks for and tells the screen (onSendFailed) when the phone refuses it.
 */
public final class PurchaseService {

    private BaseScreen2 screen;
    private SmsManager sms;

    public PurchaseService(BaseScreen2 screen, SmsManager sms) {
        this.screen = screen;
        this.sms = sms;
    }

    public void sendSms(int id, int kind) {
        send(kind, String.valueOf(id));
    }

    public void purchase(String name, int kind) {
        send(kind, name);
    }

    private void send(int kind, String arg) {
        if (!sms.send(kind, arg)) {
            screen.onSendFailed(true);
        }
    }
}

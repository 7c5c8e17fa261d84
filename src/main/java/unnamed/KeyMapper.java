package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a key code into the action the screens test for: 200 + digit for the number keys and 211
 * for the clear key. Any other key comes back unchanged, and the screens hand it to their text
 * fields as it is.
 */
public final class KeyMapper {

    private static KeyMapper instance;

    public static KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    public int map(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 200 + keyCode - Canvas.KEY_NUM0;
        }
        // -8 is the clear key of many phones, and the emulator sends it for Backspace.
        if (keyCode == -8) {
            return 211;
        }
        return keyCode;
    }

    public static String deviceName() {
        return System.getProperty("microedition.platform");
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field drawn by its screen. Keys act only while it is focused, because screens
 * hand every key to several fields. With keyPad the number keys type by multi-tap (press again
 * within a second for the next letter); otherwise a key types the character of its code in the
 * QWERTY table. A password field shows '*' for each character.
 */
public final class TextInput {

    public static int[] keyCodes;
    public static char[] keyChars;

    private static final String QWERTY = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + " .,@_-!?:;'\"()/+*#&%$=<>";
    private static final String[] TAPS = {" 0", ".,?!@-_1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"};
    private static final int TAP_TIME = 1000;

    static {
        keyChars = QWERTY.toCharArray();
        keyCodes = new int[keyChars.length];
        // The keyboard sends a printable key as the code of its character.
        for (int i = 0; i < keyChars.length; i++) {
            keyCodes[i] = keyChars[i];
        }
    }

    public boolean password;
    public int mode;
    private boolean keyPad;
    private int maxLength;
    private boolean focused;
    private StringBuffer text = new StringBuffer();
    private int cursor;
    private int tapKey = -1;
    private int tapIndex;
    private long tapAt;
    private long blinkAt;
    private boolean cursorShown;

    /**
     * mode 0 takes any text, mode 2 digits only.
     */
    public TextInput(int maxLength, int mode, boolean password, boolean keyPad) {
        this.maxLength = maxLength;
        this.mode = mode;
        this.password = password;
        this.keyPad = keyPad;
    }

    public void update() {
        long now = System.currentTimeMillis();
        if (now - blinkAt > 500) {
            cursorShown = !cursorShown;
            blinkAt = now;
        }
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        String shown = text.toString();
        if (password) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        Font font = Font.getDefaultFont();
        int cursorX = font.substringWidth(shown, 0, cursor);
        // Long text scrolls left so the cursor stays inside the field.
        int offset = 0;
        if (cursorX > w - 6) {
            offset = w - 6 - cursorX;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setFont(font);
        g.setColor(0x000000);
        int textY = y + (h - font.getHeight()) / 2;
        g.drawString(shown, x + 2 + offset, textY, Graphics.TOP | Graphics.LEFT);
        if (focused && cursorShown) {
            g.drawLine(x + 2 + offset + cursorX, textY, x + 2 + offset + cursorX, textY + font.getHeight() - 1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void appendKey(int keyCode) {
        if (!focused) {
            return;
        }
        if (keyPad && keyCode >= '0' && keyCode <= '9') {
            if (mode == 2) {
                tapKey = -1;
                insert((char) keyCode);
                return;
            }
            String letters = TAPS[keyCode - '0'];
            long now = System.currentTimeMillis();
            if (keyCode == tapKey && now - tapAt <= TAP_TIME && cursor > 0) {
                tapIndex = (tapIndex + 1) % letters.length();
                text.setCharAt(cursor - 1, letters.charAt(tapIndex));
            } else {
                tapKey = -1;
                if (!insert(letters.charAt(0))) {
                    return;
                }
                tapKey = keyCode;
                tapIndex = 0;
            }
            tapAt = now;
            return;
        }
        tapKey = -1;
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                char c = keyChars[i];
                if (mode != 2 || (c >= '0' && c <= '9')) {
                    insert(c);
                }
                return;
            }
        }
    }

    private boolean insert(char c) {
        if (text.length() >= maxLength) {
            return false;
        }
        text.insert(cursor, c);
        cursor++;
        return true;
    }

    /**
     * Deletes the character before the cursor.
     */
    public void deleteChar() {
        if (!focused) {
            return;
        }
        tapKey = -1;
        if (cursor > 0) {
            text.deleteCharAt(cursor - 1);
            cursor--;
        }
    }

    /**
     * Deletes all the text.
     */
    public void clear() {
        setText("");
    }

    public void cursorLeft() {
        if (!focused) {
            return;
        }
        tapKey = -1;
        if (cursor > 0) {
            cursor--;
        }
    }

    public void cursorRight() {
        if (!focused) {
            return;
        }
        tapKey = -1;
        if (cursor < text.length()) {
            cursor++;
        }
    }

    /**
     * The real text, also on a password field (callers test its length and the input form is
     * filled with it); only paint() masks it.
     */
    public String getText() {
        return text.toString();
    }

    public void setText(String value) {
        text = new StringBuffer(value == null ? "" : value);
        cursor = text.length();
        tapKey = -1;
    }

    public String getPassword() {
        return text.toString();
    }

    public void setPassword(String value) {
        setText(value);
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        if (!focused) {
            tapKey = -1;
        }
    }

    public boolean isEditable() {
        return focused;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}

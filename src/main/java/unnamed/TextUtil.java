package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits reply payloads and draws text in the one game font. Colours are ARGB ints as the callers
 * write them (-1 is white, 0xff000000 black); the alpha byte is ignored. An outline colour of 0
 * draws no outline; the callers' only other outline is one in the text's own colour, which draws
 * the text bold. A '\n' in the text starts a new line.
 */
public final class TextUtil {

    private static Font font;

    private static Font font() {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        return font;
    }

    /**
     * Splits on the separator and drops empty fields, so "a&&b" and "&a&b&" both give {a, b} and
     * "*5" split on '*' gives {5}. A null text gives no fields.
     */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        if (text != null) {
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == separator) {
                    if (i > start) {
                        parts.addElement(text.substring(start, i));
                    }
                    start = i + 1;
                }
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Width in pixels of the widest line of the text.
     */
    public static int stringWidth(String text) {
        String[] lines = lines(text);
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = font().stringWidth(lines[i]);
            if (w > widest) {
                widest = w;
            }
        }
        return widest;
    }

    /**
     * Height of one line of text.
     */
    static int lineHeight() {
        return font().getHeight();
    }

    /**
     * Each line centred on centreX; the first line's top is at y.
     */
    public static void drawCentered(Graphics g, String text, int color, int outlineColor, int centreX, int y) {
        String[] lines = lines(text);
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], color, outlineColor, centreX - font().stringWidth(lines[i]) / 2, y + i * lineHeight());
        }
    }

    /**
     * Left-aligned text with its top-left corner at (x, y).
     */
    public static void drawLabel(Graphics g, String text, int color, int outlineColor, int x, int y) {
        String[] lines = lines(text);
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], color, outlineColor, x, y + i * lineHeight());
        }
    }

    /**
     * Left-aligned text broken at spaces so no line is wider than maxWidth.
     */
    public static void drawWrappedText(Graphics g, String text, int color, int outlineColor, int x, int y, int maxWidth) {
        String[] lines = wrap(text, maxWidth);
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], color, outlineColor, x, y + i * lineHeight());
        }
    }

    /**
     * The lines drawWrappedText draws: '\n' ends a line, and words go on the next line when they
     * would pass maxWidth. A word wider than maxWidth on its own is broken between characters.
     */
    static String[] wrap(String text, int maxWidth) {
        Vector result = new Vector();
        String[] paragraphs = lines(text);
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            if (rest.length() == 0) {
                result.addElement("");
                continue;
            }
            while (rest.length() > 0) {
                if (font().stringWidth(rest) <= maxWidth) {
                    result.addElement(rest);
                    break;
                }
                // The longest head that fits (at least one character), cut at the last space in
                // it if there is one.
                int end = 1;
                int high = rest.length();
                while (end < high) {
                    int middle = (end + high + 1) / 2;
                    if (font().substringWidth(rest, 0, middle) <= maxWidth) {
                        end = middle;
                    } else {
                        high = middle - 1;
                    }
                }
                int space = rest.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
                result.addElement(rest.substring(0, end));
                rest = rest.substring(end).trim();
            }
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    /**
     * The text cut with ".." so it is no wider than maxWidth.
     */
    static String fit(String text, int maxWidth) {
        if (font().stringWidth(text) <= maxWidth) {
            return text;
        }
        int end = 0;
        int high = text.length();
        while (end < high) {
            int middle = (end + high + 1) / 2;
            if (font().stringWidth(text.substring(0, middle) + "..") <= maxWidth) {
                end = middle;
            } else {
                high = middle - 1;
            }
        }
        return text.substring(0, end) + "..";
    }

    private static String[] lines(String text) {
        Vector result = new Vector();
        if (text != null) {
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n') {
                    result.addElement(text.substring(start, i));
                    start = i + 1;
                }
            }
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    private static void drawLine(Graphics g, String line, int color, int outlineColor, int x, int y) {
        g.setFont(font());
        g.setColor(color & 0xFFFFFF);
        if (outlineColor != 0) {
            // an outline in the text's own colour: a bold stroke
            g.drawString(line, x + 1, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

package com.bgate.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The game's art. No image files ship with the game, so every sprite, tiled layer and image is a
 * blank placeholder made here in code: a flat colour with a darker edge, one shade per frame so
 * frame changes show, sized for the 240x320 layouts. Only the glyph images (the timer digits and
 * the emoticon grid) get their characters drawn on.
 */
public class GameDesign {

    /** 10 x 6 cells of 18 px, one per Player.emoticons code. */
    public static Image emoticonSheet = createEmoticonSheet();

    private static Image digitImage;

    private static final int TIMER_COLOR = 0x263238;

    /**
     * Soft keys: frame 0 the left key, 1 the centre (fire) key, 2 spare, 3 the right key.
     */
    public static Sprite createButtonSprite() {
        return sprite(64, 30, new int[] {0x1B5E70, 0x237A8F, 0x2A8CA3, 0x145060});
    }

    /** The bar across the bottom, under the soft keys. */
    public static Sprite createFooterSprite() {
        return sprite(240, 36, new int[] {0x0B4452});
    }

    /** The title plate at the top centre; frame 1 is the table's second plate. */
    public static Sprite createTitleSprite() {
        return sprite(120, 40, new int[] {0x0A6E82, 0x0D4F5C});
    }

    /** The light bar behind the title plate; the money and score under its icons are black. */
    public static TiledLayer createHeaderLayer(int width) {
        return layer(width, 36, 0x9FD8E0);
    }

    /** The 148 px wide panel of the menus, the player info and the sub-screen headers. */
    public static TiledLayer createPanelLayer(int height) {
        return layer(148, height, 0x7A3B1A);
    }

    /**
     * Small icons: 0 and 1 the pot, 2 money, 3 score, 4 the shop cart, 5 the winner mark.
     */
    public static Sprite createIconSprite() {
        return sprite(16, 16, new int[] {0xFF9800, 0xFB8C00, 0xF5C400, 0x4CAF50, 0xE91E63, 0xFFD700});
    }

    /** The unread mail badge. */
    public static Sprite createMessageIconSprite() {
        return sprite(16, 12, new int[] {0xFFEB3B});
    }

    /** Shop page dots: 0 other page, 1 this page. */
    public static Sprite createPageDotSprite() {
        return sprite(8, 8, new int[] {0x888888, 0xDB552D});
    }

    /** Shop avatars, one shade per avatar id. */
    public static Sprite createAvatarSprite() {
        return sprite(50, 50, new int[] {0x5C6BC0, 0x26A69A, 0xAB47BC, 0xEF5350, 0x8D6E63, 0x42A5F5, 0x66BB6A, 0xFFA726});
    }

    /** The login screen's logo plate. */
    public static Sprite createTitle() {
        return sprite(200, 50, new int[] {0x0A6E82});
    }

    public static Sprite createSubtitle() {
        return sprite(160, 16, new int[] {0x04A5B8});
    }

    public static Sprite createActionIcon() {
        return sprite(12, 12, new int[] {0xDB552D});
    }

    /** Label column of the two login fields, one 39 px row each. */
    public static Sprite createLoginBox() {
        return sprite(80, 78, new int[] {0x03788A});
    }

    /** Label column of the three registration fields. */
    public static Sprite createRegisterBox() {
        return sprite(80, 120, new int[] {0x03788A});
    }

    /** Check box: 0 clear, 1 ticked. */
    public static Sprite createCheckBox() {
        return sprite(14, 14, new int[] {0xFFFFFF, 0x4CAF50});
    }

    /** The question panel; the question is drawn on it in black. All layouts get the same size. */
    public static Sprite createQuestionPanel(int layoutMode) {
        return sprite(150, 110, new int[] {0xFFF3D6});
    }

    /** An answer button: 0 normal, 1 and 2 the blink of the right answer, 2 also the chosen one. */
    public static Sprite createChoiceButton(int layoutMode) {
        return sprite(105, 66, new int[] {0x1B3F8B, 0x2E7D32, 0xD35400});
    }

    /** The frame the countdown digits are drawn in. */
    public static Sprite createTimerFrame(int layoutMode) {
        return sprite(60, 40, new int[] {TIMER_COLOR});
    }

    /**
     * The answer marks: 5 columns, 2 rows, one cell per question; tile 1 right, 2 not answered,
     * 3 wrong.
     */
    public static TiledLayer createProgressLayer() {
        return new TiledLayer(5, 2, frames(12, 10, new int[] {0x4CAF50, 0x9E9E9E, 0xE53935}), 12, 10);
    }

    /** The clock shown while waiting for the result; stepped with nextFrame. */
    public static Sprite createClockSprite() {
        return sprite(16, 16, new int[] {0xFFEB3B, 0xFDD835, 0xFBC02D, 0xF9A825});
    }

    /** The centre of the three-row table. */
    public static Sprite createCenterFrame() {
        return sprite(96, 70, new int[] {0x0D4F5C, 0x0F5F6E});
    }

    /**
     * 11 cells of 10 x 16: the digits 0 to 9, then ':' (also used for '$' and 'x'), white on the
     * timer frame's colour.
     */
    public static Image getDigitImage() {
        if (digitImage == null) {
            digitImage = Image.createImage(110, 16);
            Graphics g = digitImage.getGraphics();
            g.setColor(TIMER_COLOR);
            g.fillRect(0, 0, 110, 16);
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            String glyphs = "0123456789:";
            for (int i = 0; i < glyphs.length(); i++) {
                g.drawChar(glyphs.charAt(i), i * 10 + 5, 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
        return digitImage;
    }

    private static Image createEmoticonSheet() {
        Image image = Image.createImage(180, 108);
        Graphics g = image.getGraphics();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < 60; i++) {
            int x = i % 10 * 18;
            int y = i / 10 * 18;
            g.setClip(x, y, 18, 18);
            g.setColor((i % 10 + i / 10) % 2 == 0 ? 0xFFF59D : 0xFFE082);
            g.fillRect(x, y, 18, 18);
            if (i < Player.emoticons.length) {
                g.setColor(0x000000);
                g.drawString(Player.emoticons[i], x + 9, y + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        return image;
    }

    private static Sprite sprite(int width, int height, int[] colors) {
        return new Sprite(frames(width, height, colors), width, height);
    }

    /**
     * Frames side by side, each filled with its colour and edged a shade darker.
     */
    private static Image frames(int width, int height, int[] colors) {
        Image image = Image.createImage(width * colors.length, height);
        Graphics g = image.getGraphics();
        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            g.setColor(c);
            g.fillRect(i * width, 0, width, height);
            g.setColor((c >> 16 & 0xFF) * 3 / 4, (c >> 8 & 0xFF) * 3 / 4, (c & 0xFF) * 3 / 4);
            g.drawRect(i * width, 0, width - 1, height - 1);
        }
        return image;
    }

    /**
     * A one-tile layer of the given size in one flat colour.
     */
    private static TiledLayer layer(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        TiledLayer tiledLayer = new TiledLayer(1, 1, image, width, height);
        tiledLayer.setCell(0, 0, 1);
        return tiledLayer;
    }
}

/*
 * Shows a fixed notice page made of a title bar, wrapped notice text and a footer with one button
 * image. It takes the game and design from the GameController passed to the constructor. It also
 * hands that controller's event queue, together with this screen, to a new MessageQueue. Every
 * input, update and message method is empty, so the page reacts to nothing itself and only render
 * draws.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class NoticeScreen extends BaseScreen2 {

    private PiPoOnline game;
    private GameDesign gameDesign;

    // Sprites and layers
    private Sprite footerIcon;
    private TiledLayer headerLayer;
    private Sprite titleIcon;
    private Sprite closeIcon;

    public NoticeScreen(GameController clientState) {
        super(clientState);

        // Initialize game reference
        game = clientState.game;
        gameDesign = game.gameDesign;

        // Initialize sprites and layers
        footerIcon = GameDesign.createFooterSprite();
        headerLayer = GameDesign.createHeaderLayer(width);
        titleIcon = GameDesign.createTitleSprite();
        closeIcon = GameDesign.createButtonSprite();
        // Frame 1 of the button sprite is the only button, centered at the bottom 3 pixels above
        // the edge.
        closeIcon.setFrame(1);

        // Position elements
        footerIcon.setPosition(getWidth() / 2 - footerIcon.getWidth() / 2, getHeight() - footerIcon.getHeight());
        titleIcon.setPosition(getWidth() / 2 - titleIcon.getWidth() / 2, 0);
        headerLayer.setPosition(getWidth() / 2 - headerLayer.getWidth() / 2, titleIcon.getHeight() / 2 - headerLayer.getHeight() / 2);
        closeIcon.setPosition(getWidth() / 2 - closeIcon.getWidth() / 2, getHeight() - 3 - closeIcon.getHeight());

        // The new MessageQueue is not stored in any field of this screen.
        new MessageQueue(clientState.eventQueue, this);
    }

    public final void release() {
    }

    public final void render(Graphics graphics) {
        // Draw background
        graphics.setColor(0, 44, 55);
        graphics.fillRect(0, 0, width, height);

        // Fixed text with \n breaks, wrapped to the full screen width and starting 5 pixels below
        // the title.
        String noticeText = "B\u1ea1n \u0111ang s\u1eed d\u1ee5ng phi\u00ean b\u1ea3n d\u00f9ng th\u1eed c\u1ee7a Ai l\u00e0 tri\u1ec7u ph\u00fa Online. \n- B\u1ea1n c\u00f3 10 l\u1ea7n ch\u01a1i th\u1eed b\u1eb1ng t\u00e0i kho\u1ea3n Guest. M\u1ed7i l\u1ea7n b\u1ea1n \u0111\u01b0\u1ee3c ph\u00e9p ch\u01a1i 180s.\n- H\u1ebft s\u1ed1 l\u1ea7n ch\u01a1i th\u1eed b\u1ea1n c\u1ea7n ph\u1ea3i k\u00edch ho\u1ea1t game \u0111\u1ec3 ch\u01a1i b\u1ea3n \u0111\u1ea7y \u0111\u1ee7\nB\u1ea1n vui l\u00f2ng truy c\u1eadp http://portal.example \u0111\u1ec3 c\u1eadp nh\u1eadt phi\u00ean b\u1ea3n m\u1edbi nh\u1ea5t c\u1ee7a Ai l\u00e0 tri\u1ec7u ph\u00fa Online. Xin c\u1ea3m \u01a1n !";

        TextUtil.drawWrappedText(graphics, noticeText, -1, 0, 0, titleIcon.getY() + titleIcon.getHeight() + 5, width);

        // Draw header section
        int backgroundColorR = 0;
        byte backgroundColorG = 44;
        byte backgroundColorB = 55;
        graphics.setColor(backgroundColorR, backgroundColorG, backgroundColorB);
        graphics.fillRect(0, 0, width, titleIcon.getHeight());

        headerLayer.paint(graphics);
        titleIcon.paint(graphics);

        // Draw title text
        TextUtil.drawCentered(graphics, "TH\u00d4NG B\u00c1O", -1, 0, titleIcon.getX() + titleIcon.getWidth() / 2, titleIcon.getY() + titleIcon.getHeight() / 2 - 8);

        // Draw footer section
        graphics.setColor(backgroundColorR, backgroundColorG, backgroundColorB);
        // The footer band spans the footer sprite's height at the bottom of the screen.
        graphics.fillRect(0, getHeight() - footerIcon.getHeight(), width, footerIcon.getHeight());
        footerIcon.paint(graphics);
        closeIcon.paint(graphics);
    }

    public final void update() {
    }

    /**
     * Like the other input and update hooks here, this is empty, so keys, pointer events, failed
     * sends and server messages have no effect on this page.
     */
    public final void onSendFailed(boolean failed) {
    }

    public final void moveUp() {
    }

    public final void moveDown() {
    }

    public final void moveLeft() {
    }

    public final void moveRight() {
    }

    public final void fire() {
    }

    public final void leftSoftKey() {
    }

    public final void rightSoftKey() {
    }

    public final void handleKey(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void onMessage(ServerMessage serverMessage) {
    }

    /**
     * Left empty; the page is drawn by render.
     */
    protected final void paint(Graphics graphics) {
    }
}

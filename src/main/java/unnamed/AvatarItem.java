/*
 * Lays out one shop avatar: an avatar sprite set to a frame chosen from the id, the id centred on
 * it and the price in coins under it.
 */
package unnamed;

import com.bgate.game.GameDesign;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An avatar for sale in the shop: its picture with its number on it, and its price below.
 */
public final class AvatarItem extends ListItem {

    public Sprite sprite;
    public int id;
    public int price;

    public AvatarItem(BaseScreen screen, int index, int id, int price) {
        this.id = id;
        this.price = price;
        this.sprite = GameDesign.createAvatarSprite();
        // The frame wraps at the frame count: with eight shades, id 11 shows frame 3.
        this.sprite.setFrame(Math.abs(id) % this.sprite.getFrameSequenceLength());
        this.width = this.sprite.getWidth();
        // Leaves room for one text line plus 2 px under the picture for the price.
        this.height = this.sprite.getHeight() + TextUtil.lineHeight() + 2;
    }

    public void paint(Graphics g) {
        sprite.setPosition(x, y);
        sprite.paint(g);
        TextUtil.drawCentered(g, "#" + id, -1, 0, x + width / 2, y + (sprite.getHeight() - TextUtil.lineHeight()) / 2);
        TextUtil.drawCentered(g, price + " xu", 0xFF000000, 0, x + width / 2, y + sprite.getHeight() + 1);
    }
}

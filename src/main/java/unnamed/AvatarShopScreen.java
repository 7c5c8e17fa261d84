/*
 * Shows a paged grid of avatars to buy, built from an '&'-separated data string, and lets the
 * player pick one by keys or taps and request the purchase. The constructor lays out every item
 * once in world coordinates, with each page one screen width to the right of the previous one.
 * Paging then slides all items by a whole width and keeps pageOffset in step with selectedIndex.
 * Input handlers only change the selection, the scroll flags or pendingAction. update sends a
 * queued request, and onMessage reads the reply and switches to state 2 with a result popup.
 */
package unnamed;

import com.bgate.game.GameDesign;
import com.bgate.game.GameController;
import com.bgate.game.PiPoOnline;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class AvatarShopScreen extends BaseScreen {

    public GameDesign gameDesign;
    private ServerConnection connection;
    private MessageBox waitPopup;
    private MessageBox resultPopup;
    public PiPoOnline game;
    private Sprite leftButtonSprite;
    private Sprite centerButtonSprite;
    private Sprite rightButtonSprite;
    private Sprite footerSprite;
    private Sprite cartSprite;
    private TiledLayer headerLayer;
    private AvatarItem[] items;
    private Sprite[] pageIndicators;
    /**
     * Where the current touch began, stored by setPointer. onPointerReleased compares the release
     * x with it to tell a swipe from a tap.
     */
    private int pointerStartX;
    private int pointerStartY;
    /**
     * A value of 1 queues a purchase of the selected item for the next update call. A value of 0
     * means nothing is queued.
     */
    private int pendingAction;
    private String itemsData;
    /**
     * Collects reply text across type-36 messages until one with result -1 closes the reply.
     */
    private String messageBuffer = "";
    private int columns;
    private int rows;
    /**
     * Index of the first item on the visible page, always a multiple of columns * rows. It moves
     * by one page size whenever a page change moves selectedIndex.
     */
    private int pageOffset;
    private int selectedIndex;
    /**
     * Set while all items slide one page to the left, toward a later page. update clears it after
     * four steps.
     */
    private boolean scrollingLeft;
    private boolean scrollingRight;
    private int scrollStep;

    /**
     * Takes the game, the design and the connection from the GameController held in the given
     * screen's clientState, then parses and lays out the items. Each price is the listed price
     * times the player's price rate, so an entry "12/50" with rate 2 gives id 12 and price 100.
     */
    public AvatarShopScreen(BaseScreen2 screen, String data) {
        super(screen);
        this.game = ((GameController)screen.clientState).game;
        this.gameDesign = ((GameController)screen.clientState).game.gameDesign;
        this.connection = ((GameController)screen.clientState).connection;
        this.itemsData = data;
        this.waitPopup = new MessageBox(this.owner, 1);
        this.resultPopup = new MessageBox(this.owner, 0);
        this.rightButtonSprite = GameDesign.createButtonSprite();
        this.rightButtonSprite.setFrame(3);
        this.centerButtonSprite = GameDesign.createButtonSprite();
        this.centerButtonSprite.setFrame(1);
        this.leftButtonSprite = GameDesign.createButtonSprite();
        this.leftButtonSprite.setFrame(0);
        this.footerSprite = GameDesign.createFooterSprite();
        this.cartSprite = GameDesign.createIconSprite();
        this.cartSprite.setFrame(4);
        this.headerLayer = GameDesign.createPanelLayer(54);
        // The header's bottom edge sits at y 40, the height of the title bar that drawScreen
        // fills.
        this.headerLayer.setPosition(0, 40 - this.headerLayer.getHeight());
        this.cartSprite.setPosition(5, 20 - this.cartSprite.getHeight() / 2);
        this.footerSprite.setPosition(this.width / 2 - this.footerSprite.getWidth() / 2, this.height - this.footerSprite.getHeight());
        this.centerButtonSprite.setPosition(this.width / 2 - this.centerButtonSprite.getWidth() / 2, this.height - 3 - this.centerButtonSprite.getHeight());
        this.leftButtonSprite.setPosition(5, this.height - 3 - this.leftButtonSprite.getHeight());
        this.rightButtonSprite.setPosition(this.width - this.rightButtonSprite.getWidth() - 5, this.height - 3 - this.rightButtonSprite.getHeight());
        // entries are "id/price" pairs separated by '&'
        String[] parts = TextUtil.split(this.itemsData, '&');
        this.items = new AvatarItem[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            String[] kv = TextUtil.split(parts[i], '/');
            // A non-numeric field makes Integer.parseInt throw NumberFormatException, so the
            // constructor fails.
            int id = Integer.parseInt(kv[0]);
            int price = Integer.parseInt(kv[1]) * this.game.myPlayer.getPriceRate();
            this.items[i] = new AvatarItem(this, i, id, price);
        }
        // Modes 0 and 2 use a 3 by 3 grid and any other mode uses 4 by 2, so a page holds 9 or 8
        // items.
        if (this.mode == 0 || this.mode == 2) {
            this.columns = 3;
            this.rows = 3;
        } else {
            this.columns = 4;
            this.rows = 2;
        }
        for (int i = 0; i < this.items.length; ++i) {
            int cellWidth = (this.width - 10) / this.columns;
            int pageNum = i / (this.columns * this.rows);
            int col = i % (this.columns * this.rows) % this.columns;
            int row = i % (this.columns * this.rows) / this.columns;
            int areaHeight = this.height - 40 - this.centerButtonSprite.getHeight() - 10;
            // With width 240 and 3 columns, cellWidth is 76. Item 10 on a 3 by 3 grid is on page
            // 1, column 0, so it starts at 5 + 240 plus a centring offset, one full width to the
            // right of page 0.
            int x = 5 + pageNum * this.width + col * cellWidth + (cellWidth - this.items[i].sprite.getWidth()) / 2;
            // Each row gets areaHeight / rows pixels below the 40-pixel header, and the item is
            // centred vertically inside its row.
            int y = 40 + row * areaHeight / this.rows + areaHeight / (this.rows << 1) - this.items[i].height / 2;
            this.items[i].setPosition(x, y);
        }
        // The page count rounds up: 9 items make 1 page and 10 make 2. The screen needs at least
        // one item, since update and drawScreen index the selection.
        if (this.items.length % (this.columns * this.rows) == 0) {
            this.pageIndicators = new Sprite[this.items.length / (this.columns * this.rows)];
        } else {
            this.pageIndicators = new Sprite[this.items.length / (this.columns * this.rows) + 1];
        }
        for (int i = 0; i < this.pageIndicators.length; ++i) {
            this.pageIndicators[i] = GameDesign.createPageDotSprite();
        }
        for (int i = 0; i < this.pageIndicators.length; ++i) {
            // Each dot takes its width plus a 5-pixel gap. The row of dots is centred and sits
            // just above the center button.
            this.pageIndicators[i].setPosition(this.width / 2 - this.pageIndicators.length * (this.pageIndicators[i].getWidth() + 5) / 2 + i * (this.pageIndicators[i].getWidth() + 5), this.height - this.centerButtonSprite.getHeight() - 5 - this.pageIndicators[i].getHeight());
        }
    }

    @Override
    public final void update() {
        if (this.pageIndicators != null) {
            for (int i = 0; i < this.pageIndicators.length; ++i) {
                this.pageIndicators[i].setFrame(0);
            }
            // Lights the dot of the page that holds the selection. On a 9-item page, selectedIndex
            // 10 lights dot 1.
            this.pageIndicators[this.selectedIndex / (this.columns * this.rows)].setFrame(1);
        }
        // Items slide a quarter width per update. After the fourth step the remainder width - 4 *
        // (width / 4) is added, so the total move is exactly one width. With width 242 that is
        // four moves of 60 and then 2 more.
        if (this.scrollingLeft) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].shift(-this.width / 4, 0);
            }
            ++this.scrollStep;
            if (this.scrollStep == 4) {
                this.scrollingLeft = false;
                this.scrollStep = 0;
                for (int i = 0; i < this.items.length; ++i) {
                    int leftover = this.width - 4 * (this.width / 4);
                    this.items[i].shift(-leftover, 0);
                }
            }
        } else if (this.scrollingRight) {
            // Mirror of the left slide, used when going back a page.
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].shift(this.width / 4, 0);
            }
            ++this.scrollStep;
            if (this.scrollStep == 4) {
                this.scrollingRight = false;
                this.scrollStep = 0;
                for (int i = 0; i < this.items.length; ++i) {
                    int leftover = this.width - 4 * (this.width / 4);
                    this.items[i].shift(leftover, 0);
                }
            }
        }
        // A queued purchase is sent from the update loop. The state becomes 1 (waiting) only when
        // the request went out.
        switch (this.pendingAction) {
            case 1: {
                // pendingAction is cleared whether or not the connection was ready, so a request
                // that finds it not ready is dropped, not retried.
                int avatarId = this.items[this.selectedIndex].id;
                if (this.connection.isReady()) {
                    // The request is the fixed prefix followed by the avatar id in decimal.
                    this.connection.writer.send(new StringBuffer().append("036RQ##").append(avatarId).toString());
                    this.state = 1;
                }
                this.pendingAction = 0;
            }
        }
    }

    @Override
    public final void drawScreen(Graphics g) {
        // Paints back to front: the background, the footer and soft-key buttons, the white content
        // panel, the header bar and title, the items, the selection outline, the page dots and any
        // popup.
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, this.width, this.height);
        this.footerSprite.paint(g);
        this.rightButtonSprite.paint(g);
        this.leftButtonSprite.paint(g);
        g.setColor(-1);
        g.fillRect(5, 0, this.width - 10, this.height - this.leftButtonSprite.getHeight() - 10);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, 40);
        g.setColor(219, 85, 45);
        g.fillRect(5, 0, this.width - 10, 40);
        this.headerLayer.paint(g);
        this.cartSprite.paint(g);
        TextUtil.drawLabel(g, "CỬA HÀNG", -1, 0, this.cartSprite.getX() + this.cartSprite.getWidth() + 5, this.cartSprite.getY() + this.cartSprite.getHeight() / 2 - 8);
        TextUtil.drawCentered(g, "Mua", -1, 0, this.width / 2, this.centerButtonSprite.getY());
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].paint(g);
        }
        g.setColor(219, 85, 45);
        // Two nested rectangles draw a 2-pixel border around the selected item.
        g.drawRect(this.items[this.selectedIndex].x, this.items[this.selectedIndex].y, this.items[this.selectedIndex].width, this.items[this.selectedIndex].height);
        g.drawRect(this.items[this.selectedIndex].x + 1, this.items[this.selectedIndex].y + 1, this.items[this.selectedIndex].width - 2, this.items[this.selectedIndex].height - 2);
        // Dots are drawn only when there is more than one page.
        if (this.pageIndicators.length > 1) {
            for (int i = 0; i < this.pageIndicators.length; ++i) {
                this.pageIndicators[i].paint(g);
            }
        }
        if (this.state == 1) {
            this.waitPopup.paint(g);
        }
        if (this.state == 2) {
            this.resultPopup.paint(g);
        }
    }

    @Override
    public final void release() {
    }

    @Override
    public final void moveUp() {
        // Moves up a row only while the target stays at or below pageOffset + columns. Key
        // navigation up never changes page.
        if (this.state == 0 && this.selectedIndex >= this.columns && this.selectedIndex >= this.pageOffset + this.columns) {
            this.selectedIndex -= this.columns;
        }
    }

    @Override
    public final void moveDown() {
        // Moves down a row only if that item exists and stays on the current page. On a 3 by 3
        // grid with pageOffset 0, index 5 can go to 8, but index 6 cannot move down.
        if (this.state == 0 && this.selectedIndex < this.items.length - this.columns && this.selectedIndex < this.pageOffset + this.rows * this.columns - this.columns) {
            this.selectedIndex += this.columns;
        }
    }

    @Override
    public final void moveRight() {
        if (this.state == 0 && this.selectedIndex < this.items.length - 1) {
            // From the last column, adding (rows - 1) * columns + 1 lands on the first column of
            // the same row on the next page. On a 3 by 3 grid, 2 goes to 9 and 5 goes to 12.
            if (this.selectedIndex % this.columns == this.columns - 1) {
                // Paging happens only when the selection lies before the last multiple of the page
                // size and the target index exists. Otherwise a right press in the last column
                // does nothing.
                if (this.selectedIndex < this.items.length / (this.columns * this.rows) * (this.columns * this.rows) && this.selectedIndex + (this.rows - 1) * this.columns + 1 <= this.items.length - 1) {
                    this.selectedIndex += (this.rows - 1) * this.columns + 1;
                    this.scrollingLeft = true;
                    this.pageOffset += this.rows * this.columns;
                }
            } else {
                ++this.selectedIndex;
            }
        }
    }

    @Override
    public final void moveLeft() {
        if (this.state == 0 && this.selectedIndex > 0) {
            // From the first column of any page after the first, subtracting the same jump lands
            // on the last column of the same row on the previous page. On a 3 by 3 grid, 12 goes
            // to 5.
            if (this.selectedIndex % this.columns == 0) {
                if (this.selectedIndex >= this.columns * this.rows) {
                    this.selectedIndex -= (this.rows - 1) * this.columns + 1;
                    this.scrollingRight = true;
                    this.pageOffset -= this.rows * this.columns;
                }
            } else {
                --this.selectedIndex;
            }
        }
    }

    @Override
    public final void onOkPressed() {
        // In state 0 this only queues the purchase, which update sends. In state 2 it dismisses
        // the result popup. In state 1 it does nothing.
        if (this.state == 0) {
            this.pendingAction = 1;
        } else if (this.state == 2) {
            this.state = 0;
        }
    }

    @Override
    public final void leftSoftKey() {
    }

    @Override
    public final void goBack() {
        // Leaving is blocked while the reply to a purchase is awaited.
        if (this.state != 1) {
            this.owner.back();
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void setPointer(int x, int y) {
        this.pointerStartX = x;
        this.pointerStartY = y;
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        // The bottom 40 pixels are split into three equal touch zones: left soft key, OK in the
        // middle and back on the right. These are checked before any swipe or tap on the grid.
        if (this.isInside(x, y, 0, this.height - 40, this.width / 3, 40)) {
            // left soft key has no action on this screen
        } else if (this.isInside(x, y, 2 * this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.goBack();
        } else if (this.isInside(x, y, this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.onOkPressed();
        } else if (this.state == 0) {
            // A horizontal move of more than 10 pixels is a swipe. A right swipe goes back a page
            // and a left swipe goes forward, each adding or subtracting a whole page size so the
            // cell position is kept.
            if (Math.abs(this.pointerStartX - x) > 10) {
                if (x > this.pointerStartX) {
                    if (this.selectedIndex >= this.rows * this.columns) {
                        this.scrollingRight = true;
                        this.selectedIndex -= this.rows * this.columns;
                        this.pageOffset -= this.rows * this.columns;
                    }
                } else if (x < this.pointerStartX && this.selectedIndex < this.items.length - this.columns * this.rows) {
                    // Going forward needs an item a full page ahead. A swipe from a cell with no
                    // counterpart on the last, partial page is ignored.
                    this.scrollingLeft = true;
                    this.selectedIndex += this.rows * this.columns;
                    this.pageOffset += this.rows * this.columns;
                }
            } else {
                // A shorter move counts as a tap. The first item whose bounds contain the point
                // becomes selected, and its purchase is queued at once, so a single tap both
                // selects and requests.
                for (int i = 0; i < this.items.length; ++i) {
                    if (!this.isInside(x, y, this.items[i].x, this.items[i].y, this.items[i].width, this.items[i].height)) continue;
                    this.selectedIndex = i;
                    this.pendingAction = 1;
                    break;
                }
            }
        }
    }

    @Override
    public final void onMessage(ServerMessage msg) {
        // Type-36 replies may arrive in pieces. Each piece is appended, and the buffer is judged
        // only when a message has result -1.
        if (msg.type == 36) {
            this.messageBuffer = new StringBuffer().append(this.messageBuffer).append(msg.data).toString();
            ServerConnection.log("BUY AVATAR", this.messageBuffer);
            if (msg.result == -1) {
                // On SUCCESS the player gets the avatar and the price is deducted locally. On FAIL
                // only the popup changes. Any other text leaves the state unchanged, but the
                // buffer is still cleared.
                if (this.messageBuffer.startsWith("SUCCESS")) {
                    this.state = 2;
                    this.resultPopup.message = "Đổi avatar thành công";
                    // The selection is read when the reply arrives, not when the request was sent.
                    this.game.myPlayer.setAvatar(this.items[this.selectedIndex].id);
                    this.game.myPlayer.money = this.game.myPlayer.money - this.items[this.selectedIndex].price;
                } else if (this.messageBuffer.startsWith("FAIL")) {
                    this.state = 2;
                    this.resultPopup.message = "Đổi avatar thất bại";
                }
                this.messageBuffer = "";
            }
        }
    }
}

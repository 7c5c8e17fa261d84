/*
 * Runs an in-game top-up screen as a small state machine with these parts: a list of payment
 * options, a list of card prices, two text fields for a card's PIN and serial, a confirm popup,
 * and result message boxes. Key and pointer handlers only change state, mode and pendingAction.
 * The next update call then rebuilds the list when needsRefresh is set and sends any queued
 * request over the shared connection. Server replies arrive through onMessage, which collects
 * multi-part data in messageBuffer, credits the player's money and picks the message to show.
 * drawScreen paints the fixed header and footer, the list, and then whichever overlay matches the
 * current state.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;
import com.bgate.game.SmsManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class CardPurchaseScreen extends BaseScreen {

    // Screen state constants
    private static final int STATE_MAIN_MENU = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DEPOSIT_SUCCESS = 2;
    private static final int STATE_CARD_PIN_INPUT = 3;
    private static final int STATE_CARD_SERIAL_INPUT = 4;
    private static final int STATE_CONFIRM_MENU = 5;
    private static final int STATE_CARD_SUCCESS = 6;

    // Pending action constants
    private static final int ACTION_SEND_REQUEST = 1;
    private static final int ACTION_CHECK_BALANCE = 2;
    private static final int ACTION_SEND_CARD_DETAILS = 3;

    private ItemList menu;
    public GameDesign gameDesign;
    private ServerConnection smsSender;
    private MessageBox loadingLabel;
    private MessageBox depositLabel;
    private MessageBox cardLabel;
    public SmsManager smsManager;
    private PurchaseService purchaseService;
    private PiPoOnline game;
    private ScrollMenu confirmMenu;

    private TextInput pinInput;
    private TextInput serialInput;
    /**
     * Which list is shown: 0 for the three payment options, 1 for card prices parsed from
     * GameConfig.cardPrices. It is separate from the inherited mode read in the constructor.
     */
    private int mode;
    /**
     * Collects the data of a multi-part server reply until its last part, and is reset to empty
     * after each completed reply.
     */
    private String messageBuffer = "";
    /**
     * Last position passed to setPointer, handed to the list together with the release position in
     * onPointerReleased.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Amount of the chosen payment option, sent in the deposit request and used to credit money
     * when it succeeds.
     */
    private int pendingAmount;
    /**
     * Request to send on the next update call: one of the ACTION constants, or 0 for none. update
     * sets it back to 0 after handling it.
     */
    private int pendingAction;
    /**
     * Set when mode changes; update then rebuilds the list for the new mode once and clears the
     * flag.
     */
    private boolean needsRefresh;

    // Sprites and layers
    private TiledLayer headerLayer;
    private Sprite logoIcon;
    private Sprite moneyIcon;
    private Sprite cardIcon;
    private Sprite leftIcon;
    private Sprite centerIcon;
    private Sprite rightIcon;
    private Sprite footerIcon;
    private Sprite counterIcon;

    public CardPurchaseScreen(BaseScreen2 baseScreen) {
        super(baseScreen);

        // Takes the design, connection, SMS manager and game from the owner's client state, which
        // must be a GameController or these casts throw ClassCastException.
        gameDesign = ((GameController) baseScreen.clientState).game.gameDesign;
        smsSender = ((GameController) baseScreen.clientState).connection;
        smsManager = ((GameController) baseScreen.clientState).game.smsManger;
        game = ((GameController) baseScreen.clientState).game;
        purchaseService = new PurchaseService(baseScreen, smsManager);

        // Initialize input fields
        pinInput = new TextInput(255, 0, false, PiPoOnline.keyPad);
        // Both fields use input mode 2 and start empty; their text is read only when the card
        // details are sent.
        pinInput.setMode(2);

        serialInput = new TextInput(255, 0, false, PiPoOnline.keyPad);
        serialInput.setMode(2);

        // Initialize message labels
        loadingLabel = new MessageBox(owner, 1);
        depositLabel = new MessageBox(owner, 0);
        cardLabel = new MessageBox(owner, 3);

        // Create sprites and layers
        headerLayer = GameDesign.createHeaderLayer(width);
        logoIcon = GameDesign.createTitleSprite();
        moneyIcon = GameDesign.createIconSprite();
        moneyIcon.setFrame(2);
        cardIcon = GameDesign.createIconSprite();
        cardIcon.setFrame(3);
        rightIcon = GameDesign.createButtonSprite();
        rightIcon.setFrame(3);
        centerIcon = GameDesign.createButtonSprite();
        centerIcon.setFrame(1);
        leftIcon = GameDesign.createButtonSprite();
        leftIcon.setFrame(0);
        footerIcon = GameDesign.createFooterSprite();
        counterIcon = GameDesign.createMessageIconSprite();

        // Create confirm menu
        confirmMenu = new ScrollMenu(owner, ScrollMenu.cardMenuLabels, ScrollMenu.cardMenuCodes, 213);

        // Menu height depends on the layout variant
        if (super.mode == 0) {
            // Inherited layout mode 0 gets a list 225 pixels tall, other modes 150. The position
            // set here is replaced once the header is placed.
            menu = new ItemList(1, owner, width - 10, 225);
            menu.setPosition(5, 60);
        } else {
            menu = new ItemList(1, owner, width - 10, 150);
            menu.setPosition(5, 60);
        }

        // Add one menu item per payment option
        for (int i = 0; i < 3; i++) {
            // The screen starts in mode 0 with the three payment options, indexed 0 to 2; update
            // rebuilds the same list whenever mode returns to 0.
            menu.addItem(new MenuItem(this, i));
        }

        // Position sprites
        footerIcon.setPosition(width / 2 - footerIcon.getWidth() / 2, height - footerIcon.getHeight());
        // Soft key buttons sit 3 pixels above the bottom edge: the left one at x 5, the center one
        // centered, and the right one 5 pixels from the right edge.
        centerIcon.setPosition(width / 2 - centerIcon.getWidth() / 2, height - 3 - centerIcon.getHeight());
        leftIcon.setPosition(5, height - 3 - leftIcon.getHeight());
        rightIcon.setPosition(width - rightIcon.getWidth() - 5, height - 3 - rightIcon.getHeight());

        // Position header elements
        logoIcon.setPosition(width / 2 - logoIcon.getWidth() / 2, 0);
        // The header strip is centered horizontally and centered vertically on the middle of the
        // title sprite.
        headerLayer.setPosition(width / 2 - headerLayer.getWidth() / 2, logoIcon.getHeight() / 2 - headerLayer.getHeight() / 2);

        // Moves the list to just below the title sprite, overriding the earlier position.
        menu.setPosition(0, logoIcon.getY() + logoIcon.getHeight() + 5);
        // Space on each side of the title within the header. For a 240-wide header centered on a
        // 240-wide screen with a 120-wide title, it is 60. The money icon is then centered at x 30
        // and the card icon 30 past the title's right edge, at x 210.
        int sideMargin = headerLayer.getWidth() / 2 - logoIcon.getWidth() / 2;
        moneyIcon.setPosition(sideMargin / 2 - moneyIcon.getWidth() / 2, headerLayer.getY() + 5);
        cardIcon.setPosition(logoIcon.getX() + logoIcon.getWidth() + sideMargin / 2 - moneyIcon.getWidth() / 2, headerLayer.getY() + 5);

        // Position confirm menu
        confirmMenu.setOrigin(leftIcon.getX(), leftIcon.getY() - confirmMenu.layerHeight);
    }

    public final void update() {
        // Rebuilding happens once per change of mode, not on every frame.
        if (needsRefresh) {
            if (mode == 1) {
                menu.removeAll();
                // Entries are separated by '&', and each entry splits on '/' into two parts. A
                // price string a/b&c/d therefore yields two MenuEntry rows, built from (a, b) and
                // (c, d).
                String[] priceList = TextUtil.split(GameConfig.cardPrices, '&');

                for (int i = 0; i < priceList.length; i++) {
                    String[] priceParts = TextUtil.split(priceList[i], '/');
                    menu.addItem(new MenuEntry(this, priceParts[0], priceParts[1]));
                }

                // Show the card notice only the first time the card list is opened
                if (game.userInfoRMS.cardNoticeShown == 0) {
                    // The flag is set to 1 through userInfoRMS, so the notice box shows over the
                    // card list only on the first opening and later openings skip it.
                    state = STATE_CARD_SUCCESS;
                    cardLabel.message = MessageText.cardNotice();
                    game.userInfoRMS.setCardNoticeShown(1);
                }
            } else if (mode == 0) {
                menu.removeAll();
                for (int i = 0; i < 3; i++) {
                    menu.addItem(new MenuItem(this, i));
                }
            }
            needsRefresh = false;
        }

        // Update text inputs based on state
        if (state == STATE_CARD_PIN_INPUT) {
            // Only the field being edited gets its update call.
            pinInput.update();
        }

        if (state == STATE_CARD_SERIAL_INPUT) {
            serialInput.update();
        }

        menu.update();

        // Handle pending actions
        switch (pendingAction) {
            // Deposit request: the command prefix plus the amount, so an amount of 10000 gives
            // 088RQ##10000. The screen stays in the loading state until onMessage handles a type
            // 88 reply.
            case ACTION_SEND_REQUEST:
                if (smsSender.isReady()) {
                    smsSender.writer.send(new StringBuffer().append("088RQ##").append(pendingAmount).toString());
                } else {
                    // With no connection nothing is sent, and the wait for a reply ends at once.
                    state = STATE_MAIN_MENU;
                }
                pendingAction = 0;
                break;

            // Queued by a successful type 88 reply. If the connection is not ready, the request is
            // dropped and the state is left as it is.
            case ACTION_CHECK_BALANCE:
                if (smsSender.isReady()) {
                    smsSender.writer.send(new StringBuffer().append("065RQ##").append(pendingAmount).toString());
                }
                pendingAction = 0;
                break;

            // Builds one request from the selected card's code, the PIN, the serial, the phone
            // number, GameConfig.providerId and GameConfig.clientVersion, joined by ##. The
            // selected item must be a MenuEntry; this holds because the action is only queued from
            // the serial field, which is reached only from the card list in mode 1. An empty
            // stored phone number is replaced by the literal text test.
            case ACTION_SEND_CARD_DETAILS:
                String phone = game.smsManger.phoneNumber.length() > 0 ? game.smsManger.phoneNumber : "test";
                MenuEntry selectedCard = (MenuEntry) menu.getSelectedItem();
                if (smsSender.isReady()) {
                    smsSender.writer.send(new StringBuffer().append("077RQ##")
                            .append(selectedCard.code).append("##")
                            .append(pinInput.getText()).append("##")
                            .append(serialInput.getText()).append("##")
                            .append(phone.trim()).append("##")
                            .append(GameConfig.providerId).append("##")
                            .append(GameConfig.clientVersion).toString());
                } else {
                    state = STATE_MAIN_MENU;
                }
                // Both fields are emptied whether or not the send went out, so the next entry
                // starts with blank input.
                pinInput.setText("");
                serialInput.setText("");
                pendingAction = 0;
                break;
        }
    }

    /**
     * Drawing order sets the layering: the header, footer and list come first, then at most one
     * overlay for the current state, so popups and message boxes paint over the list.
     */
    public final void drawScreen(Graphics graphics) {
        // Draw background
        graphics.setColor(0, 44, 55);
        graphics.fillRect(0, 0, width, height);

        // Draw left, right, and center icons
        footerIcon.paint(graphics);
        rightIcon.paint(graphics);
        centerIcon.paint(graphics);
        leftIcon.paint(graphics);

        // Draw header layer and sprites
        headerLayer.paint(graphics);
        logoIcon.paint(graphics);
        moneyIcon.paint(graphics);
        cardIcon.paint(graphics);

        // Draw text titles
        TextUtil.drawCentered(graphics, "N\u1ea0P TI\u1ec0N", -1, 0, logoIcon.getX() + logoIcon.getWidth() / 2, logoIcon.getY() + logoIcon.getHeight() / 2 - 8);
        // Money is drawn 2 pixels under the left icon and score under the right one, each centered
        // on its icon.
        TextUtil.drawCentered(graphics, new StringBuffer().append(game.myPlayer.money).append("").toString(), -16777216, 0, moneyIcon.getX() + moneyIcon.getWidth() / 2, moneyIcon.getY() + moneyIcon.getHeight() + 2);
        TextUtil.drawCentered(graphics, new StringBuffer().append(game.myPlayer.score).append("").toString(), -16777216, 0, cardIcon.getX() + cardIcon.getWidth() / 2, cardIcon.getY() + cardIcon.getHeight() + 2);

        // Draw menu
        menu.paint(graphics);

        // Draw unread message counter
        if (GameConfig.unreadCount > 0) {
            // The counter is placed at the top left only while the count raised by type 115
            // replies is positive.
            counterIcon.setPosition(2, 2);
            counterIcon.paint(graphics);
            TextUtil.drawLabel(graphics, new StringBuffer().append("(").append(GameConfig.unreadCount).append(")").toString(), -1, 0, counterIcon.getX() + counterIcon.getWidth() + 1, counterIcon.getY() + counterIcon.getHeight() / 2 - 8);
        }

        // Draw confirm menu if visible
        if (state == STATE_CONFIRM_MENU) {
            confirmMenu.paint(graphics);
        }

        // Draw message boxes based on state
        if (state == STATE_LOADING) {
            loadingLabel.paint(graphics);
        }

        if (state == STATE_DEPOSIT_SUCCESS) {
            depositLabel.paint(graphics);
        }

        // Draw card PIN input
        if (state == STATE_CARD_PIN_INPUT) {
            // The input strip sits three button heights above the bottom. It starts 18 pixels
            // above the field to make room for the caption and is 43 pixels tall, so it covers the
            // 20-pixel white field. With height 320 and 30-pixel buttons, the field starts at y
            // 230 and the strip spans 212 to 255.
            int yPosition = height - 3 * centerIcon.getHeight();
            graphics.setColor(219, 85, 45);
            graphics.fillRect(0, yPosition - 18, width, 43);

            graphics.setColor(16777215);
            graphics.fillRect(width / 2 - 85, yPosition, 170, 20);
            pinInput.paint(graphics, width / 2 - 85, yPosition, 180, 20);
            TextUtil.drawCentered(graphics, "Nh\u1eadp m\u00e3 PIN (Ph\u1ea7n c\u00e0o)", -1, 0, width / 2, yPosition - 17);
            // Focus is set while painting, so on every frame the field that matches the state
            // receives focus.
            pinInput.setFocused(true);
            serialInput.setFocused(false);
        }

        // Draw card serial input
        if (state == STATE_CARD_SERIAL_INPUT) {
            int yPosition = height - 3 * centerIcon.getHeight();
            graphics.setColor(219, 85, 45);
            graphics.fillRect(0, yPosition - 18, width, 43);

            graphics.setColor(16777215);
            graphics.fillRect(width / 2 - 85, yPosition, 170, 20);
            serialInput.paint(graphics, width / 2 - 85, yPosition, 180, 20);
            TextUtil.drawCentered(graphics, "Nh\u1eadp Serial", -1, 0, width / 2, yPosition - 17);
            pinInput.setFocused(false);
            serialInput.setFocused(true);
        }

        // Draw card message
        if (state == STATE_CARD_SUCCESS) {
            cardLabel.paint(graphics);
        }
    }

    /**
     * Drops the sprite references and releases the list. drawScreen dereferences these sprites, so
     * the screen must not be drawn after this call.
     */
    public final void release() {
        headerLayer = null;
        logoIcon = null;
        moneyIcon = null;
        cardIcon = null;
        leftIcon = null;
        centerIcon = null;
        rightIcon = null;
        footerIcon = null;
        counterIcon = null;
        menu.release();
    }

    /**
     * Up and down move the list selection in the main state and the popup selection while the
     * popup is open; other states ignore them.
     */
    public final void moveUp() {
        if (state == STATE_MAIN_MENU) {
            menu.scrollUp();
        } else if (state == STATE_CONFIRM_MENU) {
            confirmMenu.selectPrevious();
        }
    }

    public final void moveDown() {
        if (state == STATE_MAIN_MENU) {
            menu.scrollDown();
        } else if (state == STATE_CONFIRM_MENU) {
            confirmMenu.selectNext();
        }
    }

    /**
     * Left and right only move the cursor of the field being edited.
     */
    public final void moveLeft() {
        if (state == STATE_CARD_PIN_INPUT) {
            pinInput.cursorLeft();
        } else if (state == STATE_CARD_SERIAL_INPUT) {
            serialInput.cursorLeft();
        }
    }

    public final void moveRight() {
        if (state == STATE_CARD_PIN_INPUT) {
            pinInput.cursorRight();
        } else if (state == STATE_CARD_SERIAL_INPUT) {
            serialInput.cursorRight();
        }
    }

    /**
     * OK drives the forward path. Option types 0 and 1 start a purchase and wait for the server,
     * and type 2 switches to the card list. A card row opens the PIN field, the PIN field leads to
     * the serial field, and the serial field queues the card request. In message states, OK
     * dismisses back to the list.
     */
    public final void onOkPressed() {
        if (state == STATE_MAIN_MENU) {
            if (mode == 0) {
                MenuItem selectedItem = (MenuItem) menu.getSelectedItem();
                // The amount is stored before the branch, so the purchase and the later deposit
                // request use the same value.
                pendingAmount = selectedItem.amount;

                if (selectedItem.type == 0) {
                    // Types 0 and 1 differ only in the second argument passed to purchase; both
                    // queue the deposit request that is sent on the next update.
                    purchaseService.purchase(game.myPlayer.name, 1);
                    pendingAction = ACTION_SEND_REQUEST;
                    state = STATE_LOADING;
                } else if (selectedItem.type == 1) {
                    purchaseService.purchase(game.myPlayer.name, 2);
                    pendingAction = ACTION_SEND_REQUEST;
                    state = STATE_LOADING;
                } else if (selectedItem.type == 2) {
                    // This only flags the rebuild; the list still holds the payment options until
                    // update runs.
                    mode = 1;
                    needsRefresh = true;
                }
            } else if (mode == 1) {
                state = STATE_CARD_PIN_INPUT;
            }
        } else if (state == STATE_DEPOSIT_SUCCESS) {
            state = STATE_MAIN_MENU;
        } else if (state == STATE_CONFIRM_MENU) {
            onConfirmSelected();
        } else if (state == STATE_CARD_PIN_INPUT) {
            state = STATE_CARD_SERIAL_INPUT;
        } else if (state == STATE_CARD_SERIAL_INPUT) {
            pendingAction = ACTION_SEND_CARD_DETAILS;
            state = STATE_LOADING;
        } else if (state == STATE_CARD_SUCCESS) {
            state = STATE_MAIN_MENU;
        }
    }

    /**
     * The left soft key opens the confirm popup from the list and closes it again; other states
     * ignore it.
     */
    public final void leftSoftKey() {
        if (state == STATE_MAIN_MENU) {
            state = STATE_CONFIRM_MENU;
        } else if (state == STATE_CONFIRM_MENU) {
            state = STATE_MAIN_MENU;
        }
    }

    /**
     * Back steps out one level. From the list it leaves the screen, and from the popup it closes
     * the popup. In a text field the first press clears the text, and a press on an empty field
     * returns to the list with mode unchanged.
     */
    public final void goBack() {
        if (state == STATE_MAIN_MENU) {
            menu.removeAll();
            owner.back();
        } else if (state == STATE_CONFIRM_MENU) {
            state = STATE_MAIN_MENU;
        } else if (state == STATE_CARD_PIN_INPUT) {
            if (pinInput.getText().length() > 0) {
                pinInput.clear();
            } else {
                state = STATE_MAIN_MENU;
            }
        } else if (state == STATE_CARD_SERIAL_INPUT) {
            if (serialInput.getText().length() > 0) {
                serialInput.clear();
            } else {
                state = STATE_MAIN_MENU;
            }
        }
    }

    /**
     * The mapped action only decides between deleting and typing; characters are appended from the
     * raw keyCode. Keys pressed outside the two text states are ignored.
     */
    public final void handleKey(int keyCode) {
        int action = KeyMapper.getInstance().map(keyCode);

        switch (action) {
            // Action 211 deletes a character from the active field.
            case 211:
                if (state == STATE_CARD_PIN_INPUT) {
                    pinInput.deleteChar();
                } else if (state == STATE_CARD_SERIAL_INPUT) {
                    serialInput.deleteChar();
                }
                break;

            default:
                if (state == STATE_CARD_PIN_INPUT) {
                    pinInput.appendKey(keyCode);
                } else if (state == STATE_CARD_SERIAL_INPUT) {
                    serialInput.appendKey(keyCode);
                }
                break;
        }
    }

    /**
     * Stores the press position; onPointerReleased passes it to the list along with the release
     * position.
     */
    public final void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * A release in the bottom 40 pixels is split into thirds that match the soft keys; with width
     * 240, they start at x 0, 80 and 160. Those taps return at once. Other taps can pass through
     * several of the checks below in a single call.
     */
    public final void onPointerReleased(int x, int y) {
        // Left soft key area
        if (isInside(x, y, 0, height - 40, width / 3, 40)) {
            leftSoftKey();
            return;
        }

        // Right soft key area
        if (isInside(x, y, 2 * width / 3, height - 40, width / 3, 40)) {
            goBack();
            return;
        }

        // Middle soft key area
        if (isInside(x, y, width / 3, height - 40, width / 3, 40)) {
            onOkPressed();
            return;
        }

        // Menu item selection, as OK does it: only while the list itself is shown
        if (state == STATE_MAIN_MENU && menu.indexAt(x, y) >= 0) {
            if (mode == 0) {
                MenuItem selectedItem = (MenuItem) menu.getSelectedItem();
                pendingAmount = selectedItem.amount;

                if (selectedItem.type == 0) {
                    purchaseService.purchase(game.myPlayer.name, 1);
                    pendingAction = ACTION_SEND_REQUEST;
                    state = STATE_LOADING;
                } else if (selectedItem.type == 1) {
                    purchaseService.purchase(game.myPlayer.name, 2);
                    pendingAction = ACTION_SEND_REQUEST;
                    state = STATE_LOADING;
                } else if (selectedItem.type == 2) {
                    mode = 1;
                    needsRefresh = true;
                }
            } else if (mode == 1) {
                state = STATE_CARD_PIN_INPUT;
            }
        }

        // Let the list handle the pointer
        if (menu.handlePointer(x, y, pointerX, pointerY)) {
            return;
        }

        // Dismiss the result message
        if (state == STATE_DEPOSIT_SUCCESS && depositLabel.isOkHit(x, y)) {
            state = STATE_MAIN_MENU;
        }

        // Dismiss the card message
        if (state == STATE_CARD_SUCCESS) {
            state = STATE_MAIN_MENU;
        }

        // Confirm menu selection
        if (state == STATE_CONFIRM_MENU) {
            // The popup acts only when the tap lands on one of its items.
            if (confirmMenu.selectAtPoint(x, y)) {
                onConfirmSelected();
            }
        }
    }

    /**
     * The last popup item leaves the screen, index 0 opens the card list and index 1 the payment
     * options. The last index is tested first, so in a popup of two items index 1 leaves the
     * screen. State returns to the list in every case.
     */
    private void onConfirmSelected() {
        if (confirmMenu.selectedIndex == confirmMenu.items.length - 1) {
            menu.removeAll();
            owner.back();
        } else if (confirmMenu.selectedIndex == 0) {
            mode = 1;
            needsRefresh = true;
        } else if (confirmMenu.selectedIndex == 1) {
            mode = 0;
            needsRefresh = true;
        }
        state = STATE_MAIN_MENU;
    }

    /**
     * Replies of types 88, 61, 115 and 77 are handled; every other type returns without touching
     * messageBuffer.
     */
    public final void onMessage(ServerMessage serverMessage) {
        if (serverMessage.type == 88) {
            // Multi-part replies accumulate until result is -1, which marks the last part. The
            // one buffer serves all four commands, so it holds only one reply in progress at a
            // time.
            messageBuffer = new StringBuffer().append(messageBuffer).append(serverMessage.data).toString();
            ServerConnection.log("ADD MONEY", messageBuffer);

            // A final reply that starts with neither SUCCESS nor FAIL only clears the buffer.
            if (serverMessage.result == -1) {
                if (messageBuffer.startsWith("SUCCESS")) {
                    depositLabel.message = "N\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng";
                    // Credits the amount plus a tenth, rounded down by integer division: 10000
                    // gives 11000, and 15 gives 16. It then queues the balance check for the next
                    // update.
                    game.myPlayer.money += pendingAmount + (pendingAmount / 10);
                    pendingAction = ACTION_CHECK_BALANCE;
                    state = STATE_DEPOSIT_SUCCESS;
                } else if (messageBuffer.startsWith("FAIL")) {
                    depositLabel.message = "N\u1ea1p ti\u1ec1n th\u1ea5t b\u1ea1i";
                    state = STATE_DEPOSIT_SUCCESS;
                }
                messageBuffer = "";
            }
        } else if (serverMessage.type == 61) {
            messageBuffer = new StringBuffer().append(messageBuffer).append(serverMessage.data).toString();
            ServerConnection.log("TRANSACTION", messageBuffer);

            if (serverMessage.result == -1) {
                // Only a failure is reported; any other final text just clears the buffer.
                if (messageBuffer.startsWith("FAIL")) {
                    depositLabel.message = "Giao d\u1ecbch th\u1ea5t b\u1ea1i";
                    state = STATE_DEPOSIT_SUCCESS;
                }
                messageBuffer = "";
                return;
            }
        } else if (serverMessage.type == 115) {
            messageBuffer = new StringBuffer().append(messageBuffer).append(serverMessage.data).toString();
            ServerConnection.log("HAS MESSAGE", messageBuffer);

            if (serverMessage.result == -1) {
                // Each completed type 115 reply adds one to the counter drawn at the top left.
                GameConfig.unreadCount++;
                messageBuffer = "";
                return;
            }
        } else if (serverMessage.type != 77) {
            // Unknown types end here, so their data never mixes into messageBuffer.
            return;
        } else {
            messageBuffer = new StringBuffer().append(messageBuffer).append(serverMessage.data).toString();
            ServerConnection.log("ADD MONEY CARD", messageBuffer);

            if (serverMessage.result == -1) {
                if (messageBuffer.startsWith("FAIL")) {
                    // A failure carries its message text after the first '&', and that text is
                    // shown in the deposit box.
                    String[] errorParts = TextUtil.split(messageBuffer, '&');
                    depositLabel.message = errorParts[1];
                    state = STATE_DEPOSIT_SUCCESS;
                } else if (messageBuffer.startsWith("SUCCESS")) {
                    // A success carries the card value and the credited amount after '&'. For
                    // example, SUCCESS&50000&60000 adds 60000 to money and shows both numbers.
                    // Integer.parseInt throws NumberFormatException if either part is not a plain
                    // integer.
                    String[] successParts = TextUtil.split(messageBuffer, '&');
                    int cardValue = Integer.parseInt(successParts[1]);
                    int depositAmount = Integer.parseInt(successParts[2]);
                    game.myPlayer.money += depositAmount;
                    state = STATE_CARD_SUCCESS;
                    cardLabel.message = MessageText.cardSuccess(cardValue, depositAmount);
                }
                messageBuffer = "";
            }
        }
    }
}

/*
 * Runs the room-selection screen. The constructor reads the room data as '&'-separated integers,
 * adds one room slot per integer to a list, and places the header, counters and buttons from the
 * screen size. A state number chooses which overlay is drawn and how keys and taps act: 0 for the
 * room list, 1 for the error dialog, 2 for the option dialog, 3 for the wait dialog, 4 for the
 * menu, 5 for new-password entry and 6 for the help text. Input handlers set flags or
 * pendingAction, and update turns these into server requests. onMessage gathers chunked replies in
 * receivedData, then opens subscreens or switches to RoomScreen.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.PiPoOnline;
import com.bgate.game.GameDesign;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class RoomSelectScreen extends BaseScreen2 {
    private PiPoOnline gameClient;
    private ServerConnection serverLink;
    public GameDesign gameDesign;
    private PurchaseService smsSession;
    private MessageQueue messageQueue;
    private MessageBox waitDialog;
    private MessageBox errorDialog;
    private MessageBox optionDialog;
    private MessageBox helpDialog;
    private ItemList roomList;
    private TextInput textInput;
    private ScrollMenu menu;
    private TiledLayer logoLayer;
    private Sprite titleSprite;
    private Sprite leftCounter;
    private Sprite rightCounter;
    private Sprite backSprite;
    private Sprite actionSprite;
    private Sprite nextSprite;
    private Sprite footerSprite;
    private Sprite messageIcon;
    /**
     * Request that update sends next. Values 1 to 4 step through the four ranking requests, 5 is
     * the friend list, 6 accepts an invite, 7 changes the password, 8 sends 076 and 9 is the
     * avatar list. 0 means nothing is queued.
     */
    private int pendingAction;
    private int roomIndex;
    private String roomData;
    private String topMoneyList;
    private String topScoreList;
    private String topWeekList;
    private String topMonthList;
    private boolean exitRequested;
    /**
     * Position of the last press. pointerReleased uses it so the list and menu can tell a drag
     * from a tap.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Set by fire or a tap on the room list. update sends the room request once and then clears
     * the flag.
     */
    private boolean roomSelectRequested;
    /**
     * Payload of a type 3 reply that is not FAIL. RoomScreen receives it when enterRoomRequested
     * is handled.
     */
    private String tableData;
    private boolean enterRoomRequested;
    private String newPassword;
    /**
     * Collects the chunks of the current reply until a chunk with result -1 ends it. Every reply
     * type shares this one buffer.
     */
    private String receivedData = "";

    public RoomSelectScreen(final GameController canvas, final String data) {
        super(canvas);
        pendingAction = 0;
        roomIndex = 0;
        gameClient = canvas.game;
        gameDesign = gameClient.gameDesign;
        serverLink = canvas.connection;
        smsSession = new PurchaseService(this, gameClient.smsManger);
        roomData = data;
        waitDialog = new MessageBox(this, 1);
        errorDialog = new MessageBox(this, 0);
        optionDialog = new MessageBox(this, 2);
        helpDialog = new MessageBox(this, 3);
        // Password field for state 5. fire reads it with getPassword and then empties it.
        textInput = new TextInput(255, 0, true, PiPoOnline.keyPad);
        textInput.setFocused(true);
        // A non-empty update notice selects the longer menu. openMenuSelection maps item indices
        // for each layout separately, so both must change with these label arrays.
        if (GameConfig.updateNotice != null && GameConfig.updateNotice.length() > 0) {
            menu = new ScrollMenu(this, ScrollMenu.updateMenuLabels, ScrollMenu.updateMenuCodes, 213);
        } else {
            menu = new ScrollMenu(this, ScrollMenu.mainMenuLabels, ScrollMenu.mainMenuCodes, 213);
        }
        this.logoLayer = GameDesign.createHeaderLayer(this.width);
        this.titleSprite = GameDesign.createTitleSprite();
        this.leftCounter = GameDesign.createIconSprite();
        this.leftCounter.setFrame(2);
        this.rightCounter = GameDesign.createIconSprite();
        this.rightCounter.setFrame(3);
        this.nextSprite = GameDesign.createButtonSprite();
        this.nextSprite.setFrame(3);
        this.actionSprite = GameDesign.createButtonSprite();
        this.actionSprite.setFrame(1);
        this.backSprite = GameDesign.createButtonSprite();
        this.backSprite.setFrame(0);
        this.footerSprite = GameDesign.createFooterSprite();
        this.messageIcon = GameDesign.createMessageIconSprite();
        // The list takes the height left after the title, the bottom buttons and two 5 px gaps.
        // For example, a 320 px screen with a 40 px title and 30 px buttons leaves 320 - 40 - 5 -
        // 30 - 5 = 240 px.
        this.roomList = new ItemList(0, this, this.getWidth(), this.getHeight() - this.titleSprite.getHeight() - 5 - this.actionSprite.getHeight() - 5);
        // Each piece must parse as an integer, or Integer.parseInt throws NumberFormatException.
        // The piece's position becomes the slot index, and roomList.selectedIndex is later sent to
        // the server as the room number.
        final String[] split = TextUtil.split(roomData, '&');
        for (int i = 0; i < split.length; ++i) {
            final RoomSlot roomSlot = new RoomSlot(this, i, Integer.parseInt(split[i]));
            roomList.addItem(roomSlot);
        }
        this.footerSprite.setPosition(this.getWidth() / 2 - this.footerSprite.getWidth() / 2, this.getHeight() - this.footerSprite.getHeight());
        // The three buttons sit 3 px above the bottom edge: action centred, back 5 px from the
        // left and next 5 px from the right. The footer sits flush with the bottom.
        this.actionSprite.setPosition(this.getWidth() / 2 - this.actionSprite.getWidth() / 2, this.getHeight() - 3 - this.actionSprite.getHeight());
        this.backSprite.setPosition(5, this.getHeight() - 3 - this.backSprite.getHeight());
        this.nextSprite.setPosition(this.getWidth() - this.nextSprite.getWidth() - 5, this.getHeight() - 3 - this.nextSprite.getHeight());
        this.titleSprite.setPosition(this.getWidth() / 2 - this.titleSprite.getWidth() / 2, 0);
        // Centres the logo layer vertically on the title's midline, so the two overlap at the top.
        this.logoLayer.setPosition(this.getWidth() / 2 - this.logoLayer.getWidth() / 2, this.titleSprite.getHeight() / 2 - this.logoLayer.getHeight() / 2);
        roomList.setPosition(0, this.titleSprite.getY() + this.titleSprite.getHeight() + 5);
        // margin is the space on each side of the title within the logo width. The counters are centred
        // at margin/2 on either side. For example, with a 240 px logo and a 120 px title, margin = 60 and
        // the left counter is centred at x = 30.
        final int margin = this.logoLayer.getWidth() / 2 - this.titleSprite.getWidth() / 2;
        this.leftCounter.setPosition(margin / 2 - this.leftCounter.getWidth() / 2, this.logoLayer.getY() + 5);
        this.rightCounter.setPosition(this.titleSprite.getX() + this.titleSprite.getWidth() + margin / 2 - this.leftCounter.getWidth() / 2, this.logoLayer.getY() + 5);
        // Places the menu so its bottom edge meets the top of the back button.
        menu.setOrigin(0, this.backSprite.getY() - menu.layerHeight);
        // Hands the controller's event queue to this screen. release stops it.
        messageQueue = new MessageQueue(canvas.eventQueue, this);
    }

    /**
     * Works in a fixed order each frame: subscreen, connection check, update notice, gift offer,
     * room request, queued request, then screen change. While a subscreen is active it takes the
     * whole frame, so no queued request below advances.
     */
    @Override
    public final void update() {
        if (subScreen != null && subScreen.active) {
            subScreen.update();
            return;
        }
        textInput.update();
        // This runs every frame while disconnected. Code 100 tells fire to go back to the login
        // screen instead of just closing the dialog.
        if (!this.clientState.connected) {
            this.setState(1);
            this.errorDialog.message = "L\u1ed7i k\u1ebft n\u1ed1i. H\u00e3y th\u1eed l\u1ea1i !";
            this.errorDialog.code = 100;
        }
        // While updateNoticePending stays true, state 6 is forced again on each update. It is
        // cleared only by confirming or tapping in state 6.
        if (GameConfig.updateNoticePending) {
            this.setState(6);
            this.helpDialog.setTitle("H\u01af\u1edaNG D\u1eaaN");
            this.helpDialog.message = GameConfig.updateNotice;
        }
        if (state == 0) {
            // The gift offer uses result code 103. Both accepting and declining set giftStatus to
            // 1, so the offer is not raised again. The state change also stops list updates from
            // the next frame on.
            if (gameClient.myPlayer.giftStatus == 0) {
                optionDialog.message = GameConfig.monthlyOfferMessage();
                optionDialog.setTitle("QU\u00c0 T\u1eb6NG");
                optionDialog.code = 103;
                this.setState(2);
            }
            roomList.update();
        }
        if (roomSelectRequested) {
            // The request is sent only if the link is ready, but the flag is cleared either way.
            // Its reply comes back as message type 3.
            if (this.serverLink.isReady()) {
                this.serverLink.writer.send("003RQ##" + roomList.selectedIndex);
            }
            roomSelectRequested = false;
        }
        // Requests that need several server calls advance one step per update
        switch (pendingAction) {
            // For example, choosing rankings sets 1. The next four updates send money, score, week
            // and month and then leave 0. Replies 43, 44, 59 and 63 fill the four lists, and the
            // last reply opens the ranking screen.
            case 1: {
                this.serverLink.requestTopMoney();
                pendingAction = 2;
                break;
            }
            case 2: {
                this.serverLink.requestTopScore();
                pendingAction = 3;
                break;
            }
            case 3: {
                this.serverLink.requestTopWeek();
                pendingAction = 4;
                break;
            }
            case 4: {
                this.serverLink.requestTopMonth();
                pendingAction = 0;
                break;
            }
            case 5: {
                this.serverLink.requestFriendList();
                pendingAction = 0;
                break;
            }
            case 6: {
                // Queued by the left action on option dialog 101.
                this.serverLink.acceptInvite(0, 0);
                pendingAction = 0;
                break;
            }
            case 7: {
                // newPassword was captured from the text input in fire before this
                // action was queued.
                this.serverLink.changePassword(this.gameClient.myPlayer.name, newPassword);
                pendingAction = 0;
                break;
            }
            case 8: {
                if (this.serverLink.isReady()) {
                    // Queued by accepting gift 103. Like the room request, it is dropped if the
                    // link is not ready.
                    this.serverLink.writer.send("076RQ");
                }
                pendingAction = 0;
                break;
            }
            case 9: {
                this.serverLink.requestAvatarList();
                pendingAction = 0;
                break;
            }
        }
        // Closes the connection before the login screen takes over.
        if (exitRequested) {
            ((GameController)this.clientState).disconnect();
            this.clientState.setScreen(new LoginScreen((GameController)this.clientState));
        }
        if (enterRoomRequested) {
            // Records the chosen room on the player before RoomScreen is built from tableData.
            gameClient.myPlayer.room = roomList.selectedIndex;
            this.clientState.setScreen(new RoomScreen((GameController)this.clientState, tableData));
        }
    }

    /**
     * Draws the background, then the buttons, the header, the list and the counters. The overlay
     * for the current state comes last, so it covers everything else. State 0 has no overlay.
     */
    @Override
    public final void render(final Graphics graphics) {
        if (subScreen != null && subScreen.active) {
            subScreen.drawScreen(graphics);
            return;
        }
        graphics.setColor(0, 44, 55);
        graphics.fillRect(0, 0, this.width, this.height);
        footerSprite.paint(graphics);
        nextSprite.paint(graphics);
        actionSprite.paint(graphics);
        backSprite.paint(graphics);
        logoLayer.paint(graphics);
        titleSprite.paint(graphics);
        roomList.paint(graphics);
        leftCounter.paint(graphics);
        rightCounter.paint(graphics);
        TextUtil.drawCentered(graphics, "DS PH\u00d2NG", -1, 0, titleSprite.getX() + titleSprite.getWidth() / 2, titleSprite.getY() + titleSprite.getHeight() / 2 - 8);
        // The player's money is shown centred 2 px below the left counter, and the score 2 px
        // below the right counter.
        TextUtil.drawCentered(graphics, gameClient.myPlayer.money + "", -16777216, 0, leftCounter.getX() + leftCounter.getWidth() / 2, leftCounter.getY() + leftCounter.getHeight() + 2);
        TextUtil.drawCentered(graphics, gameClient.myPlayer.score + "", -16777216, 0, rightCounter.getX() + rightCounter.getWidth() / 2, rightCounter.getY() + rightCounter.getHeight() + 2);
        // The badge appears only while unreadCount is positive. Each completed type 115 reply
        // raises the count by one.
        if (GameConfig.unreadCount > 0) {
            messageIcon.setPosition(2, 2);
            messageIcon.paint(graphics);
            TextUtil.drawLabel(graphics, "(" + GameConfig.unreadCount + ")", -1, 0, messageIcon.getX() + messageIcon.getWidth() + 1, messageIcon.getY() + messageIcon.getHeight() / 2 - 8);
        }
        if (state == 2) {
            optionDialog.paint(graphics);
        }
        if (state == 6) {
            helpDialog.paint(graphics);
        }
        if (state == 3) {
            waitDialog.paint(graphics);
        }
        if (state == 1) {
            errorDialog.paint(graphics);
        }
        if (state == 4) {
            menu.paint(graphics);
        }
        // Password band. With a 320 px screen and 30 px buttons, the 43 px band runs from y = 212
        // to 255, and the 20 px white field starts at y = 230.
        if (state == 5) {
            graphics.setColor(219, 85, 45);
            graphics.fillRect(0, this.getHeight() - 3 * this.actionSprite.getHeight() - 18, this.width, 43);
            TextUtil.drawCentered(graphics, "Nh\u1eadp M.Kh\u1ea9u m\u1edbi", -1, 0, this.width / 2, this.getHeight() - 3 * this.actionSprite.getHeight() - 17);
            graphics.setColor(16777215);
            graphics.fillRect(this.getWidth() / 2 - 70, this.getHeight() - 3 * this.actionSprite.getHeight(), 130, 20);
            textInput.paint(graphics, this.getWidth() / 2 - 70, this.getHeight() - 3 * this.actionSprite.getHeight(), 140, 20);
        }
    }

    /**
     * Stops the message queue before dropping it, and releases the room list, any subscreen and
     * the menu. Afterwards most fields are null, so update, render or the input handlers would
     * throw NullPointerException.
     */
    @Override
    public final void release() {
        this.logoLayer = null;
        this.titleSprite = null;
        this.leftCounter = null;
        this.rightCounter = null;
        this.backSprite = null;
        this.actionSprite = null;
        this.nextSprite = null;
        this.footerSprite = null;
        this.gameClient = null;
        this.serverLink = null;
        this.gameDesign = null;
        this.smsSession = null;
        messageQueue.stop();
        messageQueue = null;
        this.waitDialog = null;
        this.errorDialog = null;
        this.optionDialog = null;
        this.messageIcon = null;
        roomList.release();
        this.roomList = null;
        if (subScreen != null) {
            subScreen.release();
        }
        menu.dispose();
        menu = null;
    }

    /**
     * Up and down scroll the room list in state 0 and move the menu highlight in state 4. Other
     * states ignore them.
     */
    @Override
	public final void moveUp() {
        if (subScreen != null && subScreen.active) {
            subScreen.moveUp();
            return;
        }
        if (state == 0) {
            roomList.scrollUp();
            return;
        }
        if (state == 4) {
            menu.selectPrevious();
        }
    }

    @Override
	public final void moveDown() {
        if (subScreen != null && subScreen.active) {
            subScreen.moveDown();
            return;
        }
        if (state == 0) {
            roomList.scrollDown();
            return;
        }
        if (state == 4) {
            menu.selectNext();
        }
    }

    /**
     * Left and right move within the room list in state 0 and move the text cursor in state 5.
     * Other states ignore them.
     */
    @Override
	public final void moveLeft() {
        if (subScreen != null && subScreen.active) {
            subScreen.moveLeft();
            return;
        }
        if (state == 0) {
            roomList.moveLeft();
            return;
        }
        if (state == 5) {
            this.textInput.cursorLeft();
        }
    }

    @Override
	public final void moveRight() {
        if (subScreen != null && subScreen.active) {
            subScreen.moveRight();
            return;
        }
        if (state == 0) {
            roomList.moveRight();
            return;
        }
        if (state == 5) {
            this.textInput.cursorRight();
        }
    }

    /**
     * What confirming does depends on the state. In state 0 it requests the selected room and
     * waits. In state 1 it closes the dialog, or exits on code 100. State 4 runs the menu item,
     * state 5 submits or cancels, and state 6 dismisses the help text. States 2 and 3 ignore it.
     */
    @Override
	public final void fire() {
        if (subScreen != null && subScreen.active) {
            subScreen.onOkPressed();
            return;
        }
        if (state == 0) {
            roomSelectRequested = true;
            this.setState(3);
            return;
        }
        if (state == 1) {
            if (errorDialog.code == 100) {
                exitRequested = true;
                return;
            }
            this.setState(0);
            return;
        } else if (state == 4) {
            openMenuSelection();
            return;
        } else if (state == 5) {
            if (textInput.getText().length() > 0) {
                pendingAction = 7;
                newPassword = textInput.getPassword();
                textInput.setText("");
                this.setState(3);
                // SMS kind 3 is sent right away. The server password request goes out later,
                // through pendingAction.
                this.smsSession.sendSms(gameClient.myPlayer.id, 3);
                return;
            }
            // An empty field cancels entry and goes back to the list.
            this.setState(0);
            return;
        } else {
            if (state == 1) {
                this.setState(0);
                return;
            }
            if (state == 6) {
                this.setState(0);
                GameConfig.updateNoticePending = false;
            }
            return;
        }
    }

    /**
     * Opens the menu from the list and closes it from the menu. In state 2 it accepts the dialog
     * according to its code. States 1, 3, 5 and 6 ignore it.
     */
    @Override
	public final void leftSoftKey() {
        if (subScreen != null && subScreen.active) {
            subScreen.leftSoftKey();
            return;
        }
        if (state == 0) {
            this.setState(4);
            return;
        }
        if (state == 4) {
            this.setState(0);
            return;
        }
        // The option dialog's result code decides the left action: 101 accepts an invitation, 102 opens
        // the profile, and 103 accepts the gift by SMS kind 4 and queues request 076.
        if (state == 2) {
            if (optionDialog.code == 101) {
                pendingAction = 6;
                this.setState(3);
                return;
            }
            if (optionDialog.code == 102) {
                gameClient.userInfoRMS.setGuideVersion(2);
                this.setSubScreen(new ProfileScreen(this));
                this.initSubScreen();
                this.setState(0);
                return;
            }
            if (optionDialog.code == 103) {
                pendingAction = 8;
                this.setState(3);
                smsSession.sendSms(gameClient.myPlayer.id, 4);
                gameClient.myPlayer.giftStatus = 1;
                return;
            }
            return;
        }
    }

    /**
     * From the list it leaves for the login screen. It closes the menu and declines the option
     * dialog. In state 5 the first press clears typed text and a press on an empty field cancels.
     * States 1, 3 and 6 are left as they are.
     */
    @Override
	public final void rightSoftKey() {
        if (subScreen != null && subScreen.active) {
            subScreen.goBack();
            return;
        }
        if (state == 0) {
            exitRequested = true;
            return;
        } else if (state == 4) {
            this.setState(0);
            return;
        } else if (state != 4) {
            if (state == 2) {
                // Declining 102 still records guide version 2, so that offer is also settled.
                if (optionDialog.code == 102) {
                    gameClient.userInfoRMS.setGuideVersion(2);
                } else if (optionDialog.code == 103) {
                    gameClient.myPlayer.giftStatus = 1;
                }
                this.setState(0);
                return;
            } else if (state != 5) {
                return;
            }
            if (textInput.getText().length() > 0) {
                textInput.clear();
                return;
            }
        }
        this.setState(0);
    }

    /**
     * Only password entry uses typed keys. The mapped code 211 deletes a character. Any other key
     * passes its raw keyCode to appendKey.
     */
    @Override
	public final void handleKey(final int keyCode) {
        if (subScreen != null && subScreen.active) {
            subScreen.handleKey(keyCode);
            return;
        }
        switch (KeyMapper.getInstance().map(keyCode)) {
            case 211: {
                if (state == 5) {
                    textInput.deleteChar();
                    return;
                }
                break;
            }
            default: {
                if (state == 5) {
                    textInput.appendKey(keyCode);
                    break;
                }
                break;
            }
        }
    }

    @Override
	public final void pointerPressed(final int pointerX, final int pointerY) {
        if (subScreen != null && subScreen.active) {
            subScreen.setPointer(pointerX, pointerY);
            return;
        }
        this.pointerX = pointerX;
        this.pointerY = pointerY;
    }

    /**
     * The bottom 40 px strip is split into thirds, checked left, right, then middle. They act as
     * the left soft key, right soft key and fire. For example, on a 240 px wide screen, a release
     * at x = 100 near the bottom falls in the middle third, 80 to 160, and confirms.
     */
    @Override
	public final void pointerReleased(final int x, final int y) {
        if (subScreen != null && subScreen.active) {
            subScreen.onPointerReleased(x, y);
            return;
        }
        if (this.isInside(x, y, 0, this.getHeight() - 40, this.width / 3, 40)) {
            leftSoftKey();
            return;
        }
        if (this.isInside(x, y, 2 * this.getWidth() / 3, this.getHeight() - 40, this.width / 3, 40)) {
            rightSoftKey();
            return;
        }
        if (this.isInside(x, y, this.getWidth() / 3, this.getHeight() - 40, this.width / 3, 40)) {
            fire();
            return;
        } else if (state == 0) {
            // handlePointer gets both the press and release points and consumes drags. Only a
            // release on a room slot then starts a room request.
            if (roomList.handlePointer(x, y, pointerX, pointerY)) {
                return;
            }
            if (roomList.indexAt(x, y) >= 0) {
                this.setState(3);
                roomSelectRequested = true;
                return;
            }
        } else if (state == 4) {
            // A drag between press and release scrolls the menu. Only a plain tap picks an item.
            if (menu.handleDrag(y, this.pointerY)) {
                return;
            }
            if (menu.selectAtPoint(x, y)) {
                openMenuSelection();
                return;
            }
        } else if (state == 1) {
            if (errorDialog.isOkHit(x, y)) {
                this.fire();
                return;
            }
        } else if (state == 2) {
            // Taps on the dialog buttons mirror the soft keys for results 101 and 102. The right
            // button mirrors rightSoftKey.
            if (optionDialog.isYesHit(x, y)) {
                if (optionDialog.code == 101) {
                    pendingAction = 6;
                    this.setState(3);
                    return;
                }
                if (optionDialog.code == 102) {
                    gameClient.userInfoRMS.setGuideVersion(2);
                    this.setSubScreen(new ProfileScreen(this));
                    this.initSubScreen();
                    this.setState(0);
                    return;
                }
                return;
            } else if (optionDialog.isNoHit(x, y)) {
                if (optionDialog.code == 102) {
                    gameClient.userInfoRMS.setGuideVersion(2);
                } else if (optionDialog.code == 103) {
                    gameClient.myPlayer.giftStatus = 1;
                }
                this.setState(0);
                return;
            }
        } else if (state == 6) {
            this.setState(0);
            GameConfig.updateNoticePending = false;
        }
    }

    @Override
	public final void pointerDragged(final int x, final int y) {
    }

    /**
     * Carries out the highlighted menu item. The last item always exits. In the update layout every
     * other index is shifted up by one, and index 0 opens GameConfig.url.
     */
    private void openMenuSelection() {
        if (GameConfig.updateNotice != null && GameConfig.updateNotice.length() > 0) {
            // Layout with an update notice: 0 opens the URL, 1 buys cards, 2 lists avatars, 3
            // fetches rankings, 4 opens messages, 5 fetches friends and 6 enters a new password.
            if (menu.selectedIndex == menu.items.length - 1) {
                exitRequested = true;
                return;
            }
            if (menu.selectedIndex == 2) {
                pendingAction = 9;
                this.setState(3);
                return;
            }
            if (menu.selectedIndex == 3) {
                if (this.subScreen != null && this.subScreen.active) {
                    this.subScreen.leftSoftKey();
                    return;
                }
                pendingAction = 1;
                this.setState(3);
                return;
            } else {
                if (menu.selectedIndex == 4) {
                    this.setSubScreen(new MessageScreen(this));
                    this.initSubScreen();
                    this.setState(0);
                    return;
                }
                if (menu.selectedIndex == 5) {
                    pendingAction = 5;
                    this.setState(3);
                    return;
                }
                if (menu.selectedIndex == 1) {
                    this.setSubScreen(new CardPurchaseScreen(this));
                    this.initSubScreen();
                    this.setState(0);
                    return;
                }
                if (menu.selectedIndex == 6) {
                    this.setState(5);
                    return;
                }
                if (menu.selectedIndex == 0) {
                    // If platformRequest throws, the trace is printed and the screen stays in the
                    // menu without exiting.
                    try {
                        gameClient.platformRequest(GameConfig.url);
                        ((GameController)clientState).exit();
                    } catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                return;
            }
        } else {
            // Normal layout: 0 buys cards, 1 lists avatars, 2 fetches rankings, 3 opens messages,
            // 4 fetches friends and 5 enters a new password.
            if (menu.selectedIndex == menu.items.length - 1) {
                exitRequested = true;
                return;
            } else if (menu.selectedIndex == 1) {
                pendingAction = 9;
                this.setState(3);
                return;
            } else if (menu.selectedIndex == 2) {
                if (this.subScreen != null && this.subScreen.active) {
                    this.subScreen.leftSoftKey();
                    return;
                }
                pendingAction = 1;
                this.setState(3);
                return;
            } else if (menu.selectedIndex == 3) {
                this.setSubScreen(new MessageScreen(this));
                this.initSubScreen();
                this.setState(0);
                return;
            } else if (menu.selectedIndex == 4) {
                pendingAction = 5;
                this.setState(3);
                return;
            } else if (menu.selectedIndex == 0) {
                this.setSubScreen(new CardPurchaseScreen(this));
                this.initSubScreen();
                this.setState(0);
                return;
            } else if (menu.selectedIndex == 5) {
                this.setState(5);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * An active subscreen receives the message first, and this screen still handles it too.
     * Replies arrive in chunks that are added to receivedData. For example, "1&2" and then "&3"
     * with result -1 give "1&2&3" before the buffer is reset.
     */
    @Override
	public final void onMessage(final ServerMessage serverMessage) {
        if (subScreen != null && subScreen.active) {
            subScreen.onMessage(serverMessage);
        }
        if (serverMessage.type == 3) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("SELECT ROOM", receivedData);
            if (serverMessage.result == -1) {
                // The reply "FAIL" refuses entry. Any other complete payload is taken as the room
                // table list for RoomScreen.
                if (receivedData.equals("FAIL")) {
                    this.setState(1);
                    this.errorDialog.message = "Kh\u00f4ng th\u1ec3 v\u00e0o ph\u00f2ng";
                } else {
                    this.tableData = receivedData;
                    enterRoomRequested = true;
                }
                receivedData = "";
            }
        } else if (serverMessage.type == 43) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("TOP MONEY", receivedData);
            if (serverMessage.result == -1) {
                topMoneyList = receivedData;
                receivedData = "";
            }
        } else if (serverMessage.type == 44) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("TOP SCORE", receivedData);
            if (serverMessage.result == -1) {
                topScoreList = receivedData;
                receivedData = "";
            }
        } else if (serverMessage.type == 59) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("TOP WEEK", receivedData);
            if (serverMessage.result == -1) {
                topWeekList = receivedData;
                receivedData = "";
            }
        } else if (serverMessage.type == 63) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("TOP MONTH", receivedData);
            // The month reply is the last in the ranking chain. It closes the wait state and gives
            // all four stored lists to the ranking screen.
            if (serverMessage.result == -1) {
                topMonthList = receivedData;
                this.setState(0);
                final RankingScreen rankingScreen = new RankingScreen(this);
                rankingScreen.topMoney = topMoneyList;
                rankingScreen.topScore = topScoreList;
                rankingScreen.topWeek = topWeekList;
                rankingScreen.topMonth = topMonthList;
                rankingScreen.dataLoaded = true;
                this.setSubScreen(rankingScreen);
                this.initSubScreen();
                receivedData = "";
            }
        } else if (serverMessage.type == 32) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("FRIEND LIST", receivedData);
            if (serverMessage.result == -1) {
                // The payload "%" stands for an empty friend list, which is reported in the error
                // dialog instead of opening a screen.
                if (receivedData.equalsIgnoreCase("%")) {
                    this.errorDialog.message = "Danh s\u00e1ch b\u1ea1n b\u00e8 tr\u1ed1ng";
                    this.setState(1);
                } else {
                    this.setState(0);
                    final MessageScreen2 messageScreen2 = new MessageScreen2(this);
                    messageScreen2.messageData = receivedData;
                    messageScreen2.hasPendingMessages = true;
                    this.setSubScreen(messageScreen2);
                    this.initSubScreen();
                }
                receivedData = "";
            }
        } else if (serverMessage.type == 71) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("CHANGE PASSWORD", receivedData);
            if (serverMessage.result == -1) {
                // Both outcomes use the state 1 dialog, which fire closes back to the list.
                if (receivedData.equalsIgnoreCase("SUCCESS")) {
                    this.setState(1);
                    this.errorDialog.message = "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng";
                    receivedData = "";
                    return;
                }
                if (receivedData.equalsIgnoreCase("FAIL")) {
                    this.setState(1);
                    this.errorDialog.message = "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u1ea5t b\u1ea1i";
                    receivedData = "";
                    return;
                }
            }
        } else if (serverMessage.type == 76) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("MONTH SUBSCRIBE", receivedData);
            if (serverMessage.result == -1) {
                if (receivedData.equalsIgnoreCase("SUCCESS")) {
                    this.setState(1);
                    this.errorDialog.message = "Giao d\u1ecbch th\u00e0nh c\u00f4ng !";
                    // Money is raised here by monthlyBonus and is not read back from the server.
                    gameClient.myPlayer.money += GameConfig.monthlyBonus;
                } else {
                    this.setState(1);
                    this.errorDialog.message = "Giao d\u1ecbch th\u1ea5t b\u1ea1i !";
                }
                receivedData = "";
            }
        } else if (serverMessage.type == 61) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("TRANSACTION", receivedData);
            // This branch ignores result and empties the buffer after each chunk, so the FAIL
            // check sees one chunk at a time.
            if (receivedData.equals("FAIL")) {
                this.setState(1);
                this.errorDialog.message = "Giao d\u1ecbch th\u1ea5t b\u1ea1i !";
            }
            receivedData = "";
        } else if (serverMessage.type == 115) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("HAS MESSAGE", receivedData);
            if (serverMessage.result == -1) {
                ++GameConfig.unreadCount;
                receivedData = "";
            }
        } else if (serverMessage.type == 37) {
            receivedData = receivedData + serverMessage.data;
            ServerConnection.log("LIST AVATAR", receivedData);
            if (serverMessage.result == -1) {
                // The completed avatar payload goes straight to the shop subscreen, and the wait
                // state ends.
                this.setSubScreen(new AvatarShopScreen(this, receivedData));
                this.initSubScreen();
                this.setState(0);
                receivedData = "";
            }
        }
    }

    @Override
    protected final void paint(final Graphics graphics) {
    }

    @Override
    public final void onSendFailed(final boolean failed) {
    }
}

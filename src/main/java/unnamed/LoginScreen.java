/*
 * Runs the sign-in screen: a login form and a registration form share one set of text inputs, a
 * scroll menu and three message dialogs, and key presses, taps and server replies move the screen
 * between numbered states. Input handlers such as fire, leftSoftKey and the change-password steps
 * only check input and raise pending flags. update, on its next pass, turns those flags into
 * requests sent over the controller's connection. Replies come in through onMessage, which gathers
 * chunked data in serverText and then shows an error, opens the activation prompt or loads the
 * player. A successful login sets enterGame, and the next update pass replaces this screen with
 * the home screen.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.Item;
import com.bgate.game.PiPoOnline;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Extends BaseScreen2 and reads its state, previousState, layoutMode, width and height. State 0 is
 * the form, 1 the menu, 2 the wait dialog, 3 the error dialog, 4 the prompt, and 5 and 6 the two
 * change-password entry steps, as render shows.
 */
public final class LoginScreen extends BaseScreen2
{

    private TextInput usernameField;
    private TextInput passwordField;
    private TextInput confirmPasswordField;
    /**
     * Built on the controller's event queue with this screen as its target; release stops it.
     */
    private MessageQueue messageQueue;
    /**
     * Each dialog belongs to one state: waitDialog is painted in state 2, errorDialog in state 3
     * and promptDialog in state 4. Their code values also act as flags that decide what the next
     * key press does.
     */
    private MessageBox waitDialog;
    private MessageBox errorDialog;
    private MessageBox promptDialog;
    private ScrollMenu menu;
    private Sprite titleSprite;
    private Sprite subtitleSprite;
    private Sprite actionSprite;
    private Sprite loginBoxSprite;
    private Sprite registerBoxSprite;
    private Sprite rememberSprite;
    private Sprite genderSprites[];
    private Sprite leftKeySprite;
    private Sprite centerKeySprite;
    private Sprite rightKeySprite;
    private Sprite bottomBarSprite;
    /**
     * 0 shows the login form and 1 the registration form. render, the move handlers, fire and
     * pointerReleased all branch on it. The first menu entry switches to 1, and leftSoftKey in
     * register mode switches back to 0.
     */
    private int screenMode;
    /**
     * Row under the cursor. In login mode 0 is the name, 1 the password and 2 the remember
     * checkbox. In register mode 0 to 2 are name, password and confirmation, and 3 and 4 are the
     * two gender boxes.
     */
    private int cursorIndex;
    /**
     * Name and password captured when fire accepts the form. update sends them, and loadPlayerData
     * later copies them into the player, so they must not change until the login reply arrives.
     */
    private String sendUser;
    private String sendPass;
    /**
     * Account name and new password from the two change-password steps (states 5 and 6), handed to
     * changePassword on the next update pass.
     */
    private String pendingUser;
    private String pendingPass;
    /**
     * Set once login data has been loaded. update checks it after any send, then switches to the
     * home screen and returns.
     */
    private boolean enterGame;
    /**
     * Set by the menu entry at index 2; update then opens the notice screen.
     */
    private boolean openNotice;
    /**
     * Login request waiting for update; loginDelay counts the passes before it is sent.
     */
    private boolean loginPending;
    private int loginDelay;
    /**
     * Registration request waiting for update, with its own one-pass delay counter.
     */
    private boolean registerPending;
    private int registerDelay;
    private boolean activatePending;   // Co su kien kich hoat
    /**
     * Set when the activation prompt is accepted. update then sends a request with sendUser, and
     * the type 99 reply says whether activation worked.
     */
    private boolean checkPasswordPending;
    private boolean changePassPending; // co su kien doi mat khau
    private TextInput accountField;
    private TextInput newPasswordField;
    private PiPoOnline game;
    private GameDesign design;
    private ServerConnection server;
    /**
     * Created with this screen and the game's SMS manager. leftSoftKey uses it for activation
     * (kind 0) and the type 72 reply uses it for the password change (kind 3).
     */
    private PurchaseService smsChecker;
    /**
     * Buffer shared by every reply type in onMessage. Each chunk is appended; types that check
     * message.result parse the text only once result is -1, and then empty it.
     */
    private String serverText = "";


    /**
     * Links the screen to the controller's game, design and connection, builds every input, dialog
     * and sprite, and sets a fixed layout. Only actionSprite is moved later, by render.
     */
    public LoginScreen(GameController _clientState)
    {
        super(_clientState);
        game = _clientState.game;
        design = game.gameDesign;

        server = _clientState.connection;
        smsChecker = new PurchaseService(this, game.smsManger);

        messageQueue = new MessageQueue(_clientState.eventQueue, this);

        // The name field starts with the stored user name and holds the focus, which matches
        // cursorIndex 0.
        usernameField = new TextInput(255, 0, false, PiPoOnline.keyPad);
        usernameField.setText(game.userInfoRMS.userName);
        usernameField.setFocused(true);
        // Password fields are masked and capped at 16 characters. The stored password is loaded
        // here, so a remembered login can be sent at once.
        passwordField = new TextInput(255, 0, true, PiPoOnline.keyPad);
        passwordField.setPassword(game.userInfoRMS.password);
        passwordField.setFocused(false);
        passwordField.setMaxLength(16);
        confirmPasswordField = new TextInput(255, 0, true, PiPoOnline.keyPad);
        confirmPasswordField.setFocused(false);
        confirmPasswordField.setMaxLength(16);

        // The change-password fields start unfocused; render gives them focus while state 5 or 6
        // is shown.
        accountField = new TextInput(255, 0, false, PiPoOnline.keyPad);
        accountField.setFocused(false);
        newPasswordField = new TextInput(255, 0, true, PiPoOnline.keyPad);
        newPasswordField.setFocused(false);

        waitDialog = new MessageBox(this, 1);
        errorDialog = new MessageBox(this, 0);
        promptDialog = new MessageBox(this, 2);
        // Menu opened by the left soft key; selectAction maps its entries by index.
        menu = new ScrollMenu(this, ScrollMenu.registerMenuLabels, ScrollMenu.registerMenuCodes, 213);
        titleSprite = GameDesign.createTitle();
        subtitleSprite = GameDesign.createSubtitle();
        actionSprite = GameDesign.createActionIcon();
        loginBoxSprite = GameDesign.createLoginBox();
        registerBoxSprite = GameDesign.createRegisterBox();
        rememberSprite = GameDesign.createCheckBox();
        bottomBarSprite = GameDesign.createFooterSprite();
        // i % 2 gives the first box frame 0 and the second frame 1, so the second box starts
        // checked. Unless the first box is checked, update sends gender 1.
        genderSprites = new Sprite[2];
        for (int i = 0; i < genderSprites.length; i++)
        {
            genderSprites[i] = GameDesign.createCheckBox();
            genderSprites[i].setFrame(i % 2);
        }

        rightKeySprite = GameDesign.createButtonSprite();
        rightKeySprite.setFrame(3);
        centerKeySprite = GameDesign.createButtonSprite();
        centerKeySprite.setFrame(1);
        leftKeySprite = GameDesign.createButtonSprite();
        leftKeySprite.setFrame(0);
        // The remember checkbox mirrors the stored flag: frame 1 means checked. fire reads the
        // frame back to decide whether to save the login.
        if (game.userInfoRMS.rememberLogin > 0)
        {
            rememberSprite.setFrame(1);
        } else
        {
            rememberSprite.setFrame(0);
        }
        titleSprite.setPosition(getWidth() / 2 - titleSprite.getWidth() / 2, 5);
        bottomBarSprite.setPosition(getWidth() / 2 - bottomBarSprite.getWidth() / 2, getHeight()
                - bottomBarSprite.getHeight());
        // With layoutMode 0 the subtitle sits 5 pixels below the title. Otherwise it overlaps the
        // bottom of the title, and render then leaves it out.
        if (layoutMode == 0)
        {
            subtitleSprite.setPosition(getWidth() / 2 - subtitleSprite.getWidth() / 2, titleSprite.getY()
                    + titleSprite.getHeight() + 5);
        } else
        {
            subtitleSprite.setPosition(getWidth() / 2 - subtitleSprite.getWidth() / 2, titleSprite.getY()
                    + titleSprite.getHeight() - subtitleSprite.getHeight());
        }
        // Centres the label box plus a 5 pixel gap and the 140 pixel input column. For a 240 pixel
        // screen and a 60 pixel box, (60 + 5 + 140) / 2 = 102, so the box starts at x 18 and the
        // fields at x 83.
        int loginX = getWidth() / 2 - (loginBoxSprite.getWidth() + 5 + 140) / 2;
        int loginY = subtitleSprite.getY() + subtitleSprite.getHeight() + 5;
        // Starting position at the right edge; render moves it again each pass against whichever
        // box is shown.
        actionSprite.setPosition(getWidth() - actionSprite.getWidth(), loginY + loginBoxSprite.getHeight()
                - actionSprite.getHeight() - 5);
        loginBoxSprite.setPosition(loginX, loginY);
        // Centres the checkbox together with the width of its label, 10 pixels under the login
        // box. pointerReleased tests taps from this corner.
        rememberSprite.setPosition(getWidth() / 2 - (rememberSprite.getWidth() + TextUtil.stringWidth("Nhớ tên đăng nhập")) / 2, loginBoxSprite.getY()
                + loginBoxSprite.getHeight() + 10);
        // The register box uses the same top as the login box because only one is drawn at a time.
        // It is centred with its 140 pixel column and no gap.
        registerBoxSprite.setPosition(getWidth() / 2 - (registerBoxSprite.getWidth() + 140) / 2, loginBoxSprite.getY());
        // The gender boxes are centred on the left and right quarter points of the screen (w/4 and
        // 3w/4), each measured together with its label.
        genderSprites[0].setPosition(getWidth() / 4 - (genderSprites[0].getWidth() + TextUtil.stringWidth(" Nam")) / 2, registerBoxSprite.getY()
                + registerBoxSprite.getHeight() + 5);
        genderSprites[1].setPosition(3 * getWidth() / 4 - (genderSprites[1].getWidth() + TextUtil.stringWidth(" Nữ")) / 2, registerBoxSprite.getY()
                + registerBoxSprite.getHeight() + 5);
        // Soft-key sprites sit 3 pixels above the bottom: left at x 5, one in the middle, and one
        // 5 pixels from the right edge. pointerReleased uses the bottom 40 pixels, split into
        // thirds, for the same three keys.
        centerKeySprite.setPosition(getWidth() / 2 - centerKeySprite.getWidth() / 2, getHeight() - 3 - centerKeySprite.getHeight());
        leftKeySprite.setPosition(5, getHeight() - 3 - leftKeySprite.getHeight());
        rightKeySprite.setPosition(getWidth() - rightKeySprite.getWidth() - 5, getHeight() - 3 - rightKeySprite.getHeight());
        // The menu opens upward from the left soft key, with its bottom edge at the key's top.
        menu.setOrigin(leftKeySprite.getX(), leftKeySprite.getY() - menu.layerHeight);
    }

    /**
     * Left empty; all drawing is done in render.
     */
    protected final void paint(Graphics graphics)
    {
    }

    /**
     * One pass of the screen's work: feed input to the field under the cursor, keep the first-run
     * guide up, send at most one pending request, then switch screens or report a lost connection.
     * The requests are chained with else-if, so only one flag is served per pass, in the order
     * login, register, change password, activate, activation check. Any exception is printed and
     * the pass ends.
     */
    public final void update()
    {
        try
        {
            // Only the field under the cursor is updated. The checkbox and gender rows (cursor 2
            // in login mode, 3 and 4 in register mode) have no field.
            if (screenMode == 0)
            {
                if (cursorIndex == 0)
                    usernameField.update();
                else if (cursorIndex == 1)
                    passwordField.update();
            } else if (screenMode == 1)
            {
                if (cursorIndex == 0)
                    usernameField.update();
                else if (cursorIndex == 1)
                    passwordField.update();
                else if (cursorIndex == 2)
                    confirmPasswordField.update();
            }
            // When state 5 or 6 is active, its entry field is updated as well as the form field.
            if (state == 5)
                accountField.update();
            else if (state == 6)
                newPasswordField.update();
            // Until guideShown is set, the welcome prompt with code 1 is forced back on every
            // pass. Only a soft key acting on code 1 stores guideShown and ends this.
            if (game.userInfoRMS.guideShown == 0)
            {
                setState(4);
                promptDialog.message = "Chào mừng bạn tới đấu trường PiPo 2.0. Để tham gia bạn cần có một tài khoản. Bạn có muốn tạo tài khoản mới không ?";
                promptDialog.setTitle("HƯỚNG DẪN");
                promptDialog.code = 1;
            }
            if (loginPending)
            {
                // loginDelay holds the send back for one pass after fire, which gives render a
                // pass to draw the wait dialog. It is never reset, so a later login on this screen
                // is sent on the first pass.
                if (loginDelay > 0)
                {
                    // Takes the controller's current connection and opens one if there is none, so
                    // a login after a dropped connection reconnects.
                    server = ((GameController) clientState).connection;
                    if (((GameController) clientState).connection == null)
                    {
                        ((GameController) clientState).connect();
                        server = ((GameController) clientState).connection;
                    }
                    // The request joins name, password and client version with ## separators. If
                    // the connection is not ready nothing is sent, but the flag is still cleared;
                    // the wait dialog stays up until a reply, an error or a disconnect changes the
                    // state.
                    if (server.isReady())
                    {
                        server.writer.send("040RQ##" + sendUser + "##" + sendPass + "##" + GameConfig.clientVersion);
                    }
                    loginPending = false;
                } else
                {
                    loginDelay++;
                }
            } else if (registerPending)
            {
                if (registerDelay > 0)
                {
                    // The flag is cleared before sending, so a send that does not happen is not
                    // retried on the next pass.
                    registerPending = false;
                    server = ((GameController) clientState).connection;
                    if (((GameController) clientState).connection == null)
                    {
                        ((GameController) clientState).connect();
                        server = ((GameController) clientState).connection;
                    }
                    // Frame 1 on the first box means it is checked and gives gender 0; otherwise 1
                    // is sent. With the constructor's defaults (second box checked) the value is
                    // 1.
                    int gender = genderSprites[0].getFrame() != 1 ? 1 : 0;
                    // The device name and client version end the registration request, after the
                    // fixed partner tag.
                    String device = KeyMapper.deviceName();
                    if (server.isReady())
                    {
                        server.writer.send("002RQ##" + sendUser + "##" + sendPass + "##" + gender + "##GAMEHUB##"
                                + device + "##" + GameConfig.clientVersion);
                    }
                } else
                {
                    registerDelay++;
                }
            } else if (changePassPending)
            {
                // Uses the controller's connection, reconnecting if needed, then shows the wait
                // dialog. The answer comes back as a type 71 or 72 reply.
                server = ((GameController) clientState).connection;
                if (((GameController) clientState).connection == null)
                {
                    ((GameController) clientState).connect();
                    server = ((GameController) clientState).connection;
                }
                server.changePassword(pendingUser, pendingPass);
                setState(2);
                changePassPending = false;
            } else if (activatePending)
            {
                // Sent after a successful type 99 reply; the request carries no fields.
                if (server.isReady())
                {
                    server.writer.send("064RQ");
                }
                activatePending = false;
            } else if (checkPasswordPending)
            {
                // Activation check after the SMS has gone out. It carries the user name from the
                // last login or registration, and the type 99 reply decides the result.
                if (server.isReady())
                {
                    server.writer.send("099RQ##" + sendUser);
                }
                checkPasswordPending = false;
            }
            // Both screen switches return at once, so the connection check below is skipped on
            // that pass.
            if (enterGame)
            {
                clientState.setScreen(new HomeScreen((GameController) clientState));
                return;
            }
            if (openNotice)
            {
                clientState.setScreen(new NoticeScreen((GameController) clientState));
                return;
            }
            // On a lost connection the error is shown once. server is set to null here and the
            // check only acts while it is non-null, so later passes just return.
            if (!clientState.connected)
            {
                if (server != null)
                {
                    setState(3);
                    errorDialog.message = "Lỗi kết nối! Hãy thử lại!";
                    server = null;
                    ((GameController) clientState).disconnect();
                }
                return;
            }
            return;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the background, title, footer and soft keys, then the form for screenMode, then any
     * overlay chosen by state. The layout comes from the constructor, except actionSprite, which
     * is placed here against the box being shown.
     */
    public final void render(Graphics graphics)
    {
 
    	graphics.setColor(0, 44, 55);
        graphics.fillRect(0, 0, width, height);

        titleSprite.paint(graphics);
        bottomBarSprite.paint(graphics);
        if (layoutMode == 0)
        {
            subtitleSprite.paint(graphics);
        }
        rightKeySprite.paint(graphics);
        centerKeySprite.paint(graphics);
        leftKeySprite.paint(graphics);
        if (screenMode == 0)
        {   
        	// A band in the accent colour spans the full width behind the login box.
        	graphics.setColor(4, 165, 184);
            graphics.fillRect(0, loginBoxSprite.getY(), width, loginBoxSprite.getHeight());
            loginBoxSprite.paint(graphics);
            actionSprite.setPosition(getWidth() - actionSprite.getWidth(), loginBoxSprite.getY() + loginBoxSprite.getHeight() - actionSprite.getHeight() - 5);
            actionSprite.paint(graphics);
            graphics.setColor(0xffffff);
            // Each white rectangle is drawn before its field so the text sits on white. The login
            // rows are 20 pixels tall and centred on the quarter and three-quarter points of the
            // box: for a box 80 high at y 40, rows start at y 50 and y 90.
            graphics.fillRect(loginBoxSprite.getX() + loginBoxSprite.getWidth() + 5,loginBoxSprite.getY() + loginBoxSprite.getHeight() / 4 - 10, 140, 20);
            usernameField.paint(graphics, loginBoxSprite.getX() + loginBoxSprite.getWidth() + 5, loginBoxSprite.getY() + loginBoxSprite.getHeight() / 4 - 10, 150, 20);
            graphics.setColor(0xffffff);
            graphics.fillRect(loginBoxSprite.getX() + loginBoxSprite.getWidth() + 5,loginBoxSprite.getY() + loginBoxSprite.getHeight() / 2 + loginBoxSprite.getHeight() / 4 - 10, 140, 20);
            passwordField.paint(graphics, loginBoxSprite.getX() + loginBoxSprite.getWidth() + 5, loginBoxSprite.getY()
                    + loginBoxSprite.getHeight() / 2 + loginBoxSprite.getHeight() / 4 - 10, 150, 20);
            rememberSprite.paint(graphics);
            TextUtil.drawLabel(graphics, "Nhớ tên đăng nhập", 0xff04a5b8, 0xff04a5b8, rememberSprite.getX()
                    + 5 + rememberSprite.getWidth(), rememberSprite.getY() - 2);
            // cursorIndex 2 is the remember checkbox, which has no field, so its focus is shown as
            // a rounded frame around box and label.
            if (cursorIndex == 2)
            {
            	
                graphics.setColor(0xffffff);
                graphics.drawRoundRect(rememberSprite.getX() - 2, rememberSprite.getY() - 2, rememberSprite.getWidth() + TextUtil.stringWidth("Nhớ tên đăng nhậpt") + 5 + 4, rememberSprite.getHeight()
                        + 4, 7, 7);
            }
            TextUtil.drawCentered(graphics, "Tên", -1, -1,
                    loginBoxSprite.getX() + 3 * loginBoxSprite.getWidth() / 4, loginBoxSprite.getY() + 5);
            TextUtil.drawCentered(graphics, "M.Khẩu", -1, -1,
                    loginBoxSprite.getX() + loginBoxSprite.getWidth() / 4 + 3, loginBoxSprite.getY() + 39 + 5);

        } 
        else if (screenMode == 1)
        {
            graphics.setColor(4, 165, 184);
            graphics.fillRect(0, registerBoxSprite.getY(), width, registerBoxSprite.getHeight());
            registerBoxSprite.paint(graphics);
            
            actionSprite.setPosition(getWidth() - actionSprite.getWidth(), registerBoxSprite.getY() + registerBoxSprite.getHeight() - actionSprite.getHeight() - 5);
            actionSprite.paint(graphics);
            graphics.setColor(0xffffff);
            // Register rows are 20 pixels tall and centred on the 1/6, 1/2 and 5/6 points of the
            // box height. For a box 120 high the rows start at offsets 10, 50 and 90.
            graphics.fillRect(registerBoxSprite.getX() + registerBoxSprite.getWidth() + 5,registerBoxSprite.getY() + registerBoxSprite.getHeight() / 6 - 10, 130, 20);
            usernameField.paint(graphics, registerBoxSprite.getX() + registerBoxSprite.getWidth() + 5, registerBoxSprite.getY()
                    + registerBoxSprite.getHeight() / 6 - 10, 140, 20);
            graphics.setColor(0xffffff);
            graphics.fillRect(registerBoxSprite.getX() + registerBoxSprite.getWidth() + 5,registerBoxSprite.getY() + registerBoxSprite.getHeight() / 3 + registerBoxSprite.getHeight() / 6 - 10, 130, 20);
            passwordField.paint(graphics, registerBoxSprite.getX() + registerBoxSprite.getWidth() + 5, registerBoxSprite.getY()
                    + registerBoxSprite.getHeight() / 3 + registerBoxSprite.getHeight() / 6 - 10, 140, 20);
            graphics.setColor(0xffffff);
            graphics.fillRect(registerBoxSprite.getX() + registerBoxSprite.getWidth() + 5,registerBoxSprite.getY() + 2 * registerBoxSprite.getHeight() / 3 + registerBoxSprite.getHeight() / 6 - 10, 130, 20);
            
            confirmPasswordField.paint(graphics, registerBoxSprite.getX() + registerBoxSprite.getWidth() + 5, registerBoxSprite.getY()
                    + 2 * registerBoxSprite.getHeight() / 3 + registerBoxSprite.getHeight() / 6 - 10, 140, 20);
            for (int i = 0; i < genderSprites.length; i++)
            {
                genderSprites[i].paint(graphics);
            }

            TextUtil.drawLabel(graphics, " Nam", 0xff04a5b8, 0xff04a5b8,
                    genderSprites[0].getX() + 5 + genderSprites[0].getWidth(), genderSprites[0].getY() - 2);
            TextUtil.drawLabel(graphics, " Nữ", 0xff04a5b8, 0xff04a5b8,
                    genderSprites[1].getX() + 5 + genderSprites[1].getWidth(), genderSprites[1].getY() - 2);
            // Gender rows 3 and 4 also get a rounded frame, since they have no text field.
            if (cursorIndex == 3)
            {
                graphics.setColor(0xffffff);
                graphics.drawRoundRect(genderSprites[0].getX() - 2, genderSprites[0].getY() - 2, genderSprites[0].getWidth() + TextUtil.stringWidth("Nam") + 5 + 6, genderSprites[0].getHeight()
                        + 4, 7, 7);
            } else if (cursorIndex == 4)
            {
                graphics.setColor(0xffffff);
                graphics.drawRoundRect(genderSprites[1].getX() - 2, genderSprites[1].getY() - 2, genderSprites[1].getWidth() + TextUtil.stringWidth("Nữ") + 5 + 6, genderSprites[1].getHeight()
                        + 4, 7, 7);
            }
            TextUtil.drawCentered(graphics, "Tên", -1, -1,
                    registerBoxSprite.getX() + registerBoxSprite.getWidth() / 2 + 5, registerBoxSprite.getY() + 5);
            TextUtil.drawCentered(graphics, "Mật\nKhẩu", -1, -1,
                    registerBoxSprite.getX() + registerBoxSprite.getWidth() / 4, registerBoxSprite.getY() + 27);
            TextUtil.drawCentered(graphics, "Nhập Lại\nMật Khẩu", -1, -1,
                    registerBoxSprite.getX() + 2 * registerBoxSprite.getWidth() / 3 - 10, registerBoxSprite.getY()
                            + registerBoxSprite.getHeight() - 40);
        }
        // Overlays for states 2, 3, 4 and 1 are drawn after the form so they cover it.
        if (state == 2)
        {
            waitDialog.paint(graphics);
        }
        if (state == 3)
        {
            errorDialog.paint(graphics);
        }
        if (state == 4)
        {
            promptDialog.paint(graphics);
        }
        if (state == 1)
        {
            menu.paint(graphics);
        }
        if (state == 5) // nhập tài khoản
        {
            graphics.setColor(219, 85, 45);
            // The entry band is 43 pixels tall and its top is three soft-key heights plus 18
            // pixels above the bottom. The field sits 18 pixels below the band's top.
            graphics.fillRect(0, getHeight() - 3 * centerKeySprite.getHeight() - 18, width, 43);
            graphics.setColor(0xffffff);
            graphics.fillRect(getWidth() / 2 - 75,getHeight() - 3 * centerKeySprite.getHeight(), 150, 20);
            accountField.paint(graphics, getWidth() / 2 - 75, getHeight() - 3 * centerKeySprite.getHeight(), 160, 20);
            TextUtil.drawCentered(graphics, "Nhập Tài Khoản", -1, 0, width / 2, getHeight() - 3 * centerKeySprite.getHeight() - 17);

            // Focus is set on every render pass rather than when the state is entered, so while
            // state 5 or 6 is up only its entry field holds the focus.
            accountField.setFocused(true);
            newPasswordField.setFocused(false);
            usernameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
        } else if (state == 6) // nhập mật khẩu mới
        {
            graphics.setColor(219, 85, 45);
            graphics.fillRect(0, getHeight() - 3 * centerKeySprite.getHeight() - 18, width, 43);
            TextUtil.drawCentered(graphics, "Nhập M.Khẩu mới", -1, 0, width / 2, getHeight() - 3 * centerKeySprite.getHeight() - 17);
            graphics.setColor(0xffffff);
            graphics.fillRect(getWidth() / 2 - 75,getHeight() - 3 * centerKeySprite.getHeight(), 150, 20);
            newPasswordField.paint(graphics, getWidth() / 2 - 75, getHeight() - 3 * centerKeySprite.getHeight(), 160, 20);
            newPasswordField.setFocused(true);
            accountField.setFocused(false);
            usernameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
        }
    }

    /**
     * Tears the screen down: closes and clears the controller's connection, stops the message
     * queue and disposes of the menu, and drops the inputs, sprites and dialogs. The next screen
     * therefore starts with no connection.
     */
    public final void release()
    {
        server = null;
        if (((GameController) clientState).connection != null)
        {
            ((GameController) clientState).connection.close();
            ((GameController) clientState).connection = null;
        }
        usernameField = null;
        passwordField = null;
        confirmPasswordField = null;
        accountField = null;
        newPasswordField = null;

        messageQueue.stop();
        titleSprite = null;
        subtitleSprite = null;
        actionSprite = null;
        loginBoxSprite = null;
        rememberSprite = null;
        registerBoxSprite = null;
        genderSprites = null;
        leftKeySprite = null;
        centerKeySprite = null;
        rightKeySprite = null;
        bottomBarSprite = null;

        smsChecker = null;
        waitDialog = null;
        errorDialog = null;
        promptDialog = null;
        menu.dispose();
        menu = null;
    }

    /**
     * In the form (state 0) moves the cursor up one row, stopping at 0, and moves the focus with
     * it. In the menu (state 1) it moves the selection. Other states ignore it.
     */
    public final void moveUp()
    {
    	if (state == 0)
        {
            if (screenMode == 0)
            {
                if (cursorIndex > 0)
                    cursorIndex--;
                updateFieldFocus();
            } else if (screenMode == 1)
            {
                if (cursorIndex > 0)
                    cursorIndex--;
                updateFieldFocus();
            }
        } else if (state == 1)
        {
            menu.selectPrevious();
        }
    }

    /**
     * Works like moveUp. The last row is 2 in login mode (remember checkbox) and 4 in register
     * mode (second gender box).
     */
    public final void moveDown()
    {
    
    	if (state == 0)
        {
            if (screenMode == 0)
            {
                if (cursorIndex < 2)
                    cursorIndex++;
                updateFieldFocus();
            } else if (screenMode == 1)
            {
                if (cursorIndex < 4)
                    cursorIndex++;
                updateFieldFocus();
            }
        } else if (state == 1)
        {
            menu.selectNext();
        }
    }

    /**
     * Moves the text cursor of the field under the cursor, or of the entry field in states 5 and
     * 6. Rows without a field ignore it.
     */
    public final void moveLeft()
    {
    	
    	if (state == 0)
        {
            if (screenMode == 0)
            {
                if (cursorIndex == 0)
                    usernameField.cursorLeft();
                else if (cursorIndex == 1)
                    passwordField.cursorLeft();
            } else if (screenMode == 1)
            {
                if (cursorIndex == 0)
                    usernameField.cursorLeft();
                else if (cursorIndex == 1)
                    passwordField.cursorLeft();
                else if (cursorIndex == 2)
                    confirmPasswordField.cursorLeft();
            }
        } else if (state == 5)
        {
            accountField.cursorLeft();
        } else if (state == 6)
        {
            newPasswordField.cursorLeft();
        }
    }

    /**
     * Same routing as moveLeft, moving the text cursor right.
     */
    public final void moveRight()
    {
    	
    	if (state == 0)
        {
            if (screenMode == 0)
            {
                if (cursorIndex == 0)
                    usernameField.cursorRight();
                else if (cursorIndex == 1)
                    passwordField.cursorRight();
            } else if (screenMode == 1)
            {
                if (cursorIndex == 0)
                    usernameField.cursorRight();
                else if (cursorIndex == 1)
                    passwordField.cursorRight();
                else if (cursorIndex == 2)
                    confirmPasswordField.cursorRight();
            }
        } else if (state == 5)
        {
            accountField.cursorRight();
        } else if (state == 6)
        {
            newPasswordField.cursorRight();
        }
    }

    /**
     * Centre-key action, chosen by state. It submits or toggles in the form, moves on from the
     * error dialog, runs a menu entry, or advances the two change-password steps. Submissions only
     * set a pending flag and the wait state; update does the sending.
     */
    public final void fire()
    {
    	if (state == 0)
        {
            if (screenMode == 0)
            {
                // On the remember row the key only toggles the checkbox.
                if (cursorIndex == 2)
                {
                    rememberSprite.nextFrame();
                    return;
                }

                sendUser = usernameField.getText();
                sendPass = passwordField.getPassword();
                // Name and password each need at least 2 characters. A one-letter name, for
                // example, shows the error dialog and nothing is queued.
                if (sendUser.length() < 2 || sendPass.length() < 2)
                {
                    setState(3);
                    errorDialog.message = "Tên hoặc M.Khẩu quá ngắn !";
                    return;
                }
                loginPending = true;
                // The remember choice is stored at submit time. If checked, name and password are
                // saved and the flag is set to 1; if not, the flag is set to 0.
                if (rememberSprite.getFrame() == 1)
                {
                    game.userInfoRMS.saveLogin(sendUser, sendPass);
                    game.userInfoRMS.setRememberLogin(1);
                } else
                {
                    game.userInfoRMS.setRememberLogin(0);
                }
                setState(2);

            } else if (screenMode == 1)
            {
                // Rows 3 and 4 pick a gender and keep exactly one box checked.
                if (cursorIndex == 3)
                {
                    genderSprites[0].setFrame(1);
                    genderSprites[1].setFrame(0);
                    return;
                }
                if (cursorIndex == 4)
                {
                    genderSprites[0].setFrame(0);
                    genderSprites[1].setFrame(1);
                    return;
                }
                // The register checks run in order and stop at the first failure: name length,
                // password length, confirmation length, then whether the two passwords match. For
                // name 'ab', password 'abc' and confirmation 'abd', the first three pass and the
                // mismatch message is shown.
                boolean isValid = true;
                if (screenMode == 0)
                {
                    if (usernameField.getText().length() < 2)
                    {
                        errorDialog.message = "Tên đăng nhập quá ngắn !";
                        isValid = false;
                    } else if (passwordField.getText().length() < 2)
                    {
                        errorDialog.message = "Mật khẩu quá ngắn!";
                        isValid = false;
                    }
                } else if (screenMode == 1)
                {
                    if (usernameField.getText().length() < 2)
                    {
                        errorDialog.message = "Tên đăng nhập quá ngắn !";
                        isValid = false;
                    } else if (passwordField.getText().length() < 2)
                    {
                        errorDialog.message = "Mật khẩu quá ngắn !";
                        isValid = false;
                    } else if (confirmPasswordField.getText().length() < 2)
                    {
                        errorDialog.message = "Mật khẩu quá ngắn !";
                        isValid = false;
                    } else if (!passwordField.getPassword().equals(confirmPasswordField.getPassword()))
                    {
                        errorDialog.message = "Mật khẩu không khớp !";
                        isValid = false;
                    }
                }
                if (!isValid)
                {
                    setState(3);
                    return;
                }
                // Only the password is sent; the confirmation field is used for the check alone.
                sendUser = usernameField.getText();
                sendPass = passwordField.getPassword();
                registerPending = true;
                setState(2);
            }
        } else if (state == 3)
        {
            // errorDialog.code 0 is set by the type 40 not-activated reply. Confirming that error
            // opens the activation guide (prompt code 2) instead of going back to the form.
            if (errorDialog.code == 0)
            {
                setState(4);
                promptDialog.message = ActivationGuide.text(game.smsManger);
                promptDialog.setTitle("HƯỚNG DẪN");
                promptDialog.code = 2;
                return;
            } else
            {
                setState(0);
            }
        } else if (state == 1)
        {
            selectAction();
        } else if (state == 5)
        {
            // First change-password step: an empty account name goes back to the form; otherwise
            // the name is kept and step two (state 6) opens.
            if (accountField.getText().length() > 0)
            {
                setState(6);
                pendingUser = accountField.getText();
            } else
            {
                setState(0);
            }
        } else if (state == 6)
        {
            // Step two needs at least 2 characters, and shorter input drops the change. On success
            // both entry fields are emptied, the focus goes back to the name field, and update
            // sends the change on its next pass. The state stays 6 until update switches to the
            // wait dialog.
            if (newPasswordField.getText().length() >= 2)
            {
                pendingPass = newPasswordField.getPassword();
                newPasswordField.setFocused(false);
                accountField.setFocused(false);
                usernameField.setFocused(true);
                passwordField.setFocused(false);
                confirmPasswordField.setFocused(false);
                newPasswordField.setPassword("");
                accountField.setText("");
                changePassPending = true;
            } else
            {
                setState(0);
            }
        }
    }

    /**
     * Runs the menu entry that is highlighted.
     */
    private void selectAction()
    {
        // Index 0 opens registration and index 1 starts the change-password steps. The last-entry
        // test comes before index 2, so in a three-entry menu index 2 exits the game rather than
        // opening the notice screen.
        if (menu.selectedIndex == 0)
        {
            screenMode = 1;
            setState(0);

        } else if (menu.selectedIndex == menu.items.length - 1)
        {
            ((GameController) clientState).exit();

        } else if (menu.selectedIndex == 2)
        {
            openNotice = true;

        } else if (menu.selectedIndex == 1)
        {
            setState(5);

        }
    }

    /**
     * In the form it opens the menu (login mode) or goes back to login (register mode). On the
     * prompt it accepts: code 2 starts activation and code 1 opens registration. In the menu it
     * closes it.
     */
    public final void leftSoftKey()
    {
        if (state == 0)
        {
            if (screenMode == 0)
                setState(1);
            else if (screenMode == 1)
            {
                screenMode = 0;
                cursorIndex = 0;
            }
        } else
            if (state == 4)
            {
                // Sends the activation SMS for the player's id with kind 0, shows the wait dialog,
                // and queues the activation check for update.
                if (promptDialog.code == 2)
                {
                    // kich hoat
                    checkPasswordPending = true;
                    smsChecker.sendSms(game.myPlayer.id, 0);
                    setState(2);
                    return;
                } else
                    if (promptDialog.code == 1)
                    {
                        // Accepting the welcome guide opens the register form at its first row and
                        // stores guideShown, which stops update from reopening the prompt.
                        setState(0);
                        cursorIndex = 0;
                        screenMode = 1;
                        game.userInfoRMS.setGuideShown(1);
                        return;
                    }
            } else if (state == 1)
            {
                setState(0);
            }
    }

    /**
     * Clears fields or backs out. In login mode it empties the field under the cursor, or exits
     * the game when that field is already empty; on the remember row it does nothing. In register
     * mode it empties the field without exiting. In the other states it closes the prompt, leaves
     * the menu, or clears and then leaves the change-password fields.
     */
    public final void rightSoftKey()
    {
        if (state == 0)
        {
            if (screenMode == 0)
            {
                if (cursorIndex == 0)
                {
                    if (usernameField.getText().length() > 0)
                    {
                        usernameField.clear();
                        return;
                    } else
                    {
                        ((GameController) clientState).exit();
                        return;
                    }
                }
                if (cursorIndex == 1)
                {
                    if (passwordField.getText().length() > 0)
                    {
                        passwordField.clear();
                        return;
                    } else
                    {
                        ((GameController) clientState).exit();
                        return;
                    }
                }
            } else if (screenMode == 1)
            {
                if (cursorIndex == 0)
                {
                    usernameField.clear();
                    return;
                }
                if (cursorIndex == 1)
                {
                    passwordField.clear();
                    return;
                }
                if (cursorIndex == 2)
                {
                    confirmPasswordField.clear();
                    return;
                }
            }
        } else
        {
            if (state == 4)
            {
                if (promptDialog.code == 1)
                {
                    game.userInfoRMS.setGuideShown(1);
                }
                setState(0);
            } else
                if (state == 1)
                {
                    // Goes back to previousState, kept by the base screen, rather than to a fixed
                    // state.
                    setState(previousState);
                } else
                {
                    // The first press on a non-empty entry field clears it. A press on the empty
                    // field leaves the step and puts the focus back on the name field.
                    if (state == 5)
                    {
                        if (accountField.getText().length() > 0)
                        {
                            accountField.clear();
                            return;
                        } else
                        {
                            accountField.setFocused(false);
                            usernameField.setFocused(true);
                            setState(0);
                            return;
                        }
                    }
                    if (state == 6)
                    {
                        if (newPasswordField.getText().length() > 0)
                        {
                            newPasswordField.clear();
                            return;
                        } else
                        {
                            newPasswordField.setFocused(false);
                            usernameField.setFocused(true);
                            setState(0);
                            return;
                        }
                    }
                }
        }
    }

    /**
     * Routes a raw key code through KeyMapper. Mapped code 211 deletes one character; any other
     * key goes to appendKey.
     */
    public final void handleKey(int keyCode)
    {
    	switch (KeyMapper.getInstance().map(keyCode))
        {
            default:
                // In the form the key is handed to all three form fields, not only the row under
                // the cursor. In states 5 and 6 only the entry field gets it.
                if (state == 0)
                {
                    usernameField.appendKey(keyCode);
                    passwordField.appendKey(keyCode);
                    confirmPasswordField.appendKey(keyCode);
                } else if (state == 5)
                {
                    accountField.appendKey(keyCode);
                } else if (state == 6)
                {
                    newPasswordField.appendKey(keyCode);
                }
                break;

            case 211:
                // The delete case acts only in state 0, and there it reaches the form fields and
                // both change-password fields.
                if (state == 0)
                {
                    usernameField.deleteChar();
                    passwordField.deleteChar();
                    confirmPasswordField.deleteChar();
                    accountField.deleteChar();
                    newPasswordField.deleteChar();
                }
                break;
        }
    }

    public final void pointerPressed(int _x, int _y)
    {
    }

    public final void pointerDragged(int _x, int _y)
    {
    }

    /**
     * Touch handler run on release. The bottom 40 pixels, split into thirds, act as left soft key,
     * fire and right soft key. Above that, the tap is matched against the form rows, the prompt's
     * yes and no areas, or the menu, depending on state.
     */
    public final void pointerReleased(int _x, int _y)
    {
    	
    	// On a 240 pixel wide screen, x below 80 is the left key, x from 160 is the right key, and
    	// the middle third fires.
    	if (isInside(_x, _y, 0, getHeight() - 40, width / 3, 40))
        {
            leftSoftKey();
        } else
            if (isInside(_x, _y, 2 * getWidth() / 3, getHeight() - 40, width / 3, 40))
            {
                rightSoftKey();
            } else
                if (isInside(_x, _y, getWidth() / 3, getHeight() - 40, width / 3, 40))
                {
                    fire();
                } else if (state == 0)
                {
                    if (screenMode == 0)
                    {
                        // In the login box the top half selects the name row and the bottom half
                        // the password row; each hit area spans the full screen width.
                        if (isInside(_x, _y, 0, loginBoxSprite.getY(), width, loginBoxSprite.getHeight() / 2))
                        {
                            cursorIndex = 0;
                            updateFieldFocus();
                            // On touch devices the game's input form is shown with the field and
                            // its current text.
                            if (clientState.isTouchDevice())
                            {
                                game.inputForm.show(usernameField, "Tên đăng nhập", usernameField.getText());
                                game.setDisplayInputForm();
                            }
                        } else
                            if (isInside(_x, _y, 0, loginBoxSprite.getY()
                                    + loginBoxSprite.getHeight() / 2, width, loginBoxSprite.getHeight() / 2))
                            {
                                cursorIndex = 1;
                                updateFieldFocus();
                                if (clientState.isTouchDevice())
                                {
                                    game.inputForm.show(passwordField, "Mật khẩu", passwordField.getText());
                                    game.setDisplayInputForm();
                                }
                            } else
                                if (isInside(_x, _y, rememberSprite.getX(), rememberSprite.getY(), width / 2, 2 * rememberSprite.getHeight()))
                                {
                                    // The hit area for the remember checkbox is half the screen
                                    // wide and twice the sprite's height.
                                    rememberSprite.nextFrame();
                                    return;
                                }
                    } else
                    {
                        if (screenMode == 1)
                        {
                            // The register box is split into thirds, one for each text row.
                            if (isInside(_x, _y, 0, registerBoxSprite.getY(), width, registerBoxSprite.getHeight() / 3))
                            {
                                cursorIndex = 0;
                                updateFieldFocus();
                                if (clientState.isTouchDevice())
                                {
                                    game.inputForm.show(usernameField, "Tên đăng nhập", usernameField.getText());
                                    game.setDisplayInputForm();
                                    return;
                                }
                            } else
                                if (isInside(_x, _y, 0, registerBoxSprite.getY()
                                        + registerBoxSprite.getHeight() / 3, width, registerBoxSprite.getHeight() / 3))
                                {
                                    cursorIndex = 1;
                                    updateFieldFocus();
                                    if (clientState.isTouchDevice())
                                    {
                                        game.inputForm.show(passwordField, "Mật khẩu", passwordField.getText());
                                        game.setDisplayInputForm();
                                        return;
                                    }
                                } else
                                    if (isInside(_x, _y, 0, registerBoxSprite.getY()
                                            + 2 * registerBoxSprite.getHeight() / 3, width, registerBoxSprite.getHeight() / 3))
                                    {
                                        cursorIndex = 2;
                                        updateFieldFocus();
                                        if (clientState.isTouchDevice())
                                        {
                                            game.inputForm.show(confirmPasswordField, "Nhập lại Mật khẩu", confirmPasswordField.getText());
                                            game.setDisplayInputForm();
                                            return;
                                        }
                                    } else
                                        if (isInside(_x, _y, genderSprites[0].getX(), genderSprites[0].getY(), 2 * genderSprites[0].getWidth(), 2 * genderSprites[0].getHeight()))
                                        {
                                            // Gender hits use an area twice the sprite's size; one
                                            // box is checked and the other cleared.
                                            genderSprites[0].setFrame(1);
                                            genderSprites[1].setFrame(0);
                                        } else
                                            if (isInside(_x, _y, genderSprites[1].getX(), genderSprites[1].getY(), 2 * genderSprites[1].getWidth(), 2 * genderSprites[1].getHeight()))
                                            {
                                                genderSprites[0].setFrame(0);
                                                genderSprites[1].setFrame(1);
                                                return;
                                            }
                        }
                    }
                } else if (state == 4)
                {
                    // Yes acts like the left soft key and no like the right soft key, so prompt
                    // codes 1 and 2 are handled as in those methods.
                    if (promptDialog.isYesHit(_x, _y))
                    {
                        leftSoftKey();
                    } else if (promptDialog.isNoHit(_x, _y))
                    {
                        rightSoftKey();
                    }
                } else if (state == 1)
                {
                    // A tap on a menu entry selects it and runs it at once.
                    if (menu.selectAtPoint(_x, _y))
                    {
                        selectAction();
                    }
                }
    }

    /**
     * Handles server replies by type. Data is appended to serverText. Types 40, 2, 67, 75, 70 and
     * 79 wait until message.result is -1 before parsing, while 99, 61, 71 and 72 act on each
     * chunk. Fields within a reply are split on '&'.
     */
    public final void onMessage(ServerMessage message)
    {
        if (message.type == 40)
        {
            // Login reply. A text starting with FAIL is matched on its ending to pick an error
            // message; anything else goes to loadPlayerData as the player record.
            serverText += message.data;
            ServerConnection.log("LOGIN MASTER", serverText);
            if (message.result != -1)
            {
                return;
            }
            if (serverText.startsWith("FAIL"))
            {
                state = 3;
                // The endings are tested in order. An ending not listed here leaves
                // errorDialog.message as it was.
                if (serverText.endsWith("ER_4"))
                {
                    errorDialog.message = "Tài khoản đã đăng nhập";
                } else if (serverText.endsWith("ER_3"))
                {
                    errorDialog.message = "Sai tên đăng nhập hoặc mật khẩu";
                } else if (serverText.endsWith("ER_6"))
                {
                    // Loi chua kich hoat
                    errorDialog.message = "Tài khoản chưa được kích hoạt";
                    // For the not-activated error the second '&' field is the player id, which the
                    // activation SMS needs later.
                    String players[] = TextUtil.split(serverText, '&');
                    game.myPlayer.id = Integer.parseInt(players[1]);
                    // Code 0 makes fire open the activation guide when this error is dismissed.
                    errorDialog.code = 0;

                } else if (serverText.endsWith("ER_11"))
                {
                    errorDialog.message = "Tài khoản bạn chỉ sử dụng trên v2.0";
                }
            } else
            {
                loadPlayerData(serverText);
            }
            serverText = "";
            return;
        }
        // Registration reply, buffered and parsed the same way as the login reply.
        if (message.type == 2)
        {
            serverText += message.data;
            ServerConnection.log("REGISTER", serverText);
            if (message.result != -1)
            {
                return;
            }
            if (serverText.startsWith("FAIL"))
            {
                setState(3);
                // Every registration failure sets errorDialog.code to -1, so dismissing it returns
                // to the form instead of the activation guide.
                if (serverText.endsWith("ER_1"))
                {
                    errorDialog.message = "Tên đăng nhập đã tồn tại";
                    errorDialog.code = -1;
                } else
                    if (serverText.endsWith("ER_2"))
                    {
                        errorDialog.message = "Tên đăng nhập không hợp lệ";
                        errorDialog.code = -1;
                    } else
                    {
                        errorDialog.message = "Đăng kí thất bại";
                        errorDialog.code = -1;
                    }
            } else
            {
                setState(0);
                screenMode = 0;
                // On success the second '&' field is the new player id. The screen goes back to
                // login mode and shows the activation prompt (code 2), whose left soft key sends
                // the SMS for that id.
                String p[] = TextUtil.split(serverText, '&');
                game.myPlayer.id = Integer.parseInt(p[1]);
                setState(4);
                promptDialog.message = ActivationGuide.text(game.smsManger);
                promptDialog.setTitle("HƯỚNG DẪN");
                promptDialog.code = 2;
            }
            serverText = "";
            return;
        } else
            if (message.type == 67)
            {
                // The service numbers and the partner code are fields 1 to 5; field 0 is not read.
                // For the two listed partner codes the distributor code is emptied, which also
                // lets a type 79 reply store its update notice.
                serverText += message.data;
                ServerConnection.log("SERVICE NUMBER", serverText);
                if (message.result != -1)
                {
                    return;
                }
                String p[] = TextUtil.split(serverText, '&');
                game.smsManger.serviceNumber1 = p[1];
                game.smsManger.serviceNumber2 = p[2];
                game.smsManger.serviceNumber3 = p[3];
                game.smsManger.serviceNumber4 = p[4];
                game.smsManger.partnerCode = p[5];
                if (p.length > 6)
                {
                    Integer.parseInt(p[6]);
                    Integer.parseInt(p[6]);
                }
                if (game.smsManger.partnerCode.equalsIgnoreCase("GAMEHUB") || game.smsManger.partnerCode.equalsIgnoreCase("GAMEHUB2"))
                {
                    game.smsManger.distributorCode = "";
                }
                serverText = "";
                return;
            }
            else if (message.type == 99) // kich hoat tai khoan
            {
                // Activation result. SUCCESS shows a success message, adds 500 to the local money
                // and raises activatePending, so update sends the follow-up request; FAIL shows
                // the failure message. Any other text only clears the buffer.
                serverText += message.data;
                ServerConnection.log("HAS ACTIVE", serverText);

                if (serverText.startsWith("SUCCESS"))
                {
                    setState(3);
                    game.myPlayer.money += 500; // Bị cộng thêm tiền !!!
                    activatePending = true;
                    errorDialog.message = "Kích hoạt thành công !";
                    errorDialog.code = -1;

                } else if (serverText.startsWith("FAIL"))
                {
                    setState(3);
                    errorDialog.message = "Kích hoạt không thành công !";
                    errorDialog.code = -1;
                }

                serverText = "";
                return;
            }
            else if (message.type == 61) // giaodich
            {
                serverText += message.data;
                ServerConnection.log("TRANSACTION", serverText);
                // Only the exact text FAIL is reported; other replies are dropped.
                if (serverText.equals("FAIL"))
                {
                    setState(3);
                    errorDialog.message = "Kích hoạt không thành công !";
                }
                serverText = "";
                return;
            }
            else if (message.type == 71) // Doi mat khau
            {
                serverText += message.data;
                ServerConnection.log("CHANGE PASS", serverText);
                // Change-password result. SUCCESS and the ER_8 and ER_7 endings each get their own
                // message, and any other reply gets a general failure message; every path ends on
                // the error dialog.
                if (serverText.startsWith("SUCCESS"))
                {
                    setState(3);
                    errorDialog.message = "Đổi mật khẩu thành công !";
                } else if (serverText.endsWith("ER_8"))
                {
                    setState(3);
                    errorDialog.message = "Sai tài khoản !";
                } else if (serverText.endsWith("ER_7"))
                {
                    setState(3);
                    errorDialog.message = "Số điện thoại không đúng !";
                } else
                {
                    setState(3);
                    errorDialog.message = "Đổi mật khẩu thất bại !";
                }
                serverText = "";
                return;
            }
            else if (message.type == 72) // kiem tra doi mat khau
            {
                serverText += message.data;
                ServerConnection.log("CHCK CHANGE PASS", serverText);
                // Check before a password change. On SUCCESS field 1 is an id passed to the SMS
                // sender with kind 3, and the listed errors show a message. SUCCESS does not
                // change the state, so the wait dialog stays up.
                if (serverText.startsWith("SUCCESS"))
                {
                    String p[] = TextUtil.split(serverText, '&');
                    smsChecker.sendSms(Integer.parseInt(p[1]), 3);
                } else if (serverText.endsWith("ER_8"))
                {
                    setState(3);
                    errorDialog.message = "Sai tài khoản !";
                } else if (serverText.endsWith("ER_7"))
                {
                    setState(3);
                    errorDialog.message = "Số điện thoại không đúng !";
                }
                serverText = "";

            } else if (message.type == 75)
            {
                serverText += message.data;
                ServerConnection.log("MONTH SUBSCRIBER", serverText);
                if (message.result != -1)
                {
                    return;
                }
                // Subscription data: field 0 is the subscription value, field 1 the days, field 2
                // the SMS syntax and field 3 the monthly price. Fields 0, 1 and 3 must be numbers.
                String p[] = TextUtil.split(serverText, '&');
                game.myPlayer.setSubscription(Integer.parseInt(p[0]));
                game.myPlayer.subscriptionDays = Integer.parseInt(p[1]);
                game.smsManger.setSyntax(p[2]);
                GameConfig.monthlyPrice = Integer.parseInt(p[3]);
                serverText = "";
            } else if (message.type == 70)
            {
                serverText += message.data;
                ServerConnection.log("PAY CARD", serverText);
                if (message.result != -1)
                {
                    return;
                }
                // Card prices are stored as the unparsed reply text.
                GameConfig.cardPrices = serverText;
                serverText = "";
            } else if (message.type == 79)
            {   //check phien ban
                serverText += message.data;
                ServerConnection.log("UPDATE VERSION", serverText);
                if (message.result != -1)
                {
                    return;
                }
                // The update notice is kept only when no distributor code is set.
                if (game.smsManger.distributorCode.length() == 0)
                {
                    GameConfig.updateNotice = serverText;
                }
                serverText = "";
            }
    }

    /**
     * Parses a successful login record and fills in the player: fields 0, 2, 3 and 4 are id,
     * level, money and experience, and every field from 5 on is one item. Name and password come
     * from what was sent, not from the reply. It ends by setting enterGame, which update acts on.
     */
    private void loadPlayerData(String loginString)
    {
        // Example: '12&0&3&500&40&a/b/c/2/7' gives id 12, level 3, money 500, exp 40 and one item
        // named c with level requirement 2 and id 7.
        String login[] = TextUtil.split(loginString, '&');
        int id = Integer.parseInt(login[0]);
        Integer.parseInt(login[1]);
        int level = Integer.parseInt(login[2]);
        int gold = Integer.parseInt(login[3]);
        int exp = Integer.parseInt(login[4]);

        game.myPlayer.name = sendUser;
        game.myPlayer.password = sendPass;
        game.myPlayer.id = id;
        game.myPlayer.level = level;
        game.myPlayer.money = gold;
        game.myPlayer.exp = exp;
        game.myPlayer.setSubscription(game.myPlayer.subscription);

        // remaining parts are items: description/image/name/level/id
        for (int i = 5; i < login.length; i++)
        {
            // Items are '/'-separated as description, image, name, level requirement and id. A
            // non-numeric level or id throws NumberFormatException back to the caller. Items are
            // appended to GameConfig.items, which is not emptied first.
            String itemParts[] = TextUtil.split(login[i], '/');
            String descriptionString = itemParts[0];
            String itemImage = itemParts[1];
            String itemName = itemParts[2];
            int levelRequirement = Integer.parseInt(itemParts[3]);
            int itemId = Integer.parseInt(itemParts[4]);
            GameConfig.items.addElement( new Item(itemName,
                    descriptionString, itemImage, levelRequirement, itemId));
        }
        enterGame = true;

    }

    /**
     * Shows the send error dialog. The error argument is not read, and errorDialog.code is left as
     * it was.
     */
    public final void onSendFailed(boolean error)
    {
        state = 3;
        errorDialog.message = "Không thể gửi tin nhắn !";
    }

    /**
     * Clears the focus on the three form fields and gives it to the field under cursorIndex. Rows
     * 2 to 4 have no field, so none is focused there. Called after cursor moves and taps on form
     * rows.
     */
    private void updateFieldFocus()
    {
        if (screenMode == 0)
        {
            usernameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
            if (cursorIndex == 0)
            {
                usernameField.setFocused(true);
            } else if (cursorIndex == 1)
            {
                passwordField.setFocused(true);
            }
        } else if (screenMode == 1)
        {
            usernameField.setFocused(false);
            passwordField.setFocused(false);
            confirmPasswordField.setFocused(false);
            if (cursorIndex == 0)
            {
                usernameField.setFocused(true);
            } else if (cursorIndex == 1)
            {
                passwordField.setFocused(true);
            } else if (cursorIndex == 2)
            {
                confirmPasswordField.setFocused(true);
            }

        }
    }
}

/*
 * Lets the player pick a game server from a list and log in to it, then hands off to the
 * room-selection screen or back to the login screen. Input handlers only set flags and change
 * state; update() acts on those flags each frame, connecting and sending the login request, or
 * replacing the screen. The state field picks the overlay: 0 is the server list, 1 the error
 * popup, 2 the banner popup and 3 the wait popup. Server replies arrive in chunks through
 * onMessage(), which appends them to one shared buffer and parses it when a chunk carries result
 * -1.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;
import com.bgate.game.ServerEntry;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class HomeScreen extends BaseScreen2 {
	private PiPoOnline game;
	private ServerConnection connection;
	public GameDesign gameDesign;

	private Sprite footerIcon;
	private Sprite rightButton;
	private Sprite centerButton;
	private Sprite leftButton;

	private TiledLayer titleLayer;
	private Sprite serverLabel;
	private Sprite levelIcon;
	private Sprite scoreIcon;

	private ItemList serverList;

	private MessageQueue messageQueue;
	private MessageBox waitPopup;
	private MessageBox errorPopup;
	private MessageBox bannerPopup;

	/**
	 * Set by fire(), pointerReleased() and rightSoftKey() and consumed in update(). Only
	 * loginRequested is cleared there, because the other two end with setScreen() replacing this
	 * screen.
	 */
	private boolean loginRequested;
	private boolean backToLoginRequested;
	private boolean loginSucceeded;
	private String loginResponse;
	/**
	 * Shared by every message type handled in onMessage(): chunks are appended until the final one
	 * (result -1), then the buffer is parsed and reset to empty.
	 */
	private String buffer = "";

	/**
	 * Recorded on press and handed to the list on release, so the list can tell a drag from a tap.
	 */
	private int pressX;
	private int pressY;

	public HomeScreen(GameController clientState) {
		super(clientState);
		this.game = clientState.game;
		gameDesign = game.gameDesign;
		this.connection = clientState.connection;
		new PurchaseService(this, game.smsManger);

		// create panels & dialogs
		messageQueue = new MessageQueue(clientState.eventQueue, this);
		waitPopup = new MessageBox(this, 1);
		errorPopup = new MessageBox(this, 0);
		bannerPopup = new MessageBox(this, 2);

		// create images
		titleLayer = GameDesign.createHeaderLayer(width);
		serverLabel = GameDesign.createTitleSprite();
		levelIcon = GameDesign.createIconSprite();
		levelIcon.setFrame(2);
		scoreIcon = GameDesign.createIconSprite();
		scoreIcon.setFrame(3);

		rightButton = GameDesign.createButtonSprite();
		rightButton.setFrame(3);
		centerButton = GameDesign.createButtonSprite();
		centerButton.setFrame(1);
		leftButton = GameDesign.createButtonSprite();
		leftButton.setFrame(0);
		footerIcon = GameDesign.createFooterSprite();

		// create list
		serverList = new ItemList(0, this, getWidth(),
				getHeight() - serverLabel.getHeight() - 5
						- centerButton.getHeight() - 5);
		// Items are added in config order, so a list index equals the index into
		// GameConfig.entries that update() uses to find host and port.
		for (int i = 0; i < GameConfig.entries.size(); i++) {
			ServerEntry entry = (ServerEntry) GameConfig.entries.elementAt(i);
			serverList.addItem(new ServerItem(this, entry.name));
		}

		// layout
		footerIcon.setPosition(getWidth() / 2 - footerIcon.getWidth() / 2,
				getHeight() - footerIcon.getHeight());
		centerButton.setPosition(getWidth() / 2 - centerButton.getWidth() / 2,
				getHeight() - 3 - centerButton.getHeight());
		leftButton.setPosition(5, getHeight() - 3 - leftButton.getHeight());
		rightButton.setPosition(getWidth() - rightButton.getWidth() - 5,
				getHeight() - 3 - rightButton.getHeight());
		serverLabel.setPosition(getWidth() / 2 - serverLabel.getWidth() / 2, 0);
		titleLayer.setPosition(
				getWidth() / 2 - titleLayer.getWidth() / 2,
				serverLabel.getHeight() / 2 - titleLayer.getHeight() / 2);
		serverList.setPosition(0, serverLabel.getY() + serverLabel.getHeight()
				+ 5);
		// Centres the icon in the gap left of the label. The gap is half the header width minus
		// half the label width. For a header 240 wide, a label 100 wide and an icon 20 wide, the
		// gap is 70 and its centre is 35, so x = 25.
		levelIcon 
				.setPosition(
						(titleLayer.getWidth() / 2 - serverLabel.getWidth() / 2) / 2
								- levelIcon.getWidth() / 2, titleLayer.getY()
								+ 5);
		// Mirrors the level icon into the gap right of the label. It reuses levelIcon's width,
		// since both icons come from the same sprite factory.
		scoreIcon.setPosition(serverLabel.getX() + serverLabel.getWidth()
				+ (titleLayer.getWidth() / 2 - serverLabel.getWidth() / 2) / 2
				- levelIcon.getWidth() / 2, titleLayer.getY() + 5);
	}

	public void update() {
		// Checked every frame. Losing the connection forces the error popup with code 100, which
		// fire() treats as "return to login" rather than "back to list".
		if (!clientState.connected) {
			changeState(1);
			errorPopup.message = "Lỗi kết nối. Hãy thử lại !";
			errorPopup.code = 100;
		}

		if (state == 0) {
			serverList.update();
		}

		if (loginRequested) {
			loginRequested = false;
			// A new connection is opened only when none exists or it is not ready. The server is
			// the one at the list's current selection.
			if (connection == null || !connection.isReady()) {
				ServerEntry entry = (ServerEntry) GameConfig.entries
						.elementAt(serverList.selectedIndex);
				((GameController) clientState).connect(entry.host, entry.port);
				connection = ((GameController) clientState).connection;
			}

			// send the login request for the current player
			if (((BaseGame) connection.clientState).connected) {
				connection.writer.send("001RQ##" + game.myPlayer.name
						+ "##" + game.myPlayer.password + "##"
						+ GameConfig.clientVersion);
			}
		}

		if (backToLoginRequested) {
			((GameController) clientState).disconnect();
			clientState.setScreen(new LoginScreen((GameController) clientState));
		}

		if (loginSucceeded) {
			clientState.setScreen(new RoomSelectScreen((GameController) clientState,
					loginResponse));
		}
	}

	/**
	 * Ve
	 */
	public void render(Graphics g) {
		g.setColor(0, 0x2C, 0x37);
		g.fillRect(0, 0, width, height);

		// footer
		footerIcon.paint(g);
		rightButton.paint(g);
		centerButton.paint(g);

		// list
		titleLayer.paint(g);
		serverLabel.paint(g);
		serverList.paint(g);

		// status bar
		levelIcon.paint(g);
		scoreIcon.paint(g);

		TextUtil.drawCentered(g, "SERVER", -1,
				0, serverLabel.getX() + serverLabel.getWidth() / 2,
				serverLabel.getY() + (serverLabel.getHeight()) / 2 - 8);
		TextUtil.drawCentered(g, game.myPlayer.level + "", 0xff000000, 0,
				levelIcon.getX() + levelIcon.getWidth() / 2, levelIcon.getY()
						+ levelIcon.getHeight() + 2);
		TextUtil.drawCentered(g, game.myPlayer.score + "", 0xff000000, 0,
				scoreIcon.getX() + scoreIcon.getWidth() / 2, scoreIcon.getY()
						+ scoreIcon.getHeight() + 2);

		// Popups are painted after everything else, so they overlay the list and status bar.
		if (state == 2) {
			bannerPopup.paint(g);
		}

		if (state == 3) {
			waitPopup.paint(g);
		}

		if (state == 1) {
			errorPopup.paint(g);
		}
	}

	public void release() {
		titleLayer = null;
		serverLabel = null;
		levelIcon = null;
		scoreIcon = null;
		leftButton = null;
		centerButton = null;
		rightButton = null;
		footerIcon = null;
		game = null;
		connection = null;
		gameDesign = null;
		// Stopped before being dropped so it no longer delivers events to this released screen.
		messageQueue.stop();
		messageQueue = null;
		waitPopup = null;
		errorPopup = null;
		bannerPopup = null;
		serverList.release();
		serverList = null;
	}

	public void moveUp() {
		if (state == 0) {
			serverList.scrollUp();
		}
	}

	public void moveDown() {
		if (state == 0) {
			serverList.scrollDown();
		}
	}

	public void moveLeft() {
		if (state == 0) {
			serverList.moveLeft();
		}
	}

	public void moveRight() {
		if (state == 0) {
			serverList.moveRight();
		}
	}

	/**
	 * In state 0 the wait popup is shown and the login itself is deferred to update(). In state 1,
	 * error code 100 (connection lost) leads back to login. States 2 and 3 ignore the key.
	 */
	public void fire() {
		if (state == 0) {
			changeState(3);
			loginRequested = true;
		} else if (state == 1) {
			if (errorPopup.code == 100) {
				backToLoginRequested = true;
			}
			// a refused login (ER_3, ER_4) closes back to the server list
			else {
				changeState(0);
			}
		}
	}

	public void leftSoftKey() {
	}

	public void rightSoftKey() {
		if (state == 0) {
			backToLoginRequested = true;
		}
	}

	public void handleKey(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
		pressX = x;
		pressY = y;
	}

	public void pointerReleased(int x, int y) {
		// the left soft key area has no action on this screen
		if (isInside(x, y, 0, getHeight() - 40, width / 3, 40)) {
			return;
		}

		if (isInside(x, y, (2 * getWidth() / 3), getHeight() - 40,
				width / 3, 40)) {
			rightSoftKey();
			return;
		}

		if (isInside(x, y, getWidth() / 3, getHeight() - 40,
				width / 3, 40)) {
			fire();
			return;
		}

		if (state == 0) {
			// The list consumes drags and scrolls first. Only a release it did not consume that
			// lands on an item starts a login.
			if (serverList.handlePointer(x, y, pressX, pressY)) {
				return;
			}

			int touchedItemIndex = serverList.indexAt(x, y);
			if (touchedItemIndex >= 0) {
				loginRequested = true;
				changeState(3);
				return;
			}
		}
	}

	public void pointerDragged(int x, int y) {
	}

	public void onMessage(ServerMessage msg) {
		switch (msg.type) {
		case 1:
			buffer += msg.data;
			ServerConnection.log("LOGIN SLAVE", buffer);
			if (msg.result == -1) {
				// A reply starting with "FAIL" shows the error popup, and its text is chosen by
				// the ER_4 or ER_3 suffix. Any other reply counts as success, and the whole text
				// goes to the room-selection screen.
				if (buffer.startsWith("FAIL")) {
					changeState(1);
					if (buffer.endsWith("ER_4")) {
						errorPopup.message = "Tài khoản đã đăng nhập";
					} else if (buffer.endsWith("ER_3")) {
						errorPopup.message = "Sai tên đăng nhập hoặc mật khẩu";
					}
				} else {
					loginSucceeded = true;
					loginResponse = buffer;
				}
				buffer = "";
			}
			break;
		case 38:
			buffer += msg.data;
			// Banner data is only logged and then discarded.
			ServerConnection.log("BANNER", buffer);
			if (msg.result == -1) {
				buffer = "";
			}
			break;
		case 76:
			buffer += msg.data;
			ServerConnection.log("MONTH SUBSCRIBE", buffer);
			if (msg.result == -1) {
				// The reply is '&'-separated: service number, monthly bonus (must parse as an
				// integer) and SMS code, in that order.
				String values[] = TextUtil.split(buffer, '&');
				game.smsManger.setServiceNumber(values[0]);
				GameConfig.monthlyBonus = Integer
						.parseInt(values[1]);
				GameConfig.smsCode = values[2];
				buffer = "";
			}
			break;
		case 68:
			buffer += msg.data;
			ServerConnection.log("PAY CARD", buffer);
			if (msg.result == -1) {
				// Kept raw in GameConfig for other screens to use.
				GameConfig.cardPrices = buffer;
				buffer = "";
			}
			break;
		case 79:
			buffer += msg.data;
			ServerConnection.log("UPDATE VERSION", buffer);
			if (msg.result == -1) {
				GameConfig.updateNotice = buffer;
				// The flag marks the notice as not yet shown.
				GameConfig.updateNoticePending = true;
				buffer = "";
			}
			break;
		}
	}

	protected void paint(Graphics g) {
	}

	public void onSendFailed(boolean failed) {
	}
}

/*
 * Shows the tables of one room as a selectable list and turns key presses, taps and server replies
 * into requests and screen changes. Input handlers set a screen state, and some also set
 * pendingAction; the next update() sends that request while state 3 draws the progress box.
 * onMessage collects reply fragments in serverData, updates the table list or dialogs, and records
 * a target in nextState. update() applies nextState last, replacing this screen with the login,
 * room-select or table screen. While an active subScreen exists, input, drawing, updates and
 * messages all go to it.
 */
package unnamed;

import com.bgate.game.GameDesign;
import com.bgate.game.GameController;
import com.bgate.game.PiPoOnline;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Lobby of one room: lists its tables and runs a small state machine (see the state list below).
 * Whenever a visible subScreen exists, every input, update, render and server message goes to it
 * instead.
 */
public final class RoomScreen extends BaseScreen2 {

	private PiPoOnline game;

	/**
	 * Connection used for every request sent from update().
	 */
	private ServerConnection tableClient;

	public GameDesign gameDesign;

	/**
	 * Started with the player id when a new password is confirmed in state 6.
	 */
	private PurchaseService smsSender;

	/*
	 * State=0 : Menu bàn chơi State=1 : Thông báo lỗi State=2 : Hộp xác nhận
	 * (lời mời chơi, hướng dẫn, nạp xu) State=3 : Đang xử lý State=4 : Menu
	 * State=5 : Thông báo trừ tiền State=6 : Nhập mật khẩu mới State=7 : Nhập
	 * mật khẩu bàn chơi
	 */

	private int pendingAction = 0;

	/**
	 * Screen change applied at the end of update(): 1 login, 3 room selection, 5 the selected
	 * table, 8 the invited table.
	 */
	private int nextState = 0;

	/**
	 * Room listing given to the constructor, either a '*'-led count or '&'-separated table
	 * entries.
	 */
	private String tableData;

	/**
	 * Press position, kept so that pointerReleased can tell a drag on the table list or menu from
	 * a tap.
	 */
	private int pointerX;

	private int pointerY;

	/**
	 * Reply to leaving the room, held until applyNextState parses it.
	 */
	private String pendingData;

	/**
	 * Join reply passed to TableScreen; null means a newly made table or a plain "SUCCESS" join.
	 */
	private String tableInfo;

	/**
	 * Table password sent with each join; "%" is used until the player types one in state 7.
	 */
	private String tablePassword = "%";

	/**
	 * The ranking replies are kept here until the type 63 reply arrives and all four go to one
	 * RankingScreen.
	 */
	private String topMoneyData;

	private String topScoreData;

	private String topWeekData;

	private String topMonthData;

	/**
	 * New password read in state 6 and sent by pendingAction 10.
	 */
	private String newPassword;

	private String inviterName;

	/**
	 * Room, table and bet from an invite message, used by acceptInvite and again when nextState 8
	 * opens the table.
	 */
	private int inviteRoom;

	private int inviteTable;

	private int inviteBet;

	/**
	 * Receives the server messages this screen does not handle itself.
	 */
	private MessageQueue messageQueue;

	private MessageBox progressDialog;

	private MessageBox errorDialog;

	private MessageBox confirmDialog;

	private MessageBox infoDialog;

	private ItemList tableList;

	private ScrollMenu menuList;

	private TextInput inputBox;

	private TiledLayer boardLayer;

	private Sprite roomSprite;

	private Sprite moneySprite;

	private Sprite scoreSprite;

	private Sprite leftButton;

	private Sprite centerButton;

	private Sprite rightButton;

	private Sprite bottomBar;

	private Sprite messageIcon;

	/**
	 * Shared buffer of reply fragments for every message type, cleared when a reply ends with
	 * result -1.
	 */
	private String serverData = "";

	public RoomScreen(GameController parent, String tableData) {
		super(parent);
		this.game = parent.game;
		this.gameDesign = game.gameDesign;
		this.tableClient = parent.connection;
		this.smsSender = new PurchaseService(this, game.smsManger);
		this.tableData = tableData;
		// The four dialogs differ only by the kind number passed here: progress 1, error 0,
		// confirm 2, info 3.
		this.progressDialog = new MessageBox(this, 1);
		this.errorDialog = new MessageBox(this, 0);
		this.confirmDialog = new MessageBox(this, 2);
		this.infoDialog = new MessageBox(this, 3);
		this.inputBox = new TextInput(0xFF, 0, true,
				PiPoOnline.keyPad);
		this.inputBox.setFocused(true);
		this.boardLayer = GameDesign.createHeaderLayer(width);
		this.roomSprite = GameDesign.createTitleSprite();
		this.moneySprite = GameDesign.createIconSprite();
		this.moneySprite.setFrame(2);
		this.scoreSprite = GameDesign.createIconSprite();
		this.scoreSprite.setFrame(3);
		this.rightButton = GameDesign.createButtonSprite();
		this.rightButton.setFrame(3);
		this.centerButton = GameDesign.createButtonSprite();
		this.centerButton.setFrame(1);
		this.leftButton = GameDesign.createButtonSprite();
		this.leftButton.setFrame(0);
		this.bottomBar = GameDesign.createFooterSprite();
		this.messageIcon = GameDesign.createMessageIconSprite();
		// List height is the screen height minus the banner, one button and two 5 pixel gaps.
		this.tableList = new ItemList(0, this, getWidth(),
				getHeight() - roomSprite.getHeight() - 5
						- centerButton.getHeight() - 5);
		String[] parts;
		String[] entryFields;
		// A '*'-led listing only gives the table count, so every table starts empty with bet index
		// and round 0.
		if (tableData.startsWith("*")) {
			parts = TextUtil.split(tableData, '*');
			int numTable = Integer.parseInt(parts[0]);
			for (int i = 0; i < numTable; i++) {
				tableList.addItem(new TableSeat(this, i, 0, 0));
			}
		} else {
			// Each entry is "id/betIndex/round/seat..."; a seat of "%" is empty (state 2) and any
			// other value is taken (state 1). Example: "3&1/2/5/%/x" gives three tables, where
			// table 1 has bet index 2, round 5, seat 0 empty and seat 1 taken.
			parts = TextUtil.split(tableData, '&');
			int numTable = Integer.parseInt(parts[0]);
			TableSeat[] seats = new TableSeat[numTable];
			for (int i = 1; i < parts.length; i++) {
				entryFields = TextUtil.split(parts[i], '/');
				int id = Integer.parseInt(entryFields[0]);
				int betIndex = Integer.parseInt(entryFields[1]);
				int roundGame = Integer.parseInt(entryFields[2]);
				seats[id] = new TableSeat(this, id, betIndex, roundGame);
				for (int j = 3; j < entryFields.length; j++) {
					if (entryFields[j].equalsIgnoreCase("%")) {

						seats[id].setSeatState(j - 3, 2);
					} else {
						seats[id].setSeatState(j - 3, 1);
					}
				}
			}
			// Tables missing from the listing are filled in as empty so that the list keeps one
			// item per table index.
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] == null) {
					seats[i] = new TableSeat(this, i, 0, 0);
				}
			}
			for (int i = 0; i < seats.length; i++) {
				tableList.addItem(seats[i]);
			}
		}
		// A non-empty update notice selects the menu with the extra leading URL entry, which
		// handleMenuSelect indexes one higher.
		if (GameConfig.updateNotice != null && GameConfig.updateNotice.length() > 0) {
			menuList = new ScrollMenu(this, ScrollMenu.patchMenuLabels,
					ScrollMenu.patchMenuCodes, 0xD5);
		} else {
			menuList = new ScrollMenu(this, ScrollMenu.gameMenuLabels,
					ScrollMenu.gameMenuCodes, 0xD5);
		}
		bottomBar.setPosition(getWidth() / 2 - bottomBar.getWidth() / 2,
				getHeight() - bottomBar.getHeight());
		centerButton.setPosition(getWidth() / 2 - centerButton.getWidth() / 2,
				getHeight() - 3 - centerButton.getHeight());
		leftButton.setPosition(5, getHeight() - 3 - leftButton.getHeight());
		rightButton.setPosition(getWidth() - rightButton.getWidth() - 5,
				getHeight() - 3 - rightButton.getHeight());
		roomSprite.setPosition(getWidth() / 2 - roomSprite.getWidth() / 2, 0);
		boardLayer.setPosition(getWidth() / 2 - boardLayer.getWidth() / 2,
				roomSprite.getHeight() / 2 - boardLayer.getHeight() / 2);
		tableList.setPosition(0, roomSprite.getY() + roomSprite.getHeight() + 5);
		// margin is the board's width on each side of the room banner. Example: board 240 and banner
		// 120 give margin = 60, so the money icon is centred at x = 30 and the score icon 30 pixels
		// right of the banner.
		int margin = boardLayer.getWidth() / 2 - roomSprite.getWidth() / 2;
		moneySprite.setPosition(margin / 2 - moneySprite.getWidth() / 2,
				boardLayer.getY() + 5);
		scoreSprite.setPosition(roomSprite.getX() + roomSprite.getWidth()
				+ margin / 2 - moneySprite.getWidth() / 2, boardLayer.getY() + 5);
		// The menu is anchored so that its bottom edge sits on top of the soft-key buttons.
		menuList.setOrigin(0, leftButton.getY() - menuList.layerHeight);
		messageQueue = new MessageQueue(parent.eventQueue, this);
	}

	/**
	 * Runs once per frame; requests are sent here rather than in the input handlers, so the
	 * progress box is drawn at least once before a request goes out.
	 */
	public final void update() {
		if (subScreen != null && subScreen.active) {
			subScreen.update();
			return;
		}
		inputBox.update();
		// These checks run every frame, so the error or guide box is set again until the
		// connection returns or the guide version reaches 2. When both apply, the guide box is set
		// last.
		if (!clientState.connected) {
			setState(1);
			errorDialog.message = "Lỗi kết nối. Hãy thử lại !";
			errorDialog.code = 100;
		}
		if (game.userInfoRMS.guideVersion < 2) {
			confirmDialog.message = "Luật chơi của Đấu trường PiPo đã có sự thay đổi ở phiên bản 2.0. Hấp dẫn hơn, kịch tính hơn, nhiều cơ hội chiến thắng hơn !";
			confirmDialog.code = 104;
			this.confirmDialog.setTitle("HƯỚNG DẪN");
			this.setState(2);
		}
		if (this.state == 0) {
			tableList.update();
		}
		// Cases 4 to 7 chain through four frames, sending one ranking query per frame before
		// pendingAction returns to 0.
		switch (this.pendingAction) {
		case 1: {
			ServerConnection connection;
			if ((connection = this.tableClient).isReady()) {
				connection.writer.send("006RQ");
			}
			this.pendingAction = 0;
			break;
		}
		case 2: {
			ServerConnection connection = this.tableClient;
			int selected = this.tableList.selectedIndex;
			String password = this.tablePassword;
			if (connection.isReady()) {
				// Join-table request as "005RQ##table##password". Tables without a password are
				// joined with the default "%". The reply arrives as message type 5.
				connection.writer.send(new StringBuffer().append("005RQ##").append(
						selected).append("##").append(password).toString());
			}
			this.pendingAction = 0;
			break;
		}
		case 4: {
			this.tableClient.requestTopMoney();
			this.pendingAction = 5;
			break;
		}
		case 5: {
			this.tableClient.requestTopScore();
			this.pendingAction = 6;
			break;
		}
		case 6: {
			this.tableClient.requestTopWeek();
			this.pendingAction = 7;
			break;
		}
		case 7: {
			this.tableClient.requestTopMonth();
			this.pendingAction = 0;
			break;
		}
		case 8: {
			this.tableClient.requestFriendList();
			this.pendingAction = 0;
			break;
		}
		case 9: {
			this.tableClient.acceptInvite(this.inviteRoom, this.inviteTable);
			this.pendingAction = 0;
			break;
		}
		case 10: {
			this.tableClient.changePassword(this.game.myPlayer.name,
					this.newPassword);
			this.pendingAction = 0;
			break;
		}
		case 11: {
			this.tableClient.requestAvatarList();
			this.pendingAction = 0;
			break;
		}
		}
		// Applied after the requests so that a transition recorded by onMessage happens on the
		// next frame.
		applyNextState();
	}

	/**
	 * The table list and header are always drawn, and the dialog or overlay for the current state
	 * is drawn on top.
	 */
	public final void render(Graphics graphics) {
		if (subScreen != null && subScreen.active) {
			subScreen.drawScreen(graphics);
			return;
		}
		graphics.setColor(0, 44, 55);
		graphics.fillRect(0, 0, width, height);
		bottomBar.paint(graphics);
		rightButton.paint(graphics);
		centerButton.paint(graphics);
		leftButton.paint(graphics);
		boardLayer.paint(graphics);
		roomSprite.paint(graphics);
		tableList.paint(graphics);
		moneySprite.paint(graphics);
		scoreSprite.paint(graphics);
		// The room number is zero-based, so it is shown plus one.
		TextUtil.drawCentered(graphics, new StringBuffer().append("PHÒNG ").append(
				game.myPlayer.room + 1).toString(), -1, 0,
				roomSprite.getX() + roomSprite.getWidth() / 2, roomSprite
						.getY()
						+ roomSprite.getHeight() / 2 - 8);
		TextUtil.drawCentered(graphics, new StringBuffer().append(game.myPlayer.money)
				.append("").toString(), 0xFF000000, 0,
				moneySprite.getX() + moneySprite.getWidth() / 2, moneySprite
						.getY()
						+ moneySprite.getHeight() + 2);
		TextUtil.drawCentered(graphics, new StringBuffer().append(game.myPlayer.score)
				.append("").toString(), 0xFF000000, 0,
				scoreSprite.getX() + scoreSprite.getWidth() / 2, scoreSprite
						.getY()
						+ scoreSprite.getHeight() + 2);
		// The selection box reaches 3 pixels past each side of the selected table.
		graphics.setColor(0xffff00);
		graphics.drawRect(tableList.getItem(tableList.selectedIndex).getX() - 3,
				tableList.getItem(tableList.selectedIndex).getY() - 1,
				tableList.getItem(tableList.selectedIndex).getWidth() + 6,
				tableList.getItem(tableList.selectedIndex).getHeight());
		if (GameConfig.unreadCount > 0) {
			messageIcon.setPosition(2, 2);
			messageIcon.paint(graphics);
			TextUtil.drawLabel(graphics, new StringBuffer().append("(").append(
					GameConfig.unreadCount).append(")").toString(), -1, 0,
					messageIcon.getX() + messageIcon.getWidth() + 1,
					messageIcon.getY() + messageIcon.getHeight() / 2 - 8);
		}
		if (state == 2) {
			confirmDialog.paint(graphics);
		}
		if (state == 5) {
			infoDialog.paint(graphics);
		}
		if (state == 3) {
			progressDialog.paint(graphics);
		}
		if (state == 1) {
			errorDialog.paint(graphics);
		}
		if (state == 4) {
			menuList.paint(graphics);
		}
		// States 6 and 7 share one password overlay placed three button heights above the bottom;
		// only the caption differs.
		if (state == 6 || state == 7) {
			graphics.setColor(219, 85, 45);
			graphics.fillRect(0, getHeight() - 3 * centerButton.getHeight()
					- 18, width, 43);
			if (state == 6) {

				TextUtil.drawCentered(graphics, "Nhập M.Khẩu mới", -1, 0,
						width / 2, getHeight() - 3 * centerButton.getHeight()
								- 17);
			} else if (state == 7) {

				TextUtil.drawCentered(graphics, "Nhập M.Khẩu bàn chơi", -1, 0,
						width / 2, getHeight() - 3 * centerButton.getHeight()
								- 17);
			}
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(getWidth() / 2 - 70, getHeight() - 3
					* centerButton.getHeight(), 130, 20);
			inputBox.paint(graphics, getWidth() / 2 - 70, getHeight() - 3
					* centerButton.getHeight(), 140, 20);
		}
	}

	public final void release() {
		boardLayer = null;
		roomSprite = null;
		moneySprite = null;
		scoreSprite = null;
		rightButton = null;
		centerButton = null;
		leftButton = null;
		bottomBar = null;
		game = null;
		tableClient = null;
		gameDesign = null;
		smsSender = null;
		// The message queue is destroyed before it is released. The subScreen is destroyed but the
		// field is kept.
		messageQueue.stop();
		messageQueue = null;
		progressDialog = null;
		errorDialog = null;
		confirmDialog = null;
		infoDialog = null;
		messageIcon = null;
		if (subScreen != null) {
			subScreen.release();
		}
		tableList.release();
		tableList = null;
		menuList.dispose();
		menuList = null;
	}

	/**
	 * Only state 0 (table list) and state 4 (menu) react to vertical keys; other states ignore
	 * them.
	 */
	public final void moveUp() {
		if (subScreen != null && subScreen.active) {
			subScreen.moveUp();
			return;
		}
		if (state == 0) {
			tableList.scrollUp();
		} else if (state == 4) {
			menuList.selectPrevious();
		}
	}

	public final void moveDown() {
		if (subScreen != null && subScreen.active) {
			subScreen.moveDown();
			return;
		}
		if (state == 0) {
			tableList.scrollDown();
		} else if (state == 4) {
			menuList.selectNext();
		}
	}

	/**
	 * Horizontal keys move between tables in state 0 and move the text cursor in the password
	 * states.
	 */
	public final void moveLeft() {
		if (subScreen != null && subScreen.active) {
			subScreen.moveLeft();
			return;
		}
		if (state == 0) {
			tableList.moveLeft();
		} else if (state == 6 || state == 7) {
			inputBox.cursorLeft();
		}
	}

	public final void moveRight() {
		if (subScreen != null && subScreen.active) {
			subScreen.moveRight();
			return;
		}
		if (state == 0) {
			tableList.moveRight();
		} else if (state == 6 || state == 7) {
			inputBox.cursorRight();
		}
	}

	/**
	 * Select key: in state 0 a table with status 1 or 3 asks for a password first, and any other
	 * table is joined at once with the stored password.
	 */
	public final void fire() {
		if (subScreen != null && subScreen.active) {
			subScreen.onOkPressed();
			return;
		}
		if (state == 0) {
			TableSeat seat;
			if ((seat = (TableSeat) tableList.getSelectedItem()).status == 1
					|| seat.status == 3) {
				setState(7);
			} else {
				pendingAction = 2;
				setState(3);
			}
		} else if (this.state == 1) {
			// Code 102 (too little money for the bet) turns into an offer to buy coins, shown as
			// confirm code 103. It is used once, so a later error box only closes.
			if (this.errorDialog.code == 102) {
				this.errorDialog.code = 0;
				this.setState(2);
				confirmDialog.message = "Bạn có muốn nạp thêm xu để tham gia bàn chơi ?";
				this.confirmDialog.setTitle("HƯỚNG DẪN");
				confirmDialog.code = 103;
			} else if (this.errorDialog.code == 100) {
				this.nextState = 1;
				this.setState(0);
			} else {
				this.setState(0);
			}
		} else if (state == 5) {
			setState(0);
		} else if (state == 4) {
			this.handleMenuSelect();
		} else if (state == 6) {
			// An empty entry leaves the overlay without sending anything. The password is read
			// before setText("") empties the box.
			if (inputBox.getText().length() > 0) {
				pendingAction = 10;
				newPassword = inputBox.getPassword();
				inputBox.setText("");
				setState(3);
				smsSender.sendSms(game.myPlayer.id, 3);
			} else {
				setState(0);
			}
		} else if (state == 7) {
			if (inputBox.getText().length() > 0) {
				pendingAction = 2;
				tablePassword = inputBox.getPassword();
				setState(3);
			} else {
				setState(0);
			}
		}
	}

	/**
	 * Left soft key opens the menu from the table list, closes it again, and acts as "yes" on the
	 * confirm box by its code: 101 invite, 103 buy coins, 104 guide.
	 */
	public final void leftSoftKey() {
		if (subScreen != null && subScreen.active) {
			subScreen.leftSoftKey();
			return;
		}
		if (state == 0) {
			setState(4);
		} else if (state == 4) {
			setState(0);
		} else if (state == 2) {
			// Accepting an invite only queues pendingAction 9; the move to the table waits for the
			// type 51 reply.
			if (confirmDialog.code == 101) {
				pendingAction = 9;
				setState(3);
			} else if (confirmDialog.code == 103) {
				setSubScreen(new CardPurchaseScreen(this));
				initSubScreen();
				setState(0);
			} else if (confirmDialog.code == 104) {
				game.userInfoRMS.setGuideVersion(2);
				setSubScreen(new ProfileScreen(this));
				initSubScreen();
				setState(0);
			}
		}
	}

	/**
	 * Right soft key leaves the room from the table list, acts as "no" on the confirm box, and in
	 * the password states first clears text and only then closes.
	 */
	public final void rightSoftKey() {
		if (subScreen != null && subScreen.active) {
			subScreen.goBack();
			return;
		}
		if (state == 0) {
			pendingAction = 1;
			setState(3);
		} else if (state == 4) {
			setState(0);
		} else if (state == 2) {
			// Declining the guide still stores version 2, so the guide box is not set again by
			// update().
			if (confirmDialog.code == 104) {
				game.userInfoRMS.setGuideVersion(2);
			}
			setState(0);
		} else if (state == 6 || state == 7) {
			if (inputBox.getText().length() > 0) {
				inputBox.clear();
			} else {
				setState(0);
			}
		}
	}

	/**
	 * Only mapped code 211 is treated specially, as backspace; any other key is passed to the text
	 * box unmapped, and only in the password states.
	 */
	public final void handleKey(int key) {
		if (subScreen != null && subScreen.active) {
			subScreen.handleKey(key);
			return;
		}
		switch (KeyMapper.getInstance().map(key)) {
		case 211:
			if (state == 6 || state == 7) {
				inputBox.deleteChar();
				return;
			}
			break;
		default:
			if (state == 6 || state == 7) {
				inputBox.appendKey(key);
			}
			break;
		}
	}

	public final void onSendFailed(boolean failed) {
	}

	public final void pointerPressed(int x, int y) {
		if (subScreen != null && subScreen.active) {
			subScreen.setPointer(x, y);
			return;
		}
		pointerX = x;
		pointerY = y;
	}

	/**
	 * The bottom 40 pixels are split into thirds for left soft key, select and right soft key.
	 * They are checked before any state, so a tap there works like the keys in every state. On a
	 * 240 pixel screen the thirds start at x 0, 80 and 160.
	 */
	public final void pointerReleased(int x, int y) {
		if (subScreen != null && subScreen.active) {
			subScreen.onPointerReleased(x, y);
			return;
		}
		if (isInside(x, y, 0, getHeight() - 40, width / 3, 40)) {
			leftSoftKey();
		} else if (isInside(x, y, (2 * getWidth()) / 3, getHeight() - 40,
				width / 3, 40)) {
			rightSoftKey();
		} else if (isInside(x, y, getWidth() / 3, getHeight() - 40, width / 3, 40)) {
			fire();
		} else if (state == 0) {
			// A drag that scrolled the list ends the release; so does a tap that hits no table. A
			// tap on a table joins it the same way as the select key.
			if (tableList.handlePointer(x, y, pointerX, pointerY)) {
				return;
			}
			if (tableList.indexAt(x, y) < 0) {
				return;
			}
			TableSeat seat;
			if ((seat = (TableSeat) tableList.getSelectedItem()).status == 1
					|| seat.status == 3) {
				setState(7);
			} else {
				pendingAction = 2;
				setState(3);
			}
		} else if (state == 4) {
			if (menuList.handleDrag(y, pointerY)) {
				return;
			}
			if (menuList.selectAtPoint(x, y)) {
				handleMenuSelect();
			}
		} else if (state == 5) {
			setState(0);
		} else if (state == 1) {
			if (errorDialog.isOkHit(x, y)) {
				if (errorDialog.code == 102) {
					errorDialog.code = 0;
					setState(2);
					confirmDialog.message = "Bạn có muốn nạp thêm xu để tham gia bàn chơi ?";
					confirmDialog.setTitle("HƯỚNG DẪN");
					confirmDialog.code = 103;
				} else if (errorDialog.code == 100) {
					nextState = 1;
					setState(0);
				} else {
					setState(0);
				}
			}
		} else if (state == 2) {
			if (confirmDialog.isYesHit(x, y)) {
				if (confirmDialog.code == 101) {
					pendingAction = 9;
					setState(3);
				} else if (confirmDialog.code == 103) {
					setSubScreen(new CardPurchaseScreen(this));
					initSubScreen();
					setState(0);
				} else if (confirmDialog.code == 104) {
					game.userInfoRMS.setGuideVersion(2);
					setSubScreen(new ProfileScreen(this));
					initSubScreen();
					setState(0);
				}
			} else if (confirmDialog.isNoHit(x, y)) {
				if (confirmDialog.code == 104) {
					game.userInfoRMS.setGuideVersion(2);
				}
				setState(0);
			}
		} else if (state == 6) {
			// On touch devices the password is typed in the game's input form, which is given the
			// current text and then shown.
			if (clientState.isTouchDevice()) {
				game.inputForm.show(inputBox, "Mật khẩu mới", inputBox
						.getText());
				game.setDisplayInputForm();
			}
		} else if (state == 7) {
			if (clientState.isTouchDevice()) {
				game.inputForm.show(inputBox, "Mật khẩu bàn chơi", inputBox
						.getText());
				game.setDisplayInputForm();
			}
		}
	}

	public final void pointerDragged(int x, int y) {
	}

	// The menu has an extra first entry (opening the patch URL) when patch info is present
	private void handleMenuSelect() {
		// Without the update notice the entries map as 0 coins, 1 avatars, 2 rankings, 3 messages,
		// 4 friends, 5 new password, and the last entry leaves the room. The last-entry test comes
		// first, so it takes priority over any numbered case with the same index.
		if (GameConfig.updateNotice == null || GameConfig.updateNotice.length() <= 0) {
			if (menuList.selectedIndex == menuList.items.length - 1) {
				pendingAction = 1;
				setState(3);
			} else if (menuList.selectedIndex == 2) {
				if (this.subScreen != null && this.subScreen.active) {
					this.subScreen.leftSoftKey();
					return;
				}
				// Starts the four-step ranking chain handled in update().
				pendingAction = 4;
				setState(3);
			} else if (menuList.selectedIndex == 3) {
				setSubScreen(new MessageScreen(this));

				initSubScreen();
				setState(0);
			} else if (menuList.selectedIndex == 4) {
				pendingAction = 8;
				setState(3);
			} else if (menuList.selectedIndex == 0) {
				
				setSubScreen(new CardPurchaseScreen(this));
				initSubScreen();
				setState(0);
			} else if (menuList.selectedIndex == 5) {
				setState(6);
			} else if (menuList.selectedIndex == 1) {
				pendingAction = 11;
				setState(3);
			}
		} else {

			// With the notice present each entry sits one place lower, and entry 0 opens the
			// notice URL and then exits the controller.
			if (menuList.selectedIndex == menuList.items.length - 1) {
				pendingAction = 1;
				setState(3);
			} else if (menuList.selectedIndex == 3) {
				if (this.subScreen != null && this.subScreen.active) {
					this.subScreen.leftSoftKey();
					return;
				}
				pendingAction = 4;
				setState(3);
			} else if (menuList.selectedIndex == 4) {
				setSubScreen(new MessageScreen(this));

				initSubScreen();
				setState(0);
			} else if (menuList.selectedIndex == 5) {
				pendingAction = 8;
				setState(3);
			} else if (menuList.selectedIndex == 1) {
				setSubScreen(new CardPurchaseScreen(this));
				initSubScreen();
				setState(0);
			} else if (menuList.selectedIndex == 6) {
				setState(6);
			} else if (menuList.selectedIndex == 2) {
				pendingAction = 11;
				setState(3);
			} else if (menuList.selectedIndex == 0) {
				try {
					game.platformRequest(GameConfig.url);
					((GameController) this.clientState).exit();
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replies may arrive in several fragments. Each case appends to serverData and acts only when
	 * result is -1, then clears the buffer. Types not handled here go to the message queue.
	 */
	public final void onMessage(ServerMessage message) {
		if (subScreen != null && subScreen.active) {
			subScreen.onMessage(message);
			return;
		}
		// Type 6 answers leaving the room: any final text other than "FAIL" holds the player's
		// stats and room list for applyNextState case 3, and "FAIL" returns to the table list.
		if (message.type == 6) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("QUIT_ROOM", serverData);
			if (message.result == -1 && !serverData.equals("FAIL")) {
				nextState = 3;
				pendingData = serverData;
				serverData = "";
				return;
			}
			if (message.result == -1) {
				serverData = "";
				setState(0);
			}
		} else if (message.type == 4) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("MAKE TABLE", serverData);
			if (message.result == -1) {
				if (serverData.startsWith("FAIL")) {
					errorDialog.message = "Không thể tạo bàn !";
					this.setState(1);
				} else {
					tableInfo = null;
					nextState = 5;
				}
				serverData = "";
				return;
			}
		} else if (message.type == 5) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("JOIN TABLE", serverData);
			// Join errors are told apart by suffix: "ER_10" sets code 102, which fire turns into
			// the coin offer, and "ER_9" is a wrong password. A reply with table data switches to
			// that table in join mode 1.
			if (message.result == -1) {
				if (serverData.startsWith("FAIL")) {
					setState(1);
					if (serverData.endsWith("ER_10")) {
						errorDialog.message = "Tiền phải lớn hơn 18 lần tiền cược";
						errorDialog.code = 102;
					} else if (serverData.endsWith("ER_9")) {
						errorDialog.message = "Sai mật khẩu vào bàn";
					} else {
						errorDialog.message = "Không thể vào bàn !";
					}
				} else if (serverData.equals("SUCCESS")) {
					tableInfo = null;
					nextState = 5;
				} else {
					nextState = 5;
					tableInfo = serverData;
				}
				serverData = "";
				return;
			}
		} else if (message.type == 56) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("JOIN VIEW", serverData);
			// Same as a join, except that a reply with table data also sets the player's role to 2
			// before the table opens.
			if (message.result == -1) {
				if (serverData.startsWith("FAIL")) {
					setState(1);
					errorDialog.message = "Không thể vào bàn !";
				} else if (serverData.equals("SUCCESS")) {
					tableInfo = null;
					nextState = 5;
				} else {
					nextState = 5;
					game.myPlayer.setRole(2);
					tableInfo = serverData;
				}
				serverData = "";
				return;
			}
		} else if (message.type == 102) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS JOIN OUT TABLE", serverData);
			// The reply is "table&seat", and that seat is marked taken (state 1).
			if (message.result == -1) {
				String[] fields;
				int tableIndex = Integer.parseInt((fields = TextUtil.split(serverData,
						'&'))[0]);
				int seatIndex = Integer.parseInt(fields[1]);
				((TableSeat) tableList.getItem(tableIndex))
						.setSeatState(seatIndex, 1);
				serverData = "";
				return;
			}
		} else if (message.type == 104) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS BET MONEY OUT TABLE", serverData);
			if (message.result == -1) {
				String[] fields;
				int tableIndex = Integer.parseInt((fields = TextUtil.split(serverData,
						'&'))[0]);
				int bet = Integer.parseInt(fields[1]);
				((TableSeat) tableList.getItem(tableIndex)).bet = bet;
				serverData = "";
				return;
			}
		} else if (message.type == 109) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS QUIT OUT TABLE", serverData);
			// The reply is "table&seat&x&status"; a seat of 0 or more frees that seat and sets the
			// table status, and a negative seat frees every seat at the table.
			if (message.result == -1) {
				String[] fields;
				int tableIndex = Integer.parseInt((fields = TextUtil.split(serverData,
						'&'))[0]);
				int seatIndex;
				if ((seatIndex = Integer.parseInt(fields[1])) >= 0) {
					((TableSeat) tableList.getItem(tableIndex))
							.setSeatState(seatIndex, 2);
					int num3 = Integer.parseInt(fields[2]);
					int status = Integer.parseInt(fields[3]);
					((TableSeat) tableList.getItem(tableIndex))
							.setStatus(status);
				} else {
					((TableSeat) tableList.getItem(tableIndex))
							.setAllSeats(2);
				}
				serverData = "";
				return;
			}
		} else if (message.type == 107) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS START GAME", serverData);
			// Starting a game adds 2 to the status and ending one subtracts 2, so the password
			// flag survives: a locked table goes from 1 to 3 and back to 1, which is why fire
			// checks both 1 and 3.
			if (message.result == -1) {
				int tableIndex = Integer.parseInt(serverData);
				((TableSeat) tableList.getItem(tableIndex))
						.setStatus(2 + ((TableSeat) tableList
								.getItem(tableIndex)).status);
				serverData = "";
				return;
			}
		} else if (message.type == 110) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS END", serverData);
			if (message.result == -1) {
				int tableIndex = Integer.parseInt(serverData);
				((TableSeat) tableList.getItem(tableIndex))
						.setStatus(((TableSeat) tableList
								.getItem(tableIndex)).status - 2);
				serverData = "";
				return;
			}
		} else if (message.type == 112) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS SET PASSWORD", serverData);
			// Setting a password makes the status 1 and removing it makes it 0; these two replies
			// set the status outright instead of adding to it.
			if (message.result == -1) {
				int tableIndex = Integer.parseInt(serverData);
				((TableSeat) tableList.getItem(tableIndex)).setStatus(1);
				serverData = "";
				return;
			}
		} else if (message.type == 114) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS REMOVE PASSWORD", serverData);
			if (message.result == -1) {
				int tableIndex = Integer.parseInt(serverData);
				((TableSeat) tableList.getItem(tableIndex)).setStatus(0);
				serverData = "";
				return;
			}
		} else if (message.type == 120) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS KICK TABLE", serverData);
			if (message.result == -1) {
				String[] fields;
				int tableIndex = Integer.parseInt((fields = TextUtil.split(serverData,
						'&'))[0]);
				int seatIndex = Integer.parseInt(fields[1]);
				((TableSeat) tableList.getItem(tableIndex)).setSeatState(seatIndex, 2);
				serverData = "";
				return;
			}
		} else if (message.type == 43) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("TOP MONEY", serverData);
			if (message.result == -1) {
				topMoneyData = serverData;
				serverData = "";
				return;
			}
		} else if (message.type == 44) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("TOP SCORE", serverData);
			if (message.result == -1) {
				topScoreData = serverData;
				serverData = "";
				return;
			}
		} else if (message.type == 59) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("TOP WEEK", serverData);
			if (message.result == -1) {
				topWeekData = serverData;
				serverData = "";
				return;
			}
		} else if (message.type == 63) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("TOP MONTH", serverData);
			// The last ranking reply builds the RankingScreen from all four stored results, using
			// whatever the earlier replies left in the fields.
			if (message.result == -1) {
				topMonthData = serverData;
				setState(0);
				RankingScreen ranking;
				(ranking = new RankingScreen(this)).topMoney = topMoneyData;
				ranking.topScore = topScoreData;
				ranking.topWeek = topWeekData;
				ranking.topMonth = topMonthData;
				ranking.dataLoaded = true;
				setSubScreen(ranking);
				initSubScreen();
				serverData = "";
				return;
			}
		} else if (message.type == 74) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("FORCE MINUS MONEY", serverData);
			// The deduction is clamped at zero: money 50 with an amount of 80 leaves 0, and the
			// info box then shows the amount.
			if (message.result == -1) {
				int amount = Integer.parseInt(serverData);
				game.myPlayer.money -= amount;
				if (game.myPlayer.money < 0) {
					game.myPlayer.money = 0;
				}
				setState(5);
				this.infoDialog.message = GameConfig.minusMoneyMessage(amount);
				this.infoDialog.setTitle("CẢNH BÁO");
				serverData = "";
				return;
			}
		} else if (message.type == 32) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("FRIEND LIST", serverData);
			if (message.result == -1) {
				// A friend list of "%" is treated as empty and shown as an error; any other list
				// opens in MessageScreen2.
				if (serverData.equalsIgnoreCase("%")) {
					errorDialog.message = "Danh sách bạn bè trống";
					setState(1);
				} else {
					setState(0);
					MessageScreen2 friends;
					(friends = new MessageScreen2(this)).messageData = serverData;
					friends.hasPendingMessages = true;
					setSubScreen(friends);
					initSubScreen();
				}
				serverData = "";
				return;
			}
		} else if (message.type == 50) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS INVITE PLAY", serverData);
			if (message.result == -1) {
				// Invitations only prompt while the table list is idle. In any other state they
				// are passed to the message queue.
				if (state != 0) {
					messageQueue.enqueue(message);
				} else {
					// The invite is "name&room&table&bet"; room and table are shown plus one, and
					// confirm code 101 lets either "yes" path queue acceptInvite.
					String[] fields = TextUtil.split(serverData, '&');
					inviterName = fields[0];
					inviteRoom = Integer.parseInt(fields[1]);
					inviteTable = Integer.parseInt(fields[2]);
					inviteBet = Integer.parseInt(fields[3]);
					setState(2);
					String inviteText = new StringBuffer().append(inviterName)
							.append(" muốn mời bạn tham gia thi đấu.").append(
									" Phòng ").append(inviteRoom + 1).append(
									" .Bàn ").append(inviteTable + 1).append(
									"\n").append("Tiền cược : ").append(
									inviteBet).toString();
					confirmDialog.message = inviteText;
					confirmDialog.setTitle("LỜI MỜI");
					confirmDialog.code = 101;
				}
				serverData = "";
				return;
			}
		} else if (message.type == 51) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("ACCEPT INVITE PLAY", serverData);
			if (message.result == -1) {
				if (serverData.startsWith("FAIL")) {
					errorDialog.message = "Không thể vào phòng !";
					setState(1);
				} else {
					// The reply becomes tableInfo, and nextState 8 opens the invited table on the
					// next update.
					tableInfo = serverData;
					nextState = 8;
					setState(0);
				}
				serverData = "";
				return;
			}
		} else if (message.type == 71) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("CHANGE PASSWORD", serverData);
			if (message.result == -1) {
				if (serverData.equalsIgnoreCase("SUCCESS")) {
					setState(1);
					errorDialog.message = "Đổi mật khẩu thành công";
					serverData = "";
					return;
				}
				if (serverData.equalsIgnoreCase("FAIL")) {
					setState(1);
					errorDialog.message = "Đổi mật khẩu thất bại";
					serverData = "";
					return;
				}
			}
		} else if (message.type == 115) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("HAS MESSAGE", serverData);
			if (message.result == -1) {
				// Only the unread counter changes; render shows the icon and count while it is
				// above zero.
				GameConfig.unreadCount++;
				serverData = "";
				return;
			}
		} else if (message.type == 37) {
			serverData = new StringBuffer().append(serverData).append(
					message.data).toString();
			ServerConnection.log("LIST AVATAR", serverData);
			if (message.result == -1) {
				setSubScreen(new AvatarShopScreen(this, serverData));
				initSubScreen();
				setState(0);
				serverData = "";
				return;
			}
		} else {
			messageQueue.enqueue(message);
		}
	}

	protected final void paint(Graphics graphics) {
	}

	/**
	 * Called at the end of every update(); each case installs a new screen, so this screen stops
	 * receiving frames after the switch.
	 */
	private void applyNextState() {
		switch (nextState) {
		case 1: {
			((GameController) this.clientState).disconnect();
			this.clientState.setScreen(new LoginScreen((GameController) this.clientState));
			break;
		}
		// The reply is split on '&': field 1 is score, 2 money, 3 level, field 4 is skipped, and
		// fields from 5 on are rejoined with "&&" as the room listing. Example: fields
		// a,1,2,3,b,r0,r1 give score 1, money 2, level 3 and listing "r0&&r1".
		case 3: {
			String[] fields = TextUtil.split(pendingData, '&');
			game.myPlayer.score = Integer.parseInt(fields[1]);

			game.myPlayer.money = Integer.parseInt(fields[2]);
			game.myPlayer.level = Integer.parseInt(fields[3]);

			pendingData = "";
			for (int i = 5; i < fields.length; i++) {
				if (i != fields.length - 1)
					pendingData = (new StringBuffer()).append(pendingData).append(fields[i]).append("&&").toString();
				else
					pendingData = (new StringBuffer()).append(pendingData).append(fields[i]).toString();
			}

			System.out.println(pendingData);

			this.clientState.setScreen(new RoomSelectScreen((GameController) this.clientState, pendingData));
			break;
		}
		case 5:
			// A null tableInfo means a plain join, so the player takes seat 0 with join mode 0 and
			// role 0. Otherwise the bet of the selected table becomes the current bet and the
			// player joins in mode 1.
			if (tableInfo == null) {
				game.myPlayer.table = this.tableList.selectedIndex;
				game.myPlayer.setSeat(0);
				game.myPlayer.joinMode = 0;
				game.myPlayer.setRole(0);
				this.clientState.setScreen(new TableScreen((GameController) this.clientState, tableInfo));
			} else {
				TableScreen.currentBet = ((TableSeat) this.tableList.getSelectedItem()).bet;
				game.myPlayer.table = this.tableList.selectedIndex;
				game.myPlayer.tableState = "";
				game.myPlayer.joinMode = 1;
				this.clientState.setScreen(new TableScreen((GameController) this.clientState, tableInfo));
			}
			break;
		case 8: {
			// The bet, room and table come from the accepted invite rather than from the table
			// list, since the table may be in another room.
			TableScreen table = new TableScreen((GameController) this.clientState, tableInfo);

			TableScreen.currentBet = inviteBet;
			game.myPlayer.room = inviteRoom;
			game.myPlayer.table = inviteTable;
			game.myPlayer.tableState = "";
			game.myPlayer.joinMode = 1;
			this.clientState.setScreen(table);
			break;
		}
		}
	}
}

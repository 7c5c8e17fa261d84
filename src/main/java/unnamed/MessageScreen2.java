/*
 * Shows a friends list from which the player picks a friend and sends a short text message to
 * them. Other code fills messageData and raises hasPendingMessages; update() then rebuilds the
 * list from that text and clears the flag. State 0 browses the list and state 2 types into the
 * text input. Confirming sets pendingAction, which update() turns into a send on the server
 * connection. onMessage() counts incoming message notices into GameConfig.unreadCount, which
 * drawScreen() shows as a header badge.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MessageScreen2 extends BaseScreen {
	private ServerConnection connection;
	public GameDesign gameDesign;
	private Sprite leftButton;
	private Sprite sendButton;
	private Sprite rightButton;
	private Sprite footerSprite;
	private Sprite headerIcon;
	private TiledLayer headerLayer;
	private Sprite badgeIcon;
	public ItemList messageList;
	/**
	 * Public so that other code can hand over new list data. The list is rebuilt only on the next
	 * update().
	 */
	public boolean hasPendingMessages;
	public String messageData;
	private TextInput textInput;
	private int pressX;
	private int pressY;
	/**
	 * 1 means a message is queued for sending and 0 means nothing is queued. Sending happens in
	 * update(), not in the key handler.
	 */
	private int pendingAction;
	private String recipient;
	private String messageText;
	private String chatBuffer = "";

	public MessageScreen2(BaseScreen2 parent) {
		super(parent);
		gameDesign = ((GameController) parent.clientState).game.gameDesign;
		connection = ((GameController) parent.clientState).connection;

		// create images
		rightButton = GameDesign.createButtonSprite();
		rightButton.setFrame(3);
		sendButton = GameDesign.createButtonSprite();
		sendButton.setFrame(1);
		leftButton = GameDesign.createButtonSprite();
		leftButton.setFrame(0);
		footerSprite = GameDesign.createFooterSprite();
		headerIcon = GameDesign.createIconSprite();
		headerIcon.setFrame(2);
		headerLayer = GameDesign.createPanelLayer(54);
		badgeIcon = GameDesign.createMessageIconSprite();

		// create text inputs
		textInput = new TextInput(255, 0, false, PiPoOnline.keyPad);
		textInput.setFocused(false);

		// Mode 0 gets a taller list (225 versus 150 pixels) at the same position.
		if (mode == 0) {
			messageList = new ItemList(1, parent, width - 10, 225);
			messageList.setPosition(5, 50);
		} else {
			messageList = new ItemList(1, parent, width - 10, 150);
			messageList.setPosition(5, 50);
		}

		// layout
		headerLayer.setPosition(0, 40 - headerLayer.getHeight());
		headerIcon.setPosition(5, 20 - headerIcon.getHeight() / 2);
		footerSprite.setPosition(width / 2 - footerSprite.getWidth() / 2, height
				- footerSprite.getHeight());
		sendButton.setPosition(width / 2 - sendButton.getWidth() / 2, height
				- 3 - sendButton.getHeight());
		leftButton.setPosition(5, height - 3 - leftButton.getHeight());
		rightButton.setPosition(width - rightButton.getWidth() - 5, height - 3
				- rightButton.getHeight());
	}

	public void update() {
		if (hasPendingMessages) {
			messageList.removeAll();
			// The data is '&'-separated entries; "%" entries are skipped. Each entry is
			// '/'-separated as name/roomId/gameId/port/level, for example "an/3/1/9000/5". A
			// non-numeric field throws NumberFormatException. The index passed to ChatItem counts
			// skipped entries too.
			String entries[] = TextUtil.split(messageData, '&');
			int i = 0;
			String fields[];
			ChatItem chatItem = null;
			while (i < entries.length) {
				if (entries[i].equalsIgnoreCase("%")) {
					i++;
					continue;
				}
				fields = TextUtil.split(entries[i], '/');
				String name = fields[0];
				int roomId = Integer.parseInt(fields[1]);
				int gameId = Integer.parseInt(fields[2]);
				int port = Integer.parseInt(fields[3]);
				int level = Integer.parseInt(fields[4]);

				chatItem = new ChatItem(this, i, name, gameId, port,
						level, roomId);

				// Passes the list width minus 6, and a third of the list height in mode 0 or half
				// of it otherwise.
				if (mode == 0) {
					chatItem.setPosition(messageList.width - 6,
							messageList.height / 3);
				} else {
					chatItem.setPosition(messageList.width - 6,
							messageList.height / 2);
				}
				messageList.addItem(chatItem);
				i++;
			}
			hasPendingMessages = false;
		}

		if (state == 2) {
			textInput.update();
		}

		if (messageList != null && messageList.items.size() > 0) {
			messageList.update();
		}

		switch (pendingAction) {
		case 1:
			// send the typed text to the selected player
			if (((BaseGame) connection.clientState).connected) {
				connection.writer.send("025RQ##" + recipient + "##"
						+ messageText);
			}
			pendingAction = 0;
			break;
		}
	}

	public void drawScreen(Graphics g) {
		g.setColor(0, 0x2C, 0x37);
		g.fillRect(0, 0, width, height);

		footerSprite.paint(g);
		rightButton.paint(g);
		leftButton.paint(g);

		// A white content panel is drawn first, then the 40-pixel header bar over its top.
		g.setColor(0xffffff);
		g.fillRect(5, 0, width - 10, height - leftButton.getHeight() - 10);

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, 40);
		g.setColor(0xdb552d);
		g.fillRect(5, 0, width - 10, 40);

		headerLayer.paint(g);
		headerIcon.paint(g);

		if (GameConfig.unreadCount > 0) {
			badgeIcon.setPosition(2, 2);
			badgeIcon.paint(g);
			TextUtil.drawLabel(g, "(" + GameConfig.unreadCount + ")",
					-1, 0, badgeIcon.getX() + badgeIcon.getWidth() + 1,
					badgeIcon.getY() + badgeIcon.getHeight() / 2 - 8);
		}

		TextUtil.drawLabel(g, "BẠN BÈ", -1, 0, headerIcon.getX()
				+ headerIcon.getWidth() + 5, headerIcon.getY()
				+ headerIcon.getHeight() / 2 - 8);
		TextUtil.drawCentered(g, "Gửi T.Nhắn", -1, 0, width / 2,
				sendButton.getY());

		if (messageList != null) {
			// Clipping keeps list items inside the list bounds. The full-screen clip is restored
			// afterwards for the overlay.
			g.setClip(messageList.x, messageList.y, messageList.width,
					messageList.height);
			messageList.paint(g);
			g.setClip(0, 0, width, height);
		}

		if (state == 2) {
			g.setColor(0xdb552d);
			g.fillRect(0, height - sendButton.getHeight() * 3 - 5, width, 30);
			g.setColor(0xffffff);
			g.fillRect(5, height - sendButton.getHeight() * 3, width - 10, 20);
			textInput.paint(g, 5, height - sendButton.getHeight() * 3,
					width, 20);
			// Focus is reasserted on every frame while typing.
			textInput.setFocused(true);
		}

	}

	public void release() {
		leftButton = null;
		sendButton = null;
		rightButton = null;
		footerSprite = null;
		headerIcon = null;
		headerLayer = null;
		badgeIcon = null;
		messageList.release();
		messageList = null;
	}

	public void moveUp() {
		if (state == 0) {
			messageList.scrollUp();
		}
	}

	public void moveDown() {
		if (state == 0) {
			messageList.scrollDown();
		}
	}

	public void moveLeft() {
	}

	public void moveRight() {
	}

	/**
	 * Typing opens only when there is at least one friend. An empty text is not queued and leaves
	 * the input open.
	 */
	public void onOkPressed() {
		if (state == 0) {
			if (messageList.items.size() > 0) {
				state = 2;
			}
		} else if (state == 2) {
			recipient = ((ChatItem) messageList.getSelectedItem()).name;
			messageText = textInput.getText();
			if (messageText.length() > 0) {
				pendingAction = 1;
				state = 0;
				textInput.setText("");
			}
		}
	}

	public void leftSoftKey() {
	}

	/**
	 * While typing, the first back press clears the text and a second one returns to the list.
	 */
	public void goBack() {
		if (state == 0) {
			messageList.removeAll();
			owner.back();
		} else if (state == 2) {
			if (textInput.getText().length() > 0) {
				textInput.clear();
			} else {
				state = 0;
			}
		}
	}

	public void handleKey(int keyCode) {
		switch (KeyMapper.getInstance().map(keyCode)) {
		// The mapped code 211 deletes a character; every other key is appended.
		case 211:
			if (state == 2) {
				textInput.deleteChar();
			}
			break;
		default:
			// Typing is capped at 30 characters, although the input is created with a larger
			// limit.
			if (state == 2 && textInput.getText().length() < 30) {
				textInput.appendKey(keyCode);
			}
			break;
		}
	}

	public void setPointer(int x, int y) {
		pressX = x;
		pressY = y;
	}

	public void onPointerReleased(int x, int y) {
		// the left soft key area has no action on this screen
		if (isInside(x, y, 0, height - 40, width / 3, 40)) {
			return;
		}

		if (isInside(x, y, 2 * width / 3, height - 40, width / 3, 40)) {
			goBack();
			return;
		}

		if (isInside(x, y, width / 3, height - 40, width / 3, 40)) {
			onOkPressed();
			return;
		}

		// On touch devices, tapping while typing opens the platform input form with the current
		// text instead of passing the tap to the list.
		if (state == 2) {
			PiPoOnline game = ((GameController) owner.clientState).game;
			if (owner.clientState.isTouchDevice()) {
				game.inputForm.show(textInput, "Nội dung tin nhắn",
						textInput.getText());
				game.setDisplayInputForm();
				return;
			}
		}

		if (messageList.handlePointer(x, y, pressX, pressY)) {
			return;
		}
	}

	public void onMessage(ServerMessage msg) {
		switch (msg.type) {
		case 115:
			chatBuffer += msg.data;
			ServerConnection.log("HAS MESSAGE", chatBuffer);
			if (msg.result == -1) {
				// The counter is raised once per completed notice, not once per chunk.
				GameConfig.unreadCount++;
				chatBuffer = "";
			}
			break;
		}
	}
}

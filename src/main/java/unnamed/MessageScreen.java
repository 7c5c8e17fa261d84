/*
 * Shows a four-tab message screen whose lists are fetched from the game server and shown, opened
 * and answered. Input handlers change only tabIndex, viewMode and pendingAction. The game loop's
 * call to update then sends the matching request and rebuilds messageList once onMessage has
 * flagged a complete reply. A state of 1 means a list request is waiting for its reply; it blocks
 * most input and shows the popup until update parses the reply and sets state back to 0. Tab 3
 * differs from the others: opening an entry there lets OK accept it and back decline it, and both
 * remove the entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MessageScreen extends BaseScreen {

    public ItemList messageList;
    public com.bgate.game.GameDesign gameDesign;
    private ServerConnection client;
    private MessageBox popup;
    private Sprite leftSprite;
    private Sprite centerSprite;
    private Sprite rightSprite;
    private Sprite footerSprite;
    private TabButton[] tabs;
    /**
     * 0 shows the list; 1 shows the selected entry in full.
     */
    private int viewMode;
    private int tabIndex;
    /**
     * Work for update to do: 0 none, 1 reload the current tab, 2 report the selected entry as
     * read, 3 accept and 4 decline the selected tab-3 entry. Each case resets it to 0 once
     * handled.
     */
    private int pendingAction;
    /**
     * Set by onMessage when the last chunk arrives; update parses receivedMessage and then clears
     * it.
     */
    private boolean messageReady;
    private String messageBuffer;
    private String receivedMessage;
    /**
     * Last position passed to setPointer, given to the list along with the release position.
     */
    private int pointerX;
    private int pointerY;

    public MessageScreen(BaseScreen2 gameHost) {
        super(gameHost);
        this.messageBuffer = "";
        this.gameDesign = ((com.bgate.game.GameController)gameHost.clientState).game.gameDesign;
        this.client = ((com.bgate.game.GameController)gameHost.clientState).connection;
        // Opening this screen clears the global unread counter; opening entries later only lowers
        // it while it stays above 0.
        GameConfig.unreadCount = 0;
        this.popup = new MessageBox(this.owner, 1);
        new MessageBox(this.owner, 0);
        this.rightSprite = com.bgate.game.GameDesign.createButtonSprite();
        this.rightSprite.setFrame(3);
        this.centerSprite = com.bgate.game.GameDesign.createButtonSprite();
        this.centerSprite.setFrame(1);
        this.leftSprite = com.bgate.game.GameDesign.createButtonSprite();
        this.leftSprite.setFrame(0);
        this.footerSprite = com.bgate.game.GameDesign.createFooterSprite();
        this.tabs = new TabButton[4];

        // Tabs split the width less 10 px of margin into four. With width 240 each tab is 57 px
        // wide, at x = 5, 62, 119 and 176.
        for(int i = 0; i < this.tabs.length; ++i) {
            this.tabs[i] = new TabButton(this, i, (this.width - 10) / 4, 40);
            this.tabs[i].setPosition(5 + i * this.tabs[i].width, 0);
        }

        if (this.mode == 0) {
            this.messageList = new ItemList(1, this.owner, this.width - 10, 225);
            this.messageList.setPosition(5, 60);
        } else {
            this.messageList = new ItemList(1, this.owner, this.width - 10, 150);
            this.messageList.setPosition(5, 60);
        }

        // The footer is centred on the bottom edge, and the three buttons sit 3 px above it: left
        // at x 5, centre at mid-width, right 5 px from the right edge.
        this.footerSprite.setPosition(this.width / 2 - this.footerSprite.getWidth() / 2, this.height - this.footerSprite.getHeight());
        this.centerSprite.setPosition(this.width / 2 - this.centerSprite.getWidth() / 2, this.height - 3 - this.centerSprite.getHeight());
        this.leftSprite.setPosition(5, this.height - 3 - this.leftSprite.getHeight());
        this.rightSprite.setPosition(this.width - this.rightSprite.getWidth() - 5, this.height - 3 - this.rightSprite.getHeight());
    }

    public final void update() {
        if (this.messageReady) {
            // A null or empty reply leaves the old entries in place, but the loading state below
            // is still cleared.
            if (this.receivedMessage != null && this.receivedMessage.length() > 0) {
                this.messageList.removeAll();
                // Entries are separated by '&', their fields by '/'; "%" entries are skipped.
                String[] messages = TextUtil.split(this.receivedMessage, '&');

                for(int i = 0; i < messages.length; i++) {
                    if(!messages[i].equals("%")) {
                        String[] tokens = TextUtil.split(messages[i], '/');

                        // Field layouts: tab 0 is id/text/icon/number with the sender fixed and
                        // status 0; tabs 1 and 3 are id/sender/text/icon/number with status 2 and
                        // 1. Tab 2 entries are not parsed. The trailing number is parsed and then
                        // dropped.
                        if(this.tabIndex == 0) {
                            System.out.println("DEBUG : " + messages[i]);

                            // A missing field or a non-numeric id throws before messageReady is
                            // cleared. The same reply is then parsed again on the next update.
                            int id = Integer.parseInt(tokens[0]);
                            String text = tokens[1];
                            String icon = tokens[2];
                            Integer.parseInt(tokens[3]);
                            Message msg = new Message(this, 
                                id, 
                                "Admin", 
                                text, 
                                icon, 
                                0);

                            // Each entry is numbered with the list size before it is added, so
                            // indexes run 0, 1, 2… in reply order.
                            this.messageList.addItem(new MessageEntry(this, this.messageList.items.size(), msg));
                        } else if(this.tabIndex == 1) {
                            int id = Integer.parseInt(tokens[0]);
                            String senderName = tokens[1];
                            String text = tokens[2];
                            String icon = tokens[3];
                            Integer.parseInt(tokens[4]);
                            Message msg = new Message(this, 
                                id, 
                                senderName, 
                                text, 
                                icon, 
                                2);

                            this.messageList.addItem(new MessageEntry(this, this.messageList.items.size(), msg));
                        } else if (this.tabIndex == 3) {
                            int id = Integer.parseInt(tokens[0]);
                            String senderName = tokens[1];
                            String text = tokens[2];
                            String icon = tokens[3];
                            Integer.parseInt(tokens[4]);
                            // A sender already in the list, compared without case, is not added a
                            // second time. Only the first request from each name is kept.
                            if(!this.containsFriend(senderName)) {
                                Message message = new Message(this, id, senderName, text, icon, 1);

                                this.messageList.addItem(new MessageEntry(this, this.messageList.items.size(), message));
                            }
                        }
                    }
                }
            }

            this.state = 0;
            this.messageReady = false;
        }

        // Cases 2–4 read the selected entry. They are only queued after an entry was opened, so
        // the list is non-empty then.
        switch(this.pendingAction) {
            case 0:
            default:
                break;
            case 1:
                // Tab to request code: 0→0, 1→2, 3→1. Tab 2 maps to 3, which sends nothing, so
                // state stays 0 and the list is not reloaded.
                int requestType = 0;
                if (this.tabIndex == 0) {
                    requestType = 0;
                } else if (this.tabIndex == 2) {
                    requestType = 3;
                } else if (this.tabIndex == 3) {
                    requestType = 1;
                } else if (this.tabIndex == 1) {
                    requestType = 2;
                }

                if (requestType != 3) {
                    ServerConnection listConnection = this.client;
                    // The popup is shown only when the request went out. Only a completed reply
                    // hides it.
                    if (((BaseGame) listConnection.clientState).connected) {
                        // For tab 1 this sends "027RQ##2##0". The reply comes back as type-27
                        // chunks to onMessage.
                        listConnection.writer.send("027RQ##" + requestType + "##" + 0);
                        this.state = 1;
                    }
                }

                this.pendingAction = 0;
                break;
            case 2:
                ServerConnection readConnection = this.client;
                // Sends the entry's message id and sender id, e.g. "026RQ##15##7", and nothing if
                // the connection is down.
                int messageId = this.getSelectedItem().messageId;
                int readSenderId = this.getSelectedItem().senderId;
                if (((BaseGame) readConnection.clientState).connected) {
                    readConnection.writer.send("026RQ##" + messageId + "##" + readSenderId);
                }

                this.pendingAction = 0;
                break;
            case 3:
                ServerConnection acceptConnection = this.client;
                int acceptSenderId = this.getSelectedItem().senderId;
                if (((BaseGame) acceptConnection.clientState).connected) {
                    acceptConnection.writer.send("029RQ##" + acceptSenderId);
                }

                // The request leaves the list whether or not it was sent.
                this.messageList.removeSelected();
                this.pendingAction = 0;
                break;
            case 4:
                ServerConnection declineConnection = this.client;
                int declineSenderId = this.getSelectedItem().senderId;
                if (((BaseGame) declineConnection.clientState).connected) {
                    declineConnection.writer.send("030RQ##" + declineSenderId);
                }

                this.messageList.removeSelected();
                this.pendingAction = 0;
        }

        // The list is only updated while it is non-null and has entries.
        if (this.messageList != null && this.messageList.items.size() > 0) {
            this.messageList.update();
        }

    }

    /**
     * Drawing order sets the layering: background, footer, white panel, header bar, title, then
     * list or entry, then tabs, with the popup last so it covers everything.
     */
    public final void drawScreen(Graphics g) {
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, this.width, this.height);
        this.footerSprite.paint(g);
        g.setColor(-1);
        // The white panel stops 10 px above the height of a button sprite, leaving the bottom row
        // to the buttons.
        g.fillRect(5, 0, this.width - 10, this.height - this.leftSprite.getHeight() - 10);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, 40);
        g.setColor(219, 85, 45);
        g.fillRect(5, 0, this.width - 10, 40);
        String title = "";
        if (this.tabIndex == 0) {
            title = "Tin Hệ Thống";
        } else if (this.tabIndex == 1) {
            title = "Tin Nhắn";
        } else if (this.tabIndex == 2) {
            title = "Quà Tặng";
        } else if (this.tabIndex == 3) {
            title = "Yêu Cầu Kết Bạn";
        }

        TextUtil.drawCentered(g, title, -16776961, 0, this.width / 2, 42);
        if (this.viewMode == 0) {
            if (this.messageList != null && this.messageList.items.size() > 0) {
                // Clipping keeps list items from drawing outside the list bounds; the full-screen
                // clip is then restored for the rest.
                g.setClip(this.messageList.x, this.messageList.y, this.messageList.width, this.messageList.height);
                this.messageList.paint(g);
                g.setClip(0, 0, this.width, this.height);
            }

            this.rightSprite.paint(g);
            this.centerSprite.paint(g);
        } else {
            g.setColor(230, 115, 63);
            g.fillRect(this.messageList.x, this.messageList.y, this.messageList.width, this.messageList.height);
            // In the entry view the icon label is drawn at the list's corner, with "sender: text"
            // wrapped 16 px below it inside the list width less 10.
            TextUtil.drawLabel(g, this.getSelectedItem().icon, -1, 0, this.messageList.x + 5, this.messageList.y + 5);
            TextUtil.drawWrappedText(g, new StringBuffer().append(this.getSelectedItem().senderName).append(": ").append(this.getSelectedItem().text).toString(), -16777216, 0, this.messageList.x + 5, this.messageList.y + 5 + 16, this.messageList.width - 10);
            // Tab 3 swaps the button sprites for text labels: the right one is drawn flush with
            // the right edge, the centre one at mid-width. These places match goBack (decline) and
            // onOkPressed (accept).
            if (this.tabIndex != 3) {
                this.rightSprite.paint(g);
                this.centerSprite.paint(g);
            } else {
                TextUtil.drawLabel(g, "Từ chối", -1, 0, this.width - TextUtil.stringWidth("Từ chối"), this.rightSprite.getY());
                TextUtil.drawCentered(g, "Đồng ý", -1, 0, this.width / 2, this.centerSprite.getY());
            }
        }

        for(int i = 0; i < this.tabs.length; ++i) {
            this.tabs[i].draw(g);
        }

        if (this.state == 1) {
            this.popup.paint(g);
        }

    }

    /**
     * Any change in visibility returns to tab 0 and queues a reload; viewMode is left as it was.
     */
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.pendingAction = 1;
        this.tabIndex = 0;
    }

    /**
     * Besides dropping the list and sprites, any half-received reply in messageBuffer is
     * discarded.
     */
    public final void release() {
        this.messageList.release();
        this.messageList = null;
        this.leftSprite = null;
        this.centerSprite = null;
        this.rightSprite = null;
        this.footerSprite = null;
        this.tabs = null;
        this.messageBuffer = "";
    }

    public final void moveUp() {
        // Scrolling works only in the list view and when no list request is waiting.
        if (this.state == 0 && this.viewMode == 0) {
            this.messageList.scrollUp();
        }

    }

    public final void moveDown() {
        if (this.state == 0 && this.viewMode == 0) {
            this.messageList.scrollDown();
        }

    }

    public final void moveRight() {
        // Keeps tabIndex within 0..3; each step queues a reload of the new tab.
        if (this.state == 0 && this.viewMode == 0 && this.tabIndex < this.tabs.length - 1) {
            ++this.tabIndex;
            this.pendingAction = 1;
        }

    }

    public final void moveLeft() {
        if (this.state == 0 && this.viewMode == 0 && this.tabIndex > 0) {
            --this.tabIndex;
            this.pendingAction = 1;
        }

    }

    /**
     * From the list, OK opens the selected entry, marking it status 1. On tabs 0 and 1 it also
     * queues a read report and lowers the unread count. In an open entry, OK closes it, and on tab
     * 3 it queues the accept first.
     */
    public final void onOkPressed() {
        if (this.state == 0) {
            if (this.viewMode == 0) {
                if (this.messageList.items.size() > 0) {
                    this.viewMode = 1;
                    if (this.tabIndex == 0 || this.tabIndex == 1) {
                        this.pendingAction = 2;
                        if (GameConfig.unreadCount > 0) {
                            --GameConfig.unreadCount;
                        }
                    }

                    // Status is set to 1 for every tab, so opened entries stay marked after the
                    // view closes.
                    this.getSelectedItem().status = 1;
                }
            } else if (this.viewMode == 1) {
                if (this.tabIndex != 3) {
                    this.viewMode = 0;
                    return;
                }

                this.pendingAction = 3;
                this.viewMode = 0;
            }
        }

    }

    public final void leftSoftKey() {
    }

    /**
     * In the list view, back empties the list and returns to the owner's previous screen. In an
     * open tab-3 entry it queues a decline instead.
     */
    public final void goBack() {
        if (this.state == 0) {
            if (this.viewMode == 0) {
                this.messageList.removeAll();
                this.owner.back();
            } else if (this.viewMode == 1) {
                if (this.tabIndex != 3) {
                    this.viewMode = 0;
                    return;
                }

                this.pendingAction = 4;
                this.viewMode = 0;
            }
        }

    }

    public final void handleKey(int keyCode) {
    }

    public final void setPointer(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

    /**
     * The bottom 40 px are split into thirds. With width 240, taps from x 0 are ignored, like the
     * empty leftSoftKey, taps from 80 act as OK, and taps from 160 act as back.
     */
    public final void onPointerReleased(int x, int y) {
        if (this.isInside(x, y, 0, this.height - 40, this.width / 3, 40)) {
            return;
        }

        if (this.isInside(x, y, 2 * this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.goBack();
        } else if (this.isInside(x, y, this.width / 3, this.height - 40, this.width / 3, 40)) {
            this.onOkPressed();
        } else {
            for(int i = 0; i < this.tabs.length; ++i) {
                // Tapping a tab switches to it even while an entry is open, unlike moveRight and
                // moveLeft, and closes the entry; while a list is loading it waits, as they do.
                if (this.state == 0 && this.isInside(x, y, this.tabs[i].x, this.tabs[i].y, this.tabs[i].width, this.tabs[i].height)) {
                    this.tabIndex = i;
                    this.viewMode = 0;
                    this.pendingAction = 1;
                    return;
                }
            }

            // The list gets the tap first, along with the last position from setPointer. A tap it
            // doesn't use opens the entry with the same read handling as onOkPressed.
            if (!this.messageList.handlePointer(x, y, this.pointerX, this.pointerY)) {
                if (this.messageList.items.size() > 0 && this.messageList.indexAt(x, y) >= 0) {
                    this.viewMode = 1;
                    if (this.tabIndex == 0 || this.tabIndex == 1) {
                        this.pendingAction = 2;
                        if (GameConfig.unreadCount > 0) {
                            --GameConfig.unreadCount;
                        }
                    }

                    this.getSelectedItem().status = 1;
                }

            }
        }
    }

    /**
     * Type 27 replies arrive in chunks that are appended until result is -1. The joined text is
     * then handed to update. Other types are ignored.
     */
    public final void onMessage(ServerMessage msg) {
        if (msg.type == 27) {
            this.messageBuffer = this.messageBuffer + msg.data;
            ServerConnection.log("GET MESSAGE", this.messageBuffer);
            // The final chunk is itself appended before completion: "1/a/b/0&" then a last chunk
            // "2/c/d/0" gives "1/a/b/0&2/c/d/0".
            if (msg.result == -1) {
                this.messageReady = true;
                this.receivedMessage = this.messageBuffer;
                this.messageBuffer = "";
            }

        }
    }

    /**
     * Casts the list's selection to MessageEntry, which is the only item type this screen adds.
     */
    private Message getSelectedItem() {
        return ((MessageEntry)this.messageList.getSelectedItem()).message;
    }

    /**
     * Scans the entries added so far, so the check only sees senders earlier in the same reply.
     */
    private boolean containsFriend(String name) {
        for(int i = 0; i < this.messageList.items.size(); ++i) {
            Message entry = ((MessageEntry)this.messageList.getItem(i)).message;
            if(entry.senderName.equalsIgnoreCase(name)) return true;
        }

        return false;
    }

    static int getTabIndex(MessageScreen screen) {
        return screen.tabIndex;
    }
}

/*
 * Runs the table screen of an eight-seat multiplayer game played in question rounds. The
 * constructor builds one seat view per seat from the join reply and lays them out for the current
 * layoutMode. After that, a state machine held in the inherited state field drives the screen.
 * Key, touch and server handlers rarely act at once: they set pendingAction or nextScreen, and
 * update() sends the matching request or switches screen on its next frame. Server replies arrive
 * in chunks that onMessage joins in receivedText until result is -1, and only then parses them.
 * Static fields such as seatedPlayers, currentBet and tablePassword carry table data between this
 * screen and others, so leaving the table must clear them.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;
import com.bgate.game.Player;
import com.bgate.game.PlayerInfoView;
import com.bgate.game.ScoreEntry;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class TableScreen extends BaseScreen2{

	private PiPoOnline client;//lớp Client
	/**
	 * Outgoing connection. update() checks isReady() before each send and clears pendingAction
	 * either way, so a request whose turn comes while the connection is not ready is dropped and
	 * not retried.
	 */
	private ServerConnection sender;
	public GameDesign gameDesign;//bộ sưu tâp quản lí các đối tượng đồ họa trong game
	/**
	 * Queue that onMessage passes messages to when they are not handled on the spot: an invitation
	 * that arrives while not idle, and every type 74 message. It is built last in the constructor
	 * and stopped in release().
	 */
	private MessageQueue tableEvents;
	private PlayerInfoView playerInfo;

	/**
	 * Each box belongs to one state: errorBox to 1, inviteBox to 2, quitBox to 3 and infoBox to 9.
	 * errorBox.code decides what acknowledging it does: 100 lost connection, 101 kicked from the
	 * table, 102 reply to a friend request. inviteBox uses code 103 for a pending invitation.
	 */
	private MessageBox 
		quitBox, 
		errorBox,
		inviteBox,
		infoBox;

	/**
	 * Other players at this table, not including the own player, who is reached through
	 * client.myPlayer. It is static, so it outlives this screen: the constructor can rebuild seats
	 * from it, and leaving the table or following an invitation empties it.
	 */
	public static Vector seatedPlayers = new Vector();
	
	/**
	 * Only one field is focused at a time. render() moves focus every frame to the field of the
	 * current state: 4 for the bet, 5 for the password, 13 for chat.
	 */
	private TextInput betInput;
	private TextInput passwordInput;
	private TextInput chatInput;
	
	private TiledLayer titleBar;
	private Sprite roomBadge, moneyIcon, chipIcon;
	private Sprite menuButton, actionButton, sideButton;
	private Sprite bottomBar, centerIcon, potIcon, messageIcon;
	/**
	 * Eight seat views indexed by seat number. After the constructor every slot holds a Seat, and
	 * empty seats have one with no player, so callers test seats[i].player rather than seats[i].
	 */
	private Seat[] seats;

	private ScrollMenu menu;
	private ScrollMenu subMenu;

	/**
	 * Position of the last touch press. pointerReleased passes pointerY to menu.handleDrag so a
	 * drag on the menu is not taken as a tap.
	 */
	private int pointerX,pointerY;

	/**
	 * emoticonCursor is the emoticon cell, 0 to 59, while chatting.
	 */
	private int selectedSeat, emoticonCursor;
	
	/**
	 * Join reply parsed by the constructor. An accepted invitation replaces it, and nextScreen
	 * case 8 passes it to the next TableScreen.
	 */
	private String initialData;
	/**
	 * Values kept from a reply until update() acts on them: the leave reply for RoomScreen, the
	 * game id for QuestionScreen, the answer id for applyResults, and the end-of-game data.
	 */
	private String pendingTableId;
	private String pendingGameId;
	private String pendingAnswerId;
	private String endGameData;
	
	public String pendingRoomName;
	
	/**
	 * Drawn in the centre frame during states 7 and 8. This file assigns it nothing beyond its
	 * initial empty value.
	 */
	public String answerText = "";

	/**
	 * Parsed from betInput in fire() and sent with the bet request. It becomes currentBet only
	 * after the server answers SUCCESS.
	 */
	private int betAmount;
	private String chatMessage = "";
	private String receivedText = "";
	private String passwordText;
	private int kickedSeat;
	private String targetName;

	/**
	 * currentBet is the table's stake: it is shown under the pot icon, and a player with a
	 * negative round score loses it. payoutRate is what a top scorer gains in applyResults; this
	 * file never assigns it.
	 */
	public static int currentBet, payoutRate;
	/**
	 * Null, empty and "%" all mean the table has no password. "%" is the value a removal sets.
	 */
	public static String tablePassword;
	public static boolean practiceMode;

	/**
	 * pendingAction codes: 1 leave, 2 ready, 3 player info, 4 bet, 5 unready, 6 start, 7 chat, 8
	 * set password, 9 remove password, 10 kick, 11 invite, 13 practice, 15 add friend, 16 accept
	 * invitation, 0 none. nextScreen codes: 1 login, 4 RoomScreen, 6 QuestionScreen, 7
	 * GameOverScreen, 8 the invited table.
	 */
	private int 
		pendingAction = 0,
		nextScreen = 0;

	/**
	 * gameStarting is set as soon as any chunk of a start reply arrives and is cleared only on
	 * failure; while it is set, no leave request goes out. endGamePending moves end-of-game
	 * handling from onMessage to update().
	 */
	private boolean 
		gameStarting = false,
		endGamePending = false;
	
	/**
	 * Adds delta in states 7 and 8 to time the answer and result views. Each timed transition sets
	 * it back to 0, and so does resetSeats().
	 */
	public int phaseTimer = 0;
	/**
	 * Counts how long a role-1 player stays not ready. At 15000 the screen sends ready on the
	 * player's behalf and sets turnTimedOut, which then blocks unready in fire().
	 */
	private int turnTimer = 0; // ms
	private boolean turnTimedOut = false;
	/**
	 * While chatting, true shows the emoticon grid and sends the arrow keys and fire to
	 * emoticonCursor instead of the text field.
	 */
	private boolean emojiMode;
	
	/**
	 * Flags set by onMessage or update() and acted on in update(). answerPending applies
	 * pendingAnswerId. connectionLost makes the lost-connection box appear only once.
	 * levelUpPending holds the bonus until the screen is idle.
	 */
	private boolean
		answerPending,
		connectionLost,
		levelUpPending;
	
	private int 
		levelUpBonus;
	
	/**
	 * Details of the last invitation. Room and table are 0-based and shown plus one.
	 */
	private String inviterName;
	
	private int
		inviteRoom,
		inviteTable,
		inviteBet;

	/**
	 * Builds the screen from a join reply. When initialData is null it uses seatedPlayers and the
	 * own player's seat as they already stand. initialData is '&'-separated: money; then a number
	 * read as the question number if the own player is in state 2 and otherwise as an is-playing
	 * flag; then the own seat; then one part per seat from seat 0, where "%" means an empty seat.
	 */
	public TableScreen(GameController game,String initialData) 
	{
		super(game);
		client=game.game;
		gameDesign = client.gameDesign;
		sender=game.connection;
		new PurchaseService(this, client.smsManger);
		this.initialData = initialData;
		
		// Clears the own player first. Money, seat, role and chips are then set from the reply.
		client.myPlayer.reset();

		betInput =new TextInput(255, 0, false, PiPoOnline.keyPad);
        betInput.setFocused(false);
        betInput.setMode(2);
        betInput.setMaxLength(10);
        
        passwordInput =new TextInput(255, 0, true, PiPoOnline.keyPad);
        passwordInput.setFocused(false);
        passwordInput.setMaxLength(10);
        
        chatInput = new TextInput(255, 0, false, PiPoOnline.keyPad);
        chatInput.setFocused(false);
        chatInput.setMaxLength(27);
		
		quitBox = new MessageBox(this, 1);
		
		errorBox = new MessageBox(this, 0);
		
		inviteBox = new MessageBox(this, 2);
		
		infoBox = new MessageBox(this, 3);
		
		titleBar = GameDesign.createHeaderLayer(width);
		roomBadge=GameDesign.createTitleSprite();
		moneyIcon=GameDesign.createIconSprite();
		moneyIcon.setFrame(2);
		
		chipIcon=GameDesign.createIconSprite();
		chipIcon.setFrame(3);
		
		sideButton=GameDesign.createButtonSprite();
		sideButton.setFrame(3);
		
		actionButton=GameDesign.createButtonSprite();
		actionButton.setFrame(1);
		
		menuButton=GameDesign.createButtonSprite();
		menuButton.setFrame(0);
		
		bottomBar=GameDesign.createFooterSprite();
		messageIcon=GameDesign.createMessageIconSprite();
		
		seats=new Seat[8];
		if(initialData!=null)
		{
			// Example: parts 500, 0, 1, %, me/…, bob/true/300/1/4/7/20 give money 500 and own seat
			// 1. Seat 0 stays empty. bob, at index 5, takes seat 2 as a ready player (true gives
			// state 1) with role code 1, 300 money, 4 chips, score 7 and exp 20.
			String[] parts=TextUtil.split(initialData, '&');
			client.myPlayer.money=Integer.parseInt(parts[0]);
			int isPlaying=0;
			if(client.myPlayer.state==2)
				QuestionScreen.questNumber=Integer.parseInt(parts[1]);
			else
				isPlaying=Integer.parseInt(parts[1]);
			client.myPlayer.seat=Integer.parseInt(parts[2]);
			// Each seat part is name/ready/money/role code/chips/score/exp, and the part at index
			// i belongs to seat i - 3.
			for(int i=3;i<parts.length;i++)
			{
				if(!parts[i].equalsIgnoreCase("%"))
				{
					Player player=new Player();
					String[] value=TextUtil.split(parts[i], '/');
					player.name=value[0];
					if(value[1].equalsIgnoreCase("true"))
						player.setState(1);
					else
						player.setState(0);
					player.money=Integer.parseInt(value[2]);
					// Role code 1 becomes role 0 and code 0 becomes role 1. Any other code gives
					// role 1 in state 2, the state whose label render() shows as watching.
					if (value[3].equals("1"))
                        player.role=0;//Nếu là 1 sẽ là master còn lại là player
                    else if (value[3].equals("0"))
                        player.role=1;
                    else 
                    {
                        player.role=1;
                        player.setState(2);
                    }
					player.score=Integer.parseInt(value[5]);
					player.exp=Integer.parseInt(value[6]);//Exp
					player.setChips(Integer.parseInt(value[4]));
					if(client.myPlayer.name.equalsIgnoreCase(player.name))//Nếu tên trùng
					{
						client.myPlayer.role=player.role;//Sẽ lưu lại vào player của mình
						client.myPlayer.setChips(Integer.parseInt(value[4]));
					}
                    player.seat=i - 3;//Chỉ số ghế ngồi
                    // When the flag read from part 1 is 1, a role-0 player is put in state 3.
                    if (player.role == 0 && isPlaying == 1)
                    	player.setState(3);
                    // The own entry only copies its role and chips onto client.myPlayer and is
                    // left out of seatedPlayers, which is why later loops handle the own player on
                    // its own.
                    if(!player.name.equals(client.myPlayer.name))
                    	seatedPlayers.addElement(player);
				}
			}
			//Khởi tạo Seat và gắn kết dữ liệu
			seats[client.myPlayer.seat] = new Seat(this, client.myPlayer);
            // The own seat is filled first and the others after it, so if a list entry shares the
            // own seat number, the entry's Seat replaces the own one.
            for (int i = 0; i < seatedPlayers.size(); i++)
            {
                Player player = (Player)seatedPlayers.elementAt(i);
                seats[player.seat] = new Seat(this, player);
            }
		}
		else
		{
			// With no reply, seats come from seatedPlayers as a previous screen left them, and a
			// stake below 10 is raised to 10.
			seats[client.myPlayer.seat] = new Seat(this, client.myPlayer);
            for (int i=0;i<seatedPlayers.size();i++)
            {
                Player player=(Player)seatedPlayers.elementAt(i);
                seats[player.seat]=new Seat(this,player);
            }
            if(currentBet<10)
            	currentBet=10;
		}
		// Fills every seat that is still empty, so each of the eight slots is non-null from here
		// on.
		for(int i=0;i<seats.length;i++)
		{
			if(seats[i]==null)
				seats[i]=new Seat(this,i);
		}
		// The menu button sits 3 pixels above the bottom edge at x 5. The menus are anchored just
		// above it, except the role-1 menu, which starts at x 0.
		menuButton.setPosition(5, getHeight()-3-menuButton.getHeight());
		// A role-0 player outside practice gets the bet menu and the per-seat submenu that
		// includes kick. A role-0 player in practice gets the player menu, and a role-1 player
		// gets the inbox menu; both of these get the friend submenu. A role-0 player who later
		// gains a password gets the password menu in onMessage.
		if(client.myPlayer.role==0)//Neu la master
		{
			//La master luc nay
			if(!practiceMode)
			{
				menu=new ScrollMenu(this, ScrollMenu.betMenuLabels, ScrollMenu.betMenuCodes, 213);
				subMenu=new ScrollMenu(this, ScrollMenu.playerActionLabels, ScrollMenu.playerActionCodes, 213);
                menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
			}
			else
			{
				menu=new ScrollMenu(this, ScrollMenu.playerMenuLabels, ScrollMenu.playerMenuCodes, 213);
				subMenu=new ScrollMenu(this, ScrollMenu.friendActionLabels, ScrollMenu.friendActionCodes, 213);
                menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
			}
		}
		else if(client.myPlayer.role==1)
		{
			//neu la slave
			menu=new ScrollMenu(this, ScrollMenu.inboxMenuLabels, ScrollMenu.inboxMenuCodes, 213);
			subMenu=new ScrollMenu(this, ScrollMenu.friendActionLabels, ScrollMenu.friendActionCodes, 213);
            menu.setOrigin(0,menuButton.getY() - menu.layerHeight);
		}
		//kIEM TRA LAYOUT CUA BAN KHI VAO GAME
		if (layoutMode!=0 && layoutMode!=2)
        {
            // two rows of four seats
            centerIcon=GameDesign.createTitleSprite();
            centerIcon.setFrame(1);
            potIcon=GameDesign.createIconSprite();
            potIcon.setFrame(0);
            // Any layoutMode other than 0 and 2 uses two rows of four: seats 0 to 3 across the top
            // and 4 to 7 below. avDeltaY is half the height left between the badge and the action
            // button. Example with width 240: xSp is 60, and seat 5 in column 1 sits at x 60 + (60
            // - its width)/2.
            int avDeltaY=(getHeight()-roomBadge.getHeight()-actionButton.getHeight())/2;
            int xSp=getWidth()/4;
            for(int i=0;i<seats.length;i++)
            {
            	if(i<4)
            	{
            		seats[i].setPosition(xSp*i+(xSp-seats[i].width)/2,roomBadge.getY()+roomBadge.getHeight()+avDeltaY/2-seats[i].height/2);
            	}
            	else
            	{
            		seats[i].setPosition(xSp*(i-4)+(xSp-seats[i].width)/2,roomBadge.getY()+roomBadge.getHeight()+avDeltaY+avDeltaY/2-seats[i].height/2);
            	}
            }
            // The badge ends at the centre line and the centre icon starts there, so the pair is
            // centred together.
            roomBadge.setPosition(getWidth()/2-roomBadge.getWidth(),0);
            centerIcon.setPosition(getWidth()/2,roomBadge.getY());
            potIcon.setPosition(centerIcon.getX()+centerIcon.getWidth()/2-potIcon.getWidth()/2,centerIcon.getY()+centerIcon.getHeight()/3-potIcon.getHeight()/2);
            
        }
        else
        {
            // three seats top and bottom, one at each side
            centerIcon=GameDesign.createCenterFrame();
            centerIcon.setFrame(1);
            potIcon=GameDesign.createIconSprite();
            potIcon.setFrame(1);

            // Here the free height is split in three. Seats 0 to 2 run left to right along the
            // top, 3 sits on the right of the middle row, 4 to 6 run right to left along the
            // bottom, and 7 sits on the left of the middle row, so seat numbers go clockwise. The
            // centre frame fills the middle column.
            int avDeltaY=(getHeight()-roomBadge.getHeight()-actionButton.getHeight())/3;
            
            for (int i=0;i<3;i++)
            {
                seats[i].setPosition((getWidth()/3)*i+getWidth()/6-seats[i].width/2,roomBadge.getY()+roomBadge.getHeight()+avDeltaY/2-seats[i].height/2);
            }
            for (int i=4;i<=6;i++)
            {
                seats[i].setPosition((getWidth()/3)*(6-i)+getWidth()/6-seats[i].width/2,roomBadge.getY()+roomBadge.getHeight()+(avDeltaY)*2+avDeltaY/2-seats[i].height/2);
            }
            seats[7].setPosition(getWidth()/6-seats[7].width/2,roomBadge.getY()+roomBadge.getHeight()+avDeltaY+avDeltaY/2-seats[7].height/2);
            seats[3].setPosition((getWidth()/3)*2+getWidth()/6-seats[3].width/2,roomBadge.getY()+roomBadge.getHeight()+avDeltaY+avDeltaY/2-seats[3].height/2);

            centerIcon.setPosition(getWidth()/2-centerIcon.getWidth()/2,roomBadge.getY()+roomBadge.getHeight()+avDeltaY+avDeltaY/2-centerIcon.getHeight()/2);
            // The pot icon is centred horizontally on the frame and placed a third of the way down
            // it; render() writes currentBet beneath it.
            potIcon.setPosition(centerIcon.getX()+centerIcon.getWidth()/2-potIcon.getWidth()/2,centerIcon.getY()+centerIcon.getHeight()/3-potIcon.getHeight()/2);
        }
        bottomBar.setPosition(getWidth()/2-bottomBar.getWidth()/2,getHeight()-bottomBar.getHeight());
        actionButton.setPosition(getWidth()/2-actionButton.getWidth()/2,getHeight()-3-actionButton.getHeight());
        sideButton.setPosition(getWidth()-sideButton.getWidth()-5,getHeight()-3-sideButton.getHeight());

        // The badge is centred only in layoutMode 0. In the two-row layout it was already placed
        // left of centre.
        if(layoutMode==0)
            roomBadge.setPosition(getWidth()/2-roomBadge.getWidth()/2,0);
        titleBar.setPosition(getWidth()/2-titleBar.getWidth()/2,roomBadge.getHeight()/2-titleBar.getHeight()/2);
        // roomWidth is the width of title bar left on each side of the badge, or of badge plus
        // centre icon outside mode 0. The money icon is centred in the left part and the chip icon
        // in the right. Example: a bar 240 wide and a badge 80 wide in mode 0 give 80, so the
        // money icon is centred at x 40.
        int roomWidth;
        if(layoutMode==0){
            roomWidth=titleBar.getWidth()/2-roomBadge.getWidth()/2;
        }else
            roomWidth=titleBar.getWidth()/2-(roomBadge.getWidth()+centerIcon.getWidth())/2;
        
        moneyIcon.setPosition(roomWidth/2-moneyIcon.getWidth()/2,titleBar.getY()+5);
        if(layoutMode==0)
            chipIcon.setPosition(roomBadge.getX()+roomBadge.getWidth()+roomWidth/2-moneyIcon.getWidth()/2,titleBar.getY()+5);
        else
            chipIcon.setPosition(roomBadge.getX()+roomBadge.getWidth()+centerIcon.getWidth()+roomWidth/2-moneyIcon.getWidth()/2,titleBar.getY()+5);
        
        // The table guide appears once per stored user profile: state 9 shows it now, and the
        // saved flag makes later visits skip it. Its wording depends on role 0 or 1.
        if (client.userInfoRMS.tableGuideShown==0){
            changeState(9);
            if(client.myPlayer.role==0)
            {
                infoBox.message="Bạn có thể mời hoặc đợi những người chơi khác vào bàn. Trong lúc đợi bạn có thể luyện tập !";
                infoBox.setTitle("HƯỚNG DẪN");
            }else if(client.myPlayer.role==1)
            {
                infoBox.message="Bạn hãy sẵn sàng để có thể bắt đầu chơi. Chú ý tiền của bạn cần lớn hơn 18 lần tiền cược.";
                infoBox.setTitle("HƯỚNG DẪN");
            }
            client.userInfoRMS.setTableGuideShown(1);
        }
		tableEvents=new MessageQueue(game.eventQueue, this);
	}

	/**
	 * Runs one frame in a fixed order: connection check, pending results, input fields and state
	 * timers, a deferred end of game, then any screen switch in nextScreen, then any request in
	 * pendingAction. While a sub-screen is active, it gets the whole frame instead.
	 */
	public final void update()
	{
		if(subScreen != null && subScreen.active)
		{
			subScreen.update();
			return;
		}
		// A lost connection opens the error box with code 100 once. connectionLost stops it from
		// reopening every frame.
		if(!clientState.connected&&!connectionLost)
		{
			changeState(1);
			errorBox.message="Lỗi kết nối. Hãy thử lại !";
			errorBox.code=100;
			connectionLost=true;
		}
		
		// Results are applied here rather than in onMessage. applyResults ends in resetSeats,
		// which sets phaseTimer to 0, so state 8 starts its timing from zero.
		if(answerPending)
		{
			applyResults(pendingAnswerId);
			changeState(8);
			answerPending = false;
		}
		
		// Result badges show only in state 8. In every other state they are hidden again each
		// frame.
		if(state!=8)
        {
            for(int i=0;i<seats.length;i++)
            {
            	if(seats[i].player!=null)
            		seats[i].player.resultVisible=false;
            }
        }
		
		if(state==4)
		{
			betInput.update();
		}
		else if(state==5)
			passwordInput.update();
		else if(state==13)
			chatInput.update();
		else if(state==7)
        {
            // State 7 holds the answer view for 2000 of delta, then moves on by questNumber.
            // Questions 1 to 9 go to the result view (8). Question 10 goes to state 3 and then the
            // game-over screen. Anything else returns to idle.
            phaseTimer+=delta;
            if(phaseTimer>=2000)
            {
                phaseTimer=0;
                if(QuestionScreen.questNumber>0 && QuestionScreen.questNumber<10)
                {
                    // next round
                    changeState(8);
                }
                else if(QuestionScreen.questNumber==10)
                {
                    // last round
                    changeState(3);
                    nextScreen=7;
                }else
                {
                    changeState(0);
                }
            }
        }
        else if(state==8)
        {
            // The result view lasts 8000 between rounds but 4000 after question 10, and then goes
            // to the game-over screen.
            phaseTimer+=delta;
            if(QuestionScreen.questNumber!=10)
            {
                if(phaseTimer>=8000)
                {
                    phaseTimer=0;
                    changeState(0);
                }
            }else
            {
                if(phaseTimer>=4000)
                {
                    phaseTimer=0;
                    changeState(3);
                    nextScreen=7;
                }
            }
        }
        else if(state==0)
        {
            //kiem tra xem level co tang khong
            if (levelUpPending)
            {
                // The level-up box waits for idle so it does not cover the question or result
                // views. levelUpBonus is added to money as it stands.
                changeState(9);
                infoBox.setTitle("QUÀ TẶNG");
                infoBox.message=GameConfig.formatLevelUp(client.myPlayer.getLevel(),levelUpBonus);
                client.myPlayer.money+=levelUpBonus;
                levelUpPending=false;
            }
            // A role-1 player who is not ready is timed while idle. At 15000 the ready request is
            // queued and turnTimedOut is set. turnTimer is zeroed only at that point, so time
            // already counted is kept when the player leaves these states.
            if(client.myPlayer.role==1 && client.myPlayer.state==0)
            {
                turnTimer+=delta;
                if(turnTimer>=15000)
                {
                    turnTimer=0;
                    turnTimedOut=true;
                    pendingAction=2;
                }
            }
        }
        else
        {
            // The same count also runs while an invitation, error or info box is open, so leaving
            // a box open does not stop the timeout.
            if (state==2 ||
                    state==1 ||
                    state==9)
            {
                if(client.myPlayer.role==1 && client.myPlayer.state==0)
                {
                    turnTimer+=delta;
                    if(turnTimer>=15000)
                    {
                        turnTimer=0;
                        turnTimedOut=true;
                        pendingAction=2;
                    }
                }
            }
        }
		
		if(endGamePending)
		{
			// endGameData is '&'-separated with the winning score in part 1. The first later part
			// that is not "%" is read as seat/…/money, and its middle field is not used here. If
			// every later part is "%", winnerSeat stays 0.
			String[] parts=TextUtil.split(endGameData, '&');
			int winnerScore=Integer.parseInt(parts[1]);
			int winnerSeat=0;
			int winnerFinance=0;
            for (int i = 2; i < parts.length; i++)
            {
                if (!parts[i].equalsIgnoreCase("%"))
                {
                    String[] info = TextUtil.split(parts[i], '/');
                    winnerSeat=Integer.parseInt(info[0]);
                    winnerFinance=Integer.parseInt(info[2]);
                    break;
                }
            }
            if (seats[winnerSeat].player!=null)
            {
            	seats[winnerSeat].player.roundScore=winnerScore;
            	seats[winnerSeat].player.refreshResult();
            	seats[winnerSeat].player.money=winnerFinance;
            }
            // Every answer slot goes back to 2 and every player back to state 0 for the next game,
            // and practice mode ends.
            practiceMode=false;
            for(int i=0;i<client.myPlayer.answers.length;i++)
            	client.myPlayer.answers[i]=2;
            client.myPlayer.setState(0);
            changeState(8);
            phaseTimer=0;
            for(int i=0;i<seatedPlayers.size();i++)
            {
            	Player pla=(Player)seatedPlayers.elementAt(i);
            	pla.setState(0);
            	
                for (int j = 0; j < pla.answers.length; j++)
                    pla.answers[j] = 2;
            }
            // The winner's seat layer is shown, and the seat refreshes with the new score and
            // money.
            seats[winnerSeat].layer.setVisible(true);
            seats[winnerSeat].refresh();
            endGamePending=false;
		}
		switch(nextScreen)
		{
		case 1:
			((GameController)clientState).disconnect();
            clientState.setScreen(new LoginScreen(((GameController)clientState)));
            break;
		case 4:
			// Leaving the table resets every static field this screen shares, so the next table
			// starts empty. questNumber 0 and answers of 2 mean no game is in progress.
			currentBet=0;
			QuestionScreen.questNumber=0;
			tablePassword="";
			practiceMode=false;
			seatedPlayers.removeAllElements();
			client.myPlayer.setState(0);
			for(int i=0;i<client.myPlayer.answers.length;i++)
        		client.myPlayer.answers[i]=2;
			clientState.setScreen(new RoomScreen((GameController)clientState,pendingTableId));
			break;
		case 6:
			// practiceMode is set for every question screen opened from here, whether it follows a
			// started game or a practice. Chat bubbles are cleared so they do not carry over.
			practiceMode=true;
			for(int i=0;i<seats.length;i++)
			{
				if(seats[i].player!=null)
				{
					seats[i].player.chat="";
					seats[i].player.chatTimer=0;
				}
			}
			QuestionScreen questionScr=new QuestionScreen(((GameController)clientState), pendingGameId);
			// The question screen is stamped with the time it was opened.
			questionScr.shownAt = System.currentTimeMillis();
            clientState.setScreen(questionScr);
			break;
		case 7:
			// Assigns state directly rather than through setState before the game-over screen is
			// built.
			client.myPlayer.state=0;
            clientState.setScreen(new GameOverScreen((GameController)clientState,pendingRoomName));
			break;
		case 8:
			// The new screen is built from the invitation reply while currentBet still holds this
			// table's value. The invitation's bet, room and table are applied afterwards. Role is
			// forced to 1 after the constructor has already chosen the menus from the parsed role.
			// This table's password and players are cleared first, as when leaving it (case 4).
			tablePassword="";
			seatedPlayers.removeAllElements();
			TableScreen scr=new TableScreen(((GameController)clientState),initialData);
            currentBet=inviteBet;
            client.myPlayer.room=inviteRoom;
            client.myPlayer.table=inviteTable;
            client.myPlayer.chat="";
            client.myPlayer.role=1;
            clientState.setScreen(scr);
			break;
		}
		// Each case sends only when sender.isReady() and clears pendingAction either way. The
		// leave request also waits for gameStarting to be false. Arguments follow the request
		// code, separated by "##".
		switch(pendingAction)
		{
		case 1:
			// leave table
            if (!gameStarting && sender.isReady())
                sender.writer.send("012RQ");
            pendingAction = 0;
            break;
		case 2:
			// ready
            if (sender.isReady())
                sender.writer.send("008RQ");
            pendingAction = 0;
            break;
		case 3:
            // player info
            if (sender.isReady())
                sender.writer.send("035RQ##" + targetName);
            pendingAction = 0;
            break;
		case 4:
			// bet money
			if (sender.isReady())
				sender.writer.send("007RQ##" + betAmount);
			pendingAction = 0;
			break;
		case 5:
			// unready
            if (sender.isReady())
                sender.writer.send("009RQ");
            pendingAction = 0;
			break;
		case 6:
			// start game
            if (sender.isReady())
                sender.writer.send("011RQ");
            pendingAction = 0;
			break;
		case 7:
			// send chat message
            if (sender.isReady())
                sender.writer.send("014RQ##" + chatMessage);
            pendingAction = 0;
			break;
		case 8:
			// set password
            if (sender.isReady())
                sender.writer.send("023RQ##" + passwordText);
            pendingAction = 0;
			break;
		case 9:
			// remove password
            if (sender.isReady())
                sender.writer.send("024RQ");
            pendingAction = 0;
			break;
		case 10:
			// kick player
            if (sender.isReady())
                sender.writer.send("033RQ##" + kickedSeat);
            pendingAction = 0;
			break;
		case 11:
			// invite players
            if (sender.isReady())
                sender.writer.send("049RQ##" + client.myPlayer.room + "##" + client.myPlayer.table);
            pendingAction = 0;
			break;
		case 12:
            break;
		case 13:
			// start practice
            if (sender.isReady())
                sender.writer.send("046RQ");
            pendingAction = 0;
			break;
		case 14:
            break;
		case 15:
			// add friend
            if (sender.isReady())
                sender.writer.send("028RQ##" + targetName);
            pendingAction = 0;
			break;
		// Accepting goes through the connection's own method with the invitation's room and table,
		// without the isReady() check used by the other cases.
		case 16:
			// accept invitation
            sender.acceptInvite(this.inviteRoom, this.inviteTable);
            pendingAction = 0;
			break;
		}
	}

	/**
	 * Paints the table each frame in this order: background and bars, counters, the action label
	 * or button, the eight seats, then the overlay for the current state, so overlays sit above
	 * the seats. An active sub-screen paints instead of all of this.
	 */
	public final void render(Graphics g)
	{
		if(subScreen != null && subScreen.active)
		{
			subScreen.drawScreen(g);
			return;
		}
		g.setColor(0x002C37);
        g.fillRect(0, 0, width, height);
        
        bottomBar.paint(g);
        sideButton.paint(g);
        titleBar.paint(g);
        
        roomBadge.paint(g);
        moneyIcon.paint(g);
        chipIcon.paint(g);
        
        centerIcon.paint(g);
        
        // In chat the menu button gives way to the emoticon toggle label. In practice no menu
        // button is painted, which matches leftSoftKey opening no menu there.
        if (state != 13){
            if (!practiceMode)
                menuButton.paint(g);
        }else
            TextUtil.drawLabel(g,"Emotion",0xFFFFFFFF,0,0,getHeight()-17);
        
        // The pot and stake are hidden in states 7 and 8, where the centre frame shows the answer
        // or the summary instead.
        if (state != 8 && state != 7)
            potIcon.paint(g);

        // The unread count is drawn only when there are unread messages.
        if(GameConfig.unreadCount>0){
            messageIcon.setPosition(2, 2);
            messageIcon.paint(g);
            TextUtil.drawLabel(g,"("+GameConfig.unreadCount+")",0xFFFFFFFF,
                    0,messageIcon.getX()+messageIcon.getWidth()+1,
                    messageIcon.getY()+messageIcon.getHeight()/2-8);

        }
        
        // With a password the badge shows two lines: table and room numbers above, the password
        // below. Without one it shows a single centred line. Numbers are stored from 0 and shown
        // plus one, so table 0 in room 2 reads "B: 1 P: 3".
        if(tablePassword !=null && !tablePassword.equals("%") && tablePassword.length()>0)
        {
        	TextUtil.drawCentered(g,"B: "+(client.myPlayer.table+1)+" P: "+(client.myPlayer.room+1),
                    0xFFFFFFFF,0,roomBadge.getX()+roomBadge.getWidth()/2,
                    roomBadge.getY()+roomBadge.getHeight()/3-8);
        			TextUtil.drawCentered(g,"MK: "+tablePassword,0xFF000000,0,
            		roomBadge.getX()+roomBadge.getWidth()/2,
            		roomBadge.getY()+2*roomBadge.getHeight()/3-8);
        }
        else
        {
        	TextUtil.drawCentered(g,"B: "+(client.myPlayer.table+1)+" P: "+(client.myPlayer.room+1),
            		0xFFFFFFFF,0,roomBadge.getX()+roomBadge.getWidth()/2,
            		roomBadge.getY()+roomBadge.getHeight()/2-8);
        }
        
        TextUtil.drawCentered(g,client.myPlayer.money+"",0xFF000000,0,
        		moneyIcon.getX()+moneyIcon.getWidth()/2,moneyIcon.getY()+moneyIcon.getHeight()+2);
        TextUtil.drawCentered(g,client.myPlayer.score+"",0xFF000000,0,
        		chipIcon.getX()+chipIcon.getWidth()/2,chipIcon.getY()+chipIcon.getHeight()+2);
        
        if (state!=8 && state!=7)
            TextUtil.drawCentered(g,currentBet+"",0xFFFFFF00,0,potIcon.getX()+potIcon.getWidth()/2,
                    potIcon.getY()+potIcon.getHeight()+2);
        else
        {
            // questNumber 0 marks the end-of-game summary. Otherwise answerText is drawn as the
            // answer, wrapped when it is wider than the centre frame.
            if (QuestionScreen.questNumber==0)
            	TextUtil.drawCentered(g,"Tổng kết",0xFFFFFF00,0,
            			centerIcon.getX()+centerIcon.getWidth()/2,centerIcon.getY()+5);
            else
            {
                TextUtil.drawCentered(g,"Đáp án",0xFFFFFF00,0,
                		centerIcon.getX()+centerIcon.getWidth()/2,centerIcon.getY()+5);
                if (TextUtil.stringWidth(answerText)<centerIcon.getWidth()-3)
                    TextUtil.drawCentered(g,answerText,0xFFFFFF00,0,
                    		centerIcon.getX()+centerIcon.getWidth()/2,centerIcon.getY()+5+16);
                else{
                    TextUtil.drawWrappedText(g,answerText,0xFFFFFF00,0,centerIcon.getX()+3,centerIcon.getY()+5+16,centerIcon.getWidth());
                }
            }
        }
        // In idle and result states the centre label names what fire() will do for this player. In
        // other states the action button image is painted.
        if (state==0 || state==8)
        {
            if(client.myPlayer.role==0)
            {
            	TextUtil.drawCentered(g,"Bắt đầu",0xFFFFFFFF,0,
            			getWidth()/2, getHeight()-17);
            }
            else if(client.myPlayer.state==0)
            {
            	TextUtil.drawCentered(g,"Sẵn sàng",0xFFFFFFFF,0,
            			getWidth()/2,getHeight()-17);
            }
            else if(client.myPlayer.state==1)
            {
            	TextUtil.drawCentered(g,"Bỏ sẵn sàng",0xFFFFFFFF,0,
            			getWidth()/2,getHeight()-17);
            }
            else if(client.myPlayer.state==2)
            {
            	TextUtil.drawCentered(g,"Đang xem",0xFFFFFFFF,0,
            			getWidth()/2,getHeight()-17);
            }
        }
        else
        {
            actionButton.paint(g);
        }
        
        // Painting under the seats lock keeps the join and quit handlers, which take the same
        // lock, from changing seats mid-paint. Seat 7 is painted before seat 6, so seat 6 is on
        // top where they overlap.
        synchronized (seats)
        {
            seats[0].render(g);
            seats[1].render(g);
            seats[2].render(g);
            seats[3].render(g);
            seats[4].render(g);
            seats[5].render(g);
            seats[7].render(g);
            seats[6].render(g);
        }
        
        // In seat selection a two-pixel outline marks selectedSeat.
        if (state == 10)
        {
        	g.setColor(0, 253, 255);
            g.drawRect(seats[selectedSeat].x,seats[selectedSeat].y,seats[selectedSeat].width,seats[selectedSeat].height);
        	g.drawRect(seats[selectedSeat].x+1,seats[selectedSeat].y+1,
        			seats[selectedSeat].width-2,seats[selectedSeat].height-2);
        }
        
        //Set text color
        g.setColor(0xFFFF00);
        
        if (state==2)
        {
        	inviteBox.paint(g);
        }
        if (state==3)
        {
        	quitBox.paint(g);
        }
        if (state==1)
        {
        	errorBox.paint(g);
        }
        if (state==9)
        {
        	infoBox.paint(g);
        }
        if (state==6){
            menu.paint(g);
        }
        
        // Each input state paints its field three action-button heights above the bottom and moves
        // focus to it, so focus always follows the state.
        if (state==4)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(getWidth()/2-70, getHeight()-3*actionButton.getHeight(), 130, 20);
            betInput.paint(g,getWidth()/2-70, getHeight()-3*actionButton.getHeight(),140,20);
            betInput.setFocused(true);
            passwordInput.setFocused(false);
            chatInput.setFocused(false);
        }
        if (state==5)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(getWidth()/2-70, getHeight()-3*actionButton.getHeight(), 130, 20);
            passwordInput.paint(g,getWidth()/2-70, getHeight()-3*actionButton.getHeight(),140,20);
            passwordInput.setFocused(true);
            betInput.setFocused(false);
            chatInput.setFocused(false);
        }
        if (state==13)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(5, getHeight()-3*actionButton.getHeight(), width-10, 20);
            chatInput.paint(g,5, getHeight()-3*actionButton.getHeight(),width,20);
            chatInput.setFocused(true);
            passwordInput.setFocused(false);
            betInput.setFocused(false);
            if (emojiMode)
            {
                g.setColor(0xFFFFFF);
                g.fillRect(5, getHeight()-3*actionButton.getHeight()-3-GameDesign.emoticonSheet.getHeight(), GameDesign.emoticonSheet.getWidth(), GameDesign.emoticonSheet.getHeight());
                g.drawImage(GameDesign.emoticonSheet, 5, getHeight() - 3*actionButton.getHeight()-3-GameDesign.emoticonSheet.getHeight(),Graphics.TOP | Graphics.LEFT);

                // The grid has 10 columns of 18-pixel cells, 60 cells in all. emoticonCursor 23 is
                // column 3, row 2, outlined at offset 54, 36.
                int x=emoticonCursor%10,y=emoticonCursor/10;
                g.setColor(0xFF0000);
                g.drawRoundRect(5+x*18,getHeight()-3*actionButton.getHeight()-3-GameDesign.emoticonSheet.getHeight()+y*18,18,18,5,5);
            }
        }
        // animate() is driven from painting, so result animations advance once per frame in state
        // 8.
        if (state==8)
        {
            for (int i=0;i<seats.length;i++)
            {
                if(seats[i].player!=null){
                    seats[i].player.animate();
                }
            }
        }
        if (state==11)
        {
            subMenu.paint(g);
        }
        // The info panel is created on first use and centred on the player info view's screen.
        // Gender 0 picks the first label.
        if (state==12)
        {
            if (playerInfo.panel==null)
                playerInfo.panel=GameDesign.createPanelLayer(148);
            playerInfo.panel.setPosition(playerInfo.screen.getWidth()/2-playerInfo.panel.getWidth()/2,
                    playerInfo.screen.getHeight()/2-playerInfo.panel.getHeight()/2);
            playerInfo.panel.paint(g);
            String info="Tên: "+playerInfo.name+"\n"+"Level: "+Player.levelText(playerInfo.level)+"\n"
                    +"Tiền: "+playerInfo.money+"\n"+"Exp: "+playerInfo.exp+"\n"
                    +"Giới tính: "+(playerInfo.gender==0?"Nam":"Nữ");
            TextUtil.drawWrappedText(g,info,0xFFFFFFFF,0,playerInfo.panel.getX()+15,
                    playerInfo.panel.getY()+15,playerInfo.panel.getWidth());
        }
	}

	/**
	 * Drops the graphics and connection references, stops tableEvents, and frees the sub-screen,
	 * the menu and every seat. Nothing here is rebuilt, so the screen cannot be used after this
	 * call.
	 */
	public final void release()
	{
		titleBar=null;
		roomBadge=null;
		moneyIcon=null;
		chipIcon=null;
		menuButton=null;
		actionButton=null;
		sideButton=null;
		bottomBar=null;
		
		client=null;
		sender=null;
		gameDesign = null;
		tableEvents.stop();
		tableEvents=null;
		quitBox=null;
		errorBox=null;
		inviteBox=null;
		centerIcon=null;
		potIcon=null;
		messageIcon=null;
		if(subScreen!=null)
			subScreen.release();
		menu.dispose();
		menu=null;
		for (int i=0;i<seats.length;i++)
		{
			seats[i].release();
			seats[i]=null;
		}
		seats=null;
	}

	/**
	 * True when every other player is in state 1; an empty list counts as ready. The own player is
	 * not checked. It is used only to choose the message after a start fails.
	 */
	private static boolean allPlayersReady()
	{
		boolean ready=true;
		for (int i=0;i<seatedPlayers.size();i++)
		{
			Player player=(Player)seatedPlayers.elementAt(i);
			if (player.state!=1)
			{
				ready=false;
				break;
			}
		}
		return ready;
	}
	
	/**
	 * Moves the per-seat submenu so it opens over the table, sharing one horizontal and one
	 * vertical edge with the seat. In mode 0, seats 2 to 5 share the right edge and seats 4 to 7
	 * the bottom edge. In mode 1, seats 3 and 7 share the right edge and 4 to 7 the bottom edge.
	 * Any other mode leaves the submenu where it was.
	 */
	private void positionSubMenu(int seat)
	{
		if (layoutMode==0){
            if (seat==0){
            	subMenu.setOrigin(seats[seat].x,seats[seat].y);
            }
            else if (seat==1){
            	subMenu.setOrigin(seats[seat].x,seats[seat].y);
            }
            else if (seat==2 || seat==3){
            	subMenu.setOrigin(seats[seat].x+seats[seat].width-subMenu.layerWidth,seats[seat].y);
            }
            else if (seat==4){
            	subMenu.setOrigin(seats[seat].x+seats[seat].width-subMenu.layerWidth,
            			seats[seat].y+seats[seat].height-subMenu.layerHeight);
            }
            else if (seat==5){
            	subMenu.setOrigin(seats[seat].x+seats[seat].width-subMenu.layerWidth,
            			seats[seat].y+seats[seat].height-subMenu.layerHeight);
            }
            else if (seat==6)
            {
            	subMenu.setOrigin(seats[seat].x,(seats[seat].y
                        +seats[seat].height-subMenu.layerHeight));
            }
            else if (seat==7)
            {
            	subMenu.setOrigin(seats[seat].x,seats[seat].y+seats[seat].height-subMenu.layerHeight);
            }
        }
        else if (layoutMode==1)
        {
            if (seat==0)
            	subMenu.setOrigin(seats[seat].x,seats[seat].y);
            else if(seat==1)
            	subMenu.setOrigin(seats[seat].x,seats[seat].y);
            else if(seat==2)
            	subMenu.setOrigin(seats[seat].x,seats[seat].y);
            else if(seat==3)
            	subMenu.setOrigin(seats[seat].x+seats[seat].width-subMenu.layerWidth,seats[seat].y);
            else if(seat==4)
            	subMenu.setOrigin(seats[seat].x,seats[seat].y+seats[seat].height-subMenu.layerHeight);
            else if(seat==5)
            	subMenu.setOrigin(seats[seat].x,seats[seat].y+seats[seat].height-subMenu.layerHeight);
            else if(seat==6)
            	subMenu.setOrigin(seats[seat].x,seats[seat].y+seats[seat].height-subMenu.layerHeight);
            else if(seat==7)
            	subMenu.setOrigin(seats[seat].x+seats[seat].width-subMenu.layerWidth,seats[seat].y+seats[seat].height-subMenu.layerHeight);
        }
	}

	/**
	 * Moves up one entry in the open menu or submenu, or one row in the emoticon grid. In the
	 * grid, cells 0 to 9 are the top row and do not move.
	 */
	public final void moveUp()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.moveUp();
			return;
		}
		if (state==6)
		{
			menu.selectPrevious();
		}
		else if(state==11)
		{
			subMenu.selectPrevious();
		}
		else if(state==13)
		{
			if(emojiMode)
			{
				if(emoticonCursor>=10)
					emoticonCursor-=10;
			}
		}
	}

	/**
	 * Moves down one entry in the open menu or submenu, or one row in the emoticon grid. Cells 50
	 * to 59 are the last row and do not move.
	 */
	public final void moveDown()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.moveDown();
			return;
		}
		if (state==6)
		{
			menu.selectNext();
		}
		else if(state==11)
		{
			subMenu.selectNext();
		}
		else if(state==13)
		{
			if(emojiMode)
			{
				if(emoticonCursor<50)
					emoticonCursor+=10;
			}
		}
	}

	/**
	 * Seat selection wraps from 7 to 0, and the emoticon cursor wraps from 59 to 0 and runs across
	 * row ends, so 9 goes to 10. Outside the grid, the chat and bet fields move their text cursor.
	 */
	public final void moveRight()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.moveRight();
			return;
		}
		if (state==10)
        {
            if (selectedSeat<7)
                selectedSeat++;
            else
                selectedSeat=0;
        }else if(state==13)
        {
        	if(emojiMode)
        	{
        		if(emoticonCursor<59)
					emoticonCursor++;
        		else
        			emoticonCursor=0;
        	}
        	else
        		chatInput.cursorRight();
        }
        else if(state==4)
        	betInput.cursorRight();
	}

	/**
	 * Mirror of moveRight: seat 0 wraps to 7, and emoticon 0 wraps to 59.
	 */
	public final void moveLeft()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.moveLeft();
			return;
		}
		if (state==10)
        {
            if (selectedSeat>0)
                selectedSeat--;
            else
                selectedSeat=7;
        }else if(state==13)
        {
        	if(emojiMode)
        	{
        		if(emoticonCursor>0)
        			emoticonCursor--;
        		else
        			emoticonCursor=59;
        	}
        	else
        		chatInput.cursorLeft();
        }
        else if(state==4)
        	betInput.cursorLeft();
	}

	/**
	 * Main select key. Its meaning depends on state, and in idle or result states it also depends
	 * on the own player's role and readiness.
	 */
	public final void fire()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.onOkPressed();
			return;
		}
		// Acknowledging the error box. Code 100 turns into a warning info box that keeps code 100,
		// so the next fire in state 9 goes to the login screen. Code 101 (kicked) leaves the
		// table. Code 102 (friend request reply) returns to seat selection. Any other code just
		// goes back to idle.
		if (state==1)
        {
            changeState(0);
            if (errorBox.code==100)
            {
                //Xu ly loi mat ket noi mang
                changeState(9);
                infoBox.message="Kiểm tra lại kết nối mạng của bạn. Bạn cũng có thể đã bị loại khỏi bàn vì quá lâu không thực hiện thao tác trong bàn chơi!";
                infoBox.setTitle("CẢNH BÁO");
                infoBox.code=100;
                return;
            }
            else if (errorBox.code==101)
            {
                pendingAction=1;
                changeState(3);
                return;
            }
            else if (errorBox.code==102)
            {
                errorBox.code=0;
                changeState(10);
                return;
            }
        }
        else if (state!=0 && state!=8)
        {
        	if (state==6){//Xử lý khi click
				activateMenuItem();
			}
        	else if (state==4)
			{
				//Lay noi dung nhap trong textbox suy ra noi dung can dat tien
				// An empty field, or ten digits past the int range, stays open and sends nothing.
				try {
					betAmount=Integer.parseInt(betInput.getText());
				} catch (NumberFormatException e) {
					return;
				}
				// send request
				pendingAction=4;
				changeState(3);
			}
			else if (state==5)
			{
				// An empty password closes the field without a request. A typed one is copied and
				// the field cleared. tablePassword takes the value only when the server confirms.
				if (passwordInput.getPassword().length()>0)
				{
					passwordText= passwordInput.getPassword();
					// request password
					pendingAction=8;
					passwordInput.setPassword("");
					changeState(3);
				}
				else 
					changeState(0);
			}
			else if (state==9)
			{
				// Info boxes other than the lost-connection warning return to the state they
				// covered. Code 100 sends the player to the login screen.
				if (infoBox.code!=100){
					changeState(previousState);
					return;
				}
				nextScreen=1;
			}
			// master selects seat
			else if (state==10)
			{
				// Empty seats and the own seat do nothing. Another player's seat opens the action
				// submenu next to it with the first item selected.
				if(seats[selectedSeat].player!=null)
				{
					if(!seats[selectedSeat].player.name.equals(client.myPlayer.name))
					{
						positionSubMenu(selectedSeat);
						subMenu.resetSelection();
						changeState(11);
					}
				}
			}
			// select action
			else if (state==11)
			{
				activateSubMenuItem();
			}
			else if (state==12)
			{
				changeState(10);
			}
			// chat
			else if (state==13)
			{
				// Text that is only whitespace closes chat without sending. Otherwise the text is
				// sent on the next update() and appears at once in the own chat bubble.
				if(!emojiMode)
				{
					if(chatInput.getText().trim().length()>0)
					{
						pendingAction=7;
						chatMessage= chatInput.getText();
						client.myPlayer.chat= chatMessage;
						changeState(0);
						chatInput.setText("");
					}
					else
						changeState(0);
				}else
				{
					emojiMode=false;
					// In emoticon mode fire appends the text of the cell under the cursor, if the
					// field holds fewer than 30 characters, and then closes the grid.
					if(chatInput.getText().length() < 30)
						chatInput.setText(chatInput.getText() + Player.emoticons[emoticonCursor]);
				}
			}
        }
        else if (client.myPlayer.state==0)
        {
            // From idle or results with the own player not ready, a role-1 player asks to be
            // ready. A role-0 player starts practice when no one else is seated, and otherwise
            // starts the game. Nothing is sent once questNumber reaches 10.
            if (client.myPlayer.role==1)
            {
            	if(QuestionScreen.questNumber<10)
				{
					pendingAction=2;
                    changeState(3);
                    return;
				}
            }else
            {
                //Neu va danh sach ng choi la null
                //has room for practice
            	if(seatedPlayers==null || seatedPlayers.size()==0)
            	{
            		pendingAction=13;
                    changeState(3);
            		return;
            	}
                if(QuestionScreen.questNumber<10)
                {
                    // start game
                    pendingAction=6;
                    changeState(3);
                    return;
                }                    
            }
        }
        else if(client.myPlayer.state==1 && client.myPlayer.role==1)
        {
            // A ready role-1 player asks to be unready, unless the ready came from the timeout;
            // then only a warning is shown.
            if (turnTimedOut)
            {
                changeState(9);
                infoBox.message="Thời gian chờ bạn sẵn sàng quá lâu. Hệ thống buộc bạn phải sẵn sàng. Bạn không thể bỏ sẵn sàng. Hãy chú ý những lần chơi sau !";
                infoBox.setTitle("CẢNH BÁO");
                return;
            }
            pendingAction=5;
            changeState(3);
        }
	}

	/**
	 * Opens the table menu from idle or seat selection, but not in practice. Also closes the menu
	 * or submenu, leaves player info for seat selection, toggles the emoticon grid while chatting,
	 * and accepts a pending invitation (inviteBox code 103).
	 */
	public final void leftSoftKey()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.leftSoftKey();
			return;
		}
		if (state==0 || state==10)
        {
            if (!practiceMode)
            {
                changeState(6);
            }
        }
        else if (state==6)
        {
            // cancel menu
            changeState(0);
        }
        else if (state==11)
        {
            changeState(previousState);
        }
        else if (state==12)
        {
            changeState(10);
        }
        else if(state==13)
        {
        	emojiMode=!emojiMode;
        }
        else if (state==2)
        {
            // invitation accepted
            if(inviteBox.code==103)
            {
                pendingAction=16;
                changeState(3);
            }
        }
	}

	/**
	 * Backs out one level. From idle, the answer view or results it asks to leave the table. In
	 * the bet and password fields the first press clears non-empty text and a press on an empty
	 * field closes it. In chat with the grid open, the press closes the grid instead of clearing
	 * text.
	 */
	public final void rightSoftKey()
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.goBack();
			return;
		}
		if (state==0 || state==7 ||
                state==8)
        {
            changeState(3);
            // send quit request
            pendingAction=1;
        }
        else if (state==4)
        {
            if (betInput.getText().length()>0)
            {
                if (betInput.isEditable())
                    betInput.clear();
            }
            else{
                changeState(0);
            }
        }
        else if (state==5)
        {
            if (passwordInput.getText().length()>0)
            {
                if (passwordInput.isEditable())
                	passwordInput.clear();
            }
            else{
                changeState(0);
            }
        }
        else if (state==6)
        {
            changeState(0);
        }
        else if (state==11)
        {
            changeState(previousState);
        }
        else if (state==12)
        {
            changeState(10);
        }
        else if (state==10)
        {
            changeState(0);
        }
        else if (state==13)
        {
            if (chatInput.getText().length()>0)
            {
                if(!emojiMode)
                	chatInput.clear();
                else
                	emojiMode=false;
            }
            else{
                changeState(0);
            }
        }
        else if (state==2)
        {
            changeState(0);
        }
	}

	/**
	 * Key codes go through KeyMapper, and mapped code 211 deletes a character. Any other key types
	 * into the open field, and chat stops accepting keys at 30 characters. In idle, a key opens
	 * chat with that key as its first character.
	 */
	public final void handleKey(int key)
    {
		if(subScreen!=null && subScreen.active)
		{
			subScreen.handleKey(key);
			return;
		}
		switch(KeyMapper.getInstance().map(key))
		{
		case 211:
			if (state==4 || state==5){
				betInput.deleteChar();
				passwordInput.deleteChar();
			}else if (state==13){
				chatInput.deleteChar();
			}
			break;
		default:
			if (state==4 || state==5){
            	betInput.appendKey(key);
            	passwordInput.appendKey(key);
			}else if (state==13){
                if(chatInput.getText().length()<30){
                	chatInput.appendKey(key);
                }
            }else if (state==0){
                changeState(13);
                chatInput.setFocused(true);
            	chatInput.appendKey(key);
            }
			break;
		}
    }

	public final void pointerDragged(int x,int y)
	{
	}

	/**
	 * Records where the touch began. pointerReleased needs pointerY to tell a menu drag from a
	 * tap.
	 */
	public final void pointerPressed(int x,int y)
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.setPointer(x, y);
			return;
		}
		pointerX=x;
        pointerY=y;
	}

	/**
	 * The bottom 40 pixels form three equal touch zones, left to right: left soft key, fire, right
	 * soft key. They are checked first, so a tap there never reaches the state handlers below.
	 * With width 240 each zone is 80 wide.
	 */
	public final void pointerReleased(int x,int y)
	{
		if(subScreen!=null && subScreen.active)
		{
			subScreen.onPointerReleased(x, y);
			return;
		}
		if (isInside(x,y,0,getHeight()-40,width/3,40))//Neu nam o ben trai ban phim
        {
            leftSoftKey();
        }
        else if (isInside(x,y,2*getWidth()/3,getHeight()-40,width/3,40))
        {
            rightSoftKey();
        }
        else if (isInside(x,y,getWidth()/3,getHeight()-40,width/3,40))
        {
            fire();
        }
        else if (state==6){
            // A drag on the open menu is handled first and ends the release. Only a plain tap
            // selects and runs an item.
            if (menu.handleDrag(y,pointerY)){
                return;
            }
            if (menu.selectAtPoint(x,y)){
                activateMenuItem();
            }
        }
        else if (state==11){
            if (subMenu.selectAtPoint(x,y)){
                activateSubMenuItem();
            }
        }
        else if (state==1)
        {
            // Touching OK on the error box differs from fire() for code 100: it goes straight to
            // the login screen without the warning box. Codes 101 and 102 behave as in fire().
            if (errorBox.isOkHit(x,y))
            {
                changeState(0);
                if (errorBox.code==100)
                {
                    //xu ly su co mat ket noi mang
                    nextScreen=1;
                }
                else if (errorBox.code==101)
                {
                    pendingAction=1;
                    changeState(3);
                    return;
                }
                else if (errorBox.code==102)
                {
                    errorBox.code=0;
                    changeState(10);
                    return;
                }
            }
        }
        else if (state==9)
        {
            changeState(previousState);
        }
        else if (state==10)
        {
            // Tapping a seat selects it. Another player's seat opens its action submenu, while the
            // own seat or an empty seat only moves the selection.
            for (int i=0;i<seats.length;i++)
            {
                if (isInside(x,y,seats[i].x,seats[i].y,seats[i].width,seats[i].height))
                {
                    selectedSeat=i;
                    if(seats[selectedSeat].player!=null)
                    {
                        if(!seats[selectedSeat].player.name.equals(client.myPlayer.name))
                        {
                            positionSubMenu(selectedSeat);
                            subMenu.resetSelection();
                            changeState(11);
                        }
                    }
                }
            }
        }
        else if (state==12)
        {
            changeState(10);
        }else if(state==2)
        {
        	if (inviteBox.isYesHit(x,y))
            {
                if(inviteBox.code==103)
                {
                    pendingAction=16;
                    changeState(3);
                }
            }
            else if(inviteBox.isNoHit(x,y))
                changeState(0);
        }else if(state==4)
        {
        	// On touch devices, a tap outside the zones while a field is open hands that field to
        	// the client's input form, with a title for bet, chat or password.
        	if(clientState.isTouchDevice())
        	{
        		client.inputForm.show(betInput, "Nhập tiền cược", betInput.getText());
        		client.setDisplayInputForm();
        	}
        }else if(state==13)
        {
        	if(clientState.isTouchDevice())
        	{
        		client.inputForm.show(chatInput, "Nhập nội dung chat", chatInput.getText());
        		client.setDisplayInputForm();
        	}
        }else if(state==5)
        {
        	if(clientState.isTouchDevice())
        	{
        		client.inputForm.show(passwordInput, "Nhập mật khẩu bàn", passwordInput.getText());
        		client.setDisplayInputForm();
        	}
        }
	}

	/**
	 * Handles one chunk of a server message. data is appended to receivedText, and nothing is
	 * parsed until a chunk with result -1 ends the message; each branch then clears receivedText.
	 * The buffer is shared by every type, so chunks of two messages must not interleave.
	 */
	public final void onMessage(ServerMessage message)
    {
		if(subScreen!=null && subScreen.active)
		{
			subScreen.onMessage(message);
			return;
		}
		String[] parts;
		// Any leave reply other than FAIL is kept for RoomScreen, and nextScreen 4 opens it on the
		// next update(). On failure, state is set directly rather than through changeState.
		if (message.type==12)
        {
            receivedText+=message.data;
            ServerConnection.log("QUIT TABLE",receivedText);
            if (message.result==-1)
            {
                if(!receivedText.equals("FAIL"))
                {
                    nextScreen=4;
                    pendingTableId=receivedText;
                }else{
                    state=1;
                    errorBox.message="Không thể rời bàn !";
                }
                receivedText="";
            }
        }
        else if(message.type==21)
        {
            receivedText+=message.data;
            ServerConnection.log("END GAME",receivedText);
            if (message.result==-1)
            {
            	// End of game is only flagged here and the work is done in update().
            	// questNumber 0 makes render show the summary title.
            	endGamePending=true;
                QuestionScreen.questNumber=0;
                endGameData=receivedText;
                receivedText="";
            }
        }
        else if (message.type==101)
        {
        	// Joins take the seats lock, like render(). The body is
        	// user&seat&money&chips&score&exp. A player who joins during questions 1 to 9 starts
        	// in state 2, and every joiner is role 1.
        	synchronized (seats)
            {
                if(seats==null)
                    tableEvents.enqueue(message);
                else 
                {
                    receivedText+=message.data;
                    ServerConnection.log("JOIN IN TABLE",receivedText);
                    if (message.result==-1)
                    {
                        parts=TextUtil.split(receivedText, '&');
                        String user=parts[0];
                        int seat=Integer.parseInt(parts[1]);
                        int finance=Integer.parseInt(parts[2]);
                        int chip=Integer.parseInt(parts[3]);
                        int points=Integer.parseInt(parts[4]);
                        int exp=Integer.parseInt(parts[5]);
                        Player player=new Player();
                        player.setSeat(seat);
                        player.name=user;
                        player.money=finance;
                        player.score=points;
                        player.exp=exp;
                        player.setChips(chip);
                        if (QuestionScreen.questNumber>0 && QuestionScreen.questNumber<10)
                            player.setState(2);//Dang o qua trình quay
                        player.role= 1;
                        seatedPlayers.addElement(player);
                        seats[seat].setPlayer(player);
                        receivedText="";
                    }
                }
            }
        }
        else if (message.type==8)
        {
            receivedText+=message.data;
            ServerConnection.log("READY PLAY",receivedText);
            if (message.result==-1)
            {
            	// On failure, the message depends on whether money is below 18 times currentBet,
            	// the rule the guide text also gives. Example: with currentBet 100, at least 1800
            	// money is needed.
            	if (receivedText.startsWith("FAIL"))
                {
                    changeState(1);
                    if(client.myPlayer.money<18*currentBet)
                        errorBox.message="Bạn không đủ tiền cược !";
                    else
                        errorBox.message="Không thể sẵn sàng !";
                }
                else if (receivedText.startsWith("SUCCESS"))
                {
                    changeState(0);
                    client.myPlayer.setState(1);
                }
                receivedText="";
            }
        }
		else if(message.type==9)
		{
			receivedText+=message.data;
			ServerConnection.log("UNREADY",receivedText);
			if (message.result==-1)
            {
            	if (receivedText.startsWith("FAIL"))
                {
                    changeState(1);
                    errorBox.message="Không thể bỏ sẵn sàng !";
                }
                else if (receivedText.startsWith("SUCCESS"))
                {
                    changeState(0);
                    client.myPlayer.setState(0);
                }
                receivedText="";
            }
		}
		else if (message.type==105)
        {
            receivedText+=message.data;
            ServerConnection.log("HAS READY PLAY",receivedText);
            if (message.result==-1)
            {
                // The body is just the seat number of the player whose readiness changed. Type 106
                // below clears it the same way.
                int seat=Integer.parseInt(receivedText);
                seats[seat].player.setState(1);
                receivedText="";
            }
        }
        else if (message.type==106)
        {
            receivedText+=message.data;
            ServerConnection.log("HAS UNREADY PLAY",receivedText);
            if (message.result==-1)
            {
                int seat=Integer.parseInt(receivedText);
                seats[seat].player.setState(0);
                receivedText="";
            }
        }
        else if (message.type==108)
        {
            receivedText+=message.data;
            ServerConnection.log("HAS QUIT TABLE",receivedText);
            if (message.result==-1)
            {
            	// The body is seat&masterSeat. A masterSeat of 0 or more names a new master. If
            	// the new master is this player, the menus switch to the master ones, using the
            	// password variant when the table has a password. Any change of master sets every
            	// player back to not ready, and a showing result view is left in place.
            	synchronized (seats)
                {
                    parts=TextUtil.split(receivedText, '&');
                    int seat=Integer.parseInt(parts[0]);
                    int masterSeat=Integer.parseInt(parts[1]);
                    
                    removePlayer(seat);
                    if (masterSeat>=0)//Neu master bi out
                    {
                        //Neu minh la master moi
                        if (masterSeat==client.myPlayer.seat)
                        {
                            client.myPlayer.role= 0;//minh chinh la master moi
                            client.myPlayer.state= 0;
                            // new menu
                            if(tablePassword !=null && tablePassword.length()>0 && !tablePassword.equalsIgnoreCase("%"))
                            {
                            	menu.setItems(ScrollMenu.passwordMenuLabels, ScrollMenu.passwordMenuCodes, 213);
                                menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
                            }
                            else
                            {
                            	menu.setItems(ScrollMenu.betMenuLabels, ScrollMenu.betMenuCodes, 213);
                            	menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
                            }
                            subMenu.setItems(ScrollMenu.playerActionLabels, ScrollMenu.playerActionCodes, 213);
                        }//Neu minh khong lam master
                        else 
                        {
                        	seats[masterSeat].player.role= 0;
                        	seats[masterSeat].player.state= 0;
                        }
                        for (int i=0;i<seatedPlayers.size();i++)
                        {
                            Player player=(Player)seatedPlayers.elementAt(i);
                            player.setState(0);
                        }
                        client.myPlayer.setState(0);
                        if (state!=8){
                        	changeState(0);
                        }
                    }
                }
                receivedText="";
            }
        }
        else if(message.type==7)
        {
            receivedText+=message.data;
            ServerConnection.log("BET MONEY",receivedText);
            if (message.result==-1)
            {
                if(receivedText.equalsIgnoreCase("FAIL"))
                {
                    errorBox.message="Đặt tiền thất bại";
                    changeState(1);
                }
                else if(receivedText.equalsIgnoreCase("SUCCESS"))
                {
                    // Only now does the typed amount become currentBet, and a new stake cancels
                    // every other player's readiness.
                    currentBet=betAmount;
                    for (int i=0;i<seatedPlayers.size();i++)
                    {
                        Player player=(Player)seatedPlayers.elementAt(i);
                        player.setState(0);
                    }
                    changeState(0);
                }
                receivedText="";
            }
        }
        else if(message.type==103)
        {
            receivedText+=message.data;
            ServerConnection.log("HAS BET MONEY",receivedText);
            if (message.result==-1)
            {
            	// Another player's bet arrives as the bare amount. It also clears the own player's
            	// readiness.
            	currentBet=Integer.parseInt(receivedText);
                for (int i=0;i<seatedPlayers.size();i++)
                {
                    Player player=(Player)seatedPlayers.elementAt(i);
                    player.setState(0);
                }
                client.myPlayer.setState(0);
                receivedText="";
            }
        }
        else if(message.type==23)
        {
            receivedText+=message.data;
            ServerConnection.log("SET PASS",receivedText);
            if (message.result==-1)
            {
            	// Any reply not starting with FAIL counts as success: the password typed earlier
            	// becomes tablePassword, and the menu gains the password items.
            	if (receivedText.startsWith("FAIL"))
                {
                    changeState(1);
                    errorBox.message="Không thể đặt password";
                }
                else
                {
                    changeState(0);
                    tablePassword=passwordText;
                    menu.setItems(ScrollMenu.passwordMenuLabels, ScrollMenu.passwordMenuCodes, 213);
                    menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
                }
                receivedText="";
            }
        }
        else if(message.type==24)
        {
            receivedText+=message.data;
            ServerConnection.log("REMOVE PASS",receivedText);
            if (message.result==-1)
            {
            	if (receivedText.equalsIgnoreCase("FAIL"))
                {
                    changeState(1);
                    errorBox.message="Không bỏ được password";
                }
                else
                {
                    changeState(0);
                    menu.setItems(ScrollMenu.betMenuLabels, ScrollMenu.betMenuCodes, 213);
                    menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
                    // "%" marks the table as having no password, which render() and
                    // activateMenuItem test for.
                    tablePassword= "%";
                }
                receivedText="";
            }
        }
        else if(message.type==66)
        {
        	receivedText += message.data;
        	ServerConnection.log("HAS ADD MONEY IN TABLE", receivedText);
        	if(message.result == -1)
        	{
        		// The body is seat&amount. The amount is added to that seat's player if the seat
        		// has one, and the method returns at once.
        		parts = TextUtil.split(receivedText, '&');
        		int seat = Integer.parseInt(parts[0]);
        		int addMoney = Integer.parseInt(parts[1]);
        		if(seats[seat].player != null)
        			seats[seat].player.money += addMoney;
        		receivedText = "";
        		return;
        	}
        }
        else if(message.type==111)
        {
            receivedText+=message.data;
            ServerConnection.log("PASS IN TABLE",receivedText);
            if (message.result==-1)
            {
                // Changes to the table password made by another player arrive as the bare string
                // and replace tablePassword as sent. Type 113 does the same.
                tablePassword=receivedText;
                receivedText="";
            }
        }
        else if(message.type==113)
        {
            receivedText+=message.data;
            ServerConnection.log("REMOVE PASS IN TABLE",receivedText);
            if (message.result==-1)
            {
            	tablePassword=receivedText;
                receivedText="";
            }
        }
        else if(message.type==11)
        {
            receivedText+=message.data;
            // gameStarting is set on the first chunk, before the result is known. On FAIL the
            // reason is chosen locally: a stake below 10, then someone not ready, else a general
            // message. Otherwise the reply is the game id, and the question screen opens on the
            // next update().
            gameStarting=true;
            ServerConnection.log("START GAME",receivedText);
            if (message.result==-1)
            {
                if (receivedText.equalsIgnoreCase("FAIL"))
                {
                	if(currentBet<10)
                	{
                		errorBox.message="Tiền cược phải lớn hơn 10 xu";
                	}
                	else if(!allPlayersReady())
                	{
                		errorBox.message="Người chơi chưa sẵn sàng";
                	}
                	else errorBox.message="Không thể bắt đầu ván chơi !";
                    gameStarting=false;
                    changeState(1);
                }
                else
                {
                	changeState(0);
                	nextScreen=6;
                	pendingGameId=receivedText;
                }
                receivedText="";
            }
        }
        else if (message.type==46)
        {
            receivedText+=message.data;
            ServerConnection.log("START PRACTICE",receivedText);
            if (message.result==-1)
            {
            	// Success puts the own player in state 3 and opens the question screen. A failure
            	// ending in ER_5 gets its own message.
            	if (!receivedText.startsWith("FAIL"))
                {
                    pendingGameId=receivedText;
                    client.myPlayer.setState(3);
                    nextScreen=6;
                }else
                {
                    if(receivedText.endsWith("ER_5"))
                    {
                        changeState(1);
                        errorBox.message="Bạn không đủ tiền !";
                    }
                    else{
                        changeState(1);
                        errorBox.message="Đã có lỗi hãy thử lại";
                    }
                }
                receivedText="";
            }
        }
        else if (message.type==24)
        {
            receivedText+=message.data;
            ServerConnection.log("REMOVE PASS",receivedText);
            if (message.result==-1)
            {
            	if (receivedText.startsWith("FAIL"))
                {
                	changeState(1);
                    errorBox.message="Không thể bỏ được mật khẩu";
                }
                else{
                	changeState(0);
                    menu.setItems(ScrollMenu.passwordMenuLabels, ScrollMenu.betMenuCodes, 213);
                    menu.setOrigin(menuButton.getX(),menuButton.getY() - menu.layerHeight);
                    tablePassword= "%";
                }
                receivedText="";
            }
        }
        else if (message.type==113)
        {
            receivedText+=message.data;
            ServerConnection.log("REMOVE PASS",receivedText);
            if (message.result==-1)
            {
            	tablePassword= "%";
            	receivedText="";
            }
        }
        else if(message.type==33){
            receivedText+=message.data;
            ServerConnection.log("KICK PLAYER",receivedText);
            if (message.result==-1)
            {
                if (receivedText.startsWith("SUCCESS"))
                {
                	// On success the seat stored in kickedSeat when the action was chosen is
                	// emptied here, and a notice is shown.
                	removePlayer(kickedSeat);
                    changeState(1);
                    errorBox.message="Người chơi đã bị loại khỏi bàn";
                }
                else if (receivedText.startsWith("FAIL"))
                {
                	changeState(1);
                    errorBox.message="Đã có lỗi xảy ra! Hãy thử lại";
                }
                receivedText="";
            }
        }
        else if(message.type==119)
        {
        	receivedText+=message.data;
            ServerConnection.log("HAS KICKED IN TABLE",receivedText);
            if (message.result==-1)
            {
            	// The body is the seat number of a player removed by someone else.
            	removePlayer(Integer.parseInt(receivedText));
                receivedText="";
            }
        }
        else if(message.type==118){
            receivedText+=message.data;
            ServerConnection.log("HAS BE KICKED",receivedText);
            if (message.result==-1)
            {
                // Being kicked sets errorBox code 101, so acknowledging it sends the leave
                // request.
                changeState(1);
                errorBox.code=101;
                errorBox.message="Bạn đã bị kick khỏi bàn";
                receivedText="";
            }
        }
        else if(message.type==35)
        {
            receivedText+=message.data;
            ServerConnection.log("INFO",receivedText);
            if (message.result==-1)
            {
            	// The body is user&…&level&money&exp&chips; part 1 is not read. The view opens in
            	// state 12, and its dismissal returns to seat selection.
            	parts=TextUtil.split(receivedText, '&');
            	String user=parts[0];
            	int level=Integer.parseInt(parts[2]);
            	int money=Integer.parseInt(parts[3]);
            	int exp=Integer.parseInt(parts[4]);
            	int chip=Integer.parseInt(parts[5]);
                playerInfo=new PlayerInfoView(this,user,Player.levelOf(level), money, level, exp, chip);
                changeState(12);
                receivedText="";
            }
        }
        else if(message.type==28){
            receivedText+=message.data;
            ServerConnection.log("ADD FRIEND",receivedText);
            if (message.result==-1)
            {
                if (receivedText.startsWith("SUCCESS"))
                {
                    // Both outcomes use code 102, so acknowledging either one returns to seat
                    // selection.
                    errorBox.code=102;
                    errorBox.message="Gửi yêu cầu thành công";
                    changeState(1);
                }
                else if (receivedText.startsWith("FAIL"))
                {
                    errorBox.code=102;
                    errorBox.message="Gửi yêu cầu thất bại";
                    changeState(1);
                }
                receivedText="";
            }
        }
        else if(message.type==14)
        {
            receivedText+=message.data;
            ServerConnection.log("CHAT",receivedText);
            if (message.result==-1)
            {
            	// The body is seat&text. chatTimer goes back to 0 so the new text gets a full
            	// display time.
            	parts=TextUtil.split(receivedText, '&');
            	int seat=Integer.parseInt(parts[0]);
            	receivedText=parts[1];
            	if(seats[seat].player!=null)
            	{
            		seats[seat].player.chat=receivedText;
                	seats[seat].player.chatTimer=0;
            	}
                receivedText="";
            }
        }
        else if(message.type==49)
        {
            receivedText+=message.data;
            ServerConnection.log("INVITE PLAY",receivedText);
            if (message.result==-1)
            {
            	errorBox.message="Gửi lời mời thành công";
                changeState(1);
                receivedText="";
            }
        }
        
        else if(message.type==50)
        {
            receivedText+=message.data;
            ServerConnection.log("HAS INVITE PLAY",receivedText);
            if (message.result==-1)
            {
                // An invitation is shown only when idle. Otherwise the message is passed to
                // tableEvents. The body is name&room&table&bet, with room and table shown plus
                // one.
                if(state!=0)
                    tableEvents.enqueue(message);
                else 
                {
                	parts=TextUtil.split(receivedText, '&');
                	inviterName=parts[0];
                	inviteRoom=Integer.parseInt(parts[1]);
                	inviteTable=Integer.parseInt(parts[2]);
                	inviteBet=Integer.parseInt(parts[3]);
                    // invitation
                    changeState(2);
                    receivedText=inviterName+" muốn mời bạn tham gia thi đấu."+
                    			" Phòng "+(inviteRoom+1)+" .Bàn "+(inviteTable+1)+"\n"+
                    			"Tiền cược : "+inviteBet;
                    inviteBox.message=receivedText;
                    inviteBox.setTitle("LỜI MỜI");
                    inviteBox.code=103;
                }
                receivedText="";
            }
        }
        else if(message.type==51)
        {
            receivedText+=message.data;
            ServerConnection.log("ACCEPT INVITE PLAY",receivedText);
            if (message.result==-1)
            {
                if (receivedText.startsWith("FAIL"))//Xu ly khi loi
                {
                    errorBox.message="Không thể vào phòng !";
                    changeState(1);
                }
                else{
                    // Success keeps the reply as initialData, and nextScreen 8 builds the invited
                    // table from it on the next update().
                    initialData=receivedText;
                    nextScreen=8;
                    changeState(0);
                }
                receivedText="";
            }
        }
        else if(message.type==13)
        {
            receivedText+=message.data;
            ServerConnection.log("ID ANSWER",receivedText);
            if (message.result==-1)
            {
                // Handled in update(), which calls applyResults with this id and then opens the
                // result view.
                pendingAnswerId=receivedText;
                answerPending=true;
                receivedText="";
            }
        }
        else if(message.type==115)
        {
            receivedText+=message.data;
            ServerConnection.log("HAS MESSAGE",receivedText);
            if (message.result==-1)
            {
            	GameConfig.unreadCount++;
                receivedText="";
            }
        }
        else if(message.type==22)
        {
            receivedText+=message.data;
            ServerConnection.log("GET ANSWER",receivedText);
            if (message.result==-1)
            {
                // answers holds 1 for correct, 3 for wrong and 2 after a reset, indexed by
                // questNumber - 1. questNumber must therefore be 1 to 10 when this arrives.
                // A master who is playing (state 3) scores no point, and a watcher (state 2) adds
                // nothing to totalCorrect.
                int id=Integer.parseInt(receivedText);
                // The reply is a slot index compared with QuestionScreen.slotIndex; a match counts
                // as correct.
                if(id==QuestionScreen.slotIndex)
                {
                    // correct
                    if(client.myPlayer.state!=3)
                        client.myPlayer.score++;
                    if(client.myPlayer.state!=2)
                        client.myPlayer.correctCount++;
                    client.myPlayer.answers[QuestionScreen.questNumber-1]= 1;
                }else
                {
                    client.myPlayer.answers[QuestionScreen.questNumber-1]= 3;
                }
                receivedText="";
            }
        }
		
        else if(message.type==58)
        {
            receivedText+=message.data;
            ServerConnection.log("MASTER QUIT PRACTICE",receivedText);
            if (message.result==-1)
            {
                if (receivedText.startsWith("SUCCESS"))
                {
                    // Only seats whose player has role 0 go back to not ready.
                    for (int i=0;i<seats.length;i++)
                    {
                    	if (seats[i].player!=null && seats[i].player.role==0)
                        {
                            seats[i].player.setState(0);
                        }
                    }
                }
                receivedText="";
            }
        }
        else if(message.type==78){
            receivedText+=message.data;
            ServerConnection.log("LEVEL UP",receivedText);
            if (message.result==-1)
            {
            	// The bonus waits for the next idle frame, where update() shows it and adds it to
            	// money.
            	levelUpBonus=Integer.parseInt(receivedText);
                levelUpPending=true;
                receivedText="";
            }
        }
        else if(message.type==74)
        {
        	// These messages are passed straight to tableEvents without being read here.
        	tableEvents.enqueue(message);
        }
    }

	protected final void paint(Graphics g)
    {
    }

	public final void onSendFailed(boolean failed)
    {
    }

	/**
	 * Item indexes depend on the loaded menu. With a password: 0 card purchase, 1 bet, 2 invite, 3
	 * set password, 4 remove password, 5 choose seat, 6 messages. Without a password the remove
	 * item is missing, so choose seat is 4 and messages 5. Practice and role-1 menus: 0 card
	 * purchase, 1 choose seat, 2 messages (practice tests 3). In every menu the last item leaves the table and is
	 * tested first.
	 */
	private void activateMenuItem()
    {
		// Each branch picks its menu the same way the constructor and the password handlers chose
		// what to load, so item indexes line up with the loaded labels.
		if (client.myPlayer.role==0)
        {
            if(!practiceMode)
            {
                if(tablePassword!=null && tablePassword.length()>0 && !tablePassword.equalsIgnoreCase("%"))
                {
                    // master menu with password
                    if (menu.selectedIndex==menu.items.length-1)
                    {
                        // thoát bàn
                        pendingAction=1;
                        changeState(3);
                    }
                    else if (menu.selectedIndex==1)//Nút đặt tiền
                    {
                        changeState(4);
                        betInput.setText("");
                    }
                    else if (menu.selectedIndex==2)
                    {
                        pendingAction=11;
                        changeState(0);
                    }
                    else if (menu.selectedIndex==3)//Nút đặt chìa khc
                    {
                        changeState(5);
                        passwordInput.setText("");
                    }
                    else if (menu.selectedIndex==4)//Nút xáo bỏ chìa khố
                    {
                        // remove password
                        pendingAction=9;
                        changeState(3);
                    }
                    else if(menu.selectedIndex==5)
                    {
                    	changeState(10);
                        // The seat guide appears once per stored profile. Seat selection is
                        // entered first and the guide box is laid over it, worded for touch or for
                        // keys.
                        if(client.userInfoRMS.seatGuideShown==0)
                        {
                            changeState(9);
                            if(clientState.isTouchDevice())
                            {
                                infoBox.message="Chạm vào người chơi muốn lựa chọn. Lựa chọn hành động trong menu mở ra";
                                infoBox.setTitle("HƯỚNG DẪN");
                            }
                            else
                            {
                                infoBox.message="Dùng phím trái, phải để chọn người chơi. Ấn nút giữa để lựa chọn.";
                                infoBox.setTitle("HƯỚNG DẪN");
                            }
                            client.userInfoRMS.setSeatGuideShown(1);
                        }
                    }
                    else if(menu.selectedIndex==6){
                        setSubScreen(new MessageScreen(this));
                        initSubScreen();
                        changeState(0);
                    }
                    else if(menu.selectedIndex==0)
                    {
                        setSubScreen(new CardPurchaseScreen(this));
                        initSubScreen();
                        changeState(0);
                    }
                }
                else
                {
                    // normal menu
                    if (menu.selectedIndex==menu.items.length-1){
                        pendingAction=1;
                        changeState(3);
                    }
                    else if (menu.selectedIndex==1){
                        changeState(4);
                        betInput.setText("");
                    }
                    else if (menu.selectedIndex==2){
                        pendingAction=11;
                        changeState(0);
                    }
                    else if (menu.selectedIndex==3){
                        changeState(5);
                        passwordInput.setText("");
                    }
                    else if(menu.selectedIndex==4)
                    {
                    	changeState(10);
                    	if(client.userInfoRMS.seatGuideShown==0)
                        {
                            changeState(9);
                            if(clientState.isTouchDevice())
                            {
                                infoBox.message="Chạm vào người chơi muốn lựa chọn. Lựa chọn hành động trong menu mở ra";
                                infoBox.setTitle("HƯỚNG DẪN");
                            }
                            else
                            {
                                infoBox.message="Dùng phím trái, phải để chọn người chơi. Ấn nút giữa để lựa chọn.";
                                infoBox.setTitle("HƯỚNG DẪN");
                            }
                            client.userInfoRMS.setSeatGuideShown(1);
                        }
                    }
                    else if(menu.selectedIndex==5){
                        setSubScreen(new MessageScreen(this));
                        initSubScreen();
                        changeState(0);
                    }
                    else if(menu.selectedIndex==0)
                    {
                        setSubScreen(new CardPurchaseScreen(this));
                        initSubScreen();
                        changeState(0);
                    }
                }
            }
            else
            {
                // practice menu
            	if (menu.selectedIndex==menu.items.length-1){
                    // In the practice branch, leaving the table and choosing a seat are the items
                    // that act.
                    pendingAction=1;
                    changeState(3);
                }
                else if(menu.selectedIndex==1)
                {
                	changeState(10);
                	if(client.userInfoRMS.seatGuideShown==0)
                    {
                        changeState(9);
                        if(clientState.isTouchDevice())
                        {
                            infoBox.message="Chạm vào người chơi muốn lựa chọn. Lựa chọn hành động trong menu mở ra";
                            infoBox.setTitle("HƯỚNG DẪN");
                        }
                        else
                        {
                            infoBox.message="Dùng phím trái, phải để chọn người chơi. Ấn nút giữa để lựa chọn.";
                            infoBox.setTitle("HƯỚNG DẪN");
                        }
                        client.userInfoRMS.setSeatGuideShown(1);
                    }
                }
                else if(menu.selectedIndex==3){
                    if(!practiceMode){
                        setSubScreen(new MessageScreen(this));
                        initSubScreen();
                        changeState(0);
                    }
                }
                else if(menu.selectedIndex==0 && !practiceMode){
                    setSubScreen(new CardPurchaseScreen(this));
                    initSubScreen();
                    changeState(0);
                }
            }
        }
        else if(client.myPlayer.role==1)
        {
            // player menu
        	if (menu.selectedIndex==menu.items.length-1){
                pendingAction=1;
                changeState(3);
            }
            else if(menu.selectedIndex==1)
            {
            	changeState(10);
                if(client.userInfoRMS.seatGuideShown==0)
                {
                    changeState(9);
                    if(clientState.isTouchDevice())
                    {
                        infoBox.message="Chạm vào người chơi muốn lựa chọn. Lựa chọn hành động trong menu mở ra";
                        infoBox.setTitle("HƯỚNG DẪN");
                    }
                    else
                    {
                        infoBox.message="Dùng phím trái, phải để chọn người chơi. Ấn nút giữa để lựa chọn.";
                        infoBox.setTitle("HƯỚNG DẪN");
                    }
                    client.userInfoRMS.setSeatGuideShown(1);
                }
            }
            else if(menu.selectedIndex==2){
                if(!practiceMode){
                    setSubScreen(new MessageScreen(this));
                    initSubScreen();
                    changeState(0);
                }
            }
            else if(menu.selectedIndex==0 && !practiceMode){
                setSubScreen(new CardPurchaseScreen(this));
                initSubScreen();
                changeState(0);
            }
        }
	}

	/**
	 * Runs the chosen per-seat action on selectedSeat. A role-0 player outside practice has kick
	 * at 0, then info and add friend. Everyone else has info at 0 and add friend at 1. The last
	 * item closes the submenu. Info and add friend copy the seat player's name into targetName and
	 * send on the next update().
	 */
	private void activateSubMenuItem()
    {
		if (client.myPlayer.role==0 && !practiceMode)
        {
            if (subMenu.selectedIndex==subMenu.items.length-1){
            	changeState(previousState);
            }
            else if (subMenu.selectedIndex==0){
                kickedSeat=selectedSeat;
                pendingAction=10;
                changeState(3);
            }
            else if (subMenu.selectedIndex==1){
                pendingAction=3;
                targetName="";
                if(seats[selectedSeat].player!=null)
                {
                    targetName=seats[selectedSeat].player.name;
                    changeState(3);
                }
            }
            else if (subMenu.selectedIndex==2){
                pendingAction=15;
                targetName="";
                if(seats[selectedSeat].player!=null)
                {
                    targetName=seats[selectedSeat].player.name;
                    changeState(3);
                }
            }
        }
        else {
            if (subMenu.selectedIndex==subMenu.items.length-1){
            	changeState(previousState);
            }else
            {
                if (subMenu.selectedIndex==0){
                    pendingAction=3;
                    targetName="";
                    if(seats[selectedSeat].player!=null)
                    {
                        targetName=seats[selectedSeat].player.name;
                        changeState(3);
                    }
                }
                else if (subMenu.selectedIndex==1){
                    pendingAction=15;
                    targetName="";
                    if(seats[selectedSeat].player!=null)
                    {
                        targetName=seats[selectedSeat].player.name;
                        changeState(3);
                    }
                }
            }
        }
	}

	/**
     * Xóa player khi quit bàn
     * @param seatId 
     */
	private void removePlayer(int seatId)
	{
		for (int i=0;i<seatedPlayers.size();i++)
		{
			Player plr=(Player)seatedPlayers.elementAt(i);
			if (plr.seat==seatId)//Tim tay chơi có chỗ ngồi tương ứng có seatId
				seatedPlayers.removeElement(plr);//Xoá tay chơi trong vector info
		}
		// The seat view is emptied even when no list entry matched. If the action submenu was open
		// for that seat, the screen falls back to seat selection.
		seats[seatId].setPlayer(null);
		if(selectedSeat==seatId && state==11)
			changeState(10);
	}

	/**
     * Tìm tay chơi trong danh sách bằng tên
     * @param name : Trường hợp tìm kiếm
     * @return a player
     */
    public static Player findPlayerByName(String name){
        // Matches names case-insensitively and returns the first match. The own player is not in
        // seatedPlayers, so the own name gives null.
        for(int i=0;i<seatedPlayers.size();i++)
        {
            Player pla=(Player)seatedPlayers.elementAt(i);
            if(pla.name.equalsIgnoreCase(name))//Neu tim thay tra ve v tri con tro toi
            {
                return pla;
            }
        }
        return null;
    }

    /**
     * Applies one round's results. The source is '&'-separated. A first part of "END" carries no
     * scores and only resets the seats. Otherwise each part other than "%" is
     * "seat/rank/score/hand". Players on the highest score above 0 get payoutRate, negative
     * scores lose currentBet, and everyone else gets 0. Example with currentBet 100 and scores 8,
     * 5 and -2: the player on 8 gains payoutRate, the one on 5 gets 0 and the one on -2 pays 100.
     */
    public final void applyResults(String source)
	{
    	// highest starts at 0, so if no score is above 0, highestSeat stays -1 and nobody wins the
    	// payout.
    	int highest=0, highestSeat=-1;
		String[] parts=TextUtil.split(source, '&');
        if(!parts[0].equalsIgnoreCase("END"))
        {
        	// nextEntry is the next free index in entries. count sizes entries to the number of non-"%"
        	// parts, so both loops must skip exactly the same parts.
        	int nextEntry=0;
        	int count=0;
        	for (int i=0;i<parts.length;i++)
        	{
        		if (!parts[i].equalsIgnoreCase("%"))
        			count++;
        	}
        	ScoreEntry[] entries=new ScoreEntry[count];
        	for (int i=0;i<parts.length;i++)
            {
                if (!parts[i].equalsIgnoreCase("%"))
                {
                    String[] values=TextUtil.split(parts[i], '/');
                    int playerSeat=Integer.parseInt(values[0]);//Seat id
                    int rankId=Integer.parseInt(values[1]);
                    int score=Integer.parseInt(values[2]);
                    if (score>highest)
                    {
                    	highest=score;
                        highestSeat=playerSeat;
                    }
                    String hand=values[3];
                    String name="";
                    // Other players are matched by seat. A negative round score sets place -1,
                    // which the ranking below leaves alone.
                    for (int j=0;j<seatedPlayers.size();j++)
                    {
                        Player plr=(Player)seatedPlayers.elementAt(j);
                        if (plr.seat==playerSeat)
                        {
                            plr.roundScore=score;
                            plr.hand=hand;
                            plr.rank=rankId;
                            name=plr.name;
                            plr.refreshResult();
                            if (plr.roundScore<0)
                                plr.place=-1;
                            else
                        		plr.place=0;
                            break;
                        }
                    }
                    // player
                    if (client.myPlayer.seat==playerSeat)
                    {
                    	// The own player is matched separately because it is not in seatedPlayers.
                    	client.myPlayer.roundScore=score;
                    	client.myPlayer.hand=hand;
                    	client.myPlayer.rank=rankId;
                        name=client.myPlayer.name;
                        if(client.myPlayer.roundScore<0)
                        	client.myPlayer.place=-1;
                        else
                        	client.myPlayer.place=0;
                        client.myPlayer.refreshResult();
                    }
                    entries[nextEntry]=new ScoreEntry(playerSeat,score,name);
                    nextEntry++;
                }
            }
            // Sorts entries by score, highest first. The >= also swaps equal scores, so ties do not
            // keep their order. Example: 5, 8, -1 becomes 8, 5, -1.
            for(int i=0;i<entries.length-1;i++) 
            {
                for(int j=i+1;j<entries.length;j++) 
                {
                    if(entries[j].score>=entries[i].score) 
                    {
                        ScoreEntry swap=entries[i];
                        entries[i]=entries[j];
                        entries[j]=swap;
                    }
                }
            }
            // For players not marked -1, place becomes the index in the sorted list. Example:
            // sorted 8, 5, -1 gives places 0 and 1, and the player on -1 keeps -1. Entries whose
            // name matches no other player are taken as the own player.
            for (int i=0;i<entries.length;i++)
            {
                Player plr=findPlayerByName(entries[i].name);
                if (plr==null)
                    plr=client.myPlayer;
                if (plr.place>=0)
                    plr.place=i;
            }
            // Only the top scorer's seat layer is shown, and only when some score was above 0.
            if (highestSeat>=0)
                seats[highestSeat].layer.setVisible(true);
            if(highest>0 && client.myPlayer.roundScore==highest)//dot me bang dot cao nhat
            {
            	client.myPlayer.roundScore=payoutRate;
                client.myPlayer.money+=payoutRate;
	        }
            else if(client.myPlayer.roundScore<0)//Dot me be hon 0
            {
	            client.myPlayer.roundScore=-currentBet;
	            client.myPlayer.money-=currentBet;
	        }
	        else
	        	client.myPlayer.roundScore=0;
            
            // roundScore is overwritten with the money change, so from here on the seats show
            // gains and losses rather than raw scores.
            for (int i=0;i<seatedPlayers.size();i++)
            {
                Player plr=(Player)seatedPlayers.elementAt(i);
                if(highest>0 && plr.roundScore==highest)//dot me bang dot cao nhat
                {
                    plr.roundScore=payoutRate;
                    plr.money+=payoutRate;
                }
                else if(plr.roundScore<0)//Dot me be hon 0
                {
                    plr.roundScore=-currentBet;
                    plr.money-=currentBet;
                }
                else
                    plr.roundScore=0;
            }
        }
        // Runs for "END" too, so every seat refreshes and phaseTimer goes back to 0 even when no
        // scores came.
        resetSeats();
	}

	/**
	 * Sets phaseTimer back to 0 and calls refresh() on all eight seats. The seats must still
	 * exist, so this cannot run after release().
	 */
	public final void resetSeats()
	{
		phaseTimer=0;
		for (int i=0;i<seats.length;i++)
		{
			seats[i].refresh();
		}
	}

}

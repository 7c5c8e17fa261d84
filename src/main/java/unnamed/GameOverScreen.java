package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;
import com.bgate.game.Player;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The end of a game: the final results from the END GAME reply (21), then back to the table.
 * The payload is "x&winnerScore&part&part...", one part per seat, "%" for an empty seat and
 * "seat/score/money" for a player, money being the balance after the game; the first player
 * part is the winner. The table opens this screen when the reply reached the question screen
 * (it follows the last results at once), so the table's own END GAME handling never ran:
 * building the screen does that part (the winner's balance, answer marks back to 2, every player
 * to state 0, practice off, question number 0). Fire or the right soft key goes back to the table.
 */
public final class GameOverScreen extends BaseScreen2 {


    private PiPoOnline game;
    private MessageBox errorBox;

    private Sprite titleSprite;
    private Sprite footerSprite;
    private Sprite okSprite;

    private String winnerText = "";
    /** One line per player: "name: money xu". */
    private Vector resultLines = new Vector();

    private boolean backRequested;
    private boolean loginRequested;

    public GameOverScreen(GameController controller, String endGameData) {
        super(controller);
        game = controller.game;
        errorBox = new MessageBox(this, 0);

        titleSprite = GameDesign.createTitleSprite();
        footerSprite = GameDesign.createFooterSprite();
        okSprite = GameDesign.createButtonSprite();
        okSprite.setFrame(1);
        titleSprite.setPosition(getWidth() / 2 - titleSprite.getWidth() / 2, 0);
        footerSprite.setPosition(getWidth() / 2 - footerSprite.getWidth() / 2, getHeight() - footerSprite.getHeight());
        okSprite.setPosition(getWidth() / 2 - okSprite.getWidth() / 2, getHeight() - 3 - okSprite.getHeight());

        if (endGameData != null) {
            String[] parts = TextUtil.split(endGameData, '&');
            int winnerScore = Integer.parseInt(parts[1]);
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].equalsIgnoreCase("%"))
                    continue;
                String[] info = TextUtil.split(parts[i], '/');
                int seat = Integer.parseInt(info[0]);
                int money = Integer.parseInt(info[2]);
                Player player = playerAt(seat);
                String name = "Ghế " + (seat + 1);
                if (player != null)
                    name = player.name;
                if (winnerText.length() == 0) {
                    winnerText = "Thắng cuộc: " + name + " (" + winnerScore + " điểm)";
                    if (player != null)
                        player.money = money;
                }
                resultLines.addElement(name + ": " + money + " xu");
            }
        }

        TableScreen.practiceMode = false;
        QuestionScreen.questNumber = 0;
        endGame(game.myPlayer);
        for (int i = 0; i < TableScreen.seatedPlayers.size(); i++)
            endGame((Player) TableScreen.seatedPlayers.elementAt(i));
    }

    private Player playerAt(int seat) {
        if (game.myPlayer.seat == seat)
            return game.myPlayer;
        for (int i = 0; i < TableScreen.seatedPlayers.size(); i++) {
            Player player = (Player) TableScreen.seatedPlayers.elementAt(i);
            if (player.seat == seat)
                return player;
        }
        return null;
    }

    private static void endGame(Player player) {
        player.setState(0);
        for (int i = 0; i < player.answers.length; i++)
            player.answers[i] = 2;
    }

    public final void update() {
        if (!clientState.connected && state == 0) {
            setState(1);
            errorBox.message = "Lỗi kết nối. Hãy thử lại !";
        }
        if (loginRequested) {
            ((GameController) clientState).disconnect();
            clientState.setScreen(new LoginScreen((GameController) clientState));
        } else if (backRequested) {
            clientState.setScreen(new TableScreen((GameController) clientState, null));
        }
    }

    public final void render(Graphics g) {
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, width, height);
        titleSprite.paint(g);
        TextUtil.drawCentered(g, "TỔNG KẾT", -1, 0, titleSprite.getX() + titleSprite.getWidth() / 2,
                titleSprite.getY() + titleSprite.getHeight() / 2 - 8);
        int y = titleSprite.getY() + titleSprite.getHeight() + 10;
        TextUtil.drawCentered(g, winnerText, -256, 0, width / 2, y);
        y += TextUtil.lineHeight() + 7;
        for (int i = 0; i < resultLines.size(); i++) {
            TextUtil.drawCentered(g, (String) resultLines.elementAt(i), -1, 0, width / 2, y);
            y += TextUtil.lineHeight() + 2;
        }
        footerSprite.paint(g);
        okSprite.paint(g);
        if (state == 1)
            errorBox.paint(g);
    }

    public final void release() {
        errorBox = null;
        titleSprite = null;
        footerSprite = null;
        okSprite = null;
        resultLines = null;
    }

    public final void moveUp() {
    }

    public final void moveDown() {
    }

    public final void moveLeft() {
    }

    public final void moveRight() {
    }

    /**
     * Goes back to the table, or to login once the connection is lost.
     */
    public final void fire() {
        if (state == 1)
            loginRequested = true;
        else
            backRequested = true;
    }

    public final void leftSoftKey() {
    }

    public final void rightSoftKey() {
        fire();
    }

    public final void handleKey(int keyCode) {
    }

    /**
     * The middle and right thirds of the bottom 40 px act as fire, as does OK on the error box.
     */
    public final void pointerReleased(int x, int y) {
        if (state == 1) {
            if (errorBox.isOkHit(x, y))
                fire();
            return;
        }
        if (isInside(x, y, width / 3, height - 40, 2 * width / 3, 40))
            fire();
    }

    public final void onMessage(ServerMessage message) {
    }

    public final void onSendFailed(boolean failed) {
    }

    protected final void paint(Graphics g) {
    }
}

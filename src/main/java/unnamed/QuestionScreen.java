/*
 * Shows one quiz question with four answer choices, counts down a per-question timer and reports
 * the chosen slot to the server. The constructor loads the question and lays out the sprites.
 * Input handlers and onMessage mostly record intent in fields: pendingAction, nextScreen,
 * hasAnswer, hasDemoAnswer, answer and the question's correctIndex. update() runs each frame,
 * moving a small state machine from idle countdown to waiting for the result to showing the
 * correct answer, then performs any pending send and screen switch. The static questNumber and
 * slotIndex are shared by every instance, so the question count carries over into the next
 * QuestionScreen built for the following question.
 */
package unnamed;

import com.bgate.game.GameController;
import com.bgate.game.GameDesign;
import com.bgate.game.PiPoOnline;
import com.bgate.game.Player;
import com.bgate.game.Question;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A screen used by GameController. Its state field takes the ST_* values below, and its input
 * hooks only act in the states they check.
 */
public final class QuestionScreen extends BaseScreen2 {

    // =========================================================================
    //  Constants
    // =========================================================================

    private static final String[] DEFAULT_LABELS = {"1", "3", "7", "9"};
    /**
     * Used as labels when PiPoOnline.keyPad is false; handleKey matches the same four letters
     * through TextInput to pick slots 0 to 3.
     */
    private static final String[] KEY_LETTERS   = {"r", "u", "f", "j"};
    /**
     * Replaces either other label set on touch devices at least 320 by 320, where handleKey maps
     * 7, 9, * and # to the slots.
     */
    private static final String[] ABC_LABELS    = {"A", "B", "C", "D"};

    // Screen state values for state
    private static final int ST_IDLE           = 0;
    /**
     * Entered when update() finds the connection down, or when a restart request is refused;
     * fire() then leaves by errorBox.code.
     */
    private static final int ST_ERROR          = 1;
    private static final int ST_PLAY_WAITING   = 2;
    private static final int ST_RETRY_WAITING  = 3;
    private static final int ST_WAITING_RESULT = 4;   // waiting for server response
    /**
     * The correct option blinks here for 1500 ms before update() picks the next screen.
     */
    private static final int ST_SHOWING_ANSWER = 5;

    // Pending actions
    private static final int PA_NONE        = 0;
    /**
     * update() consumes a pending action exactly once and resets it to PA_NONE after sending, so
     * each action produces one request.
     */
    private static final int PA_SUBMIT      = 1;
    private static final int PA_QUIT_PRACTICE = 2;
    private static final int PA_RETRY_DEMO  = 3;
    /**
     * On timeout, outside player state 3, the answer index sent is 4, which lies outside the 0 to
     * 3 range of real slots.
     */
    private static final int PA_SEND_TIMEOUT = 4;

    // Screen navigation targets
    private static final int NEXT_LOGIN        = 1;
    /**
     * Read by update() after the pending action; the initial 0 and any value not listed in its
     * switch cause no transition.
     */
    private static final int NEXT_TABLE        = 5;
    private static final int NEXT_NEW_QUESTION = 6;
    private static final int NEXT_GAME_OVER    = 7;

    // =========================================================================
    //  Fields
    // =========================================================================

    private PiPoOnline        midlet;
    private ServerConnection  connection;
    private GameDesign        assets;
    private MessageQueue      responseQueue;
    private MessageBox        noticeBox;
    private MessageBox        errorBox;
    private MessageBox        confirmBox;
    private MessageBox        timeoutBox;
    private Question          question;
    private Sprite            counterPanel;
    /**
     * Index equals slot: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, matching the move
     * methods and the key maps.
     */
    private Sprite[]          choiceButtons;
    private TiledLayer        progressBar;
    private Sprite            progressFrame;
    private Sprite            clockIcon;
    private Image             digitSheet;
    private Sprite            submitButton;
    private Sprite            rightButton;
    private Sprite            navBar;
    private String[]          choiceLabels;
    /**
     * Incremented in every constructor, then overwritten from Question.answeredCount + 1 unless
     * the player state is 3; used as a 1-based index into myPlayer.answers.
     */
    public static int         questNumber;
    /**
     * The highlighted slot, 0 to 3, reset to 0 for each new screen; it is the index sent with a
     * submitted answer.
     */
    public static int         slotIndex;
    private int               pendingAction;
    private int               nextScreen;
    /**
     * Set by whoever shows this screen; the elapsed time sent with an answer is submittedAt -
     * shownAt in milliseconds.
     */
    public long               shownAt;
    private long              submittedAt;
    private int               totalQuestions;
    private String            gameId;
    private String            answer;
    private String            gameOverText;
    /**
     * Accumulates msg.data across chunks of one reply until a chunk arrives with result -1, then
     * is cleared; a single buffer serves every reply type.
     */
    private String            responseBuffer = "";
    /**
     * Counted down once per second while idle; reaching 5 forces a timeout submit, so a 30 s
     * question gives about 25 s of real time.
     */
    private int               secondsRemaining;
    private int               secondTimerMs;
    /**
     * Drives the 400 ms blink cycle of the correct answer while showing it.
     */
    private int               beatMs;
    /**
     * Time spent waiting for a result; a demo answer is shown only after this reaches 500 ms.
     */
    private int               stepTimerMs;
    /**
     * Time spent showing the answer; at 1500 ms update() chooses the next screen.
     */
    private int               answerTimerMs;
    /**
     * Set by ANSWER (13) and END GAME (21), cleared by ANSWER PLAY DEMO (47); when set, update()
     * goes straight to the table after showing the answer.
     */
    private boolean           hasAnswer;
    /**
     * Set by GET ANSWER (22) and ANSWER PLAY DEMO (47); lets the waiting state move on after its
     * 500 ms delay.
     */
    private boolean           hasDemoAnswer;
    private boolean           gameOverReceived;
    private boolean           isDemoMode;
    /**
     * Keeps timeoutBox drawn while waiting or showing the answer, until fire() or a tap clears it.
     */
    private boolean           isTimedOut;

    // =========================================================================
    //  Constructor
    // =========================================================================

    public QuestionScreen(GameController controller, String gid) {
        super(controller);
        this.midlet       = controller.game;
        this.assets       = midlet.gameDesign;
        this.connection   = controller.connection;
        new PurchaseService(this, midlet.smsManger);

        questNumber++;
        gameId      = gid;
        slotIndex   = 0;
        // Each new question starts idle, so the countdown runs at once.
        setState(ST_IDLE);

        // Determine slot label style
        if (PiPoOnline.keyPad) {
            choiceLabels = DEFAULT_LABELS;
        } else {
            choiceLabels = KEY_LETTERS;
        }
        // The touch check runs after the keypad choice, so large touch screens always get A to D
        // labels.
        if (this.clientState.isTouchDevice()
                && this.getWidth() >= 320
                && this.getHeight() >= 320) {
            choiceLabels = ABC_LABELS;
        }

        // Create message boxes
        new MessageBox(this, 4);
        noticeBox  = new MessageBox(this, 1);
        confirmBox = new MessageBox(this, 2);
        errorBox   = new MessageBox(this, 0);
        timeoutBox = new MessageBox(this, 3);

        // Load question from pool
        if (midlet.myPlayer.state == 3) {
            question       = Question.load(gameId, true);
            totalQuestions = 15;
        } else {
            question       = Question.load(gameId, false);
            totalQuestions = 10;
        }

        if (midlet.myPlayer.state != 3) {
            questNumber = Question.answeredCount + 1;
        }

        // Seconds allowed to answer
        if (midlet.myPlayer.state == 3 && questNumber > 5) {
            if (questNumber <= 10) {
                secondsRemaining = 20;
            } else if (questNumber <= 15) {
                secondsRemaining = 10;
            }
        } else {
            secondsRemaining = 30;
        }

        // Setup sprites
        counterPanel = GameDesign.createQuestionPanel(layoutMode);
        choiceButtons = new Sprite[4];
        for (int i = 0; i < choiceButtons.length; i++) {
            choiceButtons[i] = GameDesign.createChoiceButton(layoutMode);
        }
        progressBar = GameDesign.createProgressLayer();
        // Copies earlier answer marks into a 5-column grid: entry j goes to column j % 5 and row j
        // / 5, so entry 7 lands at column 2, row 1. Player state 2 skips this.
        if (midlet.myPlayer.state != 2) {
            for (int j = 0; j < midlet.myPlayer.answers.length; j++) {
                progressBar.setCell(j % 5, j / 5, midlet.myPlayer.answers[j]);
            }
        }
        progressFrame = GameDesign.createTimerFrame(layoutMode);
        clockIcon     = GameDesign.createClockSprite();
        digitSheet    = GameDesign.getDigitImage();
        submitButton  = GameDesign.createButtonSprite();
        // Frames 1 and 3 of the same button sheet tell the submit and right buttons apart.
        submitButton.setFrame(1);
        navBar        = GameDesign.createFooterSprite();
        rightButton   = GameDesign.createButtonSprite();
        rightButton.setFrame(3);

        // Position sprites
        navBar.setPosition(
                getWidth() / 2 - navBar.getWidth() / 2,
                getHeight() - navBar.getHeight());
        // The question panel is the anchor; the timer frame, progress grid, clock and right-hand
        // button column are placed relative to it.
        counterPanel.setPosition(10, 10);
        progressFrame.setPosition(
                counterPanel.getX() + counterPanel.getWidth() + 5,
                counterPanel.getY());
        progressBar.setPosition(
                progressFrame.getX() - 1,
                progressFrame.getY() + progressFrame.getHeight() + 5);
        clockIcon.setPosition(
                progressFrame.getX() + progressFrame.getWidth() / 2 - clockIcon.getWidth() / 2,
                progressBar.getY() + progressBar.getHeight() + 5);
        submitButton.setPosition(
                getWidth() / 2 - submitButton.getWidth() / 2,
                getHeight() - submitButton.getHeight());
        rightButton.setPosition(
                getWidth() - rightButton.getWidth() - 5,
                getHeight() - 3 - rightButton.getHeight());

        // Half the height left between the panel bottom and the bottom button, giving two rows of
        // answers. With height 320, panel y 10, panel height 100 and button height 40, midGap is
        // 85; the rows centre at 110 + 42 = 152 and 110 + 85 + 42 = 237.
        int midGap = (getHeight()
                - counterPanel.getY()
                - counterPanel.getHeight()
                - submitButton.getHeight()) / 2;
        choiceButtons[0].setPosition(
                counterPanel.getX(),
                counterPanel.getY() + counterPanel.getHeight() + midGap / 2 - choiceButtons[0].getHeight() / 2);
        // The right column lines up its right edge with the timer frame. Every row uses button 0's
        // height, since all four buttons come from the same factory call.
        choiceButtons[1].setPosition(
                progressFrame.getX() + progressFrame.getWidth() - choiceButtons[1].getWidth(),
                counterPanel.getY() + counterPanel.getHeight() + midGap / 2 - choiceButtons[0].getHeight() / 2);
        choiceButtons[2].setPosition(
                counterPanel.getX(),
                counterPanel.getY() + counterPanel.getHeight() + midGap + midGap / 2 - choiceButtons[0].getHeight() / 2);
        choiceButtons[3].setPosition(
                progressFrame.getX() + progressFrame.getWidth() - choiceButtons[1].getWidth(),
                counterPanel.getY() + counterPanel.getHeight() + midGap + midGap / 2 - choiceButtons[0].getHeight() / 2);

        // Replies that this screen does not handle itself are forwarded here by onMessage.
        responseQueue = new MessageQueue(controller.eventQueue, this);
    }

    // =========================================================================
    //  Game Loop — update()
    // =========================================================================

    public final void update() {
        // Check connection
        if (!this.clientState.connected) {
            // This runs on every frame while disconnected, so the error state holds; code 100
            // makes fire() go to the login screen rather than the table.
            setState(ST_ERROR);
            errorBox.message = "Lỗi kết nối. Hãy thử lại !";
            errorBox.code = 100;
        }

        // Animate clock icon
        if (state == ST_WAITING_RESULT) {
            clockIcon.setVisible(true);
            clockIcon.nextFrame();
        } else {
            clockIcon.setVisible(false);
        }

        // ---- Idle state: countdown timer ----
        if (state == ST_IDLE) {
            // The remainder is dropped on each tick, because secondTimerMs is reset to 0 rather than
            // reduced by 1000.
            secondTimerMs += delta;
            if (secondTimerMs >= 1000) {
                secondsRemaining--;
                secondTimerMs = 0;
                if (secondsRemaining < 0) {
                    secondsRemaining = 0;
                }
            }
            // Once idle ends, this check no longer runs, so the timeout submit fires only once. In
            // player state 2 there is no submit, and the screen returns to the table.
            if (secondsRemaining <= 5) {
                if (midlet.myPlayer.state != 2) {
                    // Auto-submit when time runs out
                    pendingAction = PA_SEND_TIMEOUT;
                    isTimedOut    = true;
                    // The elapsed time for a timeout is measured at the moment the limit is hit.
                    submittedAt   = System.currentTimeMillis();
                    timeoutBox.message = "Thời gian chờ bạn trả lời quá lâu. "
                            + "Hệ thống đã tự trả lời. Hãy chú ý những lần chơi sau !";
                    timeoutBox.setTitle("CẢNH BÁO");
                    setState(ST_WAITING_RESULT);
                } else {
                    nextScreen = NEXT_TABLE;
                }
            }
            // The clock frame also advances while idle, though it is hidden then.
            clockIcon.nextFrame();
            // Reset all buttons to unpressed, then highlight selected
            for (int i = 0; i < choiceButtons.length; i++) {
                choiceButtons[i].setFrame(0);
            }
            // slotIndex is always 0 to 3 here, because only the move methods and selectAnswer
            // change it.
            choiceButtons[slotIndex].setFrame(2);

        // ---- Waiting result state ----
        } else if (state == ST_WAITING_RESULT) {
            // A real answer (hasAnswer) switches at once; a demo answer waits for the 500 ms mark.
            // stepTimerMs is reset only on the demo path.
            stepTimerMs += delta;
            if (hasAnswer) {
                setState(ST_SHOWING_ANSWER);
            }
            if (stepTimerMs >= 500 && hasDemoAnswer) {
                setState(ST_SHOWING_ANSWER);
                stepTimerMs = 0;
            }

        // ---- Showing answer state (blink the correct answer) ----
        } else if (state == ST_SHOWING_ANSWER) {
            // Blink timing: beatMs 0 to 199 shows frame 1, 200 to 399 shows frame 2, and at 400 or
            // more it resets to 0 without changing the frame that tick. correctIndex comes from
            // GET ANSWER and must be 0 to 3.
            answerTimerMs += delta;
            beatMs        += delta;
            if (beatMs < 200) {
                choiceButtons[question.correctIndex].setFrame(1);
            } else if (beatMs < 400) {
                choiceButtons[question.correctIndex].setFrame(2);
            } else {
                beatMs = 0;
            }
            // answerTimerMs is not reset, so once it passes 1500 this branch runs on every frame
            // until nextScreen or the state changes. If neither hasAnswer nor isDemoMode is set,
            // the screen stays here.
            if (answerTimerMs >= 1500) {
                if (hasAnswer) {
                    nextScreen = NEXT_TABLE;
                } else if (isDemoMode) {
                    if (question.correctIndex == slotIndex) {
                        nextScreen = NEXT_NEW_QUESTION;
                    } else {
                        // A wrong demo answer opens the confirm box; leftSoftKey and rightSoftKey
                        // handle the reply.
                        setState(ST_PLAY_WAITING);
                        confirmBox.message = "Bạn đã trả lời sai. Bạn có muốn tiếp tục ?";
                        confirmBox.setTitle("HƯỚNG DẪN");
                    }
                }
            }
        }

        // ---- Process pending actions ----
        switch (pendingAction) {
            case PA_SEND_TIMEOUT: {
                // Example: shown at 1000 and timed out at 26000 gives 25000 ms.
                long elapsed = submittedAt - shownAt;
                if (midlet.myPlayer.state != 3) {
                    // Outside player state 3 the slot is replaced by 4; in state 3 the practice
                    // call sends the currently highlighted slot.
                    connection.sendAnswer(4, elapsed);
                } else {
                    connection.sendPracticeAnswer(slotIndex, elapsed);
                }
                pendingAction = PA_NONE;
                break;
            }
            case PA_QUIT_PRACTICE: {
                // The raw request is written only while connected; the pending action is cleared
                // in either case.
                if (((BaseGame) connection.clientState).connected) {
                    connection.writer.send("020RQ");
                }
                pendingAction = PA_NONE;
                break;
            }
            case PA_RETRY_DEMO: {
                if (((BaseGame) connection.clientState).connected) {
                    // The reply arrives as type 48 and is handled in onMessage.
                    connection.writer.send("048RQ");
                }
                pendingAction = PA_NONE;
                break;
            }
            case PA_SUBMIT: {
                // Same timing as the timeout case, but the selected slot is sent in both modes.
                long elapsed = submittedAt - shownAt;
                if (midlet.myPlayer.state != 3) {
                    connection.sendAnswer(slotIndex, elapsed);
                } else {
                    connection.sendPracticeAnswer(slotIndex, elapsed);
                }
                pendingAction = PA_NONE;
                break;
            }
        }

        // ---- Handle screen transitions ----
        switch (nextScreen) {
            // Disconnects before building the login screen, so the new screen starts from a closed
            // connection.
            case NEXT_LOGIN:
                ((GameController) this.clientState).disconnect();
                this.clientState.setScreen(new LoginScreen((GameController) this.clientState));
                break;

            case NEXT_NEW_QUESTION:
                // The constructor increments questNumber and loads the next question from gameId;
                // shownAt is set right after, so the new question's elapsed time counts from now.
                QuestionScreen newQ = new QuestionScreen((GameController) this.clientState, gameId);
                newQ.shownAt = System.currentTimeMillis();
                this.clientState.setScreen(newQ);
                break;

            case NEXT_TABLE:
                // The local player and every seated player return to state 0 unless they are in
                // state 2.
                if (midlet.myPlayer.state != 2) {
                    midlet.myPlayer.state = 0;
                }
                for (int i = 0; i < TableScreen.seatedPlayers.size(); i++) {
                    Player player = (Player)
                            TableScreen.seatedPlayers.elementAt(i);
                    if (player.state != 2) {
                        player.state = 0;
                    }
                }
                TableScreen table = new TableScreen((GameController) this.clientState, null);
                // answer is set only by an ANSWER (13) reply; without it the table gets no results
                // or answer text.
                if (answer != null) {
                    table.applyResults(answer);

                    // Build chat text showing the correct option
                    String ansText = "";
                    // A correctIndex outside 0 to 3 leaves the answer text empty.
                    if (question.correctIndex == 0) {
                        ansText = "A : " + question.optionA;
                    } else if (question.correctIndex == 1) {
                        ansText = "B : " + question.optionB;
                    } else if (question.correctIndex == 2) {
                        ansText = "C : " + question.optionC;
                    } else if (question.correctIndex == 3) {
                        ansText = "D : " + question.optionD;
                    }
                    table.answerText = ansText;
                    table.setState(8);

                    // If last question or forced end
                    if (questNumber == 10 || gameOverReceived) {
                        questNumber      = 10;
                        table.pendingRoomName = gameOverText;
                    }
                }
                this.clientState.setScreen(table);
                break;

            case NEXT_GAME_OVER:
                midlet.myPlayer.state = 0;
                this.clientState.setScreen(new GameOverScreen((GameController) this.clientState, gameOverText));
                break;
        }
    }

    // =========================================================================
    //  Rendering
    // =========================================================================

    /** Renders the full question screen with all UI elements. */
    public final void render(Graphics g) {
        // Everything below is painted in order, so later items cover earlier ones; the dialogs
        // come last.
        g.setColor(0, 44, 55);
        g.fillRect(0, 0, width, height);

        navBar.paint(g);
        submitButton.paint(g);
        counterPanel.paint(g);
        progressFrame.paint(g);
        progressBar.paint(g);
        for (int i = 0; i < choiceButtons.length; i++) {
            choiceButtons[i].paint(g);
        }

        // Timer display in progress circle
        drawDigits(g,
                secondsRemaining + "",
                progressFrame.getX() + progressFrame.getWidth() / 2 - 10,
                progressFrame.getY() + progressFrame.getHeight() / 2 - digitSheet.getHeight() / 2);

        // Question header
        TextUtil.drawLabel(g, "#" + questNumber + "/" + totalQuestions,
                -65536, 0,
                counterPanel.getX() + 5,
                counterPanel.getY() + 5);

        // Question text
        TextUtil.drawWrappedText(g, question.text,
                -16777216, 0,
                counterPanel.getX() + 5,
                counterPanel.getY() + 30,
                counterPanel.getWidth() - 10);

        // Answer options
        TextUtil.drawWrappedText(g, "A: " + question.optionA,
                -1, 0, choiceButtons[0].getX() + 20,
                choiceButtons[0].getY() + 5,
                choiceButtons[0].getWidth() - 20);
        TextUtil.drawWrappedText(g, "B: " + question.optionB,
                -1, 0, choiceButtons[1].getX() + 20,
                choiceButtons[1].getY() + 5,
                choiceButtons[1].getWidth() - 20);
        TextUtil.drawWrappedText(g, "C: " + question.optionC,
                -1, 0, choiceButtons[2].getX() + 20,
                choiceButtons[2].getY() + 5,
                choiceButtons[2].getWidth() - 20);
        TextUtil.drawWrappedText(g, "D: " + question.optionD,
                -1, 0, choiceButtons[3].getX() + 20,
                choiceButtons[3].getY() + 5,
                choiceButtons[3].getWidth() - 20);

        // Button labels (1, 3, 7, 9 / r, u, f, j / A, B, C, D)
        for (int i = 0; i < choiceLabels.length; i++) {
            TextUtil.drawLabel(g, choiceLabels[i],
                    -256, 0,
                    choiceButtons[i].getX() + 2,
                    choiceButtons[i].getY() + 5);
        }

        // Timeout notice, clock and right button
        if (midlet.myPlayer.state != 2) {
            // Outside mode 2 the right button and clock appear only while waiting for the result;
            // in mode 2 the right button is always drawn.
            if (state == ST_WAITING_RESULT) {
                if (isTimedOut) {
                    timeoutBox.paint(g);
                }
                if (clockIcon.isVisible()) {
                    clockIcon.paint(g);
                }
                rightButton.paint(g);
            }
        } else {
            rightButton.paint(g);
        }

        // Dialog overlays
        if (state == ST_RETRY_WAITING) {
            noticeBox.paint(g);
        }
        if (state == ST_PLAY_WAITING) {
            confirmBox.paint(g);
        }
        if (state == ST_ERROR) {
            errorBox.paint(g);
        }
    }

    /** Draws a custom digit string from the digit sprite sheet. */
    private void drawDigits(Graphics g, String text, int x, int y) {
        // The sheet holds 11 equal-width cells: digits map to cells by ch - 48 ('7' goes to cell
        // 7), and ':', '$' and 'x' share cell 10. With a 110 px sheet, charWidth is 10 and "25"
        // draws cell 2 at x and cell 5 at x + 11.
        int charWidth = digitSheet.getWidth() / 11;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // A space advances by one cell without drawing; drawn glyphs add 1 px of spacing.
            if (ch == ' ') {
                x += charWidth;
            } else {
                int offset;
                if (ch == ':' || ch == '$' || ch == 'x') {
                    offset = 10 * charWidth;
                } else {
                    offset = (ch - 48) * charWidth;
                }
                g.drawRegion(digitSheet, offset, 0,
                        charWidth, digitSheet.getHeight(),
                        Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += charWidth + 1;
            }
        }
    }

    // =========================================================================
    //  Cleanup
    // =========================================================================

    public final void release() {
        // Stops the response queue before dropping it. After release, update, render and input can
        // no longer run, because they dereference these fields.
        responseQueue.stop();
        responseQueue = null;
        noticeBox     = null;
        errorBox      = null;
        confirmBox    = null;
        question      = null;
        counterPanel  = null;
        choiceButtons = null;
        progressBar   = null;
        progressFrame = null;
        clockIcon     = null;
        digitSheet    = null;
        submitButton  = null;
        rightButton   = null;
        navBar        = null;
    }

    // =========================================================================
    //  Input — D-pad navigation (2×2 grid)
    //  [0] [1]  (top row: 1=left, 3=right)
    //  [2] [3]  (bottom row: 7=left, 9=right)
    // =========================================================================

    public final void moveUp() {
        // Up and down move by 2 between the rows 0/1 and 2/3; left and right move by 1 within a
        // row. Moves only act while idle and outside mode 2.
        if (state == ST_IDLE && midlet.myPlayer.state != 2) {
            if (slotIndex >= 2) {
                slotIndex -= 2;
            }
        }
    }

    /**
     * Only the top row (0, 1) moves down, to 2 or 3.
     */
    public final void moveDown() {
        if (state == ST_IDLE && midlet.myPlayer.state != 2) {
            if (slotIndex < 2) {
                slotIndex += 2;
            }
        }
    }

    /**
     * Only the left column (0, 2) moves right.
     */
    public final void moveRight() {
        if (state == ST_IDLE && midlet.myPlayer.state != 2) {
            if (slotIndex == 0 || slotIndex == 2) {
                slotIndex++;
            }
        }
    }

    /**
     * Only the right column (1, 3) moves left.
     */
    public final void moveLeft() {
        if (state == ST_IDLE && midlet.myPlayer.state != 2) {
            if (slotIndex == 1 || slotIndex == 3) {
                slotIndex--;
            }
        }
    }

    public final void fire() {
        // While idle, fire submits the highlighted slot; in player state 2 it does nothing here.
        if (state == ST_IDLE) {
            if (midlet.myPlayer.state != 2) {
                submittedAt   = System.currentTimeMillis();
                pendingAction = PA_SUBMIT;
                setState(ST_WAITING_RESULT);
            }
        } else if (state == ST_ERROR) {
            // Code 100 marks a lost connection, set in update(); any other error returns to the
            // table.
            if (errorBox.code == 100) {
                nextScreen = NEXT_LOGIN;
            } else {
                nextScreen = NEXT_TABLE;
            }
        } else if (state == ST_WAITING_RESULT) {
            // While waiting or showing the answer, fire only dismisses the timeout notice.
            if (isTimedOut) {
                isTimedOut = false;
            }
        } else if (state == ST_SHOWING_ANSWER) {
            if (isTimedOut) {
                isTimedOut = false;
            }
        }
    }

    public final void leftSoftKey() {
        // Only after a wrong demo answer, when the confirm box is up: requests a restart and shows
        // the notice box until the type 48 reply arrives.
        if (state == ST_PLAY_WAITING) {
            pendingAction = PA_RETRY_DEMO;
            setState(ST_RETRY_WAITING);
        }
    }

    public final void rightSoftKey() {
        // In player state 2, or while waiting for a result, this leaves for the table. After a
        // wrong demo answer it requests a quit, answered by type 20.
        if (midlet.myPlayer.state == 2 || state == ST_WAITING_RESULT) {
            nextScreen = NEXT_TABLE;
        } else if (state == ST_PLAY_WAITING) {
            pendingAction = PA_QUIT_PRACTICE;
            setState(ST_RETRY_WAITING);
        }
    }

    public final void handleKey(int keyCode) {
        // Player state 2 takes no answer keys.
        if (midlet.myPlayer.state == 2) return;

        // Key shortcuts on large touch screens (7, 9, *, # → slots 0, 1, 2, 3)
        if (this.clientState.isTouchDevice()
                && getWidth() >= 320
                && getHeight() >= 320) {
            // On large touch screens these four keys match the A to D layout; other keys fall
            // through to the maps below.
            switch (keyCode) {
                case Canvas.KEY_NUM7:  // '7' → slot 0
                    selectAnswer(0);
                    return;
                case Canvas.KEY_NUM9:  // '9' → slot 1
                    selectAnswer(1);
                    return;
                case Canvas.KEY_STAR:  // '*' → slot 2
                    selectAnswer(2);
                    return;
                case Canvas.KEY_POUND:  // '#' → slot 3
                    selectAnswer(3);
                    return;
                default:
                    break;
            }
        }

        // Numeric keypad (1, 3, 7, 9)
        if (PiPoOnline.keyPad) {
            // KeyMapper codes 201, 203, 207 and 209 pick slots 0 to 3. With keyPad set, any other
            // key is ignored and the letter table is never checked.
            int gameAction = KeyMapper.getInstance().map(keyCode);
            switch (gameAction) {
                case 201: selectAnswer(0); return;
                case 203: selectAnswer(1); return;
                case 207: selectAnswer(2); return;
                case 209: selectAnswer(3); return;
            }
            return;
        }

        // Key letter mapping (r, u, f, j) for QWERTY keyboards
        for (int i = 0; i < TextInput.keyCodes.length; i++) {
            // keyCodes and keyChars are read as parallel arrays; the matching character picks the
            // slot.
            if (keyCode == TextInput.keyCodes[i]) {
                if (TextInput.keyChars[i] == 'r') {
                    selectAnswer(0);
                    return;
                }
                if (TextInput.keyChars[i] == 'u') {
                    selectAnswer(1);
                    return;
                }
                if (TextInput.keyChars[i] == 'f') {
                    selectAnswer(2);
                    return;
                }
                if (TextInput.keyChars[i] == 'j') {
                    selectAnswer(3);
                    return;
                }
            }
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * A tap in the bottom-centre strip acts as fire() in any state and is checked before the
     * buttons.
     */
    public final void pointerReleased(int x, int y) {
        // Check submit button area
        if (isInside(x, y, getWidth() / 3, getHeight() - 40, width / 3, 40)) {
            fire();
            return;
        }

        if (state == ST_IDLE) {
            if (midlet.myPlayer.state == 2) return;
            // Tapping a choice submits at once, unlike the d-pad, which only moves the highlight
            // until fire().
            for (int i = 0; i < choiceButtons.length; i++) {
                if (isInside(x, y,
                        choiceButtons[i].getX(),
                        choiceButtons[i].getY(),
                        choiceButtons[i].getWidth(),
                        choiceButtons[i].getHeight())) {
                    selectAnswer(i);
                }
            }
        } else if (state == ST_PLAY_WAITING) {
            // The confirm box's yes and no areas reuse the soft-key handlers.
            if (confirmBox.isYesHit(x, y)) {
                leftSoftKey();
            } else if (confirmBox.isNoHit(x, y)) {
                rightSoftKey();
            }
        } else if (state == ST_WAITING_RESULT) {
            if (isTimedOut) {
                isTimedOut = false;
            }
        } else if (state == ST_SHOWING_ANSWER) {
            if (isTimedOut) {
                isTimedOut = false;
            }
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    // =========================================================================
    //  Network response handling
    // =========================================================================

    public final void onMessage(ServerMessage msg) {
        // Every handled reply appends to responseBuffer; a chunk with result -1 completes it. END
        // GAME keeps the text and sets hasAnswer, so the table follows after the answer is shown.
        if (msg.type == 21) {
            // END GAME
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("END GAME", responseBuffer);
            if (msg.result == -1) {
                gameOverReceived = true;
                hasAnswer        = true;
                gameOverText     = responseBuffer;
                responseBuffer   = "";
            }
        } else if (msg.type == 22) {
            // GET ANSWER
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("GET ANSWER", responseBuffer);
            if (msg.result == -1) {
                // A non-numeric buffer makes parseInt throw NumberFormatException out of
                // onMessage, leaving the buffer uncleared.
                question.correctIndex = Integer.parseInt(responseBuffer);
                // A match counts as correct: correctCount rises unless the player state is 3, and
                // score rises unless it is 2.
                if (question.correctIndex == slotIndex) {
                    if (midlet.myPlayer.state != 3) {
                        midlet.myPlayer.correctCount++;
                    }
                    if (midlet.myPlayer.state == 2) {
                        // Assigning the state field directly skips setState.
                        state = ST_WAITING_RESULT;
                    } else {
                        midlet.myPlayer.score++;
                    }
                    // Marks 1 (right) and 3 (wrong) are also tile indices for progressBar.
                    // questNumber must be at least 1 and within answers.
                    midlet.myPlayer.answers[questNumber - 1] = 1;
                } else {
                    // A wrong answer is recorded with mark 3 at the same 1-based position.
                    midlet.myPlayer.answers[questNumber - 1] = 3;
                }
                if (midlet.myPlayer.state == 2) {
                    state = ST_WAITING_RESULT;
                }
                // Lets update() move to showing the answer after its 500 ms wait.
                hasDemoAnswer  = true;
                responseBuffer = "";
            }
        } else if (msg.type == 13) {
            // ANSWER
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("ANSWER", responseBuffer);
            if (msg.result == -1) {
                // Stored for update(), which passes it to TableScreen.applyResults when going to
                // the table.
                answer         = responseBuffer;
                hasAnswer      = true;
                responseBuffer = "";
            }
        } else if (msg.type == 19) {
            // ANSWER PRACTICE
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("ANSWER PRACTICE", responseBuffer);
            if (msg.result == -1) {
                // The practice reply is only logged; nothing else reads it.
                responseBuffer = "";
            }
        } else if (msg.type == 47) {
            // ANSWER PLAY DEMO
            hasAnswer = false;
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("ANSWER PLAY DEMO", responseBuffer);
            if (msg.result == -1) {
                // Fields are separated by '&'; a first field of 1 counts as a correct answer.
                String[] result = TextUtil.split(responseBuffer, '&');
                if (Integer.parseInt(result[0]) == 1) {
                    midlet.myPlayer.correctCount++;
                }
                isDemoMode     = true;
                hasDemoAnswer  = true;
                responseBuffer = "";
            }
        } else if (msg.type == 46) {
            // START PLAY DEMO
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("START PLAY DEMO", responseBuffer);
            if (msg.result == -1) {
                // The reply becomes the game id used by the next question.
                gameId         = responseBuffer;
                isDemoMode     = true;
                responseBuffer = "";
            }
        } else if (msg.type == 20) {
            // QUIT PRACTICE
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("QUIT PRACRICE", responseBuffer);
            if (msg.result == -1) {
                // Only a reply starting with SUCCESS resets the counters and leaves for the table;
                // any other reply just clears the buffer.
                if (responseBuffer.startsWith("SUCCESS")) {
                    questNumber = 0;
                    midlet.myPlayer.setState(0);
                    midlet.myPlayer.practiceCounter = 0;
                    TableScreen.practiceMode = false;
                    nextScreen = NEXT_TABLE;
                }
                responseBuffer = "";
            }
        } else if (msg.type == 48) {
            // RESTART PLAY DEMO
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("RESTART PLAY DEMO", responseBuffer);
            if (msg.result == -1) {
                // Any reply not starting with FAIL is taken as the new game id. questNumber 0 plus
                // the constructor's increment gives question 1, since player state 3 keeps that
                // count.
                if (!responseBuffer.startsWith("FAIL")) {
                    gameId        = responseBuffer;
                    nextScreen    = NEXT_NEW_QUESTION;
                    questNumber   = 0;
                    midlet.myPlayer.setState(3);
                } else {
                    setState(ST_ERROR);
                    errorBox.message = "Không thể bắt đầu !";
                }
                responseBuffer = "";
            }
        } else if (msg.type == 73) {
            // GET TOTAL MONEY
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("TOTAL_GAME_MONEY", responseBuffer);
            if (msg.result == -1) {
                // Stored in TableScreen statics for the table to read later.
                TableScreen.payoutRate = Integer.parseInt(responseBuffer);
                responseBuffer         = "";
            }
        } else if (msg.type == 7) {
            // BET_MONEY_IN_QUESTION
            responseBuffer = responseBuffer + msg.data;
            ServerConnection.log("BET MONEY IN QUESTION", responseBuffer);
            if (msg.result == -1) {
                TableScreen.currentBet = Integer.parseInt(responseBuffer);
                responseBuffer         = "";
            }
        } else if (msg.type == 23) {
            // PASSWORD IN QUESTION
            responseBuffer = responseBuffer + msg.data;
            // The password text is never written to the log.
            ServerConnection.log("PASSWORD IN QUESTION", "***");
            if (msg.result == -1) {
                TableScreen.tablePassword = responseBuffer;
                responseBuffer            = "";
            }
        } else if (msg.type == 103) {
            // These types go to responseQueue untouched, without using responseBuffer.
            responseQueue.enqueue(msg);
        } else if (msg.type == 106) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 105) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 115) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 118) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 119) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 111) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 113) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 108) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 101) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 14) {
            responseQueue.enqueue(msg);
        } else if (msg.type == 78) {
            responseQueue.enqueue(msg);
        }
    }

    // =========================================================================
    //  BaseScreen2 hooks
    // =========================================================================

    protected final void paint(Graphics g) {
    }

    /**
     * Send failures are ignored here; a lost connection is caught by the connected check in
     * update().
     */
    public final void onSendFailed(boolean failed) {
    }

    // =========================================================================
    //  Helper Methods
    // =========================================================================

    /** Selects an answer slot and submits. */
    private void selectAnswer(int slot) {
        // Used by keys and taps that name a slot, so selecting and submitting happen together;
        // update() sends on its next call. It does not check the current state.
        slotIndex     = slot;
        pendingAction = PA_SUBMIT;
        setState(ST_WAITING_RESULT);
        submittedAt = System.currentTimeMillis();
        // Highlight the selected button
        for (int i = 0; i < choiceButtons.length; i++) {
            choiceButtons[i].setFrame(0);
        }
        // The highlight is set here because the idle branch that normally sets it stops running
        // once the state changes.
        choiceButtons[slotIndex].setFrame(2);
    }
}

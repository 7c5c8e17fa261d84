/*
 * Plays one full ten-round game at the table where alice is master (seat 0) and the Peer bob sits
 * at seat 1, then a practice game once bob has left. Each round, bob answers over the wire and the
 * test answers on the phone, in three ways: keys, a tap and the time-out. After every round it
 * checks the results state and compares both players' money with what the GameServer keeps. The
 * second test relies on the first leaving alice at the table, which is why the methods run in name
 * order. RESULT_TIME and EXP_PER_LEVEL are static fields shared with the server and are changed
 * while it runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bgate.game.Question;

import stubs.GameServer;

/**
 * A game of ten questions between the MIDlet (master alice, seat 1) and the Peer
 * bob, answered differently, with a level-up, then practice once bob has gone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableGameTest {

    static Peer bob;
    static TableScreen table;

    @BeforeClass
    public static void start() throws Exception {
        // results for 3.5 s instead of 11 (the client is back at the table about 2 s after them);
        // a level every 3 right answers
        GameServer.RESULT_TIME = 3500;
        GameServer.EXP_PER_LEVEL = 3;
        Phone.start(null);
        table = TableMasterTest.toTable("alice");
        // FIRE dismisses the one-time table guide box, so the table is in state 0 before bob
        // arrives.
        Phone.key(Phone.FIRE);
        // bob picks room index 0, joins table 0 without a password ("%"), which puts him at seat 1
        // beside alice, and gets ready; each await waits for the reply of that type.
        bob = Peer.loggedIn("bob");
        bob.send("003RQ##0");
        bob.await(3);
        bob.send("005RQ##0##%");
        bob.await(5);
        bob.send("008RQ");
        // Starting the game fails while a non-master seat is unready, so the test waits until the
        // client has seen bob's 105.
        Phone.waitFor("bob ready", () -> TableMasterTest.seat(1) != null && TableMasterTest.seat(1).state == 1);
    }

    static QuestionScreen question() throws Exception {
        Phone.waitForScreen(QuestionScreen.class);
        return (QuestionScreen) Phone.screen();
    }

    /** The money the server keeps for the name (035 asked by bob). */
    static int serverMoney(String name) throws Exception {
        // The 035 reply is name&gender&level&money&exp&gender, so field 3 is the money.
        bob.send("035RQ##" + name);
        return Integer.parseInt(bob.await(35).split("&")[3]);
    }

    @Test
    public void aGameOfTenQuestions() throws Exception {
        Phone.key(Phone.FIRE);
        for (int round = 0; round < 10; round++) {
            // Each round begins with an 11 sent to every player, bob included, so this keeps bob
            // in step with the phone's question screen.
            bob.await(11);
            QuestionScreen screen = question();
            assertEquals(round + 1, QuestionScreen.questNumber);
            Question q = (Question) Phone.field(screen, "question");
            int right = q.correctIndex;
            // alice is right in even rounds, bob in rounds 1 and 3 only; never the same answer
            int mine = round % 2 == 0 ? right : (right + 1) % 4;
            // bob answers 3000 ms in; when right he scores 1 + (30000 - 3000) / 1000 = 28. Alice
            // ends up right in rounds 0, 2, 4, 6 and 8 (5 in all), bob in rounds 1 and 3 (2 in
            // all).
            bob.send("022RQ##" + (round == 1 || round == 3 ? right : (right + 2) % 4) + "##3000");
            assertEquals(String.valueOf(right), bob.await(22));
            if (round == 4) {
                // The server reads RESULT_TIME in endRound, which alice's answer triggers, so the
                // value must be raised before she answers. In round 4 alice has her third right
                // answer, and with EXP_PER_LEVEL 3 her level becomes 1 + 3 / 3 = 2.
                GameServer.RESULT_TIME = 11000; // time for the level-up box at the table
            }
            if (round == 2) {
                // Round 2 taps the centre of the choice sprite instead of pressing a key.
                Sprite button = ((Sprite[]) Phone.field(screen, "choiceButtons"))[mine];
                Phone.tap(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
            } else if (round == 9) {
                // left alone: answered for at 5 s left (the count starts at 7 here, not 30). The
                // client scores the highlighted slot (0 unless moved) against the right answer,
                // so it is moved off a right slot 0 to keep this round wrong.
                if (right == 0) {
                    Phone.key(Phone.RIGHT);
                }
                // The field is private, so reflection sets it.
                Field count = QuestionScreen.class.getDeclaredField("secondsRemaining");
                count.setAccessible(true);
                count.setInt(screen, 7);
                Phone.waitFor("the auto-answer", () -> (Boolean) Phone.field(screen, "isTimedOut"));
            } else {
                // Character i of "rufj" is the key for slot i; for example slot 2 is typed as "f".
                Phone.type("rufj".substring(mine, mine + 1));
            }
            Phone.waitFor("the blink", () -> screen.state == 5);
            assertEquals(right, q.correctIndex);
            Phone.waitForScreen(TableScreen.class);
            table = (TableScreen) Phone.screen();
            assertEquals(8, table.state);
            if (round == 4) {
                GameServer.RESULT_TIME = 3500;
                Phone.waitFor("level-up", () -> table.state == 9);
                assertEquals("QUÀ TẶNG", Phone.field(Phone.field(table, "infoBox"), "title"));
            }
            // Each round's payout has reached the server by now, so the client's money must match
            // it.
            assertEquals(serverMoney("alice"), Phone.midlet.myPlayer.money);
            assertEquals(serverMoney("bob"), TableMasterTest.seat(1).money);
        }
        // The 21 lists players by number of right answers, best first: "0/5/money" for alice at
        // seat 0 and "1/2/money" for bob at seat 1, matching the five and two traced above.
        String[] end = bob.await(21).split("&");
        Phone.waitForScreen(GameOverScreen.class);
        assertEquals("Thắng cuộc: alice (5 điểm)", Phone.field(Phone.screen(), "winnerText"));
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(TableScreen.class);
        table = (TableScreen) Phone.screen();
        assertEquals("END", end[0]);
        assertEquals("0/5/" + Phone.midlet.myPlayer.money, end[2]);
        assertEquals("1/2/" + TableMasterTest.seat(1).money, end[3]);
        assertEquals(5, Phone.midlet.myPlayer.score);
        assertEquals(0, QuestionScreen.questNumber);
        assertFalse(TableScreen.practiceMode);
        for (int i = 0; i < 10; i++) {
            assertEquals(2, Phone.midlet.myPlayer.answers[i]);
        }
        assertEquals(7, ((ScrollMenu) Phone.field(table, "menu")).items.length);
    }

    @Test
    public void bPracticeAlone() throws Exception {
        // bob leaves with 012, so alice sits alone and FIRE starts practice instead of a game.
        bob.send("012RQ");
        Phone.waitFor("alone", () -> TableScreen.seatedPlayers.size() == 0);
        Phone.key(Phone.FIRE);
        QuestionScreen first = question();
        assertEquals(3, Phone.midlet.myPlayer.state);
        int right = ((Question) Phone.field(first, "question")).correctIndex;
        // A right practice answer moves the server's line on by one, as the client does, so the
        // next question is numbered 2.
        Phone.type("rufj".substring(right, right + 1));
        Phone.waitFor("the next question", () -> Phone.screen() != first && Phone.screen() instanceof QuestionScreen);
        QuestionScreen second = (QuestionScreen) Phone.screen();
        assertEquals(2, QuestionScreen.questNumber);
        Question q = (Question) Phone.field(second, "question");
        right = q.correctIndex;
        // Slot (right + 1) % 4 is always wrong, which brings up the retry offer (state 2).
        Phone.type("rufj".substring((right + 1) % 4, (right + 1) % 4 + 1));
        Phone.waitFor("retry offer", () -> second.state == 2);
        assertEquals("the server's next line is the client's", right, q.correctIndex);
        // The left soft key starts a new practice, so the numbering restarts at 1.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("a new practice", () -> Phone.screen() != second);
        QuestionScreen third = question();
        assertEquals(1, QuestionScreen.questNumber);
        right = ((Question) Phone.field(third, "question")).correctIndex;
        Phone.type("rufj".substring((right + 1) % 4, (right + 1) % 4 + 1));
        Phone.waitFor("retry offer", () -> third.state == 2);
        // The right soft key leaves practice and returns to the table in state 0 with practice
        // mode off.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(TableScreen.class);
        assertEquals(0, Phone.screen().state);
        assertFalse(TableScreen.practiceMode);
        assertEquals(0, Phone.midlet.myPlayer.state);
    }
}

// A stand-in for the game's server, written from the client's requests; billing and SMS are not rebuilt.
package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One server for login and game on one port (the client's GameConfig points both there).
 *
 * Wire: the client writes DataOutputStream.writeUTF("NNNRQ##arg##arg"). The server answers with
 * writeInt(type), writeInt(result), writeUTF(data); data is cut into parts of at most 500 chars,
 * every part but the last carries its index as result, the last carries -1. A reply's type is the
 * request's code; pushes use the types the client's screens listen for.
 *
 * State lives in memory only: accounts, who is logged in, rooms with tables, games, mailboxes.
 * Billing is not rebuilt: activation (099), SMS coins (088), scratch cards (077), the monthly gift
 * (076) and the balance check (065) always answer unpaid, so accounts are never activated and 040
 * never answers ER_6.
 *
 * Start: GameServer.start(port, updateText) (79 is pushed at 001 only when an update text is
 * given), GameServer.stop(). From the repository root:
 * java stubs/GameServer.java [port] [update notice text]   (port 5555 by default)
 */
public class GameServer {

    static final int ROOMS = 4;
    static final int TABLES = 10;
    static final int SEATS = 8;
    static final int QUESTIONS_PER_GAME = 10;
    static final int START_MONEY = 2000;
    static final int MIN_BET = 10;
    /** A player needs 18 times the bet to sit down or get ready (the client's own rule). */
    static final int BET_FACTOR = 18;
    /** The client answers by itself 25 s into a question; a silent player is cut off here. */
    static final long ANSWER_TIME = 35000;
    /**
     * The client shows the answer up to 2 s and the results 8 s before it takes the next 11. Not
     * final: a test may shorten it (the client takes an 11 at the table at any time after it is
     * back from the question, about 2 s after the results).
     */
    public static long RESULT_TIME = 11000;
    /** Avatar prices travel in hundreds of coins (Player.getPriceRate()). */
    static final int PRICE_RATE = 100;
    static final int[] AVATAR_PRICES = {5, 5, 10, 10, 15, 15, 20, 20, 30, 30, 50, 50};
    /** Right answers (exp) per level. Not final: a test may lower it to see a level-up sooner. */
    public static int EXP_PER_LEVEL = 10;
    static final int PART = 500;
    /** Push 67: ?&sn1&sn2&sn3&sn4&partner (GAMEHUB: no distributor code). */
    static final String SERVICE_NUMBERS = "SN&8000&8100&8200&8300&GAMEHUB";

    private static final List<GameServer> running = new ArrayList<GameServer>();

    /**
     * Starts a server on the port and returns it once it accepts connections; a non-empty
     * updateText is pushed as 79 (update notice) at every 001.
     */
    public static GameServer start(int port, String updateText) {
        GameServer server;
        try {
            server = new GameServer(port, updateText);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (running) {
            running.add(server);
        }
        return server;
    }

    /** Stops every server started here and closes their connections. */
    public static void stop() {
        List<GameServer> servers;
        synchronized (running) {
            servers = new ArrayList<GameServer>(running);
            running.clear();
        }
        for (GameServer server : servers)
            server.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5555;
        String update = null;
        if (args.length > 1) {
            StringBuilder text = new StringBuilder();
            for (int i = 1; i < args.length; i++)
                text.append(i > 1 ? " " : "").append(args[i]);
            update = text.toString();
        }
        log = true;
        GameServer server = start(port, update);
        System.out.println("Stand-in game server on port " + port + ", " + server.answers.length
                + " questions" + (update != null ? ", update notice: " + update : ""));
        server.acceptThread.join();
    }

    static boolean log;

    // ---------------------------------------------------------------------------------------
    // State

    static class Account {
        int id;
        String name;
        String password;
        int gender;
        int level = 1;
        int money = START_MONEY;
        int score;
        int exp;
        int avatar;
        List<String> friends = new ArrayList<String>();
        List<Note> notes = new ArrayList<Note>();
        /** Score gained in the current week and month (since the server started). */
        int weekScore, weekKey, monthScore, monthKey;
    }

    /** A mailbox entry. kind: 0 system, 2 private message, 1 friend request (027's types). */
    static class Note {
        int id;
        int kind;
        Account from;
        String text;
        String date;
        boolean read;
    }

    static class Table {
        int room;
        int index;
        int bet = MIN_BET;
        String password;
        Conn[] seats = new Conn[SEATS];
        boolean[] ready = new boolean[SEATS];
        int master = -1;
        Game game;
    }

    static class Game {
        int serial;
        int[] questions;
        /** Index of the current question, 0 to 9. */
        int round = -1;
        boolean open;
        List<Conn> players = new ArrayList<Conn>();
        Map<Conn, int[]> answers = new HashMap<Conn, int[]>();
        Map<Conn, Integer> right = new HashMap<Conn, Integer>();
        TimerTask timeout;
    }

    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final String updateText;
    private final Timer timer = new Timer(true);
    private final Random random = new Random();
    private final int port;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Conn> conns = new ArrayList<Conn>();
    private final Table[][] tables = new Table[ROOMS][TABLES];
    /** The right option (0-3) of each line of the question pool. */
    private final int[] answers;
    private int nextAccountId = 100001;
    private int nextNoteId = 1;
    private int nextSerial = 1;

    GameServer(int port, String updateText) throws IOException {
        this.port = port;
        this.updateText = updateText != null && updateText.length() > 0 ? updateText : null;
        this.answers = loadAnswers();
        for (int r = 0; r < ROOMS; r++) {
            for (int t = 0; t < TABLES; t++) {
                tables[r][t] = new Table();
                tables[r][t].room = r;
                tables[r][t].index = t;
            }
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stand-in server " + port);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Reads the pool the client ships ("text|A|B|C|D|k" a line), as Question.load counts it. */
    private static int[] loadAnswers() throws IOException {
        InputStream in = GameServer.class.getResourceAsStream("/questions.txt");
        if (in == null)
            in = new FileInputStream("src/main/resources/questions.txt");
        List<Integer> list = new ArrayList<Integer>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
            list.add(Integer.valueOf(line.substring(line.lastIndexOf('|') + 1)));
        reader.close();
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Conn conn = new Conn(socket);
                synchronized (this) {
                    conns.add(conn);
                }
                // The service numbers go to every connection first: the login screen needs them
                // for the activation and password SMS, which may come before any login.
                send(conn, 67, SERVICE_NUMBERS);
                Thread thread = new Thread(conn, "stand-in client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void close() {
        timer.cancel();
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        List<Conn> all;
        synchronized (this) {
            all = new ArrayList<Conn>(conns);
        }
        for (Conn conn : all)
            conn.close();
    }

    // ---------------------------------------------------------------------------------------
    // Connections

    class Conn implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        Account account;
        /** Logged in to the game (001): this is the session ER_4 looks for. */
        boolean session;
        int room = -1;
        Table table;
        int seat = -1;
        /** Practice of a master alone, and the pool line it is on. */
        boolean practicing;
        int practiceLine;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                while (true) {
                    String frame = in.readUTF();
                    try {
                        handle(this, frame);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
                dropped(this);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        String name() {
            return account != null ? account.name : "?";
        }
    }

    /** Sends data as type, in parts of at most PART chars. */
    private void send(Conn conn, int type, String data) {
        if (log)
            System.out.println("-> " + conn.name() + " " + type + " " + data);
        try {
            synchronized (conn.out) {
                int parts = Math.max(1, (data.length() + PART - 1) / PART);
                for (int i = 0; i < parts; i++) {
                    String part = data.substring(i * PART, Math.min(data.length(), (i + 1) * PART));
                    conn.out.writeInt(type);
                    conn.out.writeInt(i == parts - 1 ? -1 : i);
                    conn.out.writeUTF(part);
                }
                conn.out.flush();
            }
        } catch (IOException e) {
            conn.close();
        }
    }

    /** Room events go to the players in the room who are not at a table. */
    private void toRoom(int room, int type, String data) {
        for (Conn c : conns) {
            if (c.session && c.room == room && c.table == null)
                send(c, type, data);
        }
    }

    /** Table events go to the players at the table, but for the one who caused them. */
    private void toTable(Table table, Conn except, int type, String data) {
        for (Conn c : table.seats) {
            if (c != null && c != except)
                send(c, type, data);
        }
    }

    private void schedule(long delay, final Runnable action) {
        try {
            timer.schedule(task(action), delay);
        } catch (IllegalStateException e) {
            // stopped
        }
    }

    private TimerTask task(final Runnable action) {
        return new TimerTask() {
            public void run() {
                synchronized (GameServer.this) {
                    action.run();
                }
            }
        };
    }

    private synchronized void dropped(Conn conn) {
        if (!conns.remove(conn))
            return;
        leaveTable(conn);
        conn.room = -1;
        conn.session = false;
    }

    // ---------------------------------------------------------------------------------------
    // Requests

    private synchronized void handle(Conn c, String frame) {
        if (log)
            System.out.println("<- " + c.name() + " " + frame);
        // "NNNRQ##a##b"
        int code = Integer.parseInt(frame.substring(0, 3));
        String[] a = args(frame, 8);
        switch (code) {
        case 2: register(c, a); break;
        case 40: loginMaster(c, a); break;
        case 1: loginGame(c, a); break;
        case 3: selectRoom(c, a); break;
        case 6: quitRoom(c); break;
        case 5: joinTable(c, a); break;
        case 12: quitTable(c); break;
        case 7: setBet(c, a); break;
        case 8: setReady(c, true); break;
        case 9: setReady(c, false); break;
        case 11: startGame(c); break;
        case 22: answer(c, a); break;
        case 14: chat(c, frame); break;
        case 23: setPassword(c, a); break;
        case 24: removePassword(c); break;
        case 33: kick(c, a); break;
        case 35: info(c, a); break;
        case 28: askFriend(c, a); break;
        case 49: invite(c); break;
        case 51: acceptInvite(c, a); break;
        case 46: startPractice(c); break;
        case 47: practiceAnswer(c, a); break;
        case 48: restartPractice(c); break;
        case 20: quitPractice(c); break;
        case 25: privateMessage(c, frame); break;
        case 26: markRead(c, a); break;
        case 27: mailbox(c, a); break;
        case 29: answerFriend(c, a, true); break;
        case 30: answerFriend(c, a, false); break;
        case 32: friendList(c); break;
        case 36: buyAvatar(c, a); break;
        case 37: avatarList(c); break;
        case 43: send(c, 43, ranking(0)); break;
        case 44: send(c, 44, ranking(1)); break;
        case 59: send(c, 59, ranking(2)); break;
        case 63: send(c, 63, ranking(3)); break;
        case 72: checkChangePassword(c, a); break;
        case 99: // activation by SMS: billing never confirms it
        case 88: // coins by SMS
        case 65: // balance check after a deposit
        case 64: // confirmation after an activation
            send(c, code, "FAIL");
            break;
        case 77: // scratch card: card##PIN##serial##phone##provider##version; a card without PIN
            // or serial is refused before billing would be asked
            send(c, 77, a[1].length() == 0 || a[2].length() == 0
                    ? "FAIL&Mã thẻ hoặc số seri không hợp lệ !" : "FAIL&Nạp thẻ không thành công !");
            break;
        case 76: // monthly gift by SMS; 61 (transaction) tells the room list it failed
            send(c, 76, "FAIL");
            send(c, 61, "FAIL");
            break;
        }
    }

    /** The "##"-separated arguments after "NNNRQ"; missing ones are "". */
    private static String[] args(String frame, int count) {
        String[] result = new String[count];
        String[] parts = frame.length() > 5 ? frame.substring(5).split("##", -1) : new String[0];
        for (int i = 0; i < count; i++)
            result[i] = i + 1 < parts.length ? parts[i + 1] : "";
        return result;
    }

    /** Everything after the first argument separator, for free text that may hold "##". */
    private static String rest(String frame, int skip) {
        int at = 5;
        for (int i = 0; i <= skip; i++) {
            at = frame.indexOf("##", at);
            if (at < 0)
                return "";
            at += 2;
        }
        return frame.substring(at);
    }

    /** Free text inside '&' and '/' separated payloads. */
    private static String clean(String text) {
        return text.replace('&', ' ').replace('/', ' ').trim();
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private Account account(String name) {
        return accounts.get(name.toLowerCase());
    }

    private Conn online(Account account) {
        for (Conn c : conns) {
            if (c.session && c.account == account)
                return c;
        }
        return null;
    }

    // 002 name##pass##gender##partner##device##version -> SUCCESS&id | FAIL&ER_1 (taken) |
    // FAIL&ER_2 (invalid: 2 to 16 letters, digits or '_')
    private void register(Conn c, String[] a) {
        String name = a[0];
        if (!name.matches("[A-Za-z0-9_]{2,16}")) {
            send(c, 2, "FAIL&ER_2");
            return;
        }
        if (account(name) != null) {
            send(c, 2, "FAIL&ER_1");
            return;
        }
        Account acc = new Account();
        acc.id = nextAccountId++;
        acc.name = name;
        acc.password = a[1];
        acc.gender = toInt(a[2], 0) == 1 ? 1 : 0;
        accounts.put(name.toLowerCase(), acc);
        addNote(acc, 0, null, "Chào mừng " + name + " đến với đấu trường. Bạn được tặng "
                + START_MONEY + " xu để bắt đầu.");
        send(c, 2, "SUCCESS&" + acc.id);
    }

    // 040 name##pass##version. Pushes 75, 70 go just ahead of the 40 reply, so the login
    // screen has them before it moves on to the server list.
    private void loginMaster(Conn c, String[] a) {
        Account acc = account(a[0]);
        if (acc == null || !acc.password.equals(a[1])) {
            send(c, 40, "FAIL&ER_3");
            return;
        }
        if (online(acc) != null) {
            send(c, 40, "FAIL&ER_4");
            return;
        }
        c.account = acc;
        // subscription&days&syntax&price
        send(c, 75, "0&0&QUIZ&15000");
        // scratch cards label/code
        send(c, 70, cardList());
        // id&score&level&money&exp (no items follow)
        send(c, 40, acc.id + "&" + acc.score + "&" + acc.level + "&" + acc.money + "&" + acc.exp);
    }

    private static String cardList() {
        return "Viettel/VTT&Mobifone/VMS&Vinaphone/VNP";
    }

    // 001 name##pass##version -> room counts c0&c1&... ; FAIL&ER_3, FAIL&ER_4. Pushed first:
    // 76 monthly offer serviceNo&coins&code, 68 card list, 79 update notice when given.
    private void loginGame(Conn c, String[] a) {
        Account acc = account(a[0]);
        if (acc == null || !acc.password.equals(a[1])) {
            send(c, 1, "FAIL&ER_3");
            return;
        }
        Conn other = online(acc);
        if (other != null && other != c) {
            send(c, 1, "FAIL&ER_4");
            return;
        }
        c.account = acc;
        c.session = true;
        send(c, 76, "8300&5000&QUA");
        send(c, 68, cardList());
        if (updateText != null)
            send(c, 79, updateText);
        send(c, 1, roomCounts());
    }

    private String roomCounts() {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < ROOMS; r++) {
            int n = 0;
            for (Conn c : conns) {
                if (c.session && c.room == r)
                    n++;
            }
            s.append(r > 0 ? "&" : "").append(n);
        }
        return s.toString();
    }

    // 003 room -> table list | FAIL
    private void selectRoom(Conn c, String[] a) {
        int room = toInt(a[0], -1);
        if (room < 0 || room >= ROOMS) {
            send(c, 3, "FAIL");
            return;
        }
        leaveTable(c);
        c.room = room;
        send(c, 3, tableList(room));
    }

    /** count&id/bet/status/seat0/.../seat7&... ; status 1 password, +2 playing; "%" empty. */
    private String tableList(int room) {
        StringBuilder s = new StringBuilder().append(TABLES);
        for (Table t : tables[room]) {
            s.append('&').append(t.index).append('/').append(t.bet).append('/').append(status(t));
            for (Conn seated : t.seats)
                s.append('/').append(seated != null ? seated.account.name : "%");
        }
        return s.toString();
    }

    private static int status(Table t) {
        return (t.password != null ? 1 : 0) + (t.game != null ? 2 : 0);
    }

    // 006 -> id&score&money&level&exp&c0&c1... (room counts after leaving)
    private void quitRoom(Conn c) {
        leaveTable(c);
        c.room = -1;
        Account acc = c.account;
        send(c, 6, acc.id + "&" + acc.score + "&" + acc.money + "&" + acc.level + "&" + acc.exp
                + "&" + roomCounts());
    }

    // 005 table##password -> SUCCESS (empty table: seat 0, master) | table data |
    // FAIL&ER_9 (password) | FAIL&ER_10 (money under 18 x bet) | FAIL (full or playing)
    private void joinTable(Conn c, String[] a) {
        int index = toInt(a[0], -1);
        if (c.room < 0 || index < 0 || index >= TABLES || c.table != null) {
            send(c, 5, "FAIL");
            return;
        }
        Table t = tables[c.room][index];
        if (t.game != null || freeSeat(t) < 0) {
            send(c, 5, "FAIL");
            return;
        }
        if (t.password != null && !t.password.equals(a[1])) {
            send(c, 5, "FAIL&ER_9");
            return;
        }
        if (c.account.money < BET_FACTOR * t.bet) {
            send(c, 5, "FAIL&ER_10");
            return;
        }
        boolean empty = t.master < 0;
        sit(c, t);
        send(c, 5, empty ? "SUCCESS" : tableData(c));
    }

    private static int freeSeat(Table t) {
        for (int i = 0; i < SEATS; i++) {
            if (t.seats[i] == null)
                return i;
        }
        return -1;
    }

    /** Seats the player at the lowest free seat and tells the table (101) and the room (102). */
    private void sit(Conn c, Table t) {
        int seat = freeSeat(t);
        c.table = t;
        c.seat = seat;
        c.room = t.room;
        t.seats[seat] = c;
        t.ready[seat] = false;
        if (t.master < 0)
            t.master = seat;
        Account acc = c.account;
        toTable(t, c, 101, acc.name + "&" + seat + "&" + acc.money + "&" + acc.gender + "&"
                + acc.score + "&" + acc.exp);
        toRoom(t.room, 102, t.index + "&" + seat);
    }

    /**
     * What a player joining a table gets: money&practicing&ownSeat&seat0&...&seat7, a seat being
     * name/ready/money/role/chips/points/exp (role 1 master, 0 player; chips is the gender, shown
     * by the info panel) or "%". practicing is 1 while the master practises alone.
     */
    private String tableData(Conn c) {
        Table t = c.table;
        Conn master = t.seats[t.master];
        StringBuilder s = new StringBuilder();
        s.append(c.account.money).append('&').append(master.practicing ? 1 : 0).append('&').append(c.seat);
        for (int i = 0; i < SEATS; i++) {
            Conn p = t.seats[i];
            if (p == null) {
                s.append("&%");
                continue;
            }
            Account acc = p.account;
            s.append('&').append(acc.name).append('/').append(t.ready[i]).append('/').append(acc.money)
                    .append('/').append(i == t.master ? 1 : 0).append('/').append(acc.gender)
                    .append('/').append(acc.score).append('/').append(acc.exp);
        }
        return s.toString();
    }

    // 012 -> table list of the room | FAIL
    private void quitTable(Conn c) {
        if (c.room < 0) {
            send(c, 12, "FAIL");
            return;
        }
        leaveTable(c);
        send(c, 12, tableList(c.room));
    }

    /**
     * Takes the player off the table: 108 seat&newMaster (-1 when the master stays) to the table,
     * 109 table&seat&playersLeft&status to the room. A new master clears every ready flag. An
     * emptied table goes back to bet 10 without password (104 to the room if the bet changes).
     */
    private void leaveTable(Conn c) {
        Table t = c.table;
        if (t == null)
            return;
        int seat = c.seat;
        t.seats[seat] = null;
        t.ready[seat] = false;
        c.table = null;
        c.seat = -1;
        c.practicing = false;
        Game game = t.game;
        if (game != null && game.players.remove(c)) {
            game.answers.remove(c);
            if (game.players.isEmpty())
                endGame(t, false);
            else if (game.open && game.answers.size() >= game.players.size())
                endRound(t);
        }
        int newMaster = -1;
        if (seat == t.master) {
            t.master = -1;
            for (int i = 0; i < SEATS; i++) {
                if (t.seats[i] != null) {
                    t.master = i;
                    break;
                }
            }
            newMaster = t.master;
            for (int i = 0; i < SEATS; i++)
                t.ready[i] = false;
        }
        int left = 0;
        for (Conn p : t.seats) {
            if (p != null)
                left++;
        }
        if (left == 0) {
            t.password = null;
            if (t.bet != MIN_BET) {
                t.bet = MIN_BET;
                toRoom(t.room, 104, t.index + "&" + t.bet);
            }
        }
        toTable(t, null, 108, seat + "&" + newMaster);
        toRoom(t.room, 109, t.index + "&" + seat + "&" + left + "&" + status(t));
    }

    private boolean isMaster(Conn c) {
        return c.table != null && c.table.master == c.seat;
    }

    // 007 bet -> SUCCESS | FAIL ; 103 bet to the table, 104 table&bet to the room
    private void setBet(Conn c, String[] a) {
        int bet = toInt(a[0], -1);
        if (!isMaster(c) || c.table.game != null || bet < 0
                || (long) bet * BET_FACTOR > c.account.money) {
            send(c, 7, "FAIL");
            return;
        }
        Table t = c.table;
        t.bet = bet;
        for (int i = 0; i < SEATS; i++)
            t.ready[i] = false;
        send(c, 7, "SUCCESS");
        toTable(t, c, 103, String.valueOf(bet));
        toRoom(t.room, 104, t.index + "&" + bet);
    }

    // 008 / 009 -> SUCCESS | FAIL ; 105 / 106 seat to the table
    private void setReady(Conn c, boolean ready) {
        int code = ready ? 8 : 9;
        Table t = c.table;
        if (t == null || isMaster(c) || t.game != null
                || (ready && c.account.money < BET_FACTOR * t.bet)) {
            send(c, code, "FAIL");
            return;
        }
        t.ready[c.seat] = ready;
        send(c, code, "SUCCESS");
        toTable(t, c, ready ? 105 : 106, String.valueOf(c.seat));
    }

    // 014 text -> 14 seat&text to the rest of the table (the sender shows its own line; the
    // client splits this on '&' only, so '/' of the emoticons stays)
    private void chat(Conn c, String frame) {
        String text = rest(frame, 0).replace('&', ' ').trim();
        if (c.table == null || text.length() == 0)
            return;
        toTable(c.table, c, 14, c.seat + "&" + text);
    }

    // 023 password -> SUCCESS | FAIL ; 111 password to the table, 112 table to the room
    private void setPassword(Conn c, String[] a) {
        String password = a[0];
        if (!isMaster(c) || password.length() == 0 || password.equals("%")) {
            send(c, 23, "FAIL");
            return;
        }
        Table t = c.table;
        t.password = password;
        send(c, 23, "SUCCESS");
        toTable(t, c, 111, password);
        toRoom(t.room, 112, String.valueOf(t.index));
    }

    // 024 -> SUCCESS | FAIL ; 113 "%" (no password) to the table, 114 table to the room
    private void removePassword(Conn c) {
        if (!isMaster(c)) {
            send(c, 24, "FAIL");
            return;
        }
        Table t = c.table;
        t.password = null;
        send(c, 24, "SUCCESS");
        toTable(t, c, 113, "%");
        toRoom(t.room, 114, String.valueOf(t.index));
    }

    // 033 seat -> SUCCESS | FAIL ; 118 to the kicked player, 119 seat to the rest of the table,
    // 120 table&seat to the room. The kicked player stays in the room and leaves with 012.
    private void kick(Conn c, String[] a) {
        int seat = toInt(a[0], -1);
        Table t = c.table;
        if (!isMaster(c) || t.game != null || seat < 0 || seat >= SEATS || seat == c.seat
                || t.seats[seat] == null) {
            send(c, 33, "FAIL");
            return;
        }
        Conn kicked = t.seats[seat];
        t.seats[seat] = null;
        t.ready[seat] = false;
        kicked.table = null;
        kicked.seat = -1;
        send(c, 33, "SUCCESS");
        send(kicked, 118, String.valueOf(seat));
        toTable(t, c, 119, String.valueOf(seat));
        toRoom(t.room, 120, t.index + "&" + seat);
    }

    // 035 name -> name&gender&level&money&exp&gender (the last field is what the panel shows)
    private void info(Conn c, String[] a) {
        Account acc = account(a[0]);
        if (acc == null) {
            send(c, 35, "FAIL");
            return;
        }
        send(c, 35, acc.name + "&" + acc.gender + "&" + acc.level + "&" + acc.money + "&" + acc.exp
                + "&" + acc.gender);
    }

    // 049 room##table -> SUCCESS ; 50 inviter&room&table&bet to every player of the room who is
    // not at this table and not in a running game or practice
    private void invite(Conn c) {
        Table t = c.table;
        if (t == null) {
            send(c, 49, "FAIL");
            return;
        }
        for (Conn p : conns) {
            if (!p.session || p.room != t.room || p.table == t || p.practicing)
                continue;
            if (p.table != null && p.table.game != null)
                continue;
            send(p, 50, c.account.name + "&" + t.room + "&" + t.index + "&" + t.bet);
        }
        send(c, 49, "SUCCESS");
    }

    // 051 room##table -> table data (as for 005, own seat included) | FAIL
    private void acceptInvite(Conn c, String[] a) {
        int room = toInt(a[0], -1);
        int index = toInt(a[1], -1);
        if (room < 0 || room >= ROOMS || index < 0 || index >= TABLES) {
            send(c, 51, "FAIL");
            return;
        }
        Table t = tables[room][index];
        if (t == c.table || t.game != null || freeSeat(t) < 0
                || c.account.money < BET_FACTOR * t.bet) {
            send(c, 51, "FAIL");
            return;
        }
        leaveTable(c);
        c.room = room;
        sit(c, t);
        send(c, 51, tableData(c));
    }

    // ---------------------------------------------------------------------------------------
    // Game: 10 questions. Each round every player gets 11 serial/line, answers with 022
    // slot##ms and gets 22 (the right option) at once. When all have answered or the time is up,
    // the table gets 73 (what each winner takes) and 13 seat/rank/score/hand for seats 0-7 ("%"
    // for a seat not in the game). Payout rule: a right answer scores 1 + the whole seconds left
    // of 30, a wrong or missing one -1; every -1 pays the bet (at most what it has) into the pot;
    // the best score takes the pot (split between equal best scores, the remainder to the first
    // seat). When nobody is right, nobody pays and the wrong answers score 0. This is the rule
    // TableScreen.applyResults shows. After the 10th round 21 END&winnerScore&seat/right/money...
    // (best first, "%" filling to 8) ends the game. It follows the last 13 at once, while the
    // players are still on the question screen, which hands it through the table to the
    // game-over screen (a player already back at the table ends the game there).

    // 011 -> 11 serial/line to every player | FAIL
    private void startGame(Conn c) {
        Table t = c.table;
        if (!isMaster(c) || t.game != null || c.practicing || t.bet < MIN_BET) {
            send(c, 11, "FAIL");
            return;
        }
        Game game = new Game();
        for (int i = 0; i < SEATS; i++) {
            Conn p = t.seats[i];
            if (p == null)
                continue;
            if (i != t.master && !t.ready[i]) {
                send(c, 11, "FAIL");
                return;
            }
            game.players.add(p);
        }
        if (game.players.size() < 2) {
            send(c, 11, "FAIL");
            return;
        }
        game.serial = nextSerial++;
        game.questions = pickQuestions(QUESTIONS_PER_GAME);
        for (Conn p : game.players)
            game.right.put(p, 0);
        t.game = game;
        toRoom(t.room, 107, String.valueOf(t.index));
        startRound(t);
    }

    private int[] pickQuestions(int count) {
        List<Integer> lines = new ArrayList<Integer>();
        for (int i = 0; i < answers.length; i++)
            lines.add(i);
        Collections.shuffle(lines, random);
        int[] result = new int[count];
        for (int i = 0; i < count; i++)
            result[i] = lines.get(i % lines.size());
        return result;
    }

    private void startRound(final Table t) {
        final Game game = t.game;
        game.round++;
        game.open = true;
        game.answers.clear();
        String id = game.serial + "/" + game.questions[game.round];
        for (Conn p : game.players)
            send(p, 11, id);
        game.timeout = task(new Runnable() {
            public void run() {
                if (t.game == game && game.open)
                    endRound(t);
            }
        });
        try {
            timer.schedule(game.timeout, ANSWER_TIME);
        } catch (IllegalStateException e) {
            // stopped
        }
    }

    // 022 slot##ms -> 22 right option (0-3); slot 4 is the client's "no answer"
    private void answer(Conn c, String[] a) {
        Table t = c.table;
        Game game = t != null ? t.game : null;
        if (game == null || !game.players.contains(c)) {
            send(c, 22, "FAIL");
            return;
        }
        int line = game.questions[game.round];
        send(c, 22, String.valueOf(answers[line]));
        if (!game.open || game.answers.containsKey(c))
            return;
        game.answers.put(c, new int[] {toInt(a[0], 4), toInt(a[1], 30000)});
        if (game.answers.size() >= game.players.size())
            endRound(t);
    }

    private void endRound(final Table t) {
        final Game game = t.game;
        game.open = false;
        game.timeout.cancel();
        int right = answers[game.questions[game.round]];
        boolean anyRight = false;
        for (Conn p : game.players) {
            int[] ans = game.answers.get(p);
            if (ans != null && ans[0] == right)
                anyRight = true;
        }
        final Map<Conn, Integer> score = new HashMap<Conn, Integer>();
        int best = 0;
        for (Conn p : game.players) {
            int[] ans = game.answers.get(p);
            int s;
            if (ans != null && ans[0] == right) {
                long ms = Math.max(0, Math.min(30000, ans[1]));
                s = 1 + (int) ((30000 - ms) / 1000);
            } else {
                s = anyRight ? -1 : 0;
            }
            score.put(p, s);
            best = Math.max(best, s);
        }
        // money: the -1s pay into the pot, the best score takes it
        int pot = 0;
        List<Conn> winners = new ArrayList<Conn>();
        for (int i = 0; i < SEATS; i++) {
            Conn p = t.seats[i];
            if (p == null || !score.containsKey(p))
                continue;
            int s = score.get(p);
            if (s < 0) {
                int paid = Math.min(t.bet, p.account.money);
                p.account.money -= paid;
                pot += paid;
            } else if (s == best && s > 0) {
                winners.add(p);
            }
        }
        int share = winners.isEmpty() ? 0 : pot / winners.size();
        for (int i = 0; i < winners.size(); i++)
            winners.get(i).account.money += share + (i == 0 ? pot - share * winners.size() : 0);
        // rank by score, best first
        List<Conn> order = new ArrayList<Conn>(game.players);
        Collections.sort(order, new Comparator<Conn>() {
            public int compare(Conn x, Conn y) {
                return score.get(y) - score.get(x);
            }
        });
        StringBuilder results = new StringBuilder();
        for (int i = 0; i < SEATS; i++) {
            Conn p = t.seats[i];
            results.append(i > 0 ? "&" : "");
            if (p == null || !score.containsKey(p)) {
                results.append('%');
                continue;
            }
            int[] ans = game.answers.get(p);
            String hand = ans != null && ans[0] >= 0 && ans[0] < 4 ? "ABCD".substring(ans[0], ans[0] + 1) : "-";
            results.append(i).append('/').append(order.indexOf(p) + 1).append('/').append(score.get(p))
                    .append('/').append(hand);
        }
        // score, exp and level of the right answers
        List<Conn> levelled = new ArrayList<Conn>();
        for (Conn p : game.players) {
            int[] ans = game.answers.get(p);
            if (ans == null || ans[0] != right)
                continue;
            game.right.put(p, game.right.get(p) + 1);
            addScore(p.account);
            p.account.exp++;
            int level = 1 + p.account.exp / EXP_PER_LEVEL;
            if (level > p.account.level) {
                p.account.level = level;
                p.account.money += 100 * level;
                levelled.add(p);
            }
        }
        for (Conn p : game.players) {
            send(p, 73, String.valueOf(share));
            send(p, 13, results.toString());
        }
        boolean last = game.round == QUESTIONS_PER_GAME - 1;
        if (last)
            endGame(t, true);
        for (Conn p : levelled)
            send(p, 78, String.valueOf(100 * p.account.level));
        if (!last) {
            schedule(RESULT_TIME, new Runnable() {
                public void run() {
                    if (t.game == game && !game.players.isEmpty())
                        startRound(t);
                }
            });
        }
    }

    /** Ends the game: 21 to the players (when it ran to the end), 110 to the room. */
    private void endGame(Table t, boolean announce) {
        Game game = t.game;
        game.timeout.cancel();
        t.game = null;
        for (int i = 0; i < SEATS; i++)
            t.ready[i] = false;
        if (announce) {
            final Map<Conn, Integer> right = game.right;
            List<Conn> order = new ArrayList<Conn>(game.players);
            Collections.sort(order, new Comparator<Conn>() {
                public int compare(Conn x, Conn y) {
                    int byRight = right.get(y) - right.get(x);
                    return byRight != 0 ? byRight : x.seat - y.seat;
                }
            });
            StringBuilder s = new StringBuilder("END&").append(right.get(order.get(0)));
            for (Conn p : order)
                s.append('&').append(p.seat).append('/').append(right.get(p)).append('/').append(p.account.money);
            for (int i = order.size(); i < SEATS; i++)
                s.append("&%");
            for (Conn p : game.players)
                send(p, 21, s.toString());
        }
        toRoom(t.room, 110, String.valueOf(t.index));
    }

    private static void addScore(Account acc) {
        Calendar now = Calendar.getInstance();
        int week = now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR);
        int month = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH);
        if (acc.weekKey != week) {
            acc.weekKey = week;
            acc.weekScore = 0;
        }
        if (acc.monthKey != month) {
            acc.monthKey = month;
            acc.monthScore = 0;
        }
        acc.score++;
        acc.weekScore++;
        acc.monthScore++;
    }

    // ---------------------------------------------------------------------------------------
    // Practice: a master alone. 46/48 give serial/line; each right 047 moves the line on by one,
    // as Question.load does on the client.

    // 046 -> serial/line | FAIL
    private void startPractice(Conn c) {
        Table t = c.table;
        if (!isMaster(c) || t.game != null || c.practicing) {
            send(c, 46, "FAIL");
            return;
        }
        for (int i = 0; i < SEATS; i++) {
            if (t.seats[i] != null && i != c.seat) {
                send(c, 46, "FAIL");
                return;
            }
        }
        c.practicing = true;
        send(c, 46, newPractice(c));
    }

    private String newPractice(Conn c) {
        c.practiceLine = random.nextInt(answers.length);
        return nextSerial++ + "/" + c.practiceLine;
    }

    // 047 slot##ms -> 22 right option, then 47 "1" (right) or "0"
    private void practiceAnswer(Conn c, String[] a) {
        if (!c.practicing) {
            send(c, 47, "FAIL");
            return;
        }
        int right = answers[c.practiceLine % answers.length];
        boolean ok = toInt(a[0], 4) == right;
        send(c, 22, String.valueOf(right));
        send(c, 47, ok ? "1" : "0");
        if (ok)
            c.practiceLine++;
    }

    // 048 -> new serial/line | FAIL
    private void restartPractice(Conn c) {
        if (!c.practicing) {
            send(c, 48, "FAIL");
            return;
        }
        send(c, 48, newPractice(c));
    }

    // 020 -> SUCCESS ; 58 SUCCESS (master back from practice) to the table
    private void quitPractice(Conn c) {
        c.practicing = false;
        send(c, 20, "SUCCESS");
        if (c.table != null)
            toTable(c.table, c, 58, "SUCCESS");
    }

    // ---------------------------------------------------------------------------------------
    // Mailbox and friends

    private void addNote(Account to, int kind, Account from, String text) {
        Note note = new Note();
        note.id = nextNoteId++;
        note.kind = kind;
        note.from = from;
        note.text = text;
        note.date = new SimpleDateFormat("dd-MM HH:mm").format(new Date());
        to.notes.add(note);
        Conn conn = online(to);
        if (conn != null)
            send(conn, 115, String.valueOf(note.id));
    }

    // 025 name##text -> SUCCESS | FAIL ; the message lands in the private tab, 115 to the receiver
    private void privateMessage(Conn c, String frame) {
        String[] a = args(frame, 1);
        Account to = account(a[0]);
        String text = clean(rest(frame, 1));
        if (to == null || text.length() == 0) {
            send(c, 25, "FAIL");
            return;
        }
        addNote(to, 2, c.account, text);
        send(c, 25, "SUCCESS");
    }

    // 028 name -> SUCCESS | FAIL ; a friend request in the receiver's mailbox, 115 to it
    private void askFriend(Conn c, String[] a) {
        Account to = account(a[0]);
        Account me = c.account;
        if (to == null || to == me || me.friends.contains(to.name)) {
            send(c, 28, "FAIL");
            return;
        }
        for (Note note : to.notes) {
            if (note.kind == 1 && note.from == me) {
                send(c, 28, "SUCCESS");
                return;
            }
        }
        addNote(to, 1, me, me.name + " muốn kết bạn với bạn");
        send(c, 28, "SUCCESS");
    }

    // 027 type##0 -> entries or "%". type 0 system id/text/date/read, type 2 private
    // id/sender/text/date/read, type 1 friend requests senderId/sender/text/date/read (the
    // sender's account id, so 029/030 can name the sender with it)
    private void mailbox(Conn c, String[] a) {
        int kind = toInt(a[0], 0);
        StringBuilder s = new StringBuilder();
        List<Note> notes = c.account.notes;
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note note = notes.get(i);
            if (note.kind != kind)
                continue;
            s.append(s.length() > 0 ? "&" : "");
            if (kind == 0)
                s.append(note.id);
            else if (kind == 1)
                s.append(note.from.id).append('/').append(note.from.name);
            else
                s.append(note.id).append('/').append(note.from.name);
            s.append('/').append(clean(note.text)).append('/').append(note.date).append('/').append(note.read ? 1 : 0);
        }
        send(c, 27, s.length() > 0 ? s.toString() : "%");
    }

    // 026 messageId##senderId -> SUCCESS | FAIL (marks the message read)
    private void markRead(Conn c, String[] a) {
        int id = toInt(a[0], -1);
        for (Note note : c.account.notes) {
            if (note.id == id && note.kind != 1) {
                note.read = true;
                send(c, 26, "SUCCESS");
                return;
            }
        }
        send(c, 26, "FAIL");
    }

    // 029 / 030 senderId -> SUCCESS | FAIL ; accepting makes both friends; either way the
    // request leaves the mailbox
    private void answerFriend(Conn c, String[] a, boolean accept) {
        int code = accept ? 29 : 30;
        int id = toInt(a[0], -1);
        Account me = c.account;
        for (Note note : me.notes) {
            if (note.kind == 1 && note.from.id == id) {
                me.notes.remove(note);
                if (accept && !me.friends.contains(note.from.name)) {
                    me.friends.add(note.from.name);
                    note.from.friends.add(me.name);
                }
                send(c, code, "SUCCESS");
                return;
            }
        }
        send(c, code, "FAIL");
    }

    // 032 -> name/room/server/port/level&... | "%" ; room -1 when not in a room, server 0 and the
    // port when online, -1 and 0 when not
    private void friendList(Conn c) {
        StringBuilder s = new StringBuilder();
        for (String name : c.account.friends) {
            Account friend = account(name);
            Conn conn = online(friend);
            s.append(s.length() > 0 ? "&" : "").append(friend.name).append('/')
                    .append(conn != null ? conn.room : -1).append('/').append(conn != null ? 0 : -1)
                    .append('/').append(conn != null ? port : 0).append('/').append(friend.level);
        }
        send(c, 32, s.length() > 0 ? s.toString() : "%");
    }

    // ---------------------------------------------------------------------------------------
    // Avatars and rankings

    // 037 -> id/price&... (price in hundreds of coins); avatar 0 is every account's own and is not
    // sold, so the ids run from 1
    private void avatarList(Conn c) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < AVATAR_PRICES.length; i++)
            s.append(i > 0 ? "&" : "").append(i + 1).append('/').append(AVATAR_PRICES[i]);
        send(c, 37, s.toString());
    }

    // 036 id -> SUCCESS (price x 100 taken off the money) | FAIL
    private void buyAvatar(Conn c, String[] a) {
        int id = toInt(a[0], -1);
        Account acc = c.account;
        if (id < 1 || id > AVATAR_PRICES.length
                || acc.money < AVATAR_PRICES[id - 1] * PRICE_RATE) {
            send(c, 36, "FAIL");
            return;
        }
        acc.money -= AVATAR_PRICES[id - 1] * PRICE_RATE;
        acc.avatar = id;
        send(c, 36, "SUCCESS");
    }

    /** Top 10: 0 money, 1 score, 2 score this week, 3 score this month; name/value&... or "%". */
    private String ranking(final int which) {
        List<Account> list = new ArrayList<Account>(accounts.values());
        Collections.sort(list, new Comparator<Account>() {
            public int compare(Account x, Account y) {
                return rankValue(y, which) - rankValue(x, which);
            }
        });
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size() && i < 10; i++) {
            Account acc = list.get(i);
            s.append(i > 0 ? "&" : "").append(acc.name).append('/').append(rankValue(acc, which));
        }
        return s.length() > 0 ? s.toString() : "%";
    }

    private static int rankValue(Account acc, int which) {
        Calendar now = Calendar.getInstance();
        switch (which) {
        case 0:
            return acc.money;
        case 1:
            return acc.score;
        case 2:
            return acc.weekKey == now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR) ? acc.weekScore : 0;
        default:
            return acc.monthKey == now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) ? acc.monthScore : 0;
        }
    }

    // 072 name##newPassword -> 72 SUCCESS&id | FAIL&ER_8 (unknown account). The change itself
    // would be confirmed by billing once the client's SMS (kind 3) reached it, as 71. No SMS
    // reaches billing here, so 71 FAIL follows at once and the password stays; the client then
    // shows its "change failed" box instead of waiting for ever.
    private void checkChangePassword(Conn c, String[] a) {
        Account acc = account(a[0]);
        if (acc == null) {
            send(c, 72, "FAIL&ER_8");
            return;
        }
        send(c, 72, "SUCCESS&" + acc.id);
        send(c, 71, "FAIL");
    }
}

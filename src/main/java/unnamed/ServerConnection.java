/*
 * Owns one socket to the game server. The constructor opens the socket and both streams on the
 * calling thread, then starts run on a new thread. That thread blocks on reads and appends each
 * frame to the shared event queue for the game loop. Requests are written through the Sender under
 * its lock from whatever thread calls the request methods. Both the failure path (lost) and close
 * end in shut.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to a server. Requests go out as writeUTF("NNNRQ##arg##arg"); a reader thread reads
 * each reply as readInt(type), readInt(result), readUTF(data) and puts it on the event queue as a
 * ServerMessage. When the connect fails or a live connection breaks, the game's connected flag
 * goes false; a deliberate close() leaves it as it is.
 */
public class ServerConnection implements Runnable {

    public Object clientState;
    public Sender writer;
    private Vector eventQueue;
    private StreamConnection socket;
    private DataInputStream input;
    private boolean ready;
    /**
     * volatile because close runs on a different thread from run, which checks this flag between
     * frames and again inside lost.
     */
    private volatile boolean closed;

    /**
     * Sends one request (on the caller's thread).
     */
    public class Sender {

        private DataOutputStream output;

        /**
         * synchronized so that requests from different threads are not mixed inside one frame. A
         * null output means the connect failed, and the request is dropped.
         */
        public synchronized void send(String request) {
            if (output == null) {
                return;
            }
            try {
                output.writeUTF(request);
                output.flush();
            } catch (IOException e) {
                // A failed write is treated like a broken read: the game is marked disconnected
                // and the streams are shut.
                lost(e);
            }
        }
    }

    /**
     * Opens the connection before it returns; isReady() tells whether that worked.
     */
    public ServerConnection(BaseGame clientState, Vector eventQueue, String host, int port) {
        this.clientState = clientState;
        this.eventQueue = eventQueue;
        writer = new Sender();
        try {
            // Connector.open blocks until the connection is made or fails, so the constructor can
            // take that long to return.
            socket = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            input = socket.openDataInputStream();
            writer.output = socket.openDataOutputStream();
            ready = true;
            clientState.connected = true;
            // The reader starts only after both streams exist, so run always has an input to read.
            new Thread(this).start();
        } catch (Exception e) {
            lost(e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void run() {
        try {
            while (!closed) {
                // These reads block. Closing the stream from close makes them throw, which ends
                // the loop, and lost then returns at once because closed is set.
                int type = input.readInt();
                int result = input.readInt();
                String data = input.readUTF();
                // Vector.addElement is synchronized, so the game thread can take messages while
                // this thread adds them.
                eventQueue.addElement(new ServerMessage(type, result, data));
            }
        } catch (IOException e) {
            lost(e);
        }
    }

    private void lost(Exception e) {
        // After a deliberate close, the errors it provokes are not logged and the connected flag
        // is left alone.
        if (closed) {
            return;
        }
        log("CONNECTION", e.toString());
        ready = false;
        ((BaseGame) clientState).connected = false;
        shut();
    }

    public void close() {
        closed = true;
        ready = false;
        shut();
    }

    /**
     * Closes in order: input, then output, then socket. An IOException from one skips the closes
     * after it.
     */
    private void shut() {
        try {
            if (input != null) {
                input.close();
            }
            if (writer.output != null) {
                writer.output.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    public void changePassword(String name, String password) {
        writer.send("072RQ##" + name + "##" + password);
    }

    public void requestTopMoney() {
        writer.send("043RQ");
    }

    public void requestTopScore() {
        writer.send("044RQ");
    }

    public void requestTopWeek() {
        writer.send("059RQ");
    }

    public void requestTopMonth() {
        writer.send("063RQ");
    }

    public void requestFriendList() {
        writer.send("032RQ");
    }

    public void requestAvatarList() {
        writer.send("037RQ");
    }

    public void acceptInvite(int room, int table) {
        writer.send("051RQ##" + room + "##" + table);
    }

    /**
     * Both values are sent as decimal text between ## separators; for example, slot 2 and ms 3400
     * give "022RQ##2##3400".
     */
    public void sendAnswer(int slot, long ms) {
        writer.send("022RQ##" + slot + "##" + ms);
    }

    public void sendPracticeAnswer(int slot, long ms) {
        writer.send("047RQ##" + slot + "##" + ms);
    }

    public static void log(String tag, String text) {
        System.out.println(tag + ": " + text);
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a second player that speaks the wire format over a plain socket, for tests that need
 * two clients at once (the MIDlet is the first).
 */
public class Peer {

    private final DataOutputStream out;
    private final List<String[]> received = new ArrayList<>();

    Peer() throws Exception {
        final Socket socket = new Socket("localhost", GameConfig.loginPort);
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                StringBuilder data = new StringBuilder();
                while (true) {
                    int type = in.readInt();
                    int result = in.readInt();
                    data.append(in.readUTF());
                    if (result == -1) {
                        synchronized (received) {
                            received.add(new String[] {String.valueOf(type), data.toString()});
                        }
                        data.setLength(0);
                    }
                }
            } catch (Exception closed) {
                // the socket is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Registers and logs in to the game server: the state a player has in the room list. */
    static Peer loggedIn(String name) throws Exception {
        Peer peer = new Peer();
        peer.send("002RQ##" + name + "##secret##0##GAMEHUB##test##2.0");
        peer.await(2);
        peer.send("001RQ##" + name + "##secret##2.0");
        peer.await(1);
        return peer;
    }

    void send(String request) throws Exception {
        out.writeUTF(request);
        out.flush();
    }

    /** Waits for the next reply or push of the given type not yet taken, and returns its data. */
    String await(int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (int i = 0; i < received.size(); i++) {
                    if (received.get(i)[0].equals(String.valueOf(type))) {
                        return received.remove(i)[1];
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + type);
    }
}

package unnamed;

/**
 * One frame read from the server: its type (the code of the request it answers, or of a push),
 * the result (the index of this part of a long reply, -1 on the last part) and the text.
 */
public class ServerMessage extends Event {

    public int type;
    public String data;
    public int result;

    public ServerMessage(int type, int result, String data) {
        this.kind = 2;
        this.type = type;
        this.result = result;
        this.data = data;
    }
}

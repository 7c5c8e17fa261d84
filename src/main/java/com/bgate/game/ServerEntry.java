package com.bgate.game;

/**
 * A game server offered in the server list: the name shown and where to connect.
 */
public class ServerEntry {

    public String name;
    public String host;
    public int port;

    public ServerEntry(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }
}

package com.bgate.game;

import java.util.Vector;

import unnamed.BaseGame;
import unnamed.GameConfig;
import unnamed.ServerConnection;

/**
 * The game canvas with what every screen shares: the MIDlet, the connection to the server and the
 * event queue that the connection fills and the screens' MessageQueues empty.
 */
public class GameController extends BaseGame {

    public PiPoOnline game;
    public ServerConnection connection;
    public Vector eventQueue;

    public GameController(PiPoOnline game) {
        this.game = game;
        eventQueue = new Vector();
    }

    /**
     * Connects to the login server.
     */
    public void connect() {
        connect(GameConfig.loginHost, GameConfig.loginPort);
    }

    public void connect(String host, int port) {
        connection = new ServerConnection(this, eventQueue, host, port);
    }

    public void disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public void exit() {
        stop();
        game.notifyDestroyed();
    }

    void stop() {
        running = false;
        disconnect();
    }
}

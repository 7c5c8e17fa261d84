package com.bgate.game;

/**
 * One line of a round result: the round score and the player's name.
 */
public class ScoreEntry {

    public int score;
    public String name;

    public ScoreEntry(int seat, int score, String name) {
        this.score = score;
        this.name = name;
    }
}

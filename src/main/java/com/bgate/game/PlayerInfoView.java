package com.bgate.game;

import javax.microedition.lcdui.game.TiledLayer;

import unnamed.BaseScreen2;

/**
 * What the table's player-info panel shows about one player (reply 35). The screen draws it on
 * panel, which it creates on first use.
 */
public class PlayerInfoView {

    public BaseScreen2 screen;
    public TiledLayer panel;
    public String name;
    /** Level group, as given by Player.levelOf; shown with Player.levelText. */
    public int level;
    public int money;
    public int exp;
    /** 0 male, 1 female. */
    public int gender;

    /**
     * levelNumber is the plain level the group was taken from; the panel shows only the group.
     */
    public PlayerInfoView(BaseScreen2 screen, String name, int level, int money, int levelNumber,
            int exp, int gender) {
        this.screen = screen;
        this.name = name;
        this.level = level;
        this.money = money;
        this.exp = exp;
        this.gender = gender;
    }
}

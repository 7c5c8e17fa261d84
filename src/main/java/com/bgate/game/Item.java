package com.bgate.game;

/**
 * An item listed in the login reply: "description/image/name/level/id". The login screen keeps
 * the items in GameConfig.items, and nothing reads their values, so an item keeps none.
 */
public class Item {

    public Item(String name, String description, String image, int level, int id) {
    }
}

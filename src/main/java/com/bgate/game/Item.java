package com.bgate.game;

/**
 * An item listed in the login reply: "description/image/name/level/id".
 */
public class Item {

    public String name;
    public String description;
    public String image;
    /** The level needed to use the item. */
    public int level;
    public int id;

    public Item(String name, String description, String image, int level, int id) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.level = level;
        this.id = id;
    }
}

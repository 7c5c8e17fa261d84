package com.bgate.game;

/**
 * One player: the local player (PiPoOnline.myPlayer) or another player at the table
 * (TableScreen.seatedPlayers). Account values come from the login and room replies, the table
 * values from the table replies, and the round values from the answer results.
 */
public class Player {

    /**
     * Emoticon codes, one per cell of the 10 x 6 emoticon grid, appended to the chat text.
     */
    public static final String[] emoticons = {
        ":)", ":(", ":D", ";)", ":P", ":O", ":|", ":/", ":*", "B)",
        ":'(", ":@", ":$", ":S", "8)", "^^", "-_-", ">.<", "o.O", "=))",
        "=)", "=(", "=D", "=P", "=O", "=|", "=/", "=*", "xD", "XD",
        "<3", "</3", "(y)", "(n)", "^_^", "T_T", "@@", "zz", "!!", "??",
        ":v", ":3", ":x", ":>", ":<", ":]", ":[", ":}", ":{", ":#",
        ";(", ";D", ";P", "8D", "8|", "B|", "o_o", "O_O", "._.", "^o^"
    };

    /**
     * Titles of the level groups; group n holds levels 5n to 5n + 4.
     */
    private static final String[] levelTitles = {
        "Tập sự", "Nghiệp dư", "Bán chuyên", "Chuyên nghiệp", "Cao thủ", "Đại cao thủ"
    };

    /** Account name. */
    public String name = "";
    public String password = "";
    /** Numeric account id, used in the SMS texts. */
    public int id;
    public int money;
    public int score;
    public int level;
    public int exp;

    public int subscription;
    public int subscriptionDays;
    /** 0 until the monthly gift has been offered once. */
    public int giftStatus;
    public int avatar;
    public int chips;

    public int room;
    public int table;
    public int seat;
    /** 0 master, 1 player. */
    public int role;
    /** 0 not ready, 1 ready, 2 watching, 3 playing a practice or a started round. */
    public int state;
    public int joinMode;
    public String tableState = "";

    /** Mark per question of the game: 2 not answered, 1 right, 3 wrong. */
    public int[] answers = new int[10];
    public int correctCount;
    public int practiceCounter;

    /** Result of the last round. */
    public int roundScore;
    public String hand = "";
    public int rank;
    /** Place in the round's ranking, 0 for the best, -1 for a negative score. */
    public int place;
    public boolean resultVisible;

    /** Chat text shown over the player and the ms it has been shown. */
    public String chat = "";
    public int chatTimer;

    public Player() {
        for (int i = 0; i < answers.length; i++)
            answers[i] = 2;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public void setChips(int chips) {
        this.chips = chips;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Avatar prices arrive in hundreds of coins.
     */
    public int getPriceRate() {
        return 100;
    }

    /**
     * Clears the result and chat of the last round when a table screen is built. Seat, role,
     * money, state, the answer marks and the account values stay.
     */
    public void reset() {
        roundScore = 0;
        hand = "";
        rank = 0;
        place = 0;
        resultVisible = false;
        chat = "";
        chatTimer = 0;
    }

    /**
     * Shows the round result just stored in roundScore, hand and rank.
     */
    public void refreshResult() {
        resultVisible = true;
    }

    /**
     * The table calls this every frame while results are shown; the seat draws the result
     * still, so there is nothing to advance.
     */
    public void animate() {
    }

    /**
     * The level group of a level: 0 for levels 0 to 4, 1 for 5 to 9, and so on up to the last
     * title.
     */
    public static int levelOf(int level) {
        int group = level / 5;
        if (group >= levelTitles.length)
            group = levelTitles.length - 1;
        return group;
    }

    /**
     * The title of a level group given by levelOf.
     */
    public static String levelText(int group) {
        return levelTitles[group];
    }
}

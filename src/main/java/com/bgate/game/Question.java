package com.bgate.game;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import unnamed.TextUtil;

/**
 * A question of the pool that ships with the client (/questions.txt, UTF-8, one question a line:
 * "text|A|B|C|D|k", k the index 0 to 3 of the right option). The server reads the same pool and
 * names the question by a game id "serial/index": serial is new for every game or practice start,
 * index a line of the pool.
 */
public class Question {

    /**
     * Questions loaded before this one under the same serial: 0 for the first question of a game
     * or practice, then 1, 2, ...
     */
    public static int answeredCount;

    private static String lastSerial;
    private static Vector pool;

    public String text;
    public String optionA;
    public String optionB;
    public String optionC;
    public String optionD;
    /** Index 0 to 3 of the right option; the server's answer replaces it. */
    public int correctIndex;

    /**
     * The question named by gameId. In a game it is line index of the pool. In practice the
     * server keeps the serial and the client moves on one line for every question already
     * loaded under it, so it is line index + answeredCount.
     */
    public static Question load(String gameId, boolean practice) {
        String[] id = TextUtil.split(gameId, '/');
        String serial = id[0];
        int index = Integer.parseInt(id[1]);
        if (serial.equals(lastSerial)) {
            answeredCount++;
        } else {
            answeredCount = 0;
            lastSerial = serial;
        }
        if (pool == null)
            pool = readPool();
        int line = index;
        if (practice)
            line = index + answeredCount;
        String[] parts = TextUtil.split((String) pool.elementAt(line % pool.size()), '|');
        Question question = new Question();
        question.text = parts[0];
        question.optionA = parts[1];
        question.optionB = parts[2];
        question.optionC = parts[3];
        question.optionD = parts[4];
        question.correctIndex = Integer.parseInt(parts[5]);
        return question;
    }

    private static Vector readPool() {
        Vector lines = new Vector();
        try {
            InputStream in = Question.class.getResourceAsStream("/questions.txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    addLine(lines, line);
                } else {
                    line.append((char) c);
                }
            }
            addLine(lines, line);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    private static void addLine(Vector lines, StringBuffer line) {
        if (line.length() > 0)
            lines.addElement(line.toString());
        line.setLength(0);
    }
}

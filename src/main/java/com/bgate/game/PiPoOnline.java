package com.bgate.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.LoginScreen;

/**
 * The MIDlet: it holds what the screens share (art, the player, SMS, stored settings, the text
 * editor), shows the game canvas and starts it on the login screen.
 */
public class PiPoOnline extends MIDlet {

    /**
     * True on a phone with a numeric keypad (text fields then type by multi-tap), false on a
     * QWERTY keyboard, which is what the emulator's PC keyboard sends.
     */
    public static boolean keyPad;

    public GameDesign gameDesign;
    public Player myPlayer;
    public SmsManager smsManger;
    public UserInfoRMS userInfoRMS;
    public InputForm inputForm;
    GameController controller;

    protected void startApp() {
        // After a pause everything is still there.
        if (controller != null) {
            return;
        }
        myPlayer = new Player();
        gameDesign = new GameDesign();
        smsManger = new SmsManager(this);
        userInfoRMS = new UserInfoRMS();
        inputForm = new InputForm(this);
        controller = new GameController(this);
        Display.getDisplay(this).setCurrent(controller);
        controller.setScreen(new LoginScreen(controller));
        new Thread(controller).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (controller != null) {
            controller.stop();
        }
    }

    public void setDisplayInputForm() {
        Display.getDisplay(this).setCurrent(inputForm);
    }
}

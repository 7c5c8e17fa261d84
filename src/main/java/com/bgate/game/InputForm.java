package com.bgate.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.TextInput;

/**
 * The phone's own text editor, used on touch screens: show() fills it from a field,
 * PiPoOnline.setDisplayInputForm() puts it on the display, and OK writes the text back into the
 * field. Both commands return to the game canvas.
 */
public class InputForm extends TextBox implements CommandListener {

    private PiPoOnline midlet;
    private TextInput field;
    private Command okCommand;
    private Command backCommand;

    public InputForm(PiPoOnline midlet) {
        super("", "", 255, TextField.ANY);
        this.midlet = midlet;
        okCommand = new Command("OK", Command.OK, 1);
        backCommand = new Command("Trở về", Command.BACK, 1);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void show(TextInput field, String title, String text) {
        this.field = field;
        setTitle(title);
        int constraints = field.mode == 2 ? TextField.NUMERIC : TextField.ANY;
        if (field.password) {
            constraints |= TextField.PASSWORD;
        }
        setConstraints(constraints);
        setString(text);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            field.setText(getString());
        }
        Display.getDisplay(midlet).setCurrent(midlet.controller);
    }
}

package com.bgate.game;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Hands an SMS to the phone with platformRequest("sms:number?body=text"). The numbers and the
 * partner code come from the server (replies 67, 75 and 76). Billing is not rebuilt: the numbers
 * and texts below are a plain choice, nothing on the other end charges or counts them.
 */
public class SmsManager {

    public String serviceNumber1 = "";
    public String serviceNumber2 = "";
    public String serviceNumber3 = "";
    public String serviceNumber4 = "";
    public String partnerCode = "";
    public String distributorCode = "";
    public String phoneNumber = "";
    private String syntax = "";
    private String serviceNumber = "";
    private PiPoOnline midlet;

    public SmsManager(PiPoOnline midlet) {
        this.midlet = midlet;
    }

    /**
     * The message text of the monthly gift (reply 75).
     */
    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    /**
     * The number of the monthly gift (push 76).
     */
    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    /**
     * Sends the SMS of a kind: 0 activation and 3 change password (arg = the account id), 1 and 2
     * the two coin packs (arg = the account name), 4 the monthly gift. Returns false when the
     * phone refuses it.
     */
    public boolean send(int kind, String arg) {
        String number;
        String text;
        if (kind == 0) {
            number = serviceNumber1;
            text = partnerCode + " KH " + arg;
        } else if (kind == 1) {
            number = serviceNumber2;
            text = partnerCode + " NAP " + arg;
        } else if (kind == 2) {
            number = serviceNumber3;
            text = partnerCode + " NAP " + arg;
        } else if (kind == 3) {
            number = serviceNumber4;
            text = partnerCode + " MK " + arg;
        } else {
            number = serviceNumber;
            text = syntax + " " + arg;
        }
        try {
            midlet.platformRequest("sms:" + number + "?body=" + text);
            return true;
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }
}

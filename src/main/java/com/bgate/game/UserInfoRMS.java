/*
 * Keeps the remembered login and the guide flags in one record of the "userinfo" record store. The
 * constructor reads that record once into the public fields; each setter changes one field and
 * then save() rewrites the whole record from all eight fields. Read and write errors are only
 * printed, and the fields keep their values.
 */
package com.bgate.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The settings kept on the phone: the remembered login and the one-time guide flags. They are
 * loaded once and stored as one record, written again by every setter.
 */
public class UserInfoRMS {

    private static final String STORE = "userinfo";

    public String userName = "";
    public String password = "";
    public int rememberLogin;
    public int guideShown;
    public int guideVersion;
    public int tableGuideShown;
    public int seatGuideShown;
    public int cardNoticeShown;

    /**
     * On first run there is no record yet, so every field keeps its default: empty strings and
     * zeros.
     */
    public UserInfoRMS() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Record 1 is the one that save() creates, because the first record added to a
                // record store gets id 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The order here is two UTF strings and then six ints, the same order save()
                // writes; a new field has to go in the same place in both.
                userName = in.readUTF();
                password = in.readUTF();
                rememberLogin = in.readInt();
                guideShown = in.readInt();
                guideVersion = in.readInt();
                tableGuideShown = in.readInt();
                seatGuideShown = in.readInt();
                cardNoticeShown = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLogin(String userName, String password) {
        this.userName = userName;
        this.password = password;
        save();
    }

    public void setRememberLogin(int value) {
        rememberLogin = value;
        save();
    }

    public void setGuideShown(int value) {
        guideShown = value;
        save();
    }

    public void setGuideVersion(int value) {
        guideVersion = value;
        save();
    }

    public void setTableGuideShown(int value) {
        tableGuideShown = value;
        save();
    }

    public void setSeatGuideShown(int value) {
        seatGuideShown = value;
        save();
    }

    public void setCardNoticeShown(int value) {
        cardNoticeShown = value;
        save();
    }

    private void save() {
        try {
            // All fields are written, not just the one that changed; with empty strings the record
            // is 2 + 2 + 6 × 4 = 28 bytes, since writeUTF puts a two-byte length in front of each
            // string.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(userName);
            out.writeUTF(password);
            out.writeInt(rememberLogin);
            out.writeInt(guideShown);
            out.writeInt(guideVersion);
            out.writeInt(tableGuideShown);
            out.writeInt(seatGuideShown);
            out.writeInt(cardNoticeShown);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Once record 1 exists it is overwritten, so this class keeps at most one record in
            // the store.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

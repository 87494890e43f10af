/*
 * Keeps one RMS record store open under a given name and stores each record as a single string in
 * writeUTF form, which readRecord decodes with readUTF. The constructor opens or creates the
 * store; if that fails the handle stays null, and getRecordCount, writeRecord and closeStore then
 * report 0 or false. closeStore has to come before deleteStore, because RMS refuses to delete a
 * store this suite still has open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class DataStore {
    private String storeName;
    private RecordStore store = null;

    public DataStore(String str) {
        this.storeName = str;
        try {
            this.store = null;
            this.store = RecordStore.openRecordStore(str, true);
            return;
        } catch (RecordStoreFullException unused) {
        } catch (RecordStoreNotOpenException unused2) {
        } catch (RecordStoreException unused3) {
        }
        this.store = null;
    }

    public final int getRecordCount() {
        if (this.store == null) {
            return 0;
        }
        try {
            return this.store.getNumRecords();
        } catch (RecordStoreNotOpenException unused) {
            return 0;
        } catch (RecordStoreException unused2) {
            return 0;
        }
    }

    public final String readRecord(int i) {
        try {
            byte[] record = this.store.getRecord(i);
            // Only the first getRecordSize bytes are decoded, and any read or store failure gives
            // null instead of a string.
            return new DataInputStream(new ByteArrayInputStream(record, 0, this.store.getRecordSize(i))).readUTF();
        } catch (IOException unused) {
            return null;
        } catch (RecordStoreException unused2) {
            return null;
        }
    }

    public final boolean writeRecord(int i, String str) {
        if (this.store == null) {
            return false;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(str);
            this.store.setRecord(i, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            return true;
        } catch (IOException unused) {
        } catch (InvalidRecordIDException unused2) {
            // The record does not exist yet, so append it instead
            try {
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // addRecord takes the next ID the store hands out, so the string lands at record i
                // only when i is that next ID.
                this.store.addRecord(byteArray, 0, byteArray.length);
            } catch (RecordStoreException unused4) {
                return false;
            }
            return true;
        } catch (RecordStoreException unused3) {
        }
        return false;
    }

    public final boolean closeStore() {
        if (this.store == null) {
            return false;
        }
        try {
            this.store.closeRecordStore();
            // Clearing the handle makes later calls behave as if opening had failed.
            this.store = null;
            return true;
        } catch (RecordStoreException unused) {
            return false;
        }
    }

    public final boolean deleteStore() {
        try {
            // Works by name even when the handle is null; while the store is still open RMS throws
            // and false is returned.
            RecordStore.deleteRecordStore(this.storeName);
            return true;
        } catch (RecordStoreNotFoundException unused) {
            return false;
        } catch (RecordStoreException unused2) {
            return false;
        }
    }
}

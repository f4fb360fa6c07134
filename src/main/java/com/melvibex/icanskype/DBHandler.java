/*
 * Keeps the contact slots in one SQLite table whose columns are id, name, Skype handle and image
 * URI. Each public method opens the database, runs one statement or query, and closes it before
 * returning, so no connection stays open between calls. AddContact and UpdateContact share the
 * column map from ContactValues, which leaves out the id. AddContact adds the caller's id to that
 * map, and UpdateContact uses the id only to pick the row, so no write lets SQLite choose an id or
 * moves a row to another slot.
 */
package com.melvibex.icanskype;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the contact slots. The row id is the slot's 0-based index, so reading the rows
 * in id order gives them in slot order.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper call onUpgrade, which leaves the schema as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "skypeContacts";
    private static final String TABLE_CONTACTS = "contacts";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_SKYPE_HANDLE = "skype_handle";
    private static final String KEY_IMAGE_URI = "image_uri";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column becomes SQLite's rowid, so inserting an id that already
        // exists fails instead of replacing the row; SQLiteDatabase.insert reports this by
        // returning -1, not by throwing.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT," + KEY_SKYPE_HANDLE + " TEXT," + KEY_IMAGE_URI + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void AddContact(SkypeContact contact) {
        ContentValues values = ContactValues(contact);
        // The id goes in after the shared values because ContactValues omits it; without it SQLite
        // would pick the next rowid and the row would no longer sit at its slot index.
        values.put(KEY_ID, contact.get_id());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_CONTACTS, null, values);
        db.close();
    }

    public void UpdateContact(SkypeContact contact) {
        SQLiteDatabase db = getWritableDatabase();
        // Only the row with a matching id changes; if none matches, update writes nothing and
        // creates no row.
        db.update(TABLE_CONTACTS, ContactValues(contact), KEY_ID + " = ?",
                new String[]{String.valueOf(contact.get_id())});
        db.close();
    }

    public void ClearContacts() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_CONTACTS, null, null);
        db.close();
    }

    public List<SkypeContact> GetAllContacts() {
        List<SkypeContact> contacts = new ArrayList<SkypeContact>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by id gives slot order whatever order the rows were added in, e.g. ids added as
        // 2, 0, 1 come back as 0, 1, 2; the column list fixes the cursor indexes 0 to 3 read
        // below.
        Cursor cursor = db.query(TABLE_CONTACTS,
                new String[]{KEY_ID, KEY_NAME, KEY_SKYPE_HANDLE, KEY_IMAGE_URI},
                null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            contacts.add(new SkypeContact(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();
        return contacts;
    }

    /**
     * Because the id is left out, an update cannot move a contact to another slot.
     */
    private ContentValues ContactValues(SkypeContact contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.get_name());
        values.put(KEY_SKYPE_HANDLE, contact.get_skypeHandle());
        values.put(KEY_IMAGE_URI, contact.get_imageUri());
        return values;
    }
}

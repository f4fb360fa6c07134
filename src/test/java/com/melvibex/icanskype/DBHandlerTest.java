/*
 * Checks DBHandler's ordering, update and clear under Robolectric, and the SkypeContact parcel
 * round trip. describe flattens a contact to "id name handle uri", and stored joins every row with
 * a trailing bar, so a whole table state compares as one string.
 */
package com.melvibex.icanskype;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    static String describe(SkypeContact contact) {
        return contact.get_id() + " " + contact.get_name() + " " + contact.get_skypeHandle() + " " + contact.get_imageUri();
    }

    /**
     * An empty table yields "", which the check after ClearContacts relies on.
     */
    static String stored(DBHandler db) {
        StringBuilder rows = new StringBuilder();
        for (SkypeContact contact : db.GetAllContacts()) {
            rows.append(describe(contact)).append('|');
        }
        return rows.toString();
    }

    @Test
    public void contactsAreKeptInSlotOrderAndUpdatedById() {
        DBHandler writer = new DBHandler(RuntimeEnvironment.getApplication());
        // Slots go in as 2, 0, 1 so the read-back proves that ordering comes from the id and not
        // from insertion order.
        writer.AddContact(new SkypeContact(2, "Cid", "cid.s", ""));
        writer.AddContact(new SkypeContact(0, "Ann", "ann.s", "content://pic/0"));
        writer.AddContact(new SkypeContact(1, "Bob", "bob.s", ""));
        writer.UpdateContact(new SkypeContact(1, "Ben", "ben.s", "content://pic/1"));

        // A second DBHandler opens the same named database and sees the rows the writer stored.
        // Cid's empty image URI leaves a space before the bar.
        assertEquals("0 Ann ann.s content://pic/0|1 Ben ben.s content://pic/1|2 Cid cid.s |",
                stored(new DBHandler(RuntimeEnvironment.getApplication())));

        writer.ClearContacts();
        assertEquals("", stored(writer));
    }

    @Test
    public void parcelCarriesIdNameHandleAndImage() {
        Parcel parcel = Parcel.obtain();
        new SkypeContact(4, "Ann", "ann.s", "content://pic/4").writeToParcel(parcel, 0);
        // Rewinding is needed because writing leaves the position at the end, where
        // createFromParcel would find nothing to read.
        parcel.setDataPosition(0);

        assertEquals("4 Ann ann.s content://pic/4", describe(SkypeContact.CREATOR.createFromParcel(parcel)));
        parcel.recycle();
    }
}

/*
 * Drives MainActivity through Robolectric: how starting it reseeds the slot table, how slots with
 * a handle are shown, what a tap on a slot starts depending on whether the Skype package is
 * installed, and how the back-key popup and the settings controls reach SettingsActivity. Several
 * tests change the database while the activity is running and then pause and resume it, so the
 * assertions see what the activity shows after resuming. viewWithText is shared with
 * SettingsActivityTest.
 */
package com.melvibex.icanskype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores a handle for the 0-based slot, as Save does. */
    private void storeHandle(int slot, String handle) {
        DBHandler db = new DBHandler(app);
        // The slot is used as a list index; it equals the id only because the six seeded rows have
        // ids 0 to 5.
        SkypeContact contact = db.GetAllContacts().get(slot);
        contact.set_skypeHandle(handle);
        db.UpdateContact(contact);
    }

    static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text contains the given text; if no view matches, get(0)
        // throws IndexOutOfBoundsException.
        return found.get(0);
    }

    @Test
    public void startSeedsSixSlotsAndShowsTheOnesWithAHandle() {
        DBHandler db = new DBHandler(app);
        // These stale rows, slot 0 with a handle and id 7 outside the six slots, are both gone
        // after start: the table then holds ids 0 to 5 named "Contact 1" to "Contact 6" with an
        // empty handle and image.
        db.AddContact(new SkypeContact(0, "Old", "old.handle", ""));
        db.AddContact(new SkypeContact(7, "Stray", "stray", ""));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("0 Contact 1  |1 Contact 2  |2 Contact 3  |3 Contact 4  |4 Contact 5  |5 Contact 6  |",
                DBHandlerTest.stored(db));

        // The handle is written while the activity runs; the pause and resume let the activity
        // show the stored change before the checks.
        storeHandle(1, "friend.two");
        MainActivity activity = controller.pause().resume().get();

        // View ids count from 1, so slot index 1 shows in contact_text2, contact_border2 and
        // contact_image2.
        assertEquals("Contact 2", ((TextView) activity.findViewById(R.id.contact_text2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contact_border2).getVisibility());
        RoundedBitmapDrawable image =
                (RoundedBitmapDrawable) ((ImageView) activity.findViewById(R.id.contact_image2)).getDrawable();
        assertTrue(image.isCircular());
        // With at least one slot holding a handle, the no_contacts hint is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.no_contacts)).getHint().toString());

        // Slot index 0 has a stored name but no handle, so its text is blank, its border is
        // invisible and it has no image.
        assertEquals("", ((TextView) activity.findViewById(R.id.contact_text1)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contact_border1).getVisibility());
        assertNull(((ImageView) activity.findViewById(R.id.contact_image1)).getDrawable());
    }

    private MainActivity startWithHandleInSlotOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        storeHandle(0, "friend.one");
        return controller.pause().resume().get();
    }

    @Test
    public void tapOnSlotStartsVideoCallInInstalledClient() {
        // Installing a package named com.skype.raider in the shadow package manager makes a tap
        // take the call path; the next test leaves it out and gets the store path.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.skype.raider";
        shadowOf(app.getPackageManager()).installPackage(client);
        MainActivity activity = startWithHandleInSlotOne();

        // Slot views are tagged "1" to "6", so tag "1" is slot index 0, which holds friend.one.
        activity.findViewById(R.id.contact_list).findViewWithTag("1").performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The call URI is "skype:" followed by the handle and "?call&video=true".
        assertEquals("skype:friend.one?call&video=true", call.getDataString());
        assertEquals(new ComponentName("com.skype.raider", "com.skype.raider.Main"), call.getComponent());
        // Comparing the whole flag value shows that NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags());
    }

    @Test
    public void tapWithoutClientOpensStoreAndEmptySlotDoesNothing() {
        MainActivity activity = startWithHandleInSlotOne();
        View slots = activity.findViewById(R.id.contact_list);

        // Tag "2" is slot index 1, which has no handle, so the tap starts nothing.
        slots.findViewWithTag("2").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        slots.findViewWithTag("1").performClick();
        // Without the client installed, a toast shows the call URI and the store page for the
        // client opens instead.
        assertEquals("skype:friend.one?call&video=true", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.skype.raider", store.getDataString());
    }

    private void clickPopupItem(int position) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The latest popup in the application is the back-key menu; its content is a ListView, and
        // the item click is performed at a position without a view.
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView()).performItemClick(null, position, 0);
    }

    @Test
    public void backShowsMenuWhoseItemsOpenSettingsAndExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first back press shows the menu instead of finishing; item 0 then opens settings and
        // item 1 finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        clickPopupItem(0);
        assertEquals(new ComponentName(activity, SettingsActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());

        activity.onBackPressed();
        clickPopupItem(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuAndSettingsControlOpenSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(new ComponentName(activity, SettingsActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // A visible control labelled "Settings", found by its text, leads to the same activity as
        // the menu item.
        viewWithText(activity.getWindow().getDecorView(), "Settings").performClick();
        assertEquals(new ComponentName(activity, SettingsActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}

/*
 * Exercises SettingsActivity editing the six stored slots: showing them, saving or discarding
 * edits, deleting a row, and changing a picture through GetImageActivity. Each test starts from
 * rows "Name i" and "handle.i". Only slot 0 has a picture URI, and the shadow content resolver
 * serves it as a 40 by 20 PNG. MainActivity is already running as home, so a pause and resume
 * shows what Save wrote. Each row is checked both in the views, found by numbered id names, and in
 * the database through storedRow.
 */
package com.melvibex.icanskype;

import static com.melvibex.icanskype.MainActivityTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * This one URI is slot 0's stored picture and also the picture the gallery returns in the pick
     * test; the resolver set up below answers it.
     */
    private static final String PICTURE = "content://media/external/images/media/7";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHandler db = new DBHandler(app);
    private ActivityController<MainActivity> home;
    private SettingsActivity settings;

    @Before
    public void storeSixContactsAndOpenSettings() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Only slot 0 gets PICTURE; the other slots store an empty URI.
            db.AddContact(new SkypeContact(i, "Name " + i, "handle." + i, i == 0 ? PICTURE : ""));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes give the resolver something it can decode into a bitmap, which the
        // round-image checks need; the supplier builds a fresh stream on each call, so the picture
        // can be read more than once.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(PICTURE),
                () -> new ByteArrayInputStream(png.toByteArray()));
        // MainActivity starts after the six rows exist, and the tests' name checks show those rows
        // survive its start.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static TextView text(Activity activity, String name) {
        // Looks an id up by a name such as "contact_text3", so the loops can build the number at
        // run time.
        return (TextView) activity.findViewById(
                activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static boolean showsRound(Activity activity, int id) {
        // Throws instead of returning false when the image view holds no rounded drawable.
        return ((RoundedBitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).isCircular();
    }

    private void click(String label) {
        viewWithText(settings.getWindow().getDecorView(), label).performClick();
    }

    private String storedRow(int slot) {
        // The slot is a list index, equal to the id because the stored rows are ids 0 to 5.
        return DBHandlerTest.describe(db.GetAllContacts().get(slot));
    }

    @Test
    public void rowsShowStoredNamesHandlesAndPicture() {
        for (int i = 0; i < 6; i++) {
            // View names count from 1 and slots from 0, hence i + 1.
            assertEquals("Name " + i, text(settings, "contact_text" + (i + 1)).getText().toString());
            assertEquals("handle." + i, text(settings, "contact_skype_handle" + (i + 1)).getText().toString());
        }
        assertTrue(showsRound(settings, R.id.contact_image1));
    }

    @Test
    public void saveStoresEditsAndHomeScreenShowsThem() {
        text(settings, "contact_text1").setText("Ann");
        text(settings, "contact_skype_handle1").setText("ann.s");
        text(settings, "contact_text3").setText("Cid");
        text(settings, "contact_skype_handle3").setText("cid.s");

        // Save finishes the activity and writes every row: slots 0 and 2 take the edits, slot 1
        // stays as it was, and slot 0 keeps its picture.
        click("Save");

        assertTrue(settings.isFinishing());
        assertEquals("0 Ann ann.s " + PICTURE, storedRow(0));
        // Slot 1's empty image URI leaves a trailing space after the handle.
        assertEquals("1 Name 1 handle.1 ", storedRow(1));
        assertEquals("2 Cid cid.s ", storedRow(2));
        MainActivity main = home.pause().resume().get();
        assertEquals("Ann", text(main, "contact_text1").getText().toString());
        assertEquals("Cid", text(main, "contact_text3").getText().toString());
    }

    @Test
    public void cancelAndBackStoreNothing() {
        text(settings, "contact_text1").setText("Ann");
        // Cancel finishes without writing, and so does back on a second instance, since the first
        // one is already finishing; row 0 stays as stored.
        click("Cancel");
        assertTrue(settings.isFinishing());

        SettingsActivity backed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        text(backed, "contact_skype_handle1").setText("ann.s");
        backed.onBackPressed();
        assertTrue(backed.isFinishing());

        assertEquals("0 Name 0 handle.0 " + PICTURE, storedRow(0));
    }

    @Test
    public void deleteEmptiesTheRowAndSaveStoresAnEmptySlot() {
        ArrayList<View> deletes = new ArrayList<View>();
        // Delete controls are found by content description, not by visible text; the first one
        // found clears row 1.
        settings.getWindow().getDecorView().findViewsWithText(deletes, "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        deletes.get(0).performClick();

        assertEquals("", text(settings, "contact_text1").getText().toString());
        assertEquals("", text(settings, "contact_skype_handle1").getText().toString());
        assertNull(((ImageView) settings.findViewById(R.id.contact_image1)).getDrawable());
        // Delete only clears the views; the database keeps the row until Save.
        assertEquals("0 Name 0 handle.0 " + PICTURE, storedRow(0));

        click("Save");
        // "0" and three spaces is id 0 followed by three empty fields, so Save stores empty
        // strings; a null field would print as "null".
        assertEquals("0   ", storedRow(0));
        MainActivity main = home.pause().resume().get();
        assertEquals("", text(main, "contact_text1").getText().toString());
        // On the home screen the emptied slot's border is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.contact_border1).getVisibility());
    }

    /** Taps the row's picture and returns the GetImageActivity started for it, with its request. */
    private Intent tapPicture(int id, String currentUri) {
        settings.findViewById(id).performClick();
        // The current picture URI goes to the picker as an extra, "" for a slot without one.
        Intent getImage = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(settings, GetImageActivity.class), getImage.getComponent());
        assertEquals(currentUri, getImage.getStringExtra(SettingsActivity.CONTACT_IMAGE_URI_DATA_CODE));
        return getImage;
    }

    @Test
    public void pickedPictureShowsRoundAndIsStoredOnSave() {
        Intent getImage = tapPicture(R.id.contact_image2, "");
        // The captured request intent starts the picker, so it receives the same extras.
        GetImageActivity picker = Robolectric.buildActivity(GetImageActivity.class, getImage).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(SettingsActivity.IMAGE_GALLERY_REQUEST, pick.requestCode);

        // The gallery's reply carries the picked URI as its data, and the picker passes it on
        // under CONTACT_IMAGE_URI_DATA_CODE.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(PICTURE)));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(PICTURE, result.getStringExtra(SettingsActivity.CONTACT_IMAGE_URI_DATA_CODE));

        // Handing the picker's result to settings with the original request intent shows the new
        // picture round in row 2 before anything is saved.
        shadowOf(settings).receiveResult(getImage, Activity.RESULT_OK, result);
        assertTrue(showsRound(settings, R.id.contact_image2));
        click("Save");
        assertEquals("1 Name 1 handle.1 " + PICTURE, storedRow(1));
        // After Save, the home screen also shows slot index 1's picture as a round image.
        assertTrue(showsRound(home.pause().resume().get(), R.id.contact_image2));
    }

    @Test
    public void cancelledPickChangesNothing() {
        Intent getImage = tapPicture(R.id.contact_image1, PICTURE);
        GetImageActivity picker = Robolectric.buildActivity(GetImageActivity.class, getImage).setup().get();
        // A cancelled gallery pick with no data makes the picker finish with RESULT_CANCELED.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // After the cancelled result, saving keeps slot 0's existing picture.
        shadowOf(settings).receiveResult(getImage, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        click("Save");
        assertEquals("0 Name 0 handle.0 " + PICTURE, storedRow(0));
    }
}

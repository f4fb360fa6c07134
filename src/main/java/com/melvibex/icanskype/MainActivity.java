/*
 * Shows six contact slots and starts a video call through the Skype client when a filled slot is
 * tapped, or opens the store listing when that client is missing. Contacts come from DBHandler in
 * onCreate and again in every onResume, so changes saved in SettingsActivity appear on return.
 * Slot views are held in three parallel lists whose index i matches contact i, so
 * InitSkypeContactViews must run before LoadContacts. The back button opens a popup menu, and both
 * that popup and the options menu are handled by onMenuItemSelected.
 */
package com.melvibex.icanskype;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Rows from db.GetAllContacts; entry i is drawn into view i of each view list.
     */
    List<SkypeContact> skypeContactList = new ArrayList<SkypeContact>();
    DBHandler db;
    /**
     * Zero-based slot index taken from the tapped view's tag; -1 until a slot is tapped.
     */
    int selectedContactPosition = -1;
    /**
     * Each view list gets six entries from InitSkypeContactViews, so a slot index must be 0 to 5.
     */
    List<ImageView> skypeContactImageViews = new ArrayList<ImageView>();
    List<TextView> skypeContactTextViews = new ArrayList<TextView>();
    List<ImageView> skypeContactBorderViews = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestFeature must be called before any content is set, so this runs ahead of
        // setContentView.
        HideStatusBar();
        setContentView(R.layout.activity_main);

        db = new DBHandler(this);

        // LoadContacts indexes into the view lists, so they must be filled first.
        InitSkypeContactViews();
        LoadContacts();
    }

    private void HideStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already loaded once, so on first launch contacts load twice, and the list
        // is rebuilt whenever the user returns from settings.
        LoadContacts();
    }

    private void InitSkypeContactViews(){
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image1));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image2));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image3));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image4));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image5));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image6));

        skypeContactTextViews.add((TextView)this.findViewById(R.id.contact_text1));
        skypeContactTextViews.add((TextView)this.findViewById(R.id.contact_text2));
        skypeContactTextViews.add((TextView)this.findViewById(R.id.contact_text3));
        skypeContactTextViews.add((TextView)this.findViewById(R.id.contact_text4));
        skypeContactTextViews.add((TextView)this.findViewById(R.id.contact_text5));
        skypeContactTextViews.add((TextView)this.findViewById(R.id.contact_text6));

        skypeContactBorderViews.add((ImageView)this.findViewById(R.id.contact_border1));
        skypeContactBorderViews.add((ImageView)this.findViewById(R.id.contact_border2));
        skypeContactBorderViews.add((ImageView)this.findViewById(R.id.contact_border3));
        skypeContactBorderViews.add((ImageView)this.findViewById(R.id.contact_border4));
        skypeContactBorderViews.add((ImageView)this.findViewById(R.id.contact_border5));
        skypeContactBorderViews.add((ImageView)this.findViewById(R.id.contact_border6));
    }

    @Override
    public void onBackPressed() {
        // The popup is anchored to the contact list view. super.onBackPressed is not called, so
        // back never closes the activity, and leaving goes through menu_exit.
        View view = findViewById(R.id.contact_list);
        PopupMenu menu = new PopupMenu(this, view);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuItemSelected(item);
            }
        });

        menu.inflate(R.menu.menu_main);


        menu.show();     //showing popup menu
    }

    private void LoadContacts(){
        // Replaces the whole list, so skypeContactList always reflects the table at this moment.
        skypeContactList = db.GetAllContacts();

        // Make sure the database always holds six contact slots
        if (skypeContactList.size() < 6)
        {
            // With fewer than six rows the table is wiped and reseeded. The list fetched above is
            // not refetched, so the seeded rows appear on the next LoadContacts call.
            db.ClearContacts();

            for (int i = 0; i < 6; i++) {
                // Seeds ids 0 to 5 with empty handle and image. For i = 0 the name is the contact
                // string resource followed by " 1", and for i = 5 by " 6".
                db.AddContact(new SkypeContact(i, getResources().getString(R.string.contact) + " " + String.valueOf(i + 1), "", ""));
            }
        }

        // The no-contacts prompt shows again until a slot with a handle clears it below.
        ((TextView) findViewById(R.id.no_contacts)).setHint(R.string.no_contacts);

        // Loop bound is the list size, but the view lists hold six entries, so more than six rows
        // would index past them.
        for (int i = 0; i < skypeContactList.size(); i++)
        {
            final SkypeContact contact = skypeContactList.get(i);

            // An empty handle marks the slot as empty. Its image, text and border are cleared so
            // an earlier contact's picture does not linger.
            if (contact.get_skypeHandle().isEmpty())
            {
                skypeContactImageViews.get(i).setImageResource(0);
                skypeContactTextViews.get(i).setText("");
                skypeContactBorderViews.get(i).setVisibility(View.INVISIBLE);
            }
            else {
                skypeContactTextViews.get(i).setText(contact.get_name());
                skypeContactBorderViews.get(i).setVisibility(View.VISIBLE);
                TextView tView = (TextView) findViewById(R.id.no_contacts);
                // Any filled slot clears the prompt; with no filled slot it keeps the hint set
                // above.
                tView.setHint("");

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                int screenWidth = size.x;

                float fontscale=getResources().getConfiguration().fontScale;
                // sp units are multiplied by fontScale, so dividing by it here makes text size
                // follow screen width only. Example: 1080 px wide at fontScale 1.5 gives 1080 /
                // 1.5 / 80 = 9 sp, which draws as 13.5 dp, the same as at fontScale 1.0.
                float textSize = screenWidth / fontscale / 80f;

                skypeContactTextViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                try {
                    Resources res = getResources();
                    Bitmap src;

                    // An empty image URI falls back to the bundled user2_round drawable.
                    if (contact.get_imageUri().isEmpty())
                        src = BitmapFactory.decodeResource(res, R.drawable.user2_round);
                    else
                    {
                        Uri imageUri = Uri.parse(contact.get_imageUri());
                        src = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    }

                    // setCircular rounds using the shorter side, so without a square crop a
                    // non-square image would show as a rounded rectangle.
                    src = MakeBitmapSquare(src);

                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, src);
                    dr.setCircular(true);
                    dr.setAntiAlias(true);

                    skypeContactImageViews.get(i).setImageDrawable(dr);
                    skypeContactBorderViews.get(i).invalidate();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * Returns the largest centred square, with side equal to the shorter dimension. Example: 400 x
     * 300 gives newSize 300, x = 200 - 150 = 50, y = 0, keeping columns 50 to 349. A square bitmap
     * takes the else branch with x = y = 0 and keeps the whole image.
     */
    private Bitmap MakeBitmapSquare(Bitmap bitmap)
    {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int newSize = 0;
        int x = 0;
        int y = 0;

        // Crop the centre square of the bitmap
        if (bitmapWidth > bitmapHeight) {
            newSize = bitmapHeight;
            x = bitmapWidth / 2 - newSize / 2;
        }
        else
        {
            newSize = bitmapWidth;
            y = bitmapHeight / 2 - newSize / 2;
        }

        return Bitmap.createBitmap(bitmap, x, y, newSize, newSize);
    }

    public void onClickContactView(View v)
    {
        // The tag must parse as an integer and is one-based, so tag "3" selects index 2.
        selectedContactPosition = Integer.parseInt(v.getTag().toString()) - 1;

        SkypeContact contact = skypeContactList.get(selectedContactPosition);

        // Empty slots ignore taps.
        if (!contact.get_skypeHandle().isEmpty()) {
            // Example: handle "abc" gives "skype:abc?call&video=true", asking the client for a
            // video call.
            String mySkypeUri = "skype:" + contact.get_skypeHandle() + "?call&video=true";
            SkypeUri(this, mySkypeUri);
        }
    }

    public void onClickSettings(View v)
    {
        Intent myIntent = new Intent(this, SettingsActivity.class);
        this.startActivity(myIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns true for every item, unknown ids included, so no menu event is passed on.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        // Handles clicks from both the options menu and the back-button popup menu.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent myIntent = new Intent(this, SettingsActivity.class);
                this.startActivity(myIntent);
                break;
            case R.id.menu_exit:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemSelected(item);
    }

    /**
     * Activate Skype by URI
     */

    public void SkypeUri(Context myContext, String mySkypeUri) {

        // Make sure the Skype for Android client is installed.
        if (!isSkypeClientInstalled(myContext)) {
            // Shows the URI that could not be opened before sending the user to the store.
            Toast.makeText(getApplicationContext(), mySkypeUri, Toast.LENGTH_SHORT).show();
            goToMarket(myContext);
            return;
        }

        // Create the Intent from our Skype URI.
        Uri skypeUri = Uri.parse(mySkypeUri);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);

        // Restrict the Intent to being handled by the Skype for Android client only.
        myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
        // myContext need not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Initiate the Intent. It should invoke the Skype for Android client.
        myContext.startActivity(myIntent);

        return;
    }

    /**
     * Determine whether the Skype for Android client is installed on this device.
     */

    public boolean isSkypeClientInstalled(Context myContext) {
        PackageManager myPackageMgr = myContext.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded.
            // NameNotFoundException means the package is absent.
            myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }

    /**
     * Install the Skype client through the market: URI scheme.
     */

    public void goToMarket(Context myContext) {
        // The market scheme opens the store page for the client package named in this URI.
        Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
        return;

    }

}

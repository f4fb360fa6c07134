/*
 * Edits the six contact slots. It fills name and handle fields and circular images from DBHandler,
 * lets each slot's image be replaced through GetImageActivity, and writes back on Save.
 * skypeContactList is a working copy: image URI changes go into it as soon as a result arrives,
 * while names and handles are read from the edit fields only in SaveContacts. Cancel finishes
 * without writing anything. selectedContactPosition and clickedImageView carry the tapped slot
 * from a click handler to onActivityResult. The view lists are parallel to the contact list, with
 * index i for slot i.
 */
package com.melvibex.icanskype;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Request codes let onActivityResult tell results apart; only CONTACT_IMAGE_REQUEST is used to
     * launch an activity here.
     */
    public static final int IMAGE_GALLERY_REQUEST = 20;
    public static final int CONTACT_IMAGE_REQUEST = 21;

    public static final String CONTACT_IMAGE_DATA_CODE = "contact_image";
    /**
     * Extra key carrying an image URI string, both to GetImageActivity and back in its result.
     */
    public static final String CONTACT_IMAGE_URI_DATA_CODE = "contact_image_uri";

    DBHandler db;
    /**
     * Last tapped image or delete view, read when an IMAGE_GALLERY_REQUEST result arrives.
     */
    ImageView clickedImageView;
    int selectedContactPosition = -1;
    List<SkypeContact> skypeContactList = new ArrayList<SkypeContact>();

    List<ImageView> skypeContactImageViews = new ArrayList<ImageView>();
    List<ImageView> skypeContactBorderImageViews = new ArrayList<ImageView>();
    List<EditText> skypeContactTextEdits = new ArrayList<EditText>();
    List<EditText> skypeContactSkypeHandleEdits = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        db = new DBHandler(this);

        InitSkypeContactViews();
        LoadContacts();
    }

    private void InitSkypeContactViews(){
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image1));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image2));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image3));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image4));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image5));
        skypeContactImageViews.add((ImageView)this.findViewById(R.id.contact_image6));

        skypeContactBorderImageViews.add((ImageView)this.findViewById(R.id.contact_border1));
        skypeContactBorderImageViews.add((ImageView)this.findViewById(R.id.contact_border2));
        skypeContactBorderImageViews.add((ImageView)this.findViewById(R.id.contact_border3));
        skypeContactBorderImageViews.add((ImageView)this.findViewById(R.id.contact_border4));
        skypeContactBorderImageViews.add((ImageView)this.findViewById(R.id.contact_border5));
        skypeContactBorderImageViews.add((ImageView)this.findViewById(R.id.contact_border6));

        skypeContactTextEdits.add((EditText)this.findViewById(R.id.contact_text1));
        skypeContactTextEdits.add((EditText)this.findViewById(R.id.contact_text2));
        skypeContactTextEdits.add((EditText)this.findViewById(R.id.contact_text3));
        skypeContactTextEdits.add((EditText)this.findViewById(R.id.contact_text4));
        skypeContactTextEdits.add((EditText)this.findViewById(R.id.contact_text5));
        skypeContactTextEdits.add((EditText)this.findViewById(R.id.contact_text6));

        skypeContactSkypeHandleEdits.add((EditText)this.findViewById(R.id.contact_skype_handle1));
        skypeContactSkypeHandleEdits.add((EditText)this.findViewById(R.id.contact_skype_handle2));
        skypeContactSkypeHandleEdits.add((EditText)this.findViewById(R.id.contact_skype_handle3));
        skypeContactSkypeHandleEdits.add((EditText)this.findViewById(R.id.contact_skype_handle4));
        skypeContactSkypeHandleEdits.add((EditText)this.findViewById(R.id.contact_skype_handle5));
        skypeContactSkypeHandleEdits.add((EditText)this.findViewById(R.id.contact_skype_handle6));
    }

    public void LoadContacts(){
        skypeContactList = db.GetAllContacts();

        for (int i = 0; i < skypeContactList.size(); i++)
        {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            int screenWidth = size.x;

            float fontscale=getResources().getConfiguration().fontScale;
            // Same width-based formula as MainActivity but divided by 90, so the fields come out
            // smaller. Example: 1080 px at fontScale 1.0 gives 12 sp.
            float textSize = screenWidth / fontscale / 90f;

            skypeContactTextEdits.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            skypeContactSkypeHandleEdits.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            skypeContactTextEdits.get(i).setText(skypeContactList.get(i).get_name());
            skypeContactSkypeHandleEdits.get(i).setText(skypeContactList.get(i).get_skypeHandle());

            // If the stored URI cannot be opened, SetImageViewBitmapFromUri swallows the failure
            // and the slot keeps its current image.
            Uri imageUri = Uri.parse(skypeContactList.get(i).get_imageUri());
            SetImageViewBitmapFromUri(imageUri, i);
        }
    }

    private void SetImageViewBitmapFromUri(Uri imageUri, int contactIndex)
    {
        try {
            Resources res = getResources();
            // Unlike MainActivity there is no square crop, so a non-square image shows as a
            // rounded rectangle rather than a circle.
            Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, mBitmap);
            dr.setCircular(true);
            dr.setAntiAlias(true);

            skypeContactImageViews.get(contactIndex).setImageDrawable(dr);
            skypeContactBorderImageViews.get(contactIndex).invalidate();
        }
        catch (Exception e){}
    }

    public void onClickCancelButton(View v)
    {
        // Edits and image changes exist only in views and the working list, so finishing here
        // discards them.
        this.finish();
    }

    public void onClickSaveButton(View v)
    {
        SaveContacts();
        this.finish();
    }

    public void onClickDeleteContact(View v)
    {
        clickedImageView = (ImageView)v;
        // Clears the slot in the views and the working list only; nothing is stored until Save.
        // The empty handle then makes MainActivity treat the slot as empty.
        int pos = Integer.parseInt(v.getTag().toString()) - 1;
        skypeContactTextEdits.get(pos).setText("");
        skypeContactSkypeHandleEdits.get(pos).setText("");
        skypeContactImageViews.get(pos).setImageResource(0);
        skypeContactList.get(pos).set_imageUri("");
    }

    private void SaveContacts()
    {
        // Always walks six slots, so skypeContactList must hold at least six entries.
        for (int i = 0; i < 6; i++)
        {
            SkypeContact contact = skypeContactList.get(i);
            contact.set_name(skypeContactTextEdits.get(i).getText().toString());
            contact.set_skypeHandle(skypeContactSkypeHandleEdits.get(i).getText().toString());

            // The whole contact is passed, including any image URI changed since loading.
            db.UpdateContact(contact);
        }
    }

    public void onClickImageView(View v)
    {
        clickedImageView = (ImageView)v;
        // Remembered so onActivityResult knows which slot the chosen image belongs to.
        selectedContactPosition = Integer.parseInt(v.getTag().toString()) - 1;

        Intent myIntent = new Intent(this, GetImageActivity.class);
        // Sends the slot's current image URI along with the request.
        myIntent.putExtra(CONTACT_IMAGE_URI_DATA_CODE, skypeContactList.get(selectedContactPosition).get_imageUri());
        this.startActivityForResult(myIntent, CONTACT_IMAGE_REQUEST);
    }

    public void onClickEditText(View v)
    {
        // Only records the slot; the field's text is read later in SaveContacts.
        selectedContactPosition = Integer.parseInt(v.getTag().toString()) - 1;
    }

    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        // The file descriptor is opened read-only and closed after decoding.
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case IMAGE_GALLERY_REQUEST:
                if(resultCode == RESULT_OK) {
                    // Shows the chosen image and stores its content URI in the working list. If
                    // getBitmapFromUri throws, bmp stays null and the view is cleared.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap bmp = null;

                    try {
                        bmp = getBitmapFromUri(selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    clickedImageView.setImageBitmap(bmp);
                    skypeContactList.get(selectedContactPosition).set_imageUri(selectedImage.toString());
                }
                break;
            case CONTACT_IMAGE_REQUEST:
                if(resultCode == RESULT_OK) {
                    // A result without data is ignored. Otherwise the returned URI is drawn into
                    // the selected slot and stored in the working list, to be written by
                    // SaveContacts.
                    if (data != null) {
                        String contactImageUri = data.getStringExtra(CONTACT_IMAGE_URI_DATA_CODE);

                        SetImageViewBitmapFromUri(Uri.parse(contactImageUri), selectedContactPosition);
                        skypeContactList.get(selectedContactPosition).set_imageUri(contactImageUri);
                    }
                }
                break;
            default:
                break;
        }
    }
}

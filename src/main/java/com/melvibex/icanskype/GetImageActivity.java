package com.melvibex.icanskype;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * Lets the user pick a contact picture from the device's gallery. The picked image's URI goes back
 * to SettingsActivity under CONTACT_IMAGE_URI_DATA_CODE; with nothing picked the result is
 * RESULT_CANCELED.
 */
public class GetImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, SettingsActivity.IMAGE_GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent();
            result.putExtra(SettingsActivity.CONTACT_IMAGE_URI_DATA_CODE, data.getData().toString());
            setResult(RESULT_OK, result);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

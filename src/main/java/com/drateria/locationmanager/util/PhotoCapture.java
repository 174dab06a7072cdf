package com.drateria.locationmanager.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.drateria.base.activity.BaseActivity;

public class PhotoCapture {
    public static synchronized void takePhoto(BaseActivity context, String path, int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to the file (Android 10 and later refuse a MediaStore row
            // with a given _data path; BaseFragmentActivity's open VM policy lets a file uri pass).
            Uri mImageUri = Uri.fromFile(new java.io.File(path));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

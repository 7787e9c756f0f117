/*
 * Lets the user pick or capture a picture or video, then saves a re-encoded copy of the image and
 * records where it went. doCamera stores the action type, then either asks for the camera and
 * storage permissions or opens a bottom sheet through createDialog. The sheet starts a library
 * chooser under request code 1 or a capture under code 2. The host then hands the reply to
 * imageFromGallery or imageFromCamera, which decode the image, pass it through EchoApp.getBitmap,
 * write JPEG bytes with createImageFile and set the path on the current user or video. The static
 * actionTypeName and pictureImagePath carry state between these calls, so they must be set before
 * a reply is processed.
 */
package com.telnevio.echo.commons;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telnevio.echo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EchoUpload {

    /**
     * The three picture names pick the output file name and which path createImageFile records;
     * ACTION_VIDEO_NAME only switches the sheet between video and image intents.
     */
    public static final String ACTION_PICTURE_HEADER_NAME = "header_picture";
    public static final String ACTION_PICTURE_PROFILE_NAME = "profile_picture";
    public static final String ACTION_PICTURE_VIDEO_NAME = "picture_video";
    public static final String ACTION_VIDEO_NAME = "video";

    /**
     * Set by the camera button above API 19 to the file the camera writes into, and read back by
     * both imageFromCamera overloads; only the latest capture is kept.
     */
    public static String pictureImagePath;
    /**
     * Stored by doCamera and read by getFilenameByType and createImageFile; it must be set before
     * any image is saved, since those methods call equals on it.
     */
    public static String actionTypeName;
    /**
     * Last decoded bitmap, shared across calls; the gallery path and the API 19-and-below camera
     * path recycle the previous one before decoding anew.
     */
    private static Bitmap bitmap;

    //region Metodi richiesta permessi
    public static boolean checkAskedPermissions(Activity act) {

        // True when at least one of camera, read-storage or write-storage is not yet granted, so
        // true means a request is still needed.
        return ((ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));

    }

    public static void doCamera(Activity act, String actionTypeName) {
        EchoUpload.actionTypeName = actionTypeName;
        // With a permission missing, only the request (code 0) is made and no sheet appears; the
        // sheet opens on a later call once all three are granted. actionTypeName is stored first
        // in either case.
        if (checkAskedPermissions(act))
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        else
            createDialog(act, actionTypeName);
    }

    //endregion

    public static void visualizeDialog(Activity act, Dialog dialog) {

        // The activity layout must hold a RelativeLayout with id overlay; it becomes visible
        // behind the sheet and stays so until hideDialog runs.
        RelativeLayout myOverlay = (RelativeLayout) act.findViewById(R.id.overlay);
        myOverlay.setVisibility(View.VISIBLE);
        act.getWindow().setGravity(Gravity.BOTTOM);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND stops the full-width, bottom-anchored sheet from dimming the
        // activity, leaving the overlay view behind it.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

    }

    /**
     * Only hides the overlay; closing the dialog is left to the caller.
     */
    public static void hideDialog(Activity act) {
        RelativeLayout myOverlay = (RelativeLayout) act.findViewById(R.id.overlay);
        myOverlay.setVisibility(View.INVISIBLE);
    }

    //region Metodi presentazione layout immagini (glide)

    private static void showImageOnLayout(Activity act, ImageView imageView,
                                          final int requestCode, Intent intent) {

        // SOLUZIONE PER GALLERY
        Uri selectedImageUri = intent.getData();

        // get the path from the Uri
        String path = "";
        // The first row of the media DATA column for the picked Uri gives a file-system path,
        // which Glide then loads.
        String[] projection = {MediaStore.Images.Media.DATA};
        {
            Cursor cursor;
            cursor = act.getContentResolver().query(selectedImageUri, projection, null, null, null);
            cursor.moveToFirst();
            final int column_index = cursor.getColumnIndex(projection[0]);
            path = cursor.getString(column_index);
            cursor.close();
        }

        glideShow(act, imageView, path);

    }

    private static void glideShow(Activity act, ImageView imageView, String path) {

        Glide.with(act)
                .load(path)
                .centerCrop()
                .into(imageView);

    }

    //endregion

    //region Metodi acquisizione immagini da Galleria e da Camera (ritorno immagine File)

    public static void imageFromGallery(Activity act, ImageView imageView,
                                        final int requestCode, Intent intent) {

        // The picked image is shown first, then its DATA path is looked up again and stored as the
        // current video's real path; no copy is written here.
        showImageOnLayout(act, imageView, requestCode, intent);

        // SOLUZIONE PER GALLERY
        Uri selectedImageUri = intent.getData();

        // get the path from the Uri
        String path = EchoUpload.getPictureRealPathFromUri(act, selectedImageUri);
        EchoApp.currentVideo.setRealPath(path);

    }

    public static void imageFromCamera(Activity act, ImageView imageView, final int requestCode,
                                       Intent intent) {

        // The String overload re-encodes and saves the capture, which also records its path on the
        // current user or video; the name it returns is shown only on API 19 and below.
        String filename = EchoUpload.imageFromCamera(act, requestCode, intent);
        // Above API 19 the camera button set pictureImagePath for this capture; below, the picture
        // is the copy written from the camera's reply.
        glideShow(act, imageView, Build.VERSION.SDK_INT > 19 ? pictureImagePath : filename);

    }

    /**
     * getColumnIndexOrThrow throws when the provider has no DATA column, and finally closes the
     * cursor on every exit, whether the method returns or throws.
     */
    public static String getPictureRealPathFromUri(Activity act, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decodes the file behind the picked Uri, runs it through EchoApp.getBitmap, re-encodes it as
     * JPEG at quality 100 and saves it with createImageFile. The returned name stays empty when
     * any step after the query throws, because the exception is swallowed.
     */
    public static String imageFromGallery(Activity act, final int requestCode,
                                          Intent intent) {

        String path, filename;
        path = filename = "";

        // SOLUZIONE PER GALLERY
        Uri selectedImageUri = intent.getData();

        // MEDIA GALLERY
        String[] selectedImagePath = {MediaStore.Images.Media.DATA};

        Cursor cursor = act.getContentResolver().query(selectedImageUri, selectedImagePath, null, null, null);
        cursor.moveToFirst();

        int column_index = cursor.getColumnIndex(selectedImagePath[0]);
        path = cursor.getString(column_index);

        cursor.close();

        try {

            if (bitmap != null)
                bitmap.recycle();

            bitmap = BitmapFactory.decodeFile(path);
            bitmap = EchoApp.getBitmap(bitmap);
            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);

            // GESTIONE FILE - STEP 3
            filename = createImageFile(act, bitmapStream.toByteArray());

        } catch (Exception ex) {
        }

        return filename;
    }

    /**
     * Above API 19 the camera has written a full image to pictureImagePath, so that file is read;
     * at 19 and below the reply intent carries the picture. Either way the bitmap is re-encoded
     * and saved like a gallery pick. An empty name comes back if the file is missing or a step
     * throws.
     */
    public static String imageFromCamera(Activity act, final int requestCode, Intent intent) {

        String filename = "";

        // SOLUZIONE PER CAMERA

        // GESTIONE FILE - STEP 2
        if (Build.VERSION.SDK_INT > 19) {
            File file = new File(pictureImagePath);
            if (file.exists()) {
                bitmap = EchoApp.decodeFile(file.getAbsolutePath());
                try {
                    bitmap = EchoApp.getBitmap(bitmap);
                    ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                    filename = createImageFile(act, bitmapStream.toByteArray());
                } catch (Exception ex) {
                }
            }
        } else {
            try {

                // CAMERA ROLL
                if (bitmap != null)
                    bitmap.recycle();

                // With no Uri in the reply, the bitmap comes from the "data" extra; otherwise it
                // is decoded from a stream opened on the returned Uri.
                if (intent.getData() == null) {
                    bitmap = (Bitmap) intent.getExtras().get("data");
                } else {
                    bitmap = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(intent.getData()));
                }
                bitmap = EchoApp.getBitmap(bitmap);
                ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);

                filename = createImageFile(act, bitmapStream.toByteArray());

            } catch (Exception ex) {
            }
        }

        return filename;
    }
    //endregion

    //region Metodi gestione File

    private static String getFilenameByType() {

        // Each picture type maps to one fixed name per user, e.g. user id 42 with
        // ACTION_PICTURE_PROFILE_NAME gives "42_image_profile.png"; ACTION_VIDEO_NAME and any
        // other value leave the name empty.
        String fileName = "";

        if (actionTypeName.equals(ACTION_PICTURE_HEADER_NAME))
            fileName = EchoApp.currentUser.getId() + "_" + "image" + "_" + "header.png";

        if (actionTypeName.equals(ACTION_PICTURE_PROFILE_NAME))
            fileName = EchoApp.currentUser.getId() + "_" + "image" + "_" + "profile.png";

        if (actionTypeName.equals(ACTION_PICTURE_VIDEO_NAME))
            fileName = EchoApp.currentUser.getId() + "_" + "tmp_video" + "_" + "image.png";

        return fileName;
    }

    private static String createImageFile(Activity act, byte[] bitmapdata) throws IOException {

        // GESTIONE FILE - STEP 4
        EchoApp.pathData = Environment.getExternalStorageDirectory() + java.io.File.separator + act.getResources().getString(R.string.app_version);
        File dir = new File(EchoApp.pathData);

        if (!dir.exists() && !dir.isDirectory())
            dir.mkdir();

        // Names are fixed per user and type, so an older file of the same type is deleted and
        // replaced rather than kept beside the new one.
        String fileName = EchoUpload.getFilenameByType();
        File file = new File(EchoApp.pathData, fileName);
        if (file.exists())
            file.delete();

        // The path is recorded on the current user or video before the bytes are written, so it is
        // set even if the write then fails.
        if (actionTypeName.equals(ACTION_PICTURE_HEADER_NAME))
            EchoApp.currentUser.setPathHeaderImage(file.getPath());

        if (actionTypeName.equals(ACTION_PICTURE_PROFILE_NAME))
            EchoApp.currentUser.setPathProfileImage(file.getPath());

        if (actionTypeName.equals(ACTION_PICTURE_VIDEO_NAME))
            EchoApp.currentVideo.setRealPath(file.getPath());

        try {

            // The bytes are written in one call; an IOException goes to the caller, and both
            // callers catch and drop it.
            FileOutputStream fos = new FileOutputStream(file.getPath());
            fos.write(bitmapdata);
            fos.close();

        } catch (IOException e) {
            throw e;
        }

        // Returns the bare file name; the full path is what was recorded above.
        return fileName;
    }
    //endregion


    public static void createDialog(final Activity act, final String typology) {

        // The themed wrapper applies the DialogAnimation style; the layout's three buttons are
        // wired below by position, 1 to 3.
        final Dialog dialog = new Dialog(new ContextThemeWrapper(act, R.style.DialogAnimation));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_box_camera);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnLogout = (Button) dialog.findViewById(R.id.box_camera_btn_1);
        Button btnDoListVideo = (Button) dialog.findViewById(R.id.box_camera_btn_2);
        Button btnClose = (Button) dialog.findViewById(R.id.box_camera_btn_3);

        // The second button's label depends on whether typology is the ACTION_VIDEO_NAME constant;
        // the same check chooses video or image in both intents below.
        if (typology == ACTION_VIDEO_NAME)
            btnDoListVideo.setText(act.getResources().getString(R.string.box_camera_btn_2));
        else
            btnDoListVideo.setText(act.getResources().getString(R.string.box_camera_btn_2_2));

        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent pickLibrary = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                if (typology == ACTION_VIDEO_NAME)
                    pickLibrary.setType("video/*");
                else
                    pickLibrary.setType("image/*");

                Intent choose = Intent.createChooser(pickLibrary, act.getResources().getString(R.string.box_camera_lbl3));

                act.startActivityForResult(choose, 1);
                // dismiss() does not run the cancel listener, so the overlay stays visible after
                // this button.
                dialog.dismiss();

            }

        });

        btnDoListVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent pickCamera;

                if (typology == ACTION_VIDEO_NAME) {
                    pickCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    pickCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    pickCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    pickCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    // Above API 19, a timestamped .jpg path in the public Pictures folder is kept
                    // in pictureImagePath and passed through FileProvider as EXTRA_OUTPUT, so the
                    // camera writes the full picture there. At 19 and below no output is given and
                    // the picture arrives in the reply intent.
                    if (Build.VERSION.SDK_INT > 19) {

                        // GESTIONE FILE - STEP 1
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = timeStamp + ".jpg";
                        // picture path
                        pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + imageFileName;
                        File file = new File(pictureImagePath);
                        Uri outputFileUri = FileProvider.getUriForFile(
                                v.getContext(),
                                "com.telnevio.echo.provider",
                                file);
                        pickCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                    }
                }
                // Both capture kinds reply under request code 2; like the pick button, this leaves
                // the overlay visible.
                act.startActivityForResult(pickCamera, 2);
                dialog.dismiss();

            }

        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                hideDialog(act);

                dialog.dismiss();

            }

        });

        // A cancel, such as the back key, runs this listener and hides the overlay as the close
        // button does.
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

                hideDialog(act);

                return;

            }

        });

        // The overlay and window layout are set before show(), so the sheet opens already full
        // width at the bottom.
        EchoUpload.visualizeDialog(act, dialog);

        dialog.show();

    }

}

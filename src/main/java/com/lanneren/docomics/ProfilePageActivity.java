/*
 * Shows the session user's profile form and lets them edit name, username and password or replace
 * the profile picture. onCreate restores the pending camera location, builds the views in
 * initUIComp and fills them from the User session in fill. Saving sends the fields with the access
 * token, and a successful reply starts a session from the returned user and refills the form.
 * Replacing the picture is a chain of activity results: camera (code 1) or gallery (code 2) leads
 * to CropImageActivity (code 4), whose cropped file is scaled, Base64-encoded and uploaded, and
 * that reply again refreshes the session and the form.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import SOLNERIX.CallbackMangerCreator;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.GlideApp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

public class ProfilePageActivity extends AppCompatActivity {
    /**
     * The camera writes its picture to this location. It is static and is saved in
     * onSaveInstanceState, so onActivityResult can still hand it to the cropper after the activity
     * has been recreated.
     */
    public static Uri current;
    EditText name, username, password, email;
    Button save;
    CircleImageView imageView;
    User user;
    View editImage;
    TextView textUsername;
    ProgressBar progressBar;
    View loading;
    public static final int FB_LOGIN=64206;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output location outlives this process in the saved state.
        if (savedInstanceState != null && savedInstanceState.getParcelable("current") != null) {
            current = savedInstanceState.getParcelable("current");
        }
        setContentView(R.layout.activity_profile_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initUIComp();
        fill();

        // The Up arrow enabled here is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Profile");





    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only closes this screen; the event still goes on to super, so the return
        // value comes from the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    public void initUIComp() {
        name = findViewById(R.id.name);
        loading = findViewById(R.id.loading);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        email = findViewById(R.id.email);
        textUsername = findViewById(R.id.textusernmae);
        imageView = findViewById(R.id.profile_image);
        editImage = findViewById(R.id.edit_image);
        progressBar = findViewById(R.id.progressbar);
        save = findViewById(R.id.save_changes);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The required fields are checked in the order name, username, email, and only the
                // first blank one is reported; the password may be empty and is sent as typed.
                if (name.getText().toString().isEmpty()){
                    Toast.makeText(ProfilePageActivity.this, "Name Can not be blank", Toast.LENGTH_SHORT).show();
                }else if (username.getText().toString().isEmpty()){
                    Toast.makeText(ProfilePageActivity.this, "Username Can not be blank", Toast.LENGTH_SHORT).show();
                } else if (email.getText().toString().isEmpty()) {
                    Toast.makeText(ProfilePageActivity.this, "Email Can not be blank", Toast.LENGTH_SHORT).show();
                }else {
                    // The loading overlay stays up until a callback hides it.
                    loading.setVisibility(View.VISIBLE);
                    // The email is not among the values sent; fill disables that field, so it only
                    // displays the stored address.
                    Connection.editProfile(ProfilePageActivity.this, name.getText().toString(), username.getText().toString(), password.getText().toString(), User.getInstance(ProfilePageActivity.this).getAccessToken(), new AsyncTaskListener() {
                        @Override
                        public void onTaskComplete(Object result) {
                            loading.setVisibility(View.GONE);
                            // On success the returned user becomes the session, and fill redraws
                            // the form from it.
                            User u = User.getUserFromJSON(result);
                            u.startSession(ProfilePageActivity.this);
                            ProfilePageActivity.this.fill();
                            FirebaseLogger.logEvent(ProfilePageActivity.this, "edit_profile");

                        }

                        @Override
                        public void onError(Object result) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onInternetConnectionFailed() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Reads User.getInstance on every call, so running it after startSession shows whichever user
     * the session then holds. The picture comes from the thumbnail link, resized to fit within 700
     * by 300 and centred. The edit-image click listener is set here rather than in initUIComp, so
     * each refill sets it again.
     */
    public void fill()
    {
        user = User.getInstance(this);

        name.setText(user.getFull_name());
        email.setText(user.getEmail());
        email.setEnabled(false);
        username.setText(user.getUsername());
        textUsername.setText(user.getFull_name());
        GlideApp
                .with(this)
                .asBitmap()
                .load(user.getProfile_picture_thumb_url())
                .override(700, 300)
                .fitCenter()
                .into(imageView);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectImage();
            }
        });
    }

    /**
     * Item 0 is Camera and item 1 is Gallery, matching the order of items. Each starts its own
     * chooser with request code 1 or 2, which onActivityResult uses to tell the two sources apart.
     */
    public void showSelectImage() {
        final CharSequence[] items = {"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Option:");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The output target is a timestamp-named file under
                    // CropImageActivity.LINK_IMAGE_DIR. It must be kept in current because the
                    // code 1 reply is read from current, not from the returned intent.
                    Uri outputFileUri = Uri.parse("file://" + CropImageActivity.LINK_IMAGE_DIR + "/" + System.currentTimeMillis() + "jpg");
                    current = outputFileUri;

                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    cameraIntent.putExtra("outputX", 640);
                    cameraIntent.putExtra("outputY", 480);
                    startActivityForResult(Intent.createChooser(cameraIntent, "camera"), 1);
                }
                if (item == 1) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(pickPhoto, "gallery"), 2);
                }


            }
        });
        builder.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("current", current);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only RESULT_OK replies are handled; a cancelled camera, gallery or crop does nothing.
        if (resultCode == RESULT_OK) {
            // Both sources end in CropImageActivity with a link extra: the gallery link comes from
            // the returned data, the camera link from current.
            if (requestCode == 1 || requestCode == 2) {
                Intent cropIntent = new Intent(ProfilePageActivity.this, CropImageActivity.class);
                if (requestCode == 2) {
                    // A content link becomes a file path when MainActivity.getRealPathFromURI
                    // finds one. A file link passes through unchanged, and any other scheme leaves
                    // link empty.
                    String link = "";
                    if (imageReturnedIntent.getData().toString().contains("content://")) {
                        // Without a file path the cropper reads the picture through its link.
                        String path = MainActivity.getRealPathFromURI(ProfilePageActivity.this, imageReturnedIntent.getData());
                        link = path != null ? "file://" + path : imageReturnedIntent.getData().toString();
                    } else if (imageReturnedIntent.getData().toString().contains("file://")) {
                        link = imageReturnedIntent.getData().toString();
                    }
                    cropIntent.putExtra("link", link);

                } else if (requestCode == 1) {
                    cropIntent.putExtra("link", current.toString());
                }

                cropIntent.putExtra("flag", 2);

                startActivityForResult(cropIntent, 4);


            }
            // The cropper returns a file path in its link extra. The image is decoded from it and
            // scaled to exactly 320 by 320, so a 640 by 480 crop loses its aspect ratio. It is
            // then compressed as JPEG at quality 100 and sent as a data URL; Base64.DEFAULT also
            // inserts line breaks into the encoded text.
            if (requestCode == 4) {
                Bitmap myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile("" + imageReturnedIntent.getExtras().getString("link")), 320, 320, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
                // The upload is marked by the progress bar, not the loading overlay, and either
                // the success or the error callback hides it.
                progressBar.setVisibility(View.VISIBLE);
                Connection.uploadPicture(this, encodedImage, User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        User user2 = User.getUserFromJSON(result);
                        user2.startSession(ProfilePageActivity.this);
                        progressBar.setVisibility(View.GONE);
                        fill();
                    }

                    @Override
                    public void onError(Object result) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onInternetConnectionFailed() {

                    }
                });
            }
                else {
                // Every request code other than 4 reaches CallbackMangerCreator, including 1 and 2
                // after the crop has been started, because this else pairs only with the code 4
                // check.
                CallbackMangerCreator.getInstance().onActivityResult(requestCode,resultCode,imageReturnedIntent);

            }
        }

    }
}

/*
 * Shows the signed-in user's profile from preferences and lets the user change the name, email and
 * picture. onCreate fills the views and wires three click targets: two open an edit dialog, one
 * opens an image chooser whose pick comes back through onActivityResult. Every accepted edit
 * follows the same path: update the view, write the matching preference, then send one field to
 * the server through ProfileUpdater, keyed by the stored phone. A picked picture is also written
 * to app-private storage, and its directory replaces the image preference, which onCreate reads on
 * the next launch.
 */
package com.ralsavio.iteltv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavio.iteltv.api.ProfileUpdater;
import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.helper.AppConfig;
import com.ralsavio.iteltv.helper.ImageHelper;
import com.ralsavio.iteltv.helper.PrefsHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tv.iteltv.R;

public class ActivityProfile extends AppCompatActivity implements ResultCallback {
    /**
     * Kept as fields so the edit dialogs can prefill their input from these views and write the
     * new text back into them.
     */
    TextView nameView;
    TextView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        PrefsHelper.getString(this, "loginIdKey", "");
        String fullName = PrefsHelper.getString(this, "loginNameKey", "");
        String email = PrefsHelper.getString(this, "loginEmailKey", "");
        PrefsHelper.getString(this, "loginPhoneKey", "");
        // Holds either a remote image address or the directory returned by saveProfileImage after
        // a local pick; the branches below tell the two apart.
        String profilePicturePath = PrefsHelper.getString(this, "loginImageKey", "");
        this.setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameView = (TextView) findViewById(R.id.tvName);
        emailView = (TextView) findViewById(R.id.tvPhone);
        nameView.setText(fullName);
        // The second text view holds the email, even though its id names a phone.
        emailView.setText(email);
        ImageView imageView = (ImageView) findViewById(R.id.imgProfile);
        // A path containing the package name is taken as the local directory returned by
        // saveProfileImage; any other non-empty value is loaded through Picasso with
        // R.drawable.logo as the placeholder. An empty value leaves the layout's own drawable.
        if (!profilePicturePath.equalsIgnoreCase("") && !profilePicturePath.contains("com.ralsavio.itel")) {
            Picasso.with(this).load(profilePicturePath).placeholder(R.drawable.logo).into(imageView);
        } else if (!profilePicturePath.equalsIgnoreCase("") && profilePicturePath.contains("com.ralsavio.itel")) {
            // a local directory written by saveProfileImage
            Bitmap imageBitmap = AppConfig.loadBitmap(profilePicturePath, "profile.jpg");
            Bitmap blur_image = ImageHelper.blur(imageBitmap, 5);
            imageView.setImageBitmap(blur_image);
        }
        // This runs on whatever drawable the view holds right now. If Picasso is still loading,
        // that is the placeholder or layout image. The cast in roundImage requires a
        // BitmapDrawable.
        imageView.setImageBitmap(roundImage(imageView));
        ImageView editNameView = (ImageView) findViewById(R.id.editName);
        editNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editName();
            }
        });
        ImageView editEmailView = (ImageView) findViewById(R.id.editPhone);
        editEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editEmail();
            }
        });
        ImageView cameraView = (ImageView) findViewById(R.id.imgCamera);
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only code that onActivityResult handles, so the two must
                // stay equal.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });
    }

    /**
     * Copies the drawable's bitmap into a new bitmap of the same size and config, painting only a
     * rounded rectangle with a fixed corner radius of 100 pixels; pixels outside it stay blank.
     * For a 200 by 200 image the radius is half of each side, so the result is a full circle; for
     * a 400 by 300 image it is a rectangle with rounded corners. The view must already hold a
     * BitmapDrawable.
     */
    public static Bitmap roundImage(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, bitmap
                .getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final RectF rect = new RectF(0, 0, width, height);
        final float roundPx = 100;
        paint.setAntiAlias(true);
        // The shader bitmap and the drawn rectangle are the same size, so CLAMP never has to
        // stretch edge pixels; it only supplies the mode the shader constructor requires.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);
        return outputBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or any other request code leaves the view, preferences and server
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri uri = data.getData();
                InputStream is = null;
                try {
                    is = getBaseContext().getContentResolver().openInputStream(uri);
                    Bitmap picture = BitmapFactory.decodeStream(is);
                    ((ImageView) findViewById(R.id.imgProfile)).setImageBitmap(picture);
                    String directory = saveProfileImage(picture);
                    // The stored value is the directory, not the file; onCreate tells it apart
                    // from a remote address because it contains the package name.
                    PrefsHelper.putString(this, "loginImageKey", directory);
                    String phone = PrefsHelper.getString(this, "loginPhoneKey", "");
                    ArrayList<String> phones = new ArrayList<>();
                    phones.add(phone);
                    ArrayList<String> fields = new ArrayList<>(), values = new ArrayList<>();
                    fields.add("image");
                    // The server gets a Base64 JPEG built from the decoded bitmap, not the PNG
                    // data written to disk.
                    values.add(encodeBitmap(picture));
                    ProfileUpdater updater = new ProfileUpdater(this, this);
                    // The updater's reply arrives in onResult, which does nothing, so the local
                    // preference keeps the new directory whatever the server answers.
                    updater.updateProfile(phones, fields, values);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG into profile.jpg inside the app-private directory "imageDir", which
     * getDir creates when missing, replacing any earlier picture. It returns the directory path,
     * not the file path, even when writing failed, because exceptions are only printed.
     */
    private String saveProfileImage(Bitmap imageToSave) {
        File direct;
        FileOutputStream fos = null;

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        direct = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File file = new File(direct, "profile.jpg");

        try {
            fos = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return direct.getAbsolutePath();
    }

    /**
     * Compresses at JPEG quality 100 in memory and returns Base64 text; with Base64.DEFAULT the
     * output is wrapped into lines of 76 characters and ends with a newline.
     */
    public String encodeBitmap(Bitmap b) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Opens a dialog prefilled with the current name. Done writes the text, unchecked and possibly
     * empty, to the view, to the name preference and to the server as field "fname". Cancel only
     * closes the dialog.
     */
    public void editName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(layout);
        final EditText input = (EditText) layout.findViewById(R.id.edit1);
        input.setText(nameView.getText());
        builder.setTitle("Modify Name");
        builder.setMessage("Enter Name below");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nameView.setText(input.getText());
                PrefsHelper.putString(ActivityProfile.this, "loginNameKey", input.getText().toString());
                String phone = PrefsHelper.getString(ActivityProfile.this, "loginPhoneKey", "");
                ArrayList<String> phones = new ArrayList<>();
                phones.add(phone);
                ArrayList<String> fields = new ArrayList<>(), values = new ArrayList<>();
                fields.add("fname");
                values.add(input.getText().toString());
                ProfileUpdater updater = new ProfileUpdater(ActivityProfile.this, ActivityProfile.this);
                // fields and values are parallel lists: the entry at each index in fields names
                // the server field for the value at the same index.
                updater.updateProfile(phones, fields, values);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        // Asks for the keyboard to open as soon as the dialog is shown, so the prefilled input can
        // be typed into right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Same flow as editName, but it edits the email view and the email preference and sends the
     * server field "email"; the text is not checked for an email form.
     */
    public void editEmail() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(layout);
        final EditText input = (EditText) layout.findViewById(R.id.edit1);
        input.setText(emailView.getText());
        builder.setTitle("Modify Email");
        builder.setMessage("Enter email below");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                emailView.setText(input.getText());
                PrefsHelper.putString(ActivityProfile.this, "loginEmailKey", input.getText().toString());
                String phone = PrefsHelper.getString(ActivityProfile.this, "loginPhoneKey", "");
                ArrayList<String> phones = new ArrayList<>();
                phones.add(phone);
                ArrayList<String> fields = new ArrayList<>(), values = new ArrayList<>();
                fields.add("email");
                values.add(input.getText().toString());
                ProfileUpdater updater = new ProfileUpdater(ActivityProfile.this, ActivityProfile.this);
                updater.updateProfile(phones, fields, values);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Server replies from ProfileUpdater are ignored, so local views and preferences keep the
     * edited values even if an update fails.
     */
    @Override
    public void onResult(Object result, String operation) {

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}

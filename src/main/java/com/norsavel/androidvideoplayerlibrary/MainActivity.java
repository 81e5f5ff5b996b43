/*
 * Static helpers: one opens VideoPlayerActivity with a video and a website URL, one prints an
 * image file, and one opens the contacts insert screen filled in with contact details.
 * openContactsActivity copies its arguments into static fields before it calls addContact.
 * onRequestPermissionsResult reads those fields back to call addContact again once WRITE_CONTACTS
 * is granted. getPermissionToReadUserContacts makes that request on the activity passed in, so the
 * result reaches this handler only when that activity is a MainActivity.
 */
package com.norsavel.androidvideoplayerlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * Request code that onRequestPermissionsResult matches in order to call addContact again.
     */
    private static final int WRITE_CONTACTS_PERMISSIONS_REQUEST = 1;
    /**
     * These static fields hold the values from the latest openContactsActivity call, are shared by
     * every instance and are overwritten on each call; activit keeps a reference to the calling
     * Activity.
     */
    private static Activity activit;
    private static String phone;
    private static String emailAddress;
    private static String twitterLink;
    private static String linkedInLink;
    private static String websiteLink;
    private static String firstName;
    private static String lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    //Static methods Below Accessible to everyone .................................................

    public static void launchVideoPlayerActivity(Activity currentActivity, String videoUrl, String webLink) {
        // The extra keys must match the ones VideoPlayerActivity.onCreate reads.
        Intent myintent = new Intent(currentActivity, VideoPlayerActivity.class);
        myintent.putExtra("videoUrl", videoUrl);
        myintent.putExtra("websiteUrl", webLink);
        currentActivity.startActivity(myintent);
    }

    public static void startPrintImage(Activity activity, String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // decodeFile returns null for a missing or undecodable file; then nothing is printed and
        // no error is shown.
        if(bitmap != null ) {
            PrintHelper print = new PrintHelper(activity);
            print.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            // The job name carries the current time in ms.
            print.printBitmap("Trigger" + System.currentTimeMillis(), bitmap);
        }

    }

    /**
     * Keeps the values for a repeat after a permission grant, then goes to addContact with no
     * permission check.
     */
    public static void openContactsActivity(Activity activity, String phone, String email, String twLink, String liLink, String webLink, String fName, String lName) {
        Log.e("erroristhe:::", "called");
        initializeContactValues(activity, phone, email, twLink, liLink, webLink, fName, lName);
        addContact(activity, phone, email, twLink, liLink, webLink, fName, lName);
    }

    private static void initializeContactValues(Activity activity, String phone, String email, String twLink, String liLink, String webLink, String fName, String lName) {
        Log.e("erroristhe:::", "initialized");
        activit = activity;
        MainActivity.phone = phone;
        emailAddress = email;
        twitterLink = twLink;
        linkedInLink = liLink;
        websiteLink = webLink;
        firstName = fName;
        lastName = lName;
    }

    public static void addContact(Activity activity, String phone, String email, String twLink, String liLink, String webLink, String fName, String lName) {
        Log.e("erroristhe:::", "added");
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        // First and last name are joined with one space; a null part appears as the text null.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, fName + " " + lName);

        // liLink is sent as a website row: DATA1 carries the link, MIMETYPE marks the row as
        // Website and DATA2 sets its type to custom.
        intent.putExtra(ContactsContract.Data.DATA1, liLink);
        intent.putExtra(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM);
        activity.startActivity(intent);
    }

    public static void getPermissionToReadUserContacts(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Both calls need API 23; on older versions nothing is requested and the method just
            // returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_CONTACTS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        WRITE_CONTACTS_PERMISSIONS_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_CONTACTS_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("erroristhe:::", "granted");
                    addContact(activit, phone, emailAddress, twitterLink, linkedInLink, websiteLink, firstName, lastName);
                } else {
                    Toast.makeText(activit, "Write contacts permission is denied, enable it from Settings", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                // Other request codes get the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

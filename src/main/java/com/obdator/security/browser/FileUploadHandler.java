package com.obdator.security.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import java.io.File;

/**
 * Connects WebView file upload requests to picker and capture activities, and passes the picked
 * Uri back to the waiting callback.
 */
public class FileUploadHandler {
    private ValueCallback uploadMessage;
    private ValueCallback uploadMessageArray;
    private String cameraFilePath;
    private boolean resultSet;
    private boolean fallbackChooser;
    private ActivitySecureWebMain activity;

    public FileUploadHandler(ActivitySecureWebMain a) {
        activity = a;
    }

    /**
     * Function to handle a result being returned from an Intent.
     *
     * @param requestCode The request code originally used to start the
     *                    activity.
     * @param resultCode  The result code returned by the activity.
     * @param intent      An intent containing the activity result data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel from the fallback chooser clears the flag and answers the pending
        // uploadMessageArray with null.
        if (resultCode == Activity.RESULT_CANCELED && fallbackChooser) {
            fallbackChooser = false;
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        } else {
            Uri result = null;

            if (intent != null && (resultCode == Activity.RESULT_OK)) {
                result = intent.getData();
            }

            // A camera app that wrote to EXTRA_OUTPUT may return no intent. In that case the file
            // at cameraFilePath is used if it exists.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK
                    && cameraFilePath != null) {
                File cameraFile = new File(cameraFilePath);

                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);

                    // broadcast file scanning so image shows up in file picker.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }

            // request code 1 delivers a single Uri, request code 2 an array of Uris
            if (requestCode == 1) {
                uploadMessage.onReceiveValue(result);
            } else if (requestCode == 2) {

                Uri[] u = null;

                // Any result other than RESULT_OK delivers null.
                if (uploadMessageArray != null
                        && resultCode == Activity.RESULT_OK) {

                    try {
                        if (intent != null && intent.getDataString() != null) {
                            //Single File Upload
                            u = new Uri[]{Uri.parse(intent.getDataString())};
                        } else {
                            //Camera result
                            u = new Uri[]{Uri.parse("file://" + cameraFilePath)};
                        }
                    } catch (Exception e) {
                        // A Uri that cannot be parsed delivers null instead.
                        u = null;
                    }
                }

                uploadMessageArray.onReceiveValue(u);
                // Cleared after delivery so each callback is answered once.
                uploadMessageArray = null;
            }

            resultSet = true;
            fallbackChooser = false;
        }
    }

    /**
     * Function to handle openings of file choosers.
     *
     * @param uMsg              A callback object for the file chooser activity.
     * @param fileChooserParams The parameters of the file chooser request.
     */
    @SuppressLint("NewApi")
    void openFileChooser(ValueCallback uMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        // only the first accepted type is used
        String[] acceptTypes = fileChooserParams.getAcceptTypes(); // get the mime type
        boolean captureEnabled = fileChooserParams.isCaptureEnabled(); // should we pop up the camera?

        // A null array or a null first type counts as "" and leads to the generic chooser.
        String acceptType = (acceptTypes == null) ? "" : acceptTypes[0];

        if (acceptType == null)
            acceptType = "";

        // A still-pending callback is answered with null before it is replaced, which closes that
        // earlier request.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
        }

        uploadMessageArray = uMsg;
        // Only building an image capture intent sets this again, so video and audio requests leave
        // it null.
        cameraFilePath = null;

        // Every branch uses request code 2, so results always arrive as a Uri array.
        if (acceptType.equals("image/*")) {
            // Image content intent with camera
            if (captureEnabled) {
                startChooser(
                        createImageCaptureIntent(), 2);
            } else {
                // Image content intent without camera
                Intent fileSelectionIntent = createChooser(createImageCaptureIntent());
                fileSelectionIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent("image/*"));

                // start input intent chooser
                startChooser(
                        fileSelectionIntent, 2);
            }
        } else if (acceptType.equals("video/*")) {
            // Video content intent with camera
            if (captureEnabled) {
                startChooser(
                        createVideoCaptureIntent(), 2);
            } else {
                // Content intent with video
                Intent fileSelectionIntent = createChooser(createVideoCaptureIntent());
                fileSelectionIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent("video/*"));

                // start input intent chooser
                startChooser(
                        fileSelectionIntent, 2);
            }
        } else if (acceptType.equals("audio/*")) {
            // Audio capture intent with recording
            if (captureEnabled) {
                startChooser(
                        createAudioCaptureIntent(), 2);
            } else {
                // Content intent with audio
                Intent fileSelectionIntent = createChooser(createAudioCaptureIntent());
                fileSelectionIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent("audio/*"));

                // start input intent chooser
                startChooser(
                        fileSelectionIntent, 2);
            }
        } else {
            startChooser(
                    buildChooserIntent(), 2);
        }

    }

    /**
     * Starts an activity for a specified intent.
     *
     * @param intent An Intent describing what activity to start.
     * @param id     A requestCode to use when starting the activity.
     */
    private void startChooser(Intent intent, int id) {
        // If no activity handles the intent, the generic chooser is tried and marked as fallback
        // so its cancel is ignored. If that fails too, a toast appears and the callback stays
        // pending.
        try {
            activity.startActivityForResult(intent, id);
        } catch (ActivityNotFoundException e) {
            try {
                fallbackChooser = true;
                activity.startActivityForResult(buildChooserIntent(), id);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "Uploads disabled.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates a chooser Intent for any openable content, offering the
     * image, video and audio capture intents as alternatives.
     *
     * @return The Intent generated.
     */
    private Intent buildChooserIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        // The capture intents are offered beside picking any openable file. Building them also
        // sets a new cameraFilePath.
        Intent fileSelectionIntents = createChooser(
                createImageCaptureIntent(), createVideoCaptureIntent(),
                createAudioCaptureIntent());

        fileSelectionIntents.putExtra(Intent.EXTRA_INTENT, i);

        return fileSelectionIntents;
    }

    /**
     * Creates a chooser Intent offering the given Intents as initial choices.
     *
     * @param intents The Intents to offer, such as createVideoCaptureIntent().
     * @return A chooser Intent containing a list of Intents to select from.
     */
    private Intent createChooser(Intent... intents) {
        // Callers put the main target in EXTRA_INTENT. The initial intents are extra entries in
        // the list.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "Choose upload");
        return chooser;
    }

    /**
     * Creates an Intent allowing the user to pick openable content of a
     * given type.
     *
     * @param type The MIME type of the resource
     * @return The Intent generated.
     */
    private Intent createContentIntent(String type) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        return i;
    }

    /**
     * Generates an intent allowing the user to capture an image on the device and
     * retrieve the result.
     *
     * @return The Intent generated, with its output path set.
     */
    private Intent createImageCaptureIntent() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File path = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);

        // Photos go to DCIM/browser-photos/<millis>.jpg in shared storage, and the directory is
        // created if missing.
        path = new File(path.getAbsolutePath()
                + File.separator + "browser-photos");
        path.mkdirs();

        // Each call replaces cameraFilePath, which onActivityResult reads back.
        cameraFilePath = path.getAbsolutePath()
                + File.separator + (System.currentTimeMillis())
                + ".jpg";

        File f = new File(cameraFilePath);
        Uri u = Uri.fromFile(f);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);

        return i;
    }

    /**
     * Generates an intent allowing the user to capture a video on the device
     * and retrieve the result.
     *
     * @return The Intent generated.
     */
    private Intent createVideoCaptureIntent() {
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return i;
    }

    /**
     * Creates an intent allowing the user to capture audio on the device
     * and retrieve the result.
     *
     * @return The Intent generated.
     */
    private Intent createAudioCaptureIntent() {
        Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        return i;
    }
}

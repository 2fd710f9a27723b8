/*
 * Tests the note on the exhibitor screen. Text and photos entered there must be stored in the
 * NoteModel row for exhibitor 402, and shown again when the screen is started anew or recreated.
 * openExhibitor fills the cache through Home and returns the intent that opens the screen. resolve
 * registers a ResolveInfo so that the package manager reports an app for the gallery or camera
 * intent. MediaProvider takes the media store's place, so the camera test learns which file the
 * camera app is asked to write. The @After hook stops the backend.
 */
package io.cynevel.app.views.exhibitor.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.NoteModel;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorNoteFragmentTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The exhibitor screen, opened from Home once the cache is filled. */
    private static Intent openExhibitor() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // Both counts must hold, six events and eight businesses, before the intent is returned.
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        // The intent is returned instead of a started screen, so a test can start the same intent
        // twice or hand it to an ActivityController.
        return new Intent(home, ExhibitorViewActivity.class).putExtra("io.cynevel.intent.exhibitor.id", 402L);
    }

    /** The device has an app that handles {@code intent}. */
    private static void resolve(Activity activity, Intent intent) {
        // Without this entry the package manager reports no app for the intent; the package and
        // class names only make the entry complete.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.app";
        app.activityInfo.name = "com.example.app.Main";
        // The entry is added through the shadow package manager and matched against the given
        // intent, so its type must be the same as the one the screen asks for.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void noteTextAndAPhotoFromTheGalleryAreKeptUntilThePhotoIsRemoved() {
        Intent open = openExhibitor();
        Activity exhibitor = StartChain.start(open);
        ((EditText) exhibitor.findViewById(R.id.note).findViewById(R.id.item_text)).setText("Ask for a demo");

        // the device's gallery app hands back a picture
        resolve(exhibitor, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver needs a stream registered for the picture uri; these bytes are not
        // decoded or checked by the test.
        shadowOf(exhibitor.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[16]));
        exhibitor.findViewById(R.id.open_gallery).performClick();
        // Item 1 of the photo source dialog is the gallery here; the camera test picks item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(exhibitor).getNextStartedActivityForResult();
        // The result is delivered for the chooser's own intent, with the picture uri as data, in
        // the form a gallery app hands it back.
        shadowOf(exhibitor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // Starting the same intent again builds a new screen, so the text and the single photo
        // must come from storage, not from the old views.
        exhibitor = StartChain.start(open);
        assertEquals("Ask for a demo",
                ((EditText) exhibitor.findViewById(R.id.note).findViewById(R.id.item_text)).getText().toString());
        ViewPager photos = (ViewPager) exhibitor.findViewById(R.id.note_images);
        assertEquals(1, photos.getAdapter().getCount());

        // The photo page's clickable area opens a dialog whose negative button removes the photo.
        photos.findViewById(R.id.clickable).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle time lets the removal reach the stored row before it is queried.
        StartChain.idle(100);
        // The note row is found by referenceId 402, the exhibitor id in the intent.
        NoteModel note = new Select().from(NoteModel.class).where("referenceId = ?", 402).executeSingle();
        assertEquals(0, note.images.length);
        // The text survives the photo's removal, so removing a photo rewrites only the image list.
        assertEquals("Ask for a demo", note.text);
    }

    @Test
    public void theNoteAndItsPhotoAreShownAgainWhenTheScreenIsRecreated() throws Exception {
        Intent open = openExhibitor();
        // The name ends in _thumb.jpg, the same suffix the camera test expects on stored image
        // paths.
        File photo = File.createTempFile("note", "_thumb.jpg");
        try (FileOutputStream file = new FileOutputStream(photo)) {
            // A real JPEG is written so that the note starts with a decodable photo, before the
            // file is deleted below.
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        // The note is written through the note service under the current event's venue id and id,
        // with "stand" and 402, before any screen exists.
        app.getNoteService().upsertNote(app.getEventInfo().venueId, app.getEventInfo().id, "stand", 402L, "Ask for a demo",
                new String[] {photo.getPath()});

        // the system rebuilds the screen, as after a change of the device's settings
        Activity exhibitor = Robolectric.buildActivity(ExhibitorViewActivity.class, open).setup().recreate().get();
        // Idle time after the rebuild lets the stored note fill the text field and the photo
        // pager.
        StartChain.idle(100);
        EditText text = (EditText) exhibitor.findViewById(R.id.note).findViewById(R.id.item_text);
        assertEquals("Ask for a demo", text.getText().toString());
        // The text is changed before the photo is opened, and the row must hold the new text while
        // the screen is still open.
        text.setText("Ask for a price");
        // the photo opens even when its file is gone from the device's storage, which decodes nothing
        photo.delete();
        // This turns off the shadow's acceptance of undecodable data, so the dialog check below
        // cannot pass on a faked decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ViewPager photos = (ViewPager) exhibitor.findViewById(R.id.note_images);
        photos.findViewById(R.id.clickable).performClick();
        StartChain.idle(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        NoteModel note = new Select().from(NoteModel.class).where("referenceId = ?", 402).executeSingle();
        assertEquals("Ask for a price", note.text);
    }

    /** The device's media store, where the system registers the file a camera app is to write. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can read the path after the instance that Robolectric builds has
         * handled the call. It holds the arg of the last call.
         */
        static String file;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg is kept as the path of the file to write. The reply carries a fixed content
            // uri under EXTRA_STREAM.
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        /**
         * Only call does any work; the other provider methods return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aPhotoTakenWithTheCameraIsAddedToTheNote() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the screen's media store calls to
        // MediaProvider. It must happen before the screen is started.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity exhibitor = StartChain.start(openExhibitor());
        resolve(exhibitor, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        exhibitor.findViewById(R.id.open_gallery).performClick();
        // Item 0 of the photo source dialog is the camera, and the camera intent was resolved just
        // above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // the camera app writes the photo where it was asked to and hands back no data
        ShadowActivity.IntentForResult camera = shadowOf(exhibitor).getNextStartedActivityForResult();
        // The file is written at the path MediaProvider recorded, as the camera app would, before
        // the result arrives.
        try (FileOutputStream file = new FileOutputStream(MediaProvider.file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Null data means the screen has to take the photo from the path it chose and not from the
        // result intent.
        shadowOf(exhibitor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StartChain.idle(100);

        NoteModel note = new Select().from(NoteModel.class).where("referenceId = ?", 402).executeSingle();
        assertEquals(1, note.images.length);
        // One image is stored, and its path carries the _thumb.jpg suffix.
        assertTrue(note.images[0].endsWith("_thumb.jpg"));
    }
}

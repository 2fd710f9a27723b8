package io.cynevel.app.views.exhibitor.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

import io.cynevel.app.StartChain;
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

    @Test
    public void noteTextAndAPhotoFromTheGalleryAreKeptUntilThePhotoIsRemoved() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        Intent open = new Intent(home, ExhibitorViewActivity.class).putExtra("io.cynevel.intent.exhibitor.id", 402L);
        Activity exhibitor = StartChain.start(open);
        ((EditText) exhibitor.findViewById(R.id.note).findViewById(R.id.item_text)).setText("Ask for a demo");

        // the device's gallery app hands back a picture
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(exhibitor.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(exhibitor.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[16]));
        exhibitor.findViewById(R.id.open_gallery).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(exhibitor).getNextStartedActivityForResult();
        shadowOf(exhibitor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));

        exhibitor = StartChain.start(open);
        assertEquals("Ask for a demo",
                ((EditText) exhibitor.findViewById(R.id.note).findViewById(R.id.item_text)).getText().toString());
        ViewPager photos = (ViewPager) exhibitor.findViewById(R.id.note_images);
        assertEquals(1, photos.getAdapter().getCount());

        photos.findViewById(R.id.clickable).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartChain.idle(100);
        NoteModel note = new Select().from(NoteModel.class).where("referenceId = ?", 402).executeSingle();
        assertEquals(0, note.images.length);
        assertEquals("Ask for a demo", note.text);
    }
}

/*
 * Shows a note tab for an exhibitor or event item, made of an editable text and a pager of
 * attached images, both saved through the application's note service as the user changes them.
 * onCreateView loads the stored note, fills the pager adapter with one ImageFragment per saved
 * path, and registers a data-set observer so that each change the adapter reports rewrites the
 * note's image list. The nested ImageCapture lets the user pick camera or gallery and starts the
 * matching activity. Once the host activity forwards its result to handleActivityResult, it saves
 * the picture plus a 200-pixel-wide thumbnail and hands the thumbnail's Uri to the callback given
 * to showSourceDialog. When the system recreates the fragment, the host activity must implement
 * ImageCapture.Owner.
 */
package io.cynevel.app.views.exhibitor.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.MaxLinesKeyListener;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.NoteModel;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExhibitorNoteFragment extends PageFragment {

    /**
     * Set in onCreateView; the adapter observer and the text watcher both reach the note service
     * through it.
     */
    private TFApplication app;
    /**
     * Null only in a fragment the system recreated, until onCreateView reloads it from the
     * database.
     */
    private Favoritable item;
    private EventInfoItem eventInfo;
    /**
     * Shared with the host activity, which must forward its activity results to this same instance
     * for picked images to arrive here.
     */
    private ImageCapture captureHelper;
    /**
     * Kept in a field because the adapter observer, registered before the pager is looked up,
     * toggles its visibility later.
     */
    private ViewPager imagePager;

    /**
     * The helper, event and item are kept in fields. onCreateView uses all three without null
     * checks, so none may be null. The arguments Bundle keeps the item's id and table, for a
     * fragment that the system recreates.
     */
    public static ExhibitorNoteFragment newInstance(ImageCapture captureHelper, EventInfoItem event, Favoritable item) {
        ExhibitorNoteFragment fragment = new ExhibitorNoteFragment();
        fragment.captureHelper = captureHelper;
        fragment.item = item;
        fragment.eventInfo = event;
        Bundle args = new Bundle();
        args.putLong("io.cynevel.intent.note.id", item.id());
        // onCreateView reads this flag back: true selects the EventItem table, false the
        // BusinessItem table.
        args.putBoolean("io.cynevel.intent.note.event", item instanceof EventItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public
    int getTitleResId() {
        return R.string.note_tab;
    }

    @SuppressWarnings("unchecked")
    @Override public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.note_fragment, container, false);
        app = (TFApplication) getActivity().getApplication();
        // A recreated fragment takes its host's image capture and reads its item back from the
        // database.
        if (item == null) {
            captureHelper = ((ImageCapture.Owner) getActivity()).getImageCapture();
            eventInfo = app.getEventInfo();
            // The id and table flag stored by newInstance select the row; executeSingle returns
            // one matching record.
            item = new Select().from(getArguments().getBoolean("io.cynevel.intent.note.event") ? EventItem.class : BusinessItem.class)
                    .where("id = ?", getArguments().getLong("io.cynevel.intent.note.id")).executeSingle();
        }

        final TabPagerAdapter<ImageFragment> adapter = new TabPagerAdapter<>(getChildFragmentManager(), getContext());
        // Each reported adapter change rebuilds the full path list from the current pages and
        // upserts it. The stored image list therefore always mirrors the pager, in page order.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                AppLog.info("ExhibitorViewNoteFragment", "onChanged");

                final ArrayList<String> paths = new ArrayList<>();
                for (ImageFragment fragment : adapter.getPages()) {
                    // Only the Uri's path is stored; saveImageFile builds its Uris from absolute
                    // paths, so getPath returns that path unchanged.
                    paths.add(fragment.getImageUri().getPath());
                }

                app.getNoteService().upsertNote(eventInfo.venueId,
                        eventInfo.id,
                        item.getType(),
                        item.id(),
                        null,
                        paths.toArray(new String[0]));
                // Hides the pager again once no pages remain.
                imagePager.setVisibility(adapter.getPages().size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onInvalidated() {
                AppLog.info("ExhibitorViewNoteFragment", "onInvalidated");
                // An invalidation is handled like a change, so the image list is saved either way.
                onChanged();
            }
        });

        imagePager = (ViewPager)view.findViewById(R.id.note_images);
        // The pager starts hidden and is shown only once pages exist, either here below or by the
        // observer.
        imagePager.setVisibility(View.GONE);
        imagePager.setAdapter(adapter);

        // View Note Data
        final NoteModel note = app.getNoteService().getNote(this.item);
        // There is no note before the first save, and a note may carry text but no images.
        if (note != null && note.images != null)
        {
            ImageFragment imageFragment;
            for (String path : note.images) {
                imageFragment = ImageFragment.newInstance(Uri.parse(path));
                adapter.addPage(imageFragment);
            }

            // For example, a note with two image paths shows the pager, while an empty array
            // leaves it hidden.
            imagePager.setVisibility(note.images.length > 0 ? View.VISIBLE : View.GONE);
        }

        // View Data
        View noteView = view.findViewById(R.id.note);

        noteView.setVisibility(View.VISIBLE);
        EditText itemText = (EditText) noteView.findViewById(R.id.item_text);
        // A missing note starts the field with empty text.
        final String noteText = (note != null ? note.getText() : "");
        itemText.setText(noteText);
        itemText.clearFocus();
        itemText.setHorizontalScrollBarEnabled(false);
        itemText.setVerticalScrollBarEnabled(false);
        itemText.setOnKeyListener(new MaxLinesKeyListener(10));
        itemText.addTextChangedListener(new TextWatcher() {
            @Override
            public
            void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public
            void onTextChanged(CharSequence text, int start, int before, int count) {
                // Saves the whole current text on every change, so no separate save step is needed
                // when the tab is left.
                app.getNoteService().saveNote(eventInfo.venueId, eventInfo.id, item, text.toString());
            }

            @Override
            public
            void afterTextChanged(Editable s) {
            }
        });

        ImageView addImageButton = (ImageView)noteView.findViewById(R.id.open_gallery);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture helper holds this callback until the activity result arrives. The
                // new page it adds then triggers the observer, which stores the updated image
                // list.
                captureHelper.showSourceDialog(new ImageCapture.ImageCallback() {
                    @Override public void onImageSelected(Uri imageUri) {
                        adapter.addPage(ImageFragment.newInstance(imageUri));
                    }
                });
            }
        });

        TextView headerText = (TextView) noteView.findViewById(R.id.header);
        String headerLabel = getResources().getString(R.string.note).toUpperCase();
        headerText.setText(headerLabel);

        return view;
    }


    /**
     * Handles one pick at a time. showSourceDialog stores the callback, the chosen source starts
     * with request code 1 for camera or 2 for gallery, and handleActivityResult routes the result
     * back. Only one callback is held, so a second showSourceDialog replaces the first.
     */
    public static class ImageCapture {
        private final Activity activity;
        /**
         * Cleared after an image is delivered, so each pick reaches its callback at most once.
         */
        private ImageCallback callback;
        /**
         * File Uri handed to the camera as EXTRA_OUTPUT by launchCamera and cleared once that
         * result is processed. While it is null, a camera result falls back to the small bitmap in
         * the result Intent.
         */
        private Uri captureUri;

        public ImageCapture(Activity activity) {
            this.activity = activity;
        }

        public interface ImageCallback {
            void onImageSelected(Uri imageUri);
        }

        /**
         * The screen that passes its results to this capture. A recreated note tab takes the
         * capture from there.
         */
        public interface Owner {
            ImageCapture getImageCapture();
        }

        /**
         * Returns a new bitmap rotated by the given degrees with filtering on. At 90 or 270 the
         * width and height swap.
         */
        public static Bitmap rotateBitmap(Bitmap original, float degrees) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);
        }

        /**
         * Writes the full image and a thumbnail under the same millisecond stem, such as 12345.jpg
         * and 12345_thumb.jpg, and returns only the thumbnail's Uri.
         */
        private Uri saveImageWithThumb(Bitmap photo) {
            String timestamp = System.currentTimeMillis() + "";

            saveImageFile(String.format("%s.jpg", timestamp), photo);
            final int imageSize = 200;
            // Keeps the aspect ratio: a 1000x750 photo gives 200 * 0.75 = 150, so the thumbnail is
            // 200x150.
            int height = (int)(imageSize * ((double)photo.getHeight() / (double)photo.getWidth()));
            Bitmap thumb = Bitmap.createScaledBitmap(photo, imageSize, height, false);

            return saveImageFile(String.format("%s_thumb.jpg", timestamp), thumb);
        }

        /**
         * Maps a thumbnail path back to its full image, e.g. /sdcard/12345_thumb.jpg becomes
         * /sdcard/12345.jpg. Every "_thumb" in the whole path is removed.
         */
        public static Uri stripThumbSuffix(Uri imageUri) {
            String fileName = imageUri.getPath();
            fileName = fileName.replace("_thumb", "");
            return Uri.parse(fileName);
        }

        /**
         * Compresses to JPEG at quality 90 in memory, then writes to the root of external storage.
         * On an I/O error it only prints the stack trace and still returns the path's Uri.
         */
        private Uri saveImageFile(String filename, Bitmap bitmap) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            File f = new File(Environment.getExternalStorageDirectory(), filename);

            try {
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Parsed from a bare absolute path with no scheme, so getPath on the result yields
            // that path again.
            return Uri.parse(f.getAbsolutePath());
        }

        private void launchCamera() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If no camera app resolves, nothing starts and the stored callback stays in place.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                String timestamp = System.currentTimeMillis() + ".jpg";
                File imageFile = new File(Environment.getExternalStorageDirectory(), timestamp);
                captureUri = Uri.fromFile(imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // Request code 1 is the one handleActivityResult routes to handleCameraResult.
                activity.startActivityForResult(takePictureIntent, 1);
            }
        }

        private void handleGalleryResult(Intent data) {
            // A result without data ends here, and the callback is not called.
            if (data == null) return;

            try {
                // Decodes the picked content Uri through the content resolver at full size before
                // saving a copy and thumbnail.
                Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
                Uri imageUri = saveImageWithThumb(bm);

                AppLog.info("CaptureImage", "onSelectFromGalleryResult: " + imageUri);

                if (callback != null) {
                    callback.onImageSelected(imageUri);
                    callback = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void launchGallery() {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Request code 2 is the one handleActivityResult routes to handleGalleryResult.
                activity.startActivityForResult(Intent.createChooser(intent, "Select File"),2);
            }
        }

        private void handleCameraResult(Intent data) {
            // When an output file was given to the camera, the full-size file is decoded and
            // turned upright from its EXIF tag. Otherwise the small bitmap in the "data" extra is
            // used.
            if (captureUri != null) {
                String path = captureUri.getPath();
                Bitmap bm = BitmapFactory.decodeFile(path);

                try {
                    ExifInterface ei = new ExifInterface(path);
                    // A missing tag reads as ORIENTATION_NORMAL; that value, and any orientation
                    // other than the three rotations, leaves the bitmap unchanged.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                         ExifInterface.ORIENTATION_NORMAL);

                    AppLog.info("CaptureImage", "Rotation of image: " + path + " is " + orientation);

                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bm = rotateBitmap(bm, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bm = rotateBitmap(bm, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bm = rotateBitmap(bm, 270);
                            break;
                    }
                }
                catch (IOException e) {
                    // If the EXIF data cannot be read, the unrotated bitmap is still saved and
                    // delivered.
                    e.printStackTrace();
                }

                Uri imageUri = saveImageWithThumb(bm);

                // Cleared so that a later camera result without an output file takes the "data"
                // extra branch.
                captureUri = null;

                if (callback != null) {
                    callback.onImageSelected(imageUri);
                    callback = null;
                }
            }
            else if (data != null) {
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                Uri imageUri = saveImageWithThumb(bm);

                AppLog.info("CaptureImage", "onCaptureImageResult: " + imageUri);

                if (callback != null) {
                    callback.onImageSelected(imageUri);
                    callback = null;
                }
            }
        }

        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            AppLog.info("CaptureImage", "onActivityResult, requestCode: " + requestCode
                                             + ", resultCode: " + resultCode);

            // Cancelled or failed results are ignored, and the callback stays set for the next
            // result.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 2) {
                    handleGalleryResult(data);
                }
                else if (requestCode == 1) {
                    handleCameraResult(data);
                }
            }
        }

        /**
         * Stores the callback before showing the dialog. Item 0 starts the camera, item 1 the
         * gallery, and item 2 (cancel) only dismisses.
         */
        public void showSourceDialog(ImageCallback callback) {
            final CharSequence[] items={
                    activity.getString(R.string.capture_take_photo),
                    activity.getString(R.string.capture_library),
                    activity.getString(R.string.capture_cancel)
            };
            this.callback = callback;

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(activity.getString(R.string.capture_title));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public
                void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            launchCamera();
                            break;
                        case 1:
                            launchGallery();
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}

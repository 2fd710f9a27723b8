/*
 * Shows one image from a URI as a narrow pager page. Tapping the page opens a dialog with the
 * full-size image scaled to the dialog width, and the dialog's remove button reports the page to
 * the inherited listener through onPageRemoved. The URI is held in a field set by newInstance and
 * is also copied into the arguments, so a recreated fragment can restore it in onCreateView.
 */
package io.cynevel.app.views.exhibitor.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cynevel.app.component.PageFragment;
import io.cynevel.sdw.R;

public class ImageFragment extends PageFragment {
    private Uri imageUri;

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public float getPageWidth() {
        // Reports 0.3 as this page's width, so the pager that reads it gives each image a narrow
        // slot.
        return 0.3f;
    }

    /**
     * Create a new fragment instance
     * @param imageUri Image to show
     * @return new ImageFragment instance
     */
    public static ImageFragment newInstance(Uri imageUri) {
        ImageFragment fragment = new ImageFragment();

        fragment.setImageUri(imageUri);
        // The URI is kept for a fragment that the system recreates.
        Bundle args = new Bundle();
        args.putParcelable("io.cynevel.intent.image.uri", imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        final ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.image_fragment, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // A recreated fragment reads its URI back from the arguments.
        if (imageUri == null)
            imageUri = getArguments().getParcelable("io.cynevel.intent.image.uri");

        // Without the image view or a URI, the page is returned empty and gets no tap handler.
        if (imageView == null || imageUri == null) return view;

        // Loading a large image can run out of memory. The error is only printed, leaving the view
        // blank, and the tap handler is still set below.
        try {
            imageView.setImageURI(imageUri);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                // Close has no action of its own, because AlertDialog dismisses itself when any of
                // its buttons is pressed.
                alert.setPositiveButton(getString(R.string.image_dialog_close),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(getString(R.string.image_dialog_remove),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remove reports this page only when a listener is set. The dialog is
                        // dismissed either way.
                        if(listener != null){
                            listener.onPageRemoved(ImageFragment.this);
                        }
                    }
                });

                final AlertDialog dialog = alert.create();

                final View dialogView = getLayoutInflater(null).inflate(R.layout.image_dialog, null);
                dialog.setView(dialogView);
                // The no-title feature is requested before the dialog is shown.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Sizing happens in onShow, once the dialog is on screen.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {
                        ImageView img = (ImageView)dialog.findViewById(R.id.image);
                        // The dialog shows the URI with its thumbnail suffix stripped, while the
                        // size is read from the file at the unstripped path.
                        img.setImageURI(ExhibitorNoteFragment.ImageCapture.stripThumbSuffix(imageUri));
                        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
                        // A file that is gone or can't be decoded leaves the dialog at its own size.
                        if (bitmap == null) return;

                        // Scale the image to the dialog width, keeping the aspect ratio
                        float dialogWidth = dialogView.getWidth();
                        float bitmapWidth = bitmap.getWidth();
                        float bitmapHeight = bitmap.getHeight();
                        // The height follows the bitmap's aspect ratio. For example, a dialog 600
                        // px wide and a 400 by 300 bitmap give 600*300/400 = 450 px.
                        float scaledHeight = dialogWidth*bitmapHeight/bitmapWidth;
                        img.setLayoutParams(new LinearLayout.LayoutParams(Math.round(dialogWidth), Math.round(scaledHeight)));
                    }
                });
                dialog.show();
            }
        });

        return view;
    }
}

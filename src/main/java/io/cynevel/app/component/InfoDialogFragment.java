/*
 * A DialogFragment that shows an alert with a title resource, a message and an OK button that
 * dismisses it. The title and message travel in the arguments Bundle built by newInstance, so they
 * are still there when the fragment is recreated.
 */
package io.cynevel.app.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import io.cynevel.sdw.R;

public class InfoDialogFragment extends DialogFragment {

    /**
     * onCreateDialog reads only these argument keys, so an instance made without this factory has
     * no arguments to build from.
     */
    public static InfoDialogFragment newInstance(int titleId, String message) {
        InfoDialogFragment f = new InfoDialogFragment();

        Bundle args = new Bundle();
        args.putInt("io.cynevel.intent.info.title_id", titleId);
        args.putString("io.cynevel.intent.info.message", message);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These keys must match the ones written in newInstance.
        int titleId = getArguments().getInt("io.cynevel.intent.info.title_id");
        String message = getArguments().getString("io.cynevel.intent.info.message");
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }
}

/*
 * Shows an incoming transfer request and lets the user allow it, refuse it or, for devices not yet
 * trusted, always allow it. The request enters the fragment as a Parcelable argument and is read
 * back in onCreateDialog. It is then kept in the request field, which the three button listeners
 * read to build their TransferResponse. The message differs for a single clipboard item and for
 * ordinary files.
 */
package com.telnodor.Vacuum.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.util.SizeFormatter;

public final class TransferRequestDialog extends DialogFragment {
    /**
     * Package-private so AllowClickListener, DenyClickListener and AlwaysAllowClickListener can
     * reach it; set in onCreateDialog.
     */
    TransferRequest request;

    public static TransferRequestDialog newInstance(final TransferRequest request) {
        final TransferRequestDialog dialog = new TransferRequestDialog();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("com.telnodor.vacuum.EXTRA.TRANSFER_REQUEST", request);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    @SuppressLint("NewApi")
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Arguments take priority; the saved-state key is read only when the fragment has no
        // arguments at all.
        if (getArguments() != null) {
            if (getArguments().containsKey("com.telnodor.vacuum.EXTRA.TRANSFER_REQUEST")) {
                request = (TransferRequest) getArguments().getParcelable("com.telnodor.vacuum.EXTRA.TRANSFER_REQUEST");
            }
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("saved_transfer_request")) {
                request = (TransferRequest) savedInstanceState.getParcelable("saved_transfer_request");
            }
        }

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TextView message = (TextView) inflater.inflate(R.layout.dialog_transfer_request, null);

        boolean clipboardTransfer = false;
        // Exactly one file whose source is the clipboard counts as a clipboard transfer. Anything
        // else gets a message with the file count and total size.
        if (request.getRequestHeader().files.length == 1 && request.getRequestHeader().files[0].isSourceClipboard()) {
            clipboardTransfer = true;
            message.setText(getString(R.string.clipboard_transfer_request_message, request.getRequestHeader().deviceName));
        } else {
            long totalLength = 0;
            // Example: two files of 100 and 300 bytes give totalLength 400, which SizeFormatter
            // formats for the message.
            for (int i = 0; i < request.getRequestHeader().files.length; i++) {
                totalLength += request.getRequestHeader().files[i].fileSize;
            }

            message.setText(getString(R.string.transfer_request_message, request.getRequestHeader().deviceName, request.getRequestHeader().files.length, SizeFormatter.format(totalLength)));
        }

        final AlertDialog.Builder builder;
        // The Holo light theme constant exists only from Honeycomb on, so older releases use the
        // default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle(clipboardTransfer ? R.string.clipboard_transfer_request_title : R.string.transfer_request_title)
            .setView(message)
            .setPositiveButton(R.string.button_allow, new AllowClickListener(this))
            .setNegativeButton(R.string.button_cancel, new DenyClickListener(this));

        // Always allow is offered only for a non-empty device ID that is not yet trusted, because
        // trust is looked up by that ID.
        if (TextUtils.isEmpty(request.getRequestHeader().deviceID) == false && ! TrustedDevices.isTrusted(getActivity(), request.getRequestHeader().deviceID)) {
            builder.setNeutralButton(R.string.button_always_allow, new AlwaysAllowClickListener(this));
        }

        final AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

/*
 * Receives the completion callback of a media scan started by TransferReceiver and only logs the
 * scanned path and resulting URI under that receiver's log tag.
 */
package com.telnodor.Vacuum.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.util.log.Logger;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final TransferReceiver owner;

	MediaScanListener(TransferReceiver receiver) {
		owner = receiver;
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		Logger.verbose(TransferReceiver.TAG, "onScanCompleted(path=" + path + ", uri=" + uri
				+ ")");
	}
}

/*
 * Derives a name for a content URI in one of two ways. One queries the content resolver for the
 * display-name column. The other takes the URI's last path segment and adds an extension derived
 * from the MIME type. Both are package-private statics and return null when no name can be
 * derived.
 */
package com.telnodor.Vacuum.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.util.List;
import com.util.log.Logger;

public class UriUtils {
   static final String TAG = UriUtils.class.getSimpleName();
   
   /**
    * Projection that requests only the display-name column.
    */
   static final String[] DISPLAY_NAME_PROJECTION = { OpenableColumns.DISPLAY_NAME };
   
   static String getItemName(Context context, Uri uri) {
      String itemName = null;
      Logger.debug(TAG, "------------------ getItemName(uri=" + uri + ")");
      // The query can return null; itemName then stays null.
      Cursor cursor = context.getContentResolver().query(uri, DISPLAY_NAME_PROJECTION, null, null, null);
      if (cursor != null) {
         if (cursor.getCount() > 0) {
            // Throws if the provider has no display-name column; only the first row is read.
            int columnIndex = cursor.getColumnIndexOrThrow(DISPLAY_NAME_PROJECTION[0]);
            if (cursor.moveToFirst()) {
               itemName = cursor.getString(columnIndex);
            }
         }
         cursor.close();
      }
      return itemName;
   }
   
   // Uses the last path segment, appending an extension derived from the MIME type when it has none.
   static String getFileName(Uri uri, String mimeType) {
      String fileName = null;
      if (uri != null) {
         List<String> pathSegments = uri.getPathSegments();
         // A null URI or one with no path segments yields null.
         if (pathSegments != null && pathSegments.size() != 0) {
            String lastSegment = pathSegments.get(pathSegments.size() - 1);
            String extension = "";
            // A segment that already contains a dot, such as "photo.png", is kept unchanged.
            if (!lastSegment.contains(".")) {
               if (mimeType.contains("*")) {
                  extension = ".jpg";
               } else {
                  // MimeTypeMap returns bare extensions such as "png", so a dot is prepended; an
                  // unknown type adds nothing.
                  extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                  if (extension == null) {
                     extension = "";
                  } else if (!extension.startsWith(".")) {
                     extension = "." + extension;
                  }
               }
            }
            fileName = lastSegment + extension;
         }
      }
      return fileName;
   }
}

/*
 * Loads the non-hidden regular files of one directory on a background thread, as FileInfo entries
 * sorted newest first. loadInBackground builds the array. deliverResult sends each result through
 * deliverData, which caches it unless the loader is reset and passes it on only while the loader
 * is started. The lifecycle callbacks redeliver the cache on start and cancel loading on stop and
 * reset.
 */
package com.telnodor.Vacuum.ui.filelist;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FileListLoader extends android.support.v4.content.AsyncTaskLoader<FileInfo[]> {
   /**
    * Last delivered result; null means nothing is cached, which makes onStartLoading force a load.
    */
   private FileInfo[] data;
   private String path;
   
   /**
    * Every result passes through deliverData so it is cached before delivery.
    */
   public final void deliverResult(FileInfo[] data) {
      this.deliverData(data);
   }
   
   public final FileInfo[] loadInBackground() {
      ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
      File dir = new File(this.path);
      // A missing directory, or one whose listFiles returns null, leaves the list empty.
      if(dir.exists()) {
         File[] files = dir.listFiles();
         if(files != null && files.length > 0) {
            int length = files.length;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            int index = 0;
            while(index < length) {
               File file = files[index];
               // Directories and names starting with a dot are skipped.
               if(!file.isDirectory() && !file.getName().startsWith(".")) {
                  FileInfo fileInfo = new FileInfo();
                  fileInfo.fileName = file.getName();
                  // Splits at the last dot: "a.tar.GZ" gives base "a.tar" and extension "gz",
                  // while "README" gives a null extension.
                  int dotIndex = fileInfo.fileName.lastIndexOf('.');
                  if(dotIndex >= 0) {
                     fileInfo.baseName = fileInfo.fileName.substring(0, dotIndex);
                     fileInfo.extension = fileInfo.fileName.substring(dotIndex + 1).toLowerCase();
                  } else {
                     fileInfo.baseName = fileInfo.fileName;
                     fileInfo.extension = null;
                  }
                  
                  // An extension unknown to MimeTypeMap leaves mimeType null.
                  fileInfo.mimeType = mimeTypeMap.getMimeTypeFromExtension(fileInfo.extension);
                  fileInfo.size = file.length();
                  fileInfo.lastModified = file.lastModified();
                  fileInfos.add(fileInfo);
               }
               
               ++index;
            }
         }
      }
      
      FileInfo[] result = null;
      // An empty listing is returned as null rather than an empty array, so callers must check for
      // null.
      if(fileInfos.size() > 0) {
         Collections.sort(fileInfos, new FileDateComparator());
         result = fileInfos.toArray(new FileInfo[fileInfos.size()]);
      }
      
      return result;
   }
   
   public FileListLoader(Context context, String path) {
      super(context);
      this.path = path;
   }
   
   private void deliverData(FileInfo[] data) {
      // After a reset, results are dropped; while stopped, they are cached but not delivered.
      if(!isReset()) {
         this.data = data;
         if(isStarted()) {
            super.deliverResult(data);
         }
      }
   }
   
   /**
    * Re-delivers any cached result at once. It then reloads via forceLoad() only if a content change was
    * pending or nothing is cached.
    */
   protected final void onStartLoading() {
      if(this.data != null) {
         this.deliverData(this.data);
      }
      // Consume a pending content change and reload when needed.
      if(this.takeContentChanged() || this.data == null) {
         this.forceLoad();
      }
   }
   
   protected final void onStopLoading() {
      // Cancels any running load; the cached data is kept for the next start.
      this.cancelLoad();
   }
   
   protected final void onReset() {
      super.onReset();
      this.cancelLoad();
      // With data cleared, the next onStartLoading() always reloads.
      this.data = null;
   }
}

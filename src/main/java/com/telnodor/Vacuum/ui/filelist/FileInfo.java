/*
 * Plain holder for one listed file's name parts, MIME type, size and modification time.
 */
package com.telnodor.Vacuum.ui.filelist;

public final class FileInfo {
   public long lastModified;
   public long size;
   public String extension;
   public String baseName;
   public String mimeType;
   public String fileName;
}

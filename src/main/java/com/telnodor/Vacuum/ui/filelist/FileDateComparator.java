/*
 * Orders FileInfo entries newest first: left 200, right 100 gives signum(-100) = -1, so left sorts
 * first.
 */
package com.telnodor.Vacuum.ui.filelist;

import java.util.Comparator;

public final class FileDateComparator implements Comparator<FileInfo> {
   public final int compare(FileInfo left, FileInfo right) {
      return (int)Math.signum((double)(right.lastModified - left.lastModified));
   }
}

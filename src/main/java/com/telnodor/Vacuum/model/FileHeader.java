/*
 * Describes one file in a transfer header, with JSON names set by Gson annotations and a source
 * code saying whether the content came from the filesystem or the clipboard.
 */
package com.telnodor.Vacuum.model;

import com.google.gson.annotations.SerializedName;

public class FileHeader {

    public static final int FILE_SOURCE_FILESYSTEM = 0;
    public static final int FILE_SOURCE_CLIPBOARD = 1;

    @SerializedName("VCHeaderFileName")
    public String fileName;

    @SerializedName("VCHeaderFileSize")
    public long fileSize;

    @SerializedName("VCHeaderFileMimeType")
    public String fileMimeType;

    @SerializedName("VCHeaderFileSource")
    public int fileSource;

    /**
     * A source value other than 0 or 1 makes both checks false.
     */
    public boolean isSourceFileSystem(){
        return this.fileSource == FILE_SOURCE_FILESYSTEM;
    }

    public boolean isSourceClipboard() {
        return this.fileSource == FILE_SOURCE_CLIPBOARD;
    }
}

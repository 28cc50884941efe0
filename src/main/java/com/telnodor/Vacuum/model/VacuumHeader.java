/*
 * Holds a transfer header mapped from JSON by Gson: the sender's API version and device identity,
 * a file count, and per-file headers. toString lists the scalar fields and each file's name and
 * size. equals checks the identity fields first and then compares the files pairwise.
 */
package com.telnodor.Vacuum.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class VacuumHeader {

    @SerializedName("VCHeaderAPIVersion")
    public String apiVersion;

    @SerializedName("VCHeaderDeviceID")
    public String deviceID;

    @SerializedName("VCHeaderDeviceFamily")
    public String deviceFamily;

    @SerializedName("VCHeaderDeviceName")
    public String deviceName;

    /**
     * Stored separately from the files array; equals requires the count to match as well as the
     * array length.
     */
    @SerializedName("VCHeaderFilesCount")
    public int filesCount;

    @SerializedName("VCHeaderFilesArray")
    public FileHeader[] files;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("apiVersion=" + this.apiVersion + "\n");
        sb.append("deviceID=" + this.deviceID + "\n");
        sb.append("deviceFamily=" + this.deviceFamily + "\n");
        sb.append("deviceName=" + this.deviceName + "\n");
        sb.append("filesCount=" + this.filesCount + "\n");
        // Nothing about files is printed when the array is null or empty.
        if (this.files != null && this.files.length > 0) {
            for (int i = 0; i < this.files.length; i++) {
                sb.append("files[" + i + "] fileName=" + this.files[i].fileName);
                sb.append("files[" + i + "] fileSize=" + this.files[i].fileSize);
            }
        }

        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        // Stays false unless every nested check passes; the exact-class check rejects subclasses.
        boolean success = false;

        if (o != null) {
            if (o == this) {
                success = true;
            } else if (o.getClass() == this.getClass()) {
                VacuumHeader other = (VacuumHeader) o;

                if (other.apiVersion.equals(this.apiVersion)) {
                    // A missing device ID, null or empty, on either side matches any ID, so a
                    // header without an ID equals one with ID abc when everything else agrees.
                    if (TextUtils.isEmpty(other.deviceID)
                            || TextUtils.isEmpty(this.deviceID)
                            || other.deviceID.equals(this.deviceID)) {
                        if (other.deviceFamily.equals(this.deviceFamily)
                                && other.deviceName.equals(this.deviceName)) {
                            if (other.filesCount == this.filesCount) {
                                // Null arrays match only when both are null, e.g. null against an
                                // empty array is unequal.
                                if (other.files == null || this.files == null) {
                                    success = other.files == this.files;
                                } else {
                                    if (other.files.length == this.files.length) {
                                        success = true;
                                        // Files are compared in order by name and size only; MIME
                                        // type and source are not compared.
                                        for (int i = 0; i < other.files.length; i++) {
                                            if (!other.files[i].fileName
                                                    .equals(this.files[i].fileName)) {
                                                success = false;
                                                break;
                                            } else if (other.files[i].fileSize != this.files[i].fileSize) {
                                                success = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return success;
    }
}

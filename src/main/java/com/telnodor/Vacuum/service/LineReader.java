package com.telnodor.Vacuum.service;

import com.util.log.Logger;

/**
 * Accumulates received bytes. The first length bytes of buffer are valid data, starting at index
 * 0.
 */
class LineReader {
    static final String TAG = LineReader.class.getSimpleName();

    public byte[] buffer;
    public int length;

    public LineReader() {
        buffer = new byte[512];
        length = 0;
    }

    /**
     * Returns the first line found in the buffered data if present.
     *
     * @return A string containing the characters leading up to a LF or CR LF sequence. The buffer is flushed up to the
     * line break. If no line break is found null is returned with the buffer unchanged.
     */
    public final String extractLine() {
        @SuppressWarnings("UnusedAssignment") String line = null;
        int offset = 0;
        // Example: "ab\r\ncd" with length 6 yields "ab", leaves "cd" at the front and sets length
        // to 2. A CR not followed by LF stays part of the line.
        while (buffer != null && offset < length) {
            boolean atLF = buffer[offset] == '\n';
            boolean atCRLF = !atLF && buffer[offset] == '\r' && (offset + 1 < buffer.length && buffer[offset + 1] == '\n');
            if (atLF || atCRLF) {
                // Decoded with the platform default charset. The line break itself is not
                // included.
                line = new String(buffer, 0, offset);
                offset += (atLF ? 1 : 2);
                Logger.verbose(TAG, "extractLine: offset=" + offset);
                Logger.verbose(TAG, "extractLine: line=" + line);
                if (offset < buffer.length) {
                    byte[] newBuffer = new byte[buffer.length - offset];
                    System.arraycopy(buffer, offset, newBuffer, 0, buffer.length - offset);
                    buffer = newBuffer;
                    length -= offset;
                    Logger.verbose(TAG, "extractLine: remainingBytes='" + new String(buffer, 0, length) + "'");
                    Logger.verbose(TAG, "extractLine: newOffset=" + length);
                } else {
                    // While buffer is null, further calls return null.
                    buffer = null;
                    length = 0;
                }
                return line;
            }
            offset++;
        }
        return null;
    }

}

/*
 * Each test builds a Peer from a header, which connects and sends at once. It then uses send for
 * file bytes, and await or awaitClosed to wait on replies or on the end of the connection.
 */
package com.telnodor.Vacuum.service;

import com.google.gson.Gson;
import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.model.FileHeader;
import com.telnodor.Vacuum.model.VacuumHeader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A sending device on 127.0.0.1 that speaks the transfer protocol to the app's server; the lines
 * it reads back are collected on a thread of its own.
 */
final class Peer {
    /**
     * The reader thread writes these and test threads read them, hence a copy-on-write list and a
     * volatile flag.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();
    volatile boolean closed;
    private final OutputStream out;

    Peer(String rawHeader) throws IOException {
        Socket socket = new Socket("127.0.0.1", 1243);
        out = socket.getOutputStream();
        // The reader starts before the header is sent, so no reply is missed; blank lines are
        // dropped, and closed is set when the stream ends or a read fails.
        new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            } catch (IOException ignore) {
            }
            closed = true;
        }).start();
        send(rawHeader.getBytes());
    }

    Peer(VacuumHeader header) throws IOException {
        // The JSON header is followed by the ' end of header ' marker line.
        this(new Gson().toJson(header) + "\r\n end of header \r\n");
    }

    static VacuumHeader header(String deviceId, FileHeader... files) {
        VacuumHeader header = new VacuumHeader();
        header.apiVersion = "1.1";
        header.deviceID = deviceId;
        header.deviceFamily = "Android - Phone";
        header.deviceName = "Peer";
        // filesCount always matches the array, which is empty when no files are passed.
        header.filesCount = files.length;
        header.files = files;
        return header;
    }

    static FileHeader file(String name, int size, String mimeType, int source) {
        FileHeader file = new FileHeader();
        file.fileName = name;
        file.fileSize = size;
        file.fileMimeType = mimeType;
        file.fileSource = source;
        return file;
    }

    void send(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    /**
     * Matches a whole line, including its leading and trailing spaces.
     */
    void await(String line) {
        Host.await("'" + line + "'", () -> lines.contains(line));
    }

    void awaitClosed() {
        Host.await("the server to close the connection", () -> closed);
    }
}

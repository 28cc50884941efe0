/*
 * Sends either a list of content URIs or one in-memory text to a remote device over TCP port 1243,
 * on a background thread. It builds a JSON header that describes each file and writes it with an
 * end-of-header marker. It then reads a line-based reply, which must grant permission and confirm
 * before any file bytes go out. Each file's bytes must be acknowledged, and a final line must
 * report that all files are finished. Every stage publishes a TransferStatus, which
 * onProgressUpdate passes to the listener if it is still reachable.
 */
package com.telnodor.Vacuum.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.telnodor.Vacuum.InstashareApplication;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.model.FileHeader;
import com.telnodor.Vacuum.model.VacuumHeader;
import com.telnodor.Vacuum.util.DeviceType;
import com.google.gson.Gson;
import com.util.log.Logger;

import javax.jmdns.ServiceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;

public final class FileSendTask extends AsyncTask<Void, TransferStatus, Void> {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Held weakly, so a pending task does not keep the listener alive; status updates are dropped
	 * once the listener is collected.
	 */
	private WeakReference<DeviceSelectionListener> listenerRef;
	private ServiceInfo server;
	/**
	 * Each constructor sets only one mode: a non-null uris array selects file mode; otherwise
	 * content is sent under fileName as a single file.
	 */
	private Uri[] uris;
	private String content;
	private String fileName;
	private String mimeType;
	/**
	 * Kept in fields and set to null after closing, so onCancelled closes only what is still held.
	 */
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	@Override protected final Void doInBackground(Void... params) {
		// A missing address fails the task at once, without connecting.
		InetAddress inetAddress = server.getInetAddress();
		if (inetAddress != null && inetAddress.getAddress() != null) {
			VacuumHeader requestHeader = buildHeader();
			// buildHeader returns null only when a URI's name cannot be resolved.
			if (requestHeader == null) {
				Logger.error(UriUtils.TAG, "forgeRequestHeader FAILED");
				publishProgress(new TransferStatus(TransferState.FAILED));
			} else {
				try {
					// Connects to port 1243 on the discovered host; a connect failure publishes
					// FAILED and ends the task.
					socket = new Socket(inetAddress, 1243);
				} catch (IOException e) {
					Logger.error(UriUtils.TAG, "Unable to connect to remote host -- " + e.getMessage());
					publishProgress(new TransferStatus(TransferState.FAILED));
					return null;
				}
				inputStream = openInputStream(socket);
				outputStream = openOutputStream(socket);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				if (inputStream == null || outputStream == null) {
					Logger.error(UriUtils.TAG, "input and output stream are NULL");
					closeStream(inputStream);
					closeStream(outputStream);
					closeSocket(socket);
					socket = null;
					inputStream = null;
					outputStream = null;
				} else {
					if (!writeHeader(outputStream, requestHeader)) {
						Logger.error(UriUtils.TAG, "sendRequest FAILED");
						publishProgress(new TransferStatus(TransferState.FAILED));
						closeStream(inputStream);
						closeStream(outputStream);
						closeSocket(socket);
						socket = null;
						inputStream = null;
						outputStream = null;
					} else {
						publishProgress(new TransferStatus(TransferState.REQUEST_SENT));
						// the reply is: empty line, permission line, empty line, confirmation line
						boolean hasTransferSuccessHeader;
						// E.g. the reply lines "", " can send files: YES ", "", " transfer
						// confirmation " set the flag true; a null line from a closed stream
						// counts as empty at the first and third steps but fails the second and
						// fourth.
						if (TextUtils.isEmpty(readLineOrNull(reader))) {
							String line = readLineOrNull(reader);
							if (!TextUtils.isEmpty(line)) {
								// This is an exact match, including the leading and trailing
								// spaces, and any other answer counts as declined.
								hasTransferSuccessHeader = " can send files: YES ".equals(line);
								String line2;
								if (!TextUtils.isEmpty(readLineOrNull(reader))
										|| TextUtils.isEmpty(line2 = readLineOrNull(reader))
										|| !" transfer confirmation ".equals(line2)) {
									hasTransferSuccessHeader = false;
								}
							} else {
								hasTransferSuccessHeader = false;
							}
						} else {
							hasTransferSuccessHeader = false;
						}
						// Any mismatch is reported as DECLINED, not FAILED, even when the stream
						// simply ended.
						if (!hasTransferSuccessHeader) {
							publishProgress(new TransferStatus(TransferState.DECLINED));
							closeStream(inputStream);
							closeStream(outputStream);
							closeSocket(socket);
							socket = null;
							inputStream = null;
							outputStream = null;
						} else {
							publishProgress(new TransferStatus(TransferState.ACCEPTED));
							boolean hadTransferError;
							// The labeled block lets a failure in the middle of the URI loop jump
							// straight to the final check with hadTransferError set.
							send:
							{
								if (uris != null) {
									// A cancel between files ends the loop with hadTransferError
									// still false, so the trailing read decides the outcome.
									for (int i = 0; i < uris.length && !isCancelled(); i++) {
										// A cancel during a write makes writeUri return false, so
										// it is reported as FAILED here.
										if (!writeUri(uris[i], requestHeader.files[i].fileSize, outputStream)) {
											publishProgress(new TransferStatus(TransferState.FAILED));
											hadTransferError = true;
											break send;
										}
										// Each file must be acknowledged before the next one is
										// written, so a missing ack stops the rest.
										if (!readReceivedAck(reader)) {
											publishProgress(new TransferStatus(TransferState.FAILED));
											hadTransferError = true;
											break send;
										}
									}
									hadTransferError = false;
								} else if (!writeContent(content, outputStream)) {
									publishProgress(new TransferStatus(TransferState.FAILED));
									hadTransferError = true;
								} else if (!readReceivedAck(reader)) {
									publishProgress(new TransferStatus(TransferState.FAILED));
									hadTransferError = true;
								} else {
									hadTransferError = false;
								}
							}
							boolean finished = false;
							// The closing reply must be an empty line followed by " finished all
							// files "; anything else, or an earlier error, ends in FAILED.
							if (!hadTransferError && TextUtils.isEmpty(readLineOrNull(reader))) {
								String line = readLineOrNull(reader);
								finished = !TextUtils.isEmpty(line) && " finished all files ".equals(line);
							}
							if (finished) {
								publishProgress(new TransferStatus(TransferState.COMPLETED));
							} else {
								publishProgress(new TransferStatus(TransferState.FAILED));
							}
							// After acceptance, every outcome closes the socket and streams here
							// and clears the fields.
							closeSocket(socket);
							closeStream(inputStream);
							closeStream(outputStream);
							socket = null;
							inputStream = null;
							outputStream = null;
						}
					}
				}
			}
		} else {
			Logger.error(UriUtils.TAG, "InetAddress is INVALID");
			publishProgress(new TransferStatus(TransferState.FAILED));
		}
		return null;
	}

	@Override public final void onPostExecute(Void result) {
	}

	/**
	 * File mode: one header entry per URI, and every entry gets the same MIME type.
	 */
	public FileSendTask(ServiceInfo server, Uri[] uris, String mimetype, DeviceSelectionListener listener) {
		this.server = server;
		this.uris = uris;
		this.mimeType = mimetype;
		listenerRef = new WeakReference<DeviceSelectionListener>(listener);
	}

	/**
	 * Text mode: content is sent as a single file named fileName.
	 */
	public FileSendTask(ServiceInfo server, String fileName, String content, String mimetype, DeviceSelectionListener listener) {
		this.server = server;
		this.fileName = fileName;
		this.content = content;
		this.mimeType = mimetype;
		listenerRef = new WeakReference<DeviceSelectionListener>(listener);
	}

	@Override
	public final void onProgressUpdate(TransferStatus... values) {
		// Each status in the batch is passed to the listener together with the server it concerns.
		if (values != null && values.length > 0 && listenerRef.get() != null) {
			DeviceSelectionListener listener = listenerRef.get();
			for (TransferStatus status : values) {
				listener.onTransferSelected(server, status);
			}
		}
	}
	
	/**
	 * Fills the header with device identity and per-file metadata; it returns null if a URI has no
	 * name that can be resolved.
	 */
	private VacuumHeader buildHeader() {
		VacuumHeader header = new VacuumHeader();
		Context context = InstashareApplication.getAppContext();
		header.apiVersion = "1.1";
		// TV is checked before tablet, so a TV never reports itself as a tablet.
		String deviceFamily = DeviceType.isTv(context) ? "Android - TV" : DeviceType.isTablet(context) ? "Android - Tablet" : "Android - Phone";
		String deviceName = TrustedDevices.getDeviceName(context);
		if (TextUtils.isEmpty(deviceName)) {
			// Falls back to the hardware model when no device name is stored.
			deviceName = Build.MODEL;
		}
		String deviceID = Settings.Secure.getString(InstashareApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		header.deviceID = deviceID;
		header.deviceFamily = deviceFamily;
		header.deviceName = deviceName;
		if (uris == null) {
			header.filesCount = 1;
			header.files = new FileHeader[header.filesCount];
			header.files[0] = new FileHeader();
			header.files[0].fileName = fileName;
			// The UTF-8 byte count, as writeContent sends the text in UTF-8.
			header.files[0].fileSize = content.getBytes(UTF_8).length;
			header.files[0].fileMimeType = mimeType;
			// fileSource is 1 for text content and 0 for URIs.
			header.files[0].fileSource = 1;
		} else {
			header.filesCount = uris.length;
			header.files = new FileHeader[header.filesCount];
			for (int i = 0; i < header.filesCount; i++) {
				header.files[i] = new FileHeader();
				header.files[i].fileName = UriUtils.getItemName(context, uris[i]);
				header.files[i].fileMimeType = mimeType;
				header.files[i].fileSource = 0;
				// Falls back to a name derived from the URI and MIME type; if that is empty too,
				// the whole header is abandoned.
				if (TextUtils.isEmpty(header.files[i].fileName)) {
					Logger.debug(UriUtils.TAG, "------------------ getItemNameFromUri(uri=" + uris[i] + "," + mimeType + ")");
					header.files[i].fileName = UriUtils.getFileName(uris[i], mimeType);
					if (TextUtils.isEmpty(header.files[i].fileName)) {
						return null;
					}
				}
				InputStream inputStream = null;
				try {
					inputStream = context.getContentResolver().openInputStream(uris[i]);
					// The size is counted by reading the whole stream, since available() may report
					// less. If the stream can't be opened or read, fileSize is left unset and the
					// header is still sent.
					byte[] buf = new byte[4096];
					int len;
					while ((len = inputStream.read(buf)) > 0) {
						header.files[i].fileSize += len;
					}
				} catch (FileNotFoundException e) {
					Logger.debug(UriUtils.TAG, "------------------ openInputStream(uri=" + uris[i] + ") -- " + e.getMessage());
				} catch (IOException e) {
					Logger.debug(UriUtils.TAG, "------------------ inputStream.read(uri=" + uris[i] + ") -- " + e.getMessage());
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return header;
	}
	
	/**
	 * Serializes the header as JSON, using the platform default charset, and appends the
	 * end-of-header marker line; it returns false only if a write throws.
	 */
	private static boolean writeHeader(OutputStream outputStream, VacuumHeader header) {
		String json = new Gson().toJson(header);
		try {
			outputStream.write(json.getBytes());
			outputStream.write("\r\n end of header \r\n".getBytes());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns null both at end of stream and after an I/O error, so callers cannot tell the two
	 * apart; TextUtils.isEmpty treats that null as empty.
	 */
	private static String readLineOrNull(BufferedReader reader) {
		String result = null;
		try {
			result = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Expects an empty line followed by a line starting with " received: "; e.g. "" then "
	 * received: " plus any text returns true, while a closed stream returns false.
	 */
	private static boolean readReceivedAck(BufferedReader reader) {
		boolean received = false;
		String line = readLineOrNull(reader);
		if (line == null || TextUtils.isEmpty(line)) {
			String line2 = readLineOrNull(reader);
			if (!(line2 == null || TextUtils.isEmpty(line2))) {
				received = line2.startsWith(" received: ");
			}
		}
		return received;
	}
	
	private static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Like openInputStream, returns null instead of throwing if the socket cannot provide its
	 * stream; doInBackground checks both streams for null.
	 */
	private static OutputStream openOutputStream(Socket socket) {
		OutputStream outputStream = null;
		try {
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream;
	}
	
	private static InputStream openInputStream(Socket socket) {
		InputStream inputStream = null;
		try {
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Writes the UTF-8 bytes of s in 4096-byte chunks and publishes PROGRESS only when the whole
	 * percentage rises. lastPercent starts at 1, so 0% and 1% are never published: e.g. 10000
	 * bytes gives 40% after the first chunk (4096*100/10000), then 81%, then 100%.
	 */
	private boolean writeContent(String s, OutputStream outputStream) {
		ByteArrayInputStream input = null;
		try {
			int total = 0;
			int lastPercent = 1;
			byte[] bytes = s.getBytes(UTF_8);
			input = new ByteArrayInputStream(bytes);
			int totalLength = bytes.length;
			byte[] buf = new byte[4096];
			while (true) {
				int len = input.read(buf);
				if (len <= 0) {
					break;
				}
				outputStream.write(buf, 0, len);
				total += len;
				if (totalLength > 0) {
					int percentProgress = (total * 100) / totalLength;
					if (percentProgress > lastPercent) {
						lastPercent = percentProgress;
						publishProgress(new TransferStatus(TransferState.PROGRESS, lastPercent));
					}
				}
				// Cancel is checked after each chunk, so the current chunk is written before the
				// loop stops.
				if (isCancelled()) {
					break;
				}
			}
			// A cancel returns false even if every byte was already written.
			if (isCancelled()) {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				return false;
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignore) {
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignore) {
				}
			}
			return false;
		} catch (Throwable th) {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignore) {
				}
			}
			throw th;
		}
	}
	
	/**
	 * Uses the same chunking and progress rules as writeContent, with the length the header
	 * announced. When that length is 0, no progress is published. Returns false if the URI
	 * cannot be opened, on an I/O error, or on cancel.
	 */
	private boolean writeUri(Uri uri, long totalLength, OutputStream outputStream) {
		InputStream inputStream = null;
		try {
			// The URI is opened again here, because the header pass already read the stream once
			// to count its size.
			inputStream = InstashareApplication.getAppContext().getContentResolver().openInputStream(uri);
			byte[] buf = new byte[4096];
			long total = 0;
			int lastPercent = 1;
			while (true) {
				int len = inputStream.read(buf);
				if (len <= 0) {
					break;
				}
				outputStream.write(buf, 0, len);
				total += len;
				if (totalLength > 0) {
					// Widened to long so that multiplying by 100 cannot overflow for large files.
					int percentProgress = (int) ((total * 100L) / totalLength);
					if (percentProgress > lastPercent) {
						lastPercent = percentProgress;
						publishProgress(new TransferStatus(TransferState.PROGRESS, lastPercent));
					}
				}
				if (isCancelled()) {
					break;
				}
			}
			if (isCancelled()) {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				return false;
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			return true;
		} catch (FileNotFoundException e) {
			Logger.debug(UriUtils.TAG, "------------------ openInputStream(uri=" + uri + ") -- " + e.getMessage());
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			return false;
		} catch (Throwable th) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			throw th;
		}
	}

	/**
	 * Runs on the main thread once a cancelled task's doInBackground has finished, and closes and
	 * clears any socket or stream fields that are still set.
	 */
	@Override
	public final void onCancelled() {
		Logger.debug("TransferTaskControler", "onCancelled");
		if (inputStream != null) {
			closeStream(inputStream);
			inputStream = null;
		}
		if (outputStream != null) {
			closeStream(outputStream);
			outputStream = null;
		}
		if (socket != null) {
			closeSocket(socket);
			socket = null;
		}
	}
	
}

/*
 * Runs one incoming share connection as a state machine: it reads a text request header up to a
 * marker line, gets approval from the trusted-device list or the user, then writes each announced
 * file, or one clipboard item, under the app's external data directory and replies over the same
 * socket. Only onTransferResponse changes state from outside run. readLine and the file loop share
 * readBuffer, so bytes that arrived with the header feed the first entries before the socket is
 * read again. An error state, an exception or 30 idle seconds ends the loop and frees the wake
 * lock, streams and socket.
 */
package com.telnodor.Vacuum.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.telnodor.Vacuum.InstashareApplication;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.util.FileUtils;
import com.telnodor.Vacuum.model.VacuumHeader;
import com.telnodor.Vacuum.service.events.TransferProgress;
import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.service.events.TransferResponse;
import com.telnodor.Vacuum.ui.HomeActivity;
import com.google.gson.Gson;
import com.util.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import de.greenrobot.event.EventBus;

public class TransferReceiver extends Thread {
	/**
	 * Log tag, also used by MediaScanListener so scan callbacks appear under this receiver's tag.
	 */
	final static String TAG = TransferReceiver.class.getSimpleName();

	private ShareServer service;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Current step of the loop in run; apart from run, only onTransferResponse writes it, and only
	 * when the response matches requestHeader.
	 */
	private TransferState state;
	/**
	 * Parsed header of the current request; null until the end-of-header marker is read, and
	 * compared against incoming responses in onTransferResponse.
	 */
	private VacuumHeader requestHeader;
	/**
	 * Collects header lines, joined with no separator, until the marker line; set back to null
	 * once parsed.
	 */
	private StringBuilder headerBuilder;
	/**
	 * Zero-based index into requestHeader.files of the entry being received; also the number sent
	 * back in each received reply.
	 */
	private int fileIndex;
	private File currentFile;
	private FileOutputStream fileOutput;
	/**
	 * Bytes stored so far for the current entry, counting both bytes taken from readBuffer and
	 * bytes read from the socket; an entry is complete when this equals its announced fileSize.
	 */
	private long bytesWritten;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Time of the last header read, data read or completed entry; the loop ends once 30000 ms pass
	 * without it being refreshed.
	 */
	private long lastActivityTime;
	/**
	 * Bytes read from the socket while looking for header lines; whatever remains after the marker
	 * line is treated as the start of the file data.
	 */
	private LineReader readBuffer;

	public TransferReceiver(ShareServer service, Socket socket) {
		this.service = service;
		this.socket = socket;
		try {
			// Disables Nagle's algorithm so the short text replies to the sender go out without
			// waiting to be batched; a failure is only printed and the receiver still runs.
			this.socket.setTcpNoDelay(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the user's answer if it belongs to the pending request.
	 */
	public synchronized final void onTransferResponse(TransferResponse response) {
		if (requestHeader == null) {
			Logger.warn(TAG, "onTransferResponse: no request header!!");
			return;
		}

		// A response for a different request is ignored, leaving state unchanged so the loop keeps
		// polling until a matching answer or the idle timeout.
		if (!requestHeader.equals(response.getRequestHeader())) {
			Logger.warn(TAG, "onTransferResponse: request header is not equal!!");
			return;
		}

		Logger.debug(TAG,
				"onTransferResponse: doesUserAcceptTransfer="
						+ response.doesUserAcceptTransfer());
		// The loop in run picks this state up on its next pass, after its 500 ms sleep in
		// WAITING_USER_RESPONSE.
		state = response.doesUserAcceptTransfer() ? TransferState.USER_APPROVED
				: TransferState.USER_REJECTED;
	}

	@Override
	public void run() {
		// Lowers this thread's priority so the transfer competes less with foreground work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// if unable to get IO streams closes socket and terminate receiver
		boolean receiving = false;
		// Both streams must exist before the state machine starts; if either is missing, whichever
		// did open is closed with the socket and the thread exits without taking the wake lock.
		inputStream = openInputStream(socket);
		outputStream = openOutputStream(socket);
		if (inputStream == null || outputStream == null) {
			Logger.error(TAG, "run: Unable to get input or output stream");
			closeStream(inputStream);
			closeStream(outputStream);
			closeSocket(socket);
			return;
		}

		Logger.debug(TAG, "run: Entering main loop");
		receiving = true;
		PowerManager pm = (PowerManager) service.context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off for the whole session; it
		// is released after the loop and its exception handlers, before the streams close.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				service.context.getString(R.string.app_name));
		wakeLock.acquire();
		lastActivityTime = System.currentTimeMillis();
		try {
			// Every connection starts by reading the header; each pass of the loop handles one
			// state, then the idle check runs.
			state = TransferState.WAITING_REQUEST_HEADER;
			while (receiving) {
				Logger.debug(TAG, "run: currentState=" + state);
				switch (state) {
				case WAITING_REQUEST_HEADER:
					lastActivityTime = System.currentTimeMillis();
					String line = readLine();
					// An empty line or a failed read, where readLine returns null, stops the
					// session through ERROR_REQUEST_HEADER without any reply.
					if (TextUtils.isEmpty(line)) {
						state = TransferState.ERROR_REQUEST_HEADER;
					} else if (" end of header ".equals(line)) {
						// The marker line closes the header and the collected text is parsed as
						// JSON; a marker with no lines before it leaves headerBuilder null, and
						// the resulting NullPointerException ends the thread in the
						// RuntimeException handler.
						state = TransferState.WAITING_USER_RESPONSE;

						String requestHeaderJSON = headerBuilder.toString();
						Logger.debug(TAG, "run: requestHeader{Serialized}="
								+ requestHeaderJSON);
						requestHeader = new Gson().fromJson(requestHeaderJSON,
								VacuumHeader.class);
						headerBuilder = null;

						// The service returns the identifier under which it tracks this receiver;
						// that identifier travels with the TransferRequest shown to the user.
						String requestIdentifier = service
								.registerClientRequest(requestHeader, this);

						Logger.debug(TAG, "run: requestHeader="
								+ requestHeader.toString());
						// A non-empty deviceID found in TrustedDevices skips the prompt; otherwise
						// the request goes to the bound UI through EventBus, to HomeActivity below
						// API 16, or to a notification, and the thread waits.
						if (!TextUtils.isEmpty(requestHeader.deviceID)
								&& TrustedDevices.isTrusted(service.context,
										requestHeader.deviceID)) {
							state = TransferState.USER_APPROVED;
						} else {
							TransferRequest transferRequest = new TransferRequest(
									requestIdentifier, requestHeader);

							// ask permission to user
							if (VacuumService.isServiceBound()) {
								// if user interface is present use it to get
								// user permission
								EventBus.getDefault().post(transferRequest);
							} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								// if it's below api level 16, starts an
								// activity, otherwise use a notification
								Intent i = new Intent(service.context,
										HomeActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("com.telnodor.Vacuum.EXTRA.SHOW_FILES",
										true);
								i.putExtra(
										"com.telnodor.Vacuum.EXTRA.SHOW_TRANSFER_REQUEST",
										transferRequest);
								service.context.startActivity(i);
							} else {
								NotificationHelper
										.showTransferRequest(transferRequest);
							}
						}
					} else {
						// Any other line is part of the header and is appended as-is, with no
						// separator between lines.
						if (headerBuilder == null) {
							headerBuilder = new StringBuilder();
						}
						headerBuilder.append(line);
					}
					break;
				case ERROR_REQUEST_HEADER:
					receiving = false;
					break;
				// Polls every 500 ms; lastActivityTime is not refreshed here, so without an answer
				// the idle check ends the session about 30 seconds after the last header line was
				// read.
				case WAITING_USER_RESPONSE:
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case USER_APPROVED:
					// Tells the sender it may start, then resets the per-request counters before
					// choosing how the data is stored.
					outputStream
							.write("\r\n can send files: YES \r\n\r\n transfer confirmation \r\n"
									.getBytes());
					fileIndex = 0;
					bytesWritten = 0;
					currentFile = null;
					fileOutput = null;
					// Clipboard mode applies only when the request holds exactly one entry and
					// that entry reports the clipboard as its source; every other request stores
					// files.
					if (requestHeader.files.length == 1
							&& requestHeader.files[0].isSourceClipboard())
						state = TransferState.WAITING_CLIPBOARD_DATA;
					else
						state = TransferState.WAITING_FIlE_DATA;
					break;
				// After the NO reply this case falls through into REQUEST_FINISHED, so a rejection
				// and a finished transfer both end in WAITING_TERMINATION.
				case USER_REJECTED:
					outputStream
							.write("\r\n can send files: NO \r\n\r\n transfer confirmation \r\n"
									.getBytes());
				case REQUEST_FINISHED:
					state = TransferState.WAITING_TERMINATION;
					break;

				// Both modes share this code; each pass opens, fills and closes at most one entry,
				// and the next pass, with state unchanged, moves on to the next fileIndex.
				case WAITING_CLIPBOARD_DATA:
				case WAITING_FIlE_DATA:
					if (fileIndex < requestHeader.files.length) {
						int bufferSize = 512;
						boolean isClipboard = state == TransferState.WAITING_CLIPBOARD_DATA;

						if (fileOutput == null) {

							// fileOutput is null at the start of every entry; all storage goes
							// under Android/data/ plus the package name on external storage.
							String packageName = service.context
									.getPackageName();
							String internalPath = Environment
									.getExternalStorageDirectory().toString()
									+ "/Android/data/"
									+ packageName
									+ "/";
							// if it's waiting to copy clipboard, create a
							// temporary empty file to write a file into
							if (isClipboard) {
								// The clipboard payload goes to a hidden temporary file; the name
								// is first checked with the same dot prefix so a fileName with
								// path segments cannot resolve outside the directory.
								File dir = new File(internalPath);
								if(!dir.exists()){
									dir.mkdirs();
								}
								currentFile = null;
								if (!isInsideDirectory(dir, new File(dir, "."
										+ requestHeader.files[fileIndex].fileName))) {
									Logger.error(TAG,
											"run: WAITING_CLIPBOARD_DATA: Invalid file name '"
													+ requestHeader.files[fileIndex].fileName
													+ "'");
									state = TransferState.ERROR_WRITING_FILE;
									continue;
								}
								try {
									// createTempFile adds random characters and a .tmp suffix to
									// the prefix; a prefix under three characters, as for a
									// one-character fileName, throws IllegalArgumentException,
									// which ends the thread through the RuntimeException handler.
									currentFile = File.createTempFile(
											"."
													+ requestHeader.files[fileIndex].fileName,
											null, new File(internalPath));
								} catch (IOException e) {
									e.printStackTrace();
									Logger.error(TAG,
											"run: WAITING_CLIPBOARD_DATA: Error -- IOException -- "
													+ e.getMessage());
									state = TransferState.ERROR_WRITING_FILE;
									continue;
								}
								
							} else {
								File dir = new File(internalPath);
								if(!dir.exists()){
									dir.mkdirs();
								}
								// Regular files keep the sender's fileName, so an existing file of
								// that name is overwritten; a name resolving outside the directory
								// stops the session.
								currentFile = new File(internalPath,
										requestHeader.files[fileIndex].fileName);
								if (!isInsideDirectory(dir, currentFile)) {
									Logger.error(TAG,
											"run: Invalid file name '"
													+ requestHeader.files[fileIndex].fileName
													+ "'");
									currentFile = null;
									state = TransferState.ERROR_WRITING_FILE;
									continue;
								}
							}

							// A FileNotFoundException here is an IOException and ends the thread
							// through the outer handler.
							fileOutput = new FileOutputStream(currentFile);
							bytesWritten = 0;

							// data already buffered after the header goes to
							// the files in turn, each taking up to its size
							if (readBuffer != null
									&& readBuffer.buffer != null
									&& readBuffer.length > 0) {
								// Example: with 300 bytes left in readBuffer and entries of 100
								// and 1000 bytes, the first entry takes 100 and leaves 200, which
								// the second entry takes before reading 800 more from the socket.
								int buffered = (int) Math.min(readBuffer.length,
										requestHeader.files[fileIndex].fileSize);
								bytesWritten += buffered;
								try {
									fileOutput.write(readBuffer.buffer, 0,
											buffered);
								} catch (IOException e) {
									e.printStackTrace();
									state = TransferState.ERROR_WRITING_FILE;
									closeStream(fileOutput);
									fileOutput = null;
									currentFile.delete();
									currentFile = null;
									continue;
								}
								// Drops the consumed bytes from the front, so the array shrinks
								// and readBuffer.length again counts the bytes still waiting from
								// index 0.
								readBuffer.buffer = java.util.Arrays.copyOfRange(
										readBuffer.buffer, buffered,
										readBuffer.buffer.length);
								readBuffer.length -= buffered;
							}

							Logger.debug(TAG,
									"run: Starting transfer of "
											+ (isClipboard ? "clipboard"
													: "file")
											+ " '"
											+ requestHeader.files[fileIndex].fileName
											+ "' initialSize="
											+ bytesWritten
											+ " targetedSize="
											+ requestHeader.files[fileIndex].fileSize);

							// if file size has already been reached jump to
							// the next one, else start reading data
							if (bytesWritten < requestHeader.files[fileIndex].fileSize) {
								// start loop to read file data
								byte[] buffer = new byte[bufferSize];
								int bytesRead;
								// Starts at 1 to match the STARTED event, so the first PROGRESS
								// event is posted only once the share passes 1 percent.
								int percentProgress = 1;

								if (!isClipboard) {
									EventBus.getDefault().post(
											new TransferProgress(
													requestHeader.files[fileIndex].fileName,
													TransferProgress.State.STARTED,
													1,
													requestHeader.files[fileIndex].fileSize));
								}

								do {
									int bytesToRead = bufferSize;
									// Example: with fileSize 1300 and 1024 bytes written, 1024 +
									// 512 >= 1300, so only 276 bytes are asked for and the read
									// cannot run into the next entry's data.
									if ((bytesWritten + bufferSize) >= requestHeader.files[fileIndex].fileSize) {
										bytesToRead = (int) (requestHeader.files[fileIndex].fileSize - bytesWritten);
									}

									lastActivityTime = System
											.currentTimeMillis();
									bytesRead = readFromStream(inputStream,
											buffer, 0, bytesToRead);
									// End of stream or a read error abandons the entry: the
									// partial file is deleted, and the break leaves bytesWritten
									// short, so the completion branch below is skipped and the
									// error state ends the loop.
									if (bytesRead <= 0) {
										Logger.error(TAG,
												"run: Unable to read "
														+ (isClipboard ? "clipboard data"
																: "file data")
														+ " '"
														+ requestHeader.files[fileIndex].fileName);
										state = TransferState.ERROR_WRITING_FILE;
										closeStream(fileOutput);
										fileOutput = null;
										currentFile.delete();
										currentFile = null;
										break;
									}
									// write data to file output stream <-- data
									// written to temporary file in case of
									// clipboard
									try {
										fileOutput.write(buffer, 0, bytesRead);
									} catch (IOException e) {
										Logger.error(TAG,
												"run: "
														+ (isClipboard ? "WAITING_CLIPBOARD_DATA: IOException while writing to output file"
																: "IOException while writing to output file")
														+ " -- "
														+ e.getMessage());
										e.printStackTrace();
										state = TransferState.ERROR_WRITING_FILE;
										closeStream(fileOutput);
										fileOutput = null;
										currentFile.delete();
										currentFile = null;
										break;
									}
									bytesWritten += bytesRead;

									// Progress is reported only for regular files of non-zero
									// size, which also keeps the division valid. Example: 2048 of
									// 10000 bytes gives 20, posted if above the last value.
									if (!isClipboard
											&& requestHeader.files[fileIndex].fileSize > 0) {
										int tempPercent = (int) ((bytesWritten * 100) / requestHeader.files[fileIndex].fileSize);
										if (tempPercent > percentProgress) {
											Logger.debug(TAG,
													"run: Transfer progress for file '"
															+ requestHeader.files[fileIndex].fileName
															+ "' percent="
															+ percentProgress);

											// show the progress to user
											String requestId = service
													.generateRequestId(requestHeader);
											String deviceName = requestHeader.deviceName;
											String fileName = requestHeader.files[fileIndex].fileName;
											long fileSize = requestHeader.files[fileIndex].fileSize;
											EventBus.getDefault().post(
													new TransferProgress(
															fileName,
															TransferProgress.State.PROGRESS,
															tempPercent,
															fileSize));
											// Without a bound UI, progress goes to a high-priority
											// ongoing notification whose id is the request id's
											// hash plus 4242; with a UI bound, the request's
											// notification is cancelled instead.
											if (!VacuumService.isServiceBound()) {
												Context context = InstashareApplication
														.getAppContext();
												NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
														.setSmallIcon(R.drawable.ic_stat_notify)
														.setTicker(context
																.getString(
																		R.string.notification_transfer_progress_ticker,
																		fileName));
												builder.setContentTitle(context
														.getString(R.string.notification_transfer_progress_title));
												builder.setContentText(context
														.getString(
																R.string.notification_transfer_progress_text,
																deviceName,
																fileName));
												builder.setOngoing(true);
												builder.setProgress(100, tempPercent, false);
												builder.setPriority(NotificationCompat.PRIORITY_HIGH);
												builder.setWhen(System
														.currentTimeMillis());
												builder.setContentIntent(NotificationHelper
														.buildHomeIntent(context));
												((NotificationManager) context
														.getSystemService(Context.NOTIFICATION_SERVICE))
														.notify(requestId
																.hashCode() + 4242,
																builder.build());
											} else {
												NotificationHelper
														.cancelNotification(requestId);
											}
											// Remembered so the next event fires only at a higher
											// whole percent.
											percentProgress = tempPercent;
										}
									}
								} while (bytesWritten < requestHeader.files[fileIndex].fileSize);
							}
							Logger.debug(TAG,
									"run: Transfer ended for "
											+ (isClipboard ? "clipboard"
													: "file")
											+ " '"
											+ requestHeader.files[fileIndex].fileName
											+ "' completedSize="
											+ bytesWritten
											+ " targetedSize="
											+ requestHeader.files[fileIndex].fileSize);

							// An entry counts as complete only when bytesWritten equals fileSize
							// exactly; a zero-size entry reaches this point without any read and
							// is stored as an empty file.
							lastActivityTime = System.currentTimeMillis();
							// file completely received
							if (bytesWritten == requestHeader.files[fileIndex].fileSize) {
								Logger.debug(TAG,
										"run: "
												+ (isClipboard ? "clipboard '"
														: "file '")
												+ requestHeader.files[fileIndex].fileName
												+ " completed");

								// if it's waiting clipboard data put the
								// content in the clipboard
								if (isClipboard) {
									// Reads the whole temporary file into memory, passes it with
									// the request id and MIME type to the service, then deletes
									// the file; clipboard entries post no progress or finished
									// events.
									FileInputStream fin = new FileInputStream(
											currentFile);
									byte[] data = new byte[fin.available()];
									fin.read(data);
									service.sendClipboardData(
											service.generateRequestId(requestHeader),
											data,
											requestHeader.files[fileIndex].fileMimeType);
									fin.close();

									closeStream(fileOutput);
									fileOutput = null;
									currentFile.delete();
									currentFile = null;
								} else {
									/**
									 * if image copies to pictures folder and
									 * scans it
									 */
									if (service != null
											&& service.context != null
											&& PreferenceManager.getDefaultSharedPreferences(service.context)
													.getBoolean("add_images_to_gallery", true)
											&& requestHeader != null
											&& requestHeader.files != null
											&& requestHeader.files.length > 0
											&& fileIndex < requestHeader.files.length
											&& !TextUtils
													.isEmpty(requestHeader.files[fileIndex].fileMimeType)
											&& requestHeader.files[fileIndex].fileMimeType
													.startsWith("image/")) {

										// The copy into Pictures/Instashare runs only when the
										// add_images_to_gallery preference is on, default true,
										// and the MIME type starts with image/; the received file
										// stays in the app directory either way.
										File baseDirectory = new File(
												Environment
														.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
												"Instashare");
										if (!baseDirectory.exists()) {
											baseDirectory.mkdirs();
										}

										File imageFile = new File(
												baseDirectory,
												requestHeader.files[fileIndex].fileName);
										// The gallery copy is checked like the received file, and
										// the media scan starts only when copyFile reports
										// success; its result is only logged by MediaScanListener.
										if (isInsideDirectory(baseDirectory,
												imageFile)
												&& FileUtils.copyFile(currentFile,
														imageFile)) {
											MediaScanListener listener = new MediaScanListener(
													this);
											MediaScannerConnection
													.scanFile(service.context,
															new String[] { imageFile
																	.getAbsolutePath() },
															null, listener);
										}
									}

									// The received file is kept; only its stream is closed and the
									// reference dropped.
									closeStream(fileOutput);
									fileOutput = null;
									currentFile = null;

									// report the finished transfer
									String requestId = service
											.generateRequestId(requestHeader);
									String deviceName = requestHeader.deviceName;
									String fileName = requestHeader.files[fileIndex].fileName;
									long fileSize = requestHeader.files[fileIndex].fileSize;
									int fileCount = requestHeader.files.length;
									EventBus.getDefault().post(
											new TransferProgress(fileName,
													TransferProgress.State.FINISHED,
													100, fileSize));
									// The finished notification names the sender device and the
									// total entry count; when a UI is bound the request's
									// notification is cancelled instead.
									if (!VacuumService.isServiceBound()) {
										NotificationHelper.showTransferFinished(
												requestId, deviceName,
												fileCount);
									} else {
										NotificationHelper
												.cancelNotification(requestId);
									}
								}

								Logger.debug(TAG,
										"run: TRANSFER_COMPLETED for '"
												+ requestHeader.files[fileIndex].fileName
												+ "'");

								// Acknowledges each completed entry, clipboard or file, with its
								// zero-based index and flushes so the sender sees it at once.
								outputStream
										.write(String.format(
												"\r\n received: %d \r\n",
												fileIndex).getBytes());
								outputStream.flush();

								fileIndex++;
							}
						}
					} else {
						// All entries are in: the sender gets a final line and the loop parks in
						// WAITING_TERMINATION until the idle timeout.
						Logger.debug(TAG, "run: TRANSFER_FINISHED");
						state = TransferState.REQUEST_FINISHED;

						outputStream
								.write("\r\n finished all files \r\n".getBytes());
						outputStream.flush();
					}
					break;
				// lastActivityTime is no longer refreshed here, so the session closes about 30
				// seconds after the last recorded activity.
				case WAITING_TERMINATION:
					// do nothing, just wait for termination
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case ERROR_WRITING_FILE:
					receiving = false;
					break;
				}

				// The idle check runs only between passes, so a socket read blocked inside a state
				// is not cut short by it; if the user was still being asked, the pending request
				// notification is cancelled.
				if ((System.currentTimeMillis() - lastActivityTime) >= 30000) {
					if (state == TransferState.WAITING_USER_RESPONSE
							&& requestHeader != null) {
						NotificationHelper.cancelNotification(service
								.generateRequestId(requestHeader));
					}
					receiving = false;
				}
			}
		} catch (RuntimeException e) {
			// a malformed or missing header ends here too
			e.printStackTrace();
			// Exceptions skip the rest of the loop; any request notification is cancelled before
			// the shared cleanup below.
			if (requestHeader != null) {
				NotificationHelper.cancelNotification(service
						.generateRequestId(requestHeader));
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (requestHeader != null) {
				NotificationHelper.cancelNotification(service
						.generateRequestId(requestHeader));
			}
		}

		// Cleanup runs after a normal exit and after both handled exception types; the wake lock
		// is only held on the path that reached the loop.
		wakeLock.release();
		closeStream(inputStream);
		closeStream(outputStream);
		closeSocket(socket);
	}

	/**
	 * Compares canonical paths, so dot-dot segments and symbolic links are resolved before the
	 * prefix test; the added separator keeps /data/app2 from counting as inside /data/app. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/**
	 * Returns null instead of throwing, so run can check both streams together before starting.
	 */
	private static InputStream openInputStream(Socket socket) {
		InputStream stream = null;

		try {
			stream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	private static OutputStream openOutputStream(Socket socket) {
		OutputStream stream = null;

		try {
			stream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	/**
	 * Closes quietly and skips null, which lets cleanup pass streams that were never opened.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}

	/**
	 * Returns -1 when the read throws as well as at end of stream, so callers treat any value of 0
	 * or less as a failed read.
	 */
	private static int readFromStream(InputStream reader, byte[] buffer,
			int offset, int length) {
		int bytesRead = -1;

		try {
			bytesRead = reader.read(buffer, offset, length);
		} catch (IOException e) {
			// do nothing
		}

		return bytesRead;
	}

	/**
	 * Returns the next header line from readBuffer, reading more socket data only when no full
	 * line is buffered; returns null when the stream ends, a read fails, or a full buffer cannot
	 * grow.
	 */
	private String readLine() {
		String line = null;
		do {
			if (readBuffer != null && readBuffer.buffer != null
					&& readBuffer.buffer.length > 0) {
				line = readBuffer.extractLine();
				if (line != null)
					return line;

				// grow a full buffer by 512 bytes, up to a fixed limit
				LineReader reader = readBuffer;
				Logger.debug(LineReader.TAG, "enlargeDataIfNeeded: offset="
						+ reader.length + " dataLength=" + reader.buffer.length);
				boolean enlarged = true;
				if (reader.length >= reader.buffer.length) {
					if (reader.buffer.length + 512 >= 1536) {
						enlarged = false;
					} else {
						byte[] larger = new byte[reader.buffer.length + 512];
						System.arraycopy(reader.buffer, 0, larger, 0,
								reader.buffer.length);
						reader.buffer = larger;
					}
				}
				if (!enlarged) {
					Logger.error(TAG,
							"readLine: Unable to allocate more data for request header. Already counting "
									+ readBuffer.buffer.length + " bytes");
					return null;
				}
			} else
				readBuffer = new LineReader();

			// read more data
			int bytesRead = readFromStream(inputStream,
					readBuffer.buffer, readBuffer.length,
					readBuffer.buffer.length - readBuffer.length);
			// Reads into the free space after length, so the bytes already buffered stay in front.
			if (bytesRead <= 0) {
				Logger.error(TAG,
						"readLine: An error occured while reading input data");
				return null;
			}
			readBuffer.length += bytesRead;
			Logger.verbose(TAG, "readLine: bytesRead=" + bytesRead);
			line = readBuffer.extractLine();
		} while (line == null);
		return line;
	}

}

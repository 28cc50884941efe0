/*
 * Reports one file's transfer: its name, a state of STARTED, PROGRESS or FINISHED, a progress
 * value and the file size, all fixed at construction.
 */
package com.telnodor.Vacuum.service.events;

public class TransferProgress {
	public enum State {
		STARTED,
		PROGRESS,
		FINISHED;
	}

	private String 					mFileName;
	private State 					mState    ;
	private int 					mProgress ;
	private long 					mFileSize ;

	public TransferProgress(String filename, State state, int progress, long filesize) {
		this.mFileName = filename;
		this.mState    = state   ;
		this.mProgress = progress;
		this.mFileSize = filesize;
	}

	public String getFileName() {
		return mFileName;
	}

	public State getState() {
		return mState;
	}

	public int getProgress() {
		return mProgress;
	}

	public long getFileSize() {
		return mFileSize;
	}
}

/*
 * Names the stages of an incoming transfer: what it waits for next, the user's decision, the
 * errors and the end.
 */
package com.telnodor.Vacuum.service;

enum TransferState {
    WAITING_REQUEST_HEADER,
    WAITING_USER_RESPONSE,
    WAITING_FIlE_DATA,
    WAITING_CLIPBOARD_DATA,
    WAITING_TERMINATION,
    USER_APPROVED,
    USER_REJECTED,
    ERROR_REQUEST_HEADER,
    ERROR_WRITING_FILE,
    REQUEST_FINISHED,
}

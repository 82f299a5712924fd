package com.nordavex.request;

/**
 * State of the last request of one content type in JSONRequest and DownloadRequest.
 */
public enum ApiRequestResult {
	NOT_SENT, SENT, SUCCESS, FAILURE
}

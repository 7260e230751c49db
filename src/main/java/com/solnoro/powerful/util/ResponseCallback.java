/*
 * Gets either the fetched body as text or the exception that ended the fetch.
 */
package com.solnoro.powerful.util;

/** Result of NetworkUtils.fetchUrlAsync. */
public interface ResponseCallback {
    void onSuccess(String body);

    void onFailure(Exception e);
}

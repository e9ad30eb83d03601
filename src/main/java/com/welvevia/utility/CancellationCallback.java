/*
 * Reports an outcome: onSuccessResult with an id and response, or onErrorResult with an error.
 */
package com.welvevia.utility;

public interface CancellationCallback {

    public void onSuccessResult(String id, String res);
    public void onErrorResult(String error);
}

/*
 * Callback for an auth flow: cancellation, completion with a response, or error.
 */
package com.belribex.pins;

public interface AuthListener {

    void onCancel();

    void onComplete(Object response);

    void onError(AuthError error);
}

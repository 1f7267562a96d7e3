// Stand-in for the QQ connect SDK's sign-in error (UiError), under the app's renamed name.
package com.belribex.pins;

public class AuthError {

    public final int errorCode;

    public final String errorMessage;

    public AuthError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}

/*
 * Lets callbacks show or hide a loading indicator and show a message without knowing the screen
 * type.
 */
package com.belribex.pins;

public interface LoadingView {
    void showLoading();

    void hideLoading();

    void showToast(String message);
}

package com.belribex.pins;

public interface AuthListener {

    void onCancel();

    void onComplete(Object obj);

    void onError(AuthError error);
}

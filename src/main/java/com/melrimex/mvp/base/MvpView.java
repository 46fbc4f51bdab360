/*
 * Lets a presenter report an error to its view by numeric code.
 */
package com.melrimex.mvp.base;

public interface MvpView {

    void showError(int errorCode);
}

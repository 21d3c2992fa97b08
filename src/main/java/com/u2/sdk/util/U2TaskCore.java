package com.u2.sdk.util;

/**
 * The two halves of a {@link U2Task}: work off the UI thread, then its result on the UI thread.
 */
public interface U2TaskCore<T> {
    /**
     * May throw; the result is then null.
     */
    T doInBackground();

    void onPostExecute(T result);
}

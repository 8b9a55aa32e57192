/*
 * Turns a Throwable into a message string for the user, taken from the app's string resources with
 * the QingApp instance as the Context. The checks are instanceof tests tried from top to bottom,
 * and the first match wins, so a type that extends another listed type must stay above it.
 */
package cn.norvavio.qing.error;

import android.content.Context;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.g.exception.AbortException;
import cn.norvavio.qing.g.exception.CancelledException;
import cn.norvavio.qing.g.exception.ConfigParseException;
import cn.norvavio.qing.g.exception.HttpStatusException;
import cn.norvavio.qing.g.exception.InvalidArgumentException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.g.exception.StorageException;
import cn.norvavio.qing.g.exception.UnsupportedException;

public class ErrorMessages {

    public static String getErrorMessage(Throwable throwable) {
        Context context = QingApp.getInstance();
        String result;

        // A null throwable gives the unknown-error text instead of failing.
        if (throwable == null) {
            result = context.getString(R.string.eUnknownError);
        } else if (throwable instanceof ConfigParseException) {
            result = context.getString(R.string.eServerError);
        } else if (throwable instanceof UnsupportedException) {
            result = context.getString(R.string.eMismatchError);
        } else if (throwable instanceof NetworkTimeoutException) {
            result = context.getString(R.string.eRequestTimeout);
        } else if (throwable instanceof NetworkException) {
            result = context.getString(R.string.eNoNetwork);
        } else if (throwable instanceof StateException) {
            result = context.getString(R.string.ePublicError);
        } else if (throwable instanceof HttpStatusException) {
            // The HTTP status is formatted into the message; for example, a 503 response yields
            // eServerWithData filled in with 503.
            int statusCode = ((HttpStatusException) throwable).getStatusCode();
            result = context.getString(R.string.eServerWithData, statusCode);
        } else if (throwable instanceof CancelledException) {
            result = context.getString(R.string.eCancelled);
        } else if (throwable instanceof AbortException) {
            result = context.getString(R.string.eAborted);
        } else if (throwable instanceof StorageException) {
            result = context.getString(R.string.eInsufficientStorageError);
        } else if (throwable instanceof InvalidArgumentException) {
            result = context.getString(R.string.eErrorFtype);
        } else {
            // Any other type, including plain runtime exceptions, falls through to NoSuchError.
            result = context.getString(R.string.NoSuchError);
        }

        return result;
    }
}

// Stand-in for Google Play services' ApiException (not served here): the message starts with the
// status code, as the library's does.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}

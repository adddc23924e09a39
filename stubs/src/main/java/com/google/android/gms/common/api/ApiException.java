// Stand-in for Google Play services' ApiException: a failed call, its status in the message.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(Status status) {
        super("Status code " + status.getStatusCode());
    }
}

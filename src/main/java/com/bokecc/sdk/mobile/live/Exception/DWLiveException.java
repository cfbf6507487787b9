/*
 * Carries an error code plus an optional message built from any number of string parts.
 */
package com.bokecc.sdk.mobile.live.Exception;

public class DWLiveException extends Exception {
    private ErrorCode errorCode;
    private String message;

    public DWLiveException(ErrorCode errorCode , String... errorMessage) {
        this.errorCode = errorCode;
        // With no parts the message stays null; otherwise each part gets a trailing space, so
        // ("a", "b") yields "a b ".
        if (errorMessage != null && errorMessage.length > 0){
            StringBuilder sb=new StringBuilder();
            for (String aErrorMessage : errorMessage) {
                sb.append(aErrorMessage).append(" ");
            }
            this.message = sb.toString();
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

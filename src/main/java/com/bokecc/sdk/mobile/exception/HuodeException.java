/*
 * Checked exception carrying an ErrorCode, a detail text and a message joined from extra string
 * arguments.
 */
package com.bokecc.sdk.mobile.exception;

/**
 * Exception
 */
public class HuodeException  extends Exception
{
    private ErrorCode errorCode;
    private String message;
    private String detailMessage;

	public ErrorCode getErrorCode() {
        return errorCode;
    }
    
    public int getIntErrorCode() {
        // -1 stands for no error code.
        if (errorCode != null) {
            return errorCode.Value();
        } else {
            return -1;
        }
    }
	
	public String getMessage() {
		return message;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	
	public HuodeException(ErrorCode errorCode, String detailMessage, String... msrgs) {
		this.errorCode = errorCode;
		if(detailMessage != null)
			this.detailMessage = detailMessage;
		// Each part is followed by a space, so ("a","b") gives "a b "; with no parts the message
		// stays null, and getMessage then returns null.
		if(msrgs != null && msrgs.length > 0){
			StringBuffer sb = new StringBuffer();
			for(String msg : msrgs){
				sb.append(msg + " ");
			}
			this.message = sb.toString();
		}
	}
}

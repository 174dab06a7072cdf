// Stand-in for the AMap location SDK's exception object carried by every AMapLocation: code 0 for a
// good fix, another code with a message for a failed one.
package com.amap.api.location;

public class AMapLocException extends Exception
{
	private static final long serialVersionUID = 1L;
	public static final int ERROR_CODE_NONE = 0;
	public static final int ERROR_CODE_NO_PERMISSION = 12;
	public static final int ERROR_CODE_FAILURE = 13;

	private final int errorCode;

	public AMapLocException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return getMessage();
	}

	@Override
	public String toString()
	{
		return "AMapLocException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
	}
}

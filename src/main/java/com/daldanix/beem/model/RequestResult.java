/*
 * Pairs a request's payload of type T with a result code from RequestResultCodeEnum and a numeric
 * error code.
 */
package com.daldanix.beem.model;

public class RequestResult<T> {

	private T result;
	private RequestResultCodeEnum resultCode;
	private int errorCode;

	public RequestResult(T result, RequestResultCodeEnum resultCode) {

		this.result = result;
		this.resultCode = resultCode;
	}

	/**
	 * Leaves result null. Under either constructor, errorCode stays 0 until setErrorCode is
	 * called.
	 */
	public RequestResult(RequestResultCodeEnum resultCode) {

		this.resultCode = resultCode;
	}

	public T getResult() {

		return result;
	}

	public RequestResultCodeEnum getResultCode() {

		return resultCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}

/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.exception;

/**
 * 平台异常
 */
public class HiException extends Exception {

	public HiException(String message) {
		super(message);
	}

	public HiException(String message, Throwable cause) {
		super(message, cause);
	}
}

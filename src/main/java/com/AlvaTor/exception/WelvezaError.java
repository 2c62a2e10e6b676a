package com.AlvaTor.exception;

/**
 * Unchecked error of the library: a wrong argument, or a failure wrapped from a checked exception.
 */
public class WelvezaError extends RuntimeException {

	public WelvezaError() {
		super();
	}

	public WelvezaError(String message) {
		super(message);
	}

	public WelvezaError(Throwable cause) {
		super(cause);
	}
}

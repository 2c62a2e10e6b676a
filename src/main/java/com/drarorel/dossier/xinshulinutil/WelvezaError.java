package com.drarorel.dossier.xinshulinutil;

/**
 * The app's unchecked error, the same as com.AlvaTor.exception.WelvezaError.
 */
public class WelvezaError extends com.AlvaTor.exception.WelvezaError {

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

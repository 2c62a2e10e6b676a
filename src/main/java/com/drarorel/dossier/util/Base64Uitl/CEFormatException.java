/*
 * An IOException subtype that carries only a caller-supplied message string.
 */
package com.drarorel.dossier.util.Base64Uitl;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String message) {
		super(message);
	}
}

/*
 * An IOException subtype with no message, so callers can catch it by type alone.
 */
package com.drarorel.dossier.util.Base64Uitl;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}

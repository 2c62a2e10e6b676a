/*
 * Declares an empty tab-switching interface with no methods to implement.
 */
package com.drarorel.dossier.activity;

public interface SwitchTabInterface {
}

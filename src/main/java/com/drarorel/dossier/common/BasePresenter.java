/*
 * Lifecycle contract for presenters: start begins work, stop ends it.
 */
package com.drarorel.dossier.common;

public interface BasePresenter {

    void start();

    void stop();
}

/*
 * Lets a type report a priority level; by numeric value HIGH is above MEDIUM, which is above LOW.
 */
package com.drarorel.dossier.sync;

public interface Prioritized {
    int HIGH = 2;
    int MEDIUM = 1;
    int LOW = -1;

    int getPriority();
}

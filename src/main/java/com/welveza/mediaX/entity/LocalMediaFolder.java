package com.welveza.mediaX.entity;

import java.io.Serializable;

/**
 * A folder of local media, as reported to ObserverListener. No member is used yet.
 */
public class LocalMediaFolder implements Serializable {
}

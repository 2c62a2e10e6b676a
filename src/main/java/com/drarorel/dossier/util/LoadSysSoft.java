package com.drarorel.dossier.util;

/** Opening the browser, a video or the market (com.AlvaTor.LoadSysSoft) under the record app's name. */
public class LoadSysSoft extends com.AlvaTor.LoadSysSoft {
}

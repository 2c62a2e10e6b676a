package com.drarorel.dossier.util;

/** The screen sizes of com.obleren.base.utils.ScreenUtil under the record app's name. */
public class ScreenUtil extends com.obleren.base.utils.ScreenUtil {
}

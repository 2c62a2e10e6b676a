package com.drarorel.dossier.util;

/** dp to px of com.obleren.base.utils.ScreenUtil under the name the record screens use. */
public class DensityUtil extends com.obleren.base.utils.ScreenUtil {
}

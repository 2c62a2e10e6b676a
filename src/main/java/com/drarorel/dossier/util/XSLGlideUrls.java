package com.drarorel.dossier.util;

/** Glide loading through the image redirect of com.pribelio.notification.utils.XSLGlideUrls. */
public class XSLGlideUrls extends com.pribelio.notification.utils.XSLGlideUrls {
}

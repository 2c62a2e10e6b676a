/*
 * Defines the route names for Flutter pages as static strings, plus a lookup map in which each
 * name is stored as both key and value.
 */
package com.obleren.cloudplugin;

import java.util.HashMap;
import java.util.Map;

public class PageRouter {

    public static String article = "article";
    public static String videoArticle = "video_article";
    public static String acadeMy = "academy";
    public static String person = "person";
    public static String acadeIntro = "acade_intro";
    public static String blank_default = "blank_default";

    /**
     * The map is filled from the static fields when the class loads, so reassigning a field later
     * does not change it.
     */
    public static final Map<String, String> pageName = new HashMap<String, String>() {{
        put(article, article);
        put(videoArticle, videoArticle);
        put(acadeMy, acadeMy);
        put(person, person);
        put(acadeIntro, acadeIntro);
        put(blank_default, blank_default);
    }};

}

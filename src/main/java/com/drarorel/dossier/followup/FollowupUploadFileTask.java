/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarorel.dossier.followup;

public class FollowupUploadFileTask {

}

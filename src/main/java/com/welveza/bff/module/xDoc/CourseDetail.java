package com.welveza.bff.module.xDoc;

/**
 * Courseware (xDoc) payload of the BFF; no caller reads its fields.
 */
public class CourseDetail {
}

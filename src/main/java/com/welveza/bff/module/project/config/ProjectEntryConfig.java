package com.welveza.bff.module.project.config;

/**
 * Project configuration payload of the BFF; no caller reads its fields.
 */
public class ProjectEntryConfig {
}

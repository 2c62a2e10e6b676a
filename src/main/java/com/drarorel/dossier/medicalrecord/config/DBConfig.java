/*
 * Holds the three database file names, dossier, cases system and login, as shared string
 * constants.
 */
package com.drarorel.dossier.medicalrecord.config;

/**
 * .db 配置
 */
public class DBConfig
{
    public static final String DBNAME_DOSSIER = "dossier.db";
    public static final String DBNAME_CASES_SYSTEM = "cases_system.db";
    public static final String LOGIN_DBNAME_DOSSIER = "login_dossier.db";
}

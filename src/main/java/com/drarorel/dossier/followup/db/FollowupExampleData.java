/*
 * Holds one public constant string, DoctorPhone, shared without needing an instance.
 */
package com.drarorel.dossier.followup.db;

public class FollowupExampleData
{
    public static final String DoctorPhone      = "13800000000";
}

// Stand-in for ACRA's ReportingInteractionMode enum (org.acra).
package org.acra;

public enum ReportingInteractionMode {
    NOTIFICATION
}

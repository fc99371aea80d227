/*
 * Stand-in for the com.gdpr.consent service's answer (the service is not served here).
 */
package com.gdpr.consent;

public enum ConsentInfoStatus {
    EEA, NOT_EEA
}

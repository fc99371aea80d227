/*
 * Stand-in for the com.gdpr.consent service's listener (the service is not served here).
 */
package com.gdpr.consent;

public interface ConsentInfoUpdateListener {
    void onRequestSuccess(ConsentInfoStatus status);

    void onRequestFail();
}

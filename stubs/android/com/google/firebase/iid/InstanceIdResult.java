// Stand-in for firebase-iid's com.google.firebase.iid.InstanceIdResult (not served by the registry).
package com.google.firebase.iid;

/**
 * The push token of this app install.
 */
public interface InstanceIdResult {

    String getToken();
}

// Stands in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), which no
// registry here serves: the token scope the app asks InstanceID for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}

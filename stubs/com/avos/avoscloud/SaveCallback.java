// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.SaveCallback (not served).
package com.avos.avoscloud;

/** Called on the main thread when a save finished; e is null on success. */
public abstract class SaveCallback {
    public abstract void done(AVException e);
}

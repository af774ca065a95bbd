// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.CountCallback (not served).
package com.avos.avoscloud;

/** Called on the main thread with the number of objects a query matches; e is null on success. */
public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}

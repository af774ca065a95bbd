// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.ProgressCallback (not served).
package com.avos.avoscloud;

/** Called on the main thread with a file upload's progress, 0..100. */
public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}

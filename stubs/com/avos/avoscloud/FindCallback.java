// Stand-in for the LeanCloud (AVOS Cloud) SDK's com.avos.avoscloud.FindCallback (not served).
package com.avos.avoscloud;

import java.util.List;

/** Called on the main thread with the objects a query found; e is null on success. */
public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> avObjects, AVException e);
}

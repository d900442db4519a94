/*
 * Delivers a loaded Bitmap together with the id that identifies its request.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.graphics.Bitmap;

public interface ImageLoadedCallback {
    public void loaded(Bitmap bitmap,String callbackid);
}

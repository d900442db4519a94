/*
 * A named HandlerThread whose quit and run overrides only delegate to HandlerThread and add
 * nothing of their own.
 */
package com.zalvilio.mobilemanager.util;

import android.os.HandlerThread;

public class MyHandlerThread extends HandlerThread
{
    public MyHandlerThread(String name)
    {
        super(name);
    }

    @Override
    public boolean quit()
    {
        return super.quit();
    }

    @Override
    public void run()
    {
        super.run();
    }
}

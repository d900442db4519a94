/*
 * Intro page without a title bar that shows a splash image and clears it after one second. A Timer
 * thread runs SplashTimerTask once, which sends message 1 to the handler; any message other than 0
 * sets the splash bitmap to null. Message 0 would instead parse a page number from msg.obj and set
 * the pager's right padding.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;

import com.zalvilio.mobilemanager.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能介绍页面
 */
public class FunctionsActivity extends Activity {
    ViewPager     pager;
    ImageView     splashImage;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * timer thread are handled on the main thread, where views may be changed.
     */
    Handler       handler = new Handler() {
                              @Override
                              public void handleMessage(Message msg) {
                                  switch (msg.what) {
                                      case 0:
                                          int page = 4;
                                          try {
                                              page = Integer.parseInt(msg.obj.toString());
                                              // Right padding is 200 times the pages left before
                                              // page 4: page 2 gives 400 and page 4 gives 0. Any
                                              // exception here, such as a null obj or unparsable
                                              // text, is swallowed.
                                              pager.setPadding(0, 0, 200 * (4 - page), 0);
                                          } catch (Exception e) {
                                          }
                                          break;
                                      default:
                                          splashImage.setImageBitmap(null);
                                  }
                              }
                          };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.function_intro);
        // requestWindowFeature must be called before setContentView or Android throws; here it
        // also precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_functions);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        splashImage.setImageBitmap(null);
        TimerTask task = new SplashTimerTask(this);
        Timer timer = new Timer();
        // Schedules a single run after 1000 ms on the Timer's own background thread.
        timer.schedule(task, 1000L);
    }

    /**
     * 启动图显示 1 秒后由 handler 清除(计时线程不能直接改视图)
     */
    static class SplashTimerTask extends TimerTask {
        private final FunctionsActivity activity;

        SplashTimerTask(FunctionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.handler.sendEmptyMessage(1);
        }
    }
}

/*
 * Rotates a pointer image about its centre, either at once through setAngel or step by step from a
 * queue of Trail segments. The constructor hands this object to a CBaseThread as its IRunThread.
 * Each RunMethod call with a non-empty queue posts a message, and the Handler then plays the head
 * segment over 2000 ms and removes it. lastAngel always holds the target angle of the most
 * recently started rotation.
 */
package com.zalvilio.mobilemanager.view;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalvilio.mobilemanager.model.Trail;
import com.zalvilio.mobilemanager.service.CBaseThread;
import com.zalvilio.mobilemanager.service.IRunThread;

import java.util.LinkedList;
import java.util.Queue;

public class BaseRotateAnimation implements IRunThread
{

	private float lastAngel;

	private boolean isFirst;

	private Queue<Trail> listTrail;

	private ImageView img_pointer;

	private RotateAnimation rotate;

	private long durationMillis = 2000;

	private CBaseThread baseThread = null;

	/**
	 * 构造函数
	 * 
	 * @param img_pointer
	 *            指针图片
	 */
	public BaseRotateAnimation(ImageView img_pointer, boolean isFirst)
	{
		this.img_pointer = img_pointer;
		this.isFirst = isFirst;
		listTrail = new LinkedList<Trail>();
		baseThread = new CBaseThread(this, 1000, "BaseRotateAnimation");
	}

	/**
	 * 设置初始角度
	 * 
	 * @param fromAngel
	 * @param toAngel
	 */
	public void setAngel(float fromAngel, float toAngel, boolean isFrist)
	{ 
		// Starts the rotation immediately, bypassing the Trail queue.
		startAniman(fromAngel, toAngel);
	}

	/**
	 * 获取是否是第一次转动
	 * 
	 * @return
	 */
	public boolean getIsFirst()
	{
		return isFirst;
	}

	/**
	 * 获取上一次的角度
	 */
	public float getLastAngel()
	{
		return lastAngel;
	}

	/**
	 * 获取尚未执行的动画的轨迹
	 * 
	 * @return
	 */
	public Queue<Trail> getListTrail()
	{
		// Returns the live queue, not a copy, so Trails added to it are what the Handler later
		// drains.
		return listTrail;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds this object and
	 * starts the animation there. Each message consumes exactly one queued Trail.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				Trail trail = listTrail.element();
				rotate = new RotateAnimation(trail.getFromAngel(), trail
						.getToAngel(), Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setFillAfter(true);
				rotate.setFillAfter(true);
				rotate.setDuration(durationMillis);
				AnimationSet animationset = new AnimationSet(true);
				animationset.setFillAfter(true);
				animationset.addAnimation(rotate);
				img_pointer.startAnimation(animationset);
				lastAngel = trail.getToAngel();
				listTrail.remove(trail);
				break;
			}
		}
	};

	/**
	 * Returns false whether or not a message was posted. The queue is only read here; the Handler
	 * does the removal.
	 */
	public boolean RunMethod()
	{

		if (listTrail == null || listTrail.size() <= 0)
		{
			return false;
		}

		Message msg = myHandler.obtainMessage();
		msg.what = 1;
		myHandler.sendMessage(msg);

		return false;
	}

	private void startAniman(float fromAngel, float toAngel)
	{
		rotate = new RotateAnimation(fromAngel, toAngel,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setFillAfter(true);

		rotate.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
			}
		});

		rotate.setFillAfter(true);
		rotate.setDuration(durationMillis);
		AnimationSet animationset = new AnimationSet(true);
		animationset.setFillAfter(true);
		animationset.addAnimation(rotate);
		img_pointer.startAnimation(animationset);
		this.lastAngel = toAngel;
	}

	@Override
	public boolean Stop()
	{
		return false;
	}
}

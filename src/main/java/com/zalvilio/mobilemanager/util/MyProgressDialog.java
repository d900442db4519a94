/*
 * A centred loading dialog built by createDialog from the my_progress_dialog layout and
 * MyProgressDialog style, which keeps the newest instance in a static field. onStart and focus
 * changes start the frame animation on that stored dialog's loading image, and setMessage writes
 * into its message view. createDialog must therefore run before either of them is used.
 */
package com.zalvilio.mobilemanager.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

public class MyProgressDialog extends Dialog
{
    /**
     * Shared by every instance; each createDialog call replaces it, so the callbacks act on the
     * latest dialog built.
     */
    private static MyProgressDialog dialog = null;

    private Context mContext;

    public MyProgressDialog(Context context)
    {
        super(context);
        mContext = context;
    }

    public MyProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        super.addContentView(view, params);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (dialog != null)
        {
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageview_loading_wait);
            // The cast requires the background of imageview_loading_wait to be an
            // AnimationDrawable; otherwise a ClassCastException is thrown.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();
        }
    }

    public static MyProgressDialog createDialog(Context context)
    {
        dialog = new MyProgressDialog(context, R.style.MyProgressDialog);
        dialog.setContentView(R.layout.my_progress_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (dialog != null)
        {
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageview_loading_wait);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();
        }
    }

    /**
     * Returns the stored dialog so calls can chain, e.g.
     * createDialog(ctx).setMessage(text).show(). A layout without the message view leaves the text
     * unset.
     */
    public MyProgressDialog setMessage(String strMessage)
    {
        TextView messageTextView = (TextView) dialog.findViewById(R.id.textview_loading_message);
        if (messageTextView != null)
        {
            messageTextView.setText(strMessage);
        }
        return dialog;
    }
}

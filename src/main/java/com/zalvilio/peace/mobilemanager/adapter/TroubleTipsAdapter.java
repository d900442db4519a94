/*
 * Lists trouble tips for a ListView, each a title with a column of radio-style choices. getView
 * binds the title and rebuilds the choice rows on every bind, tagging each clickable view with a
 * holder that records its tip position and choice index. The two click listeners read those tags
 * and forward the positions to the OptSelectListener, which owns any change of selection. The
 * adapter only reflects each choice's isSelect when rows are bound again.
 */
package com.zalvilio.peace.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.TroubleTipsModel;

import java.util.List;

/**
 * 用户故障提示适配器
 */
public class TroubleTipsAdapter extends BaseAdapter
{
    private Context mContext = null;
    
    /**
     * Must be non-null, since getCount, getItem and getView read it directly.
     */
    private List<TroubleTipsModel> listData = null;
    
    private OptSelectListener optSelectListener = null;
    
    private LayoutInflater layoutInflater = null;
    
    public TroubleTipsAdapter(Context context, List<TroubleTipsModel> listData)
    {
        mContext = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public int getCount()
    {
        return listData.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return listData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.item_troubletips_view_parent, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.lay_childs = (LinearLayout) convertView.findViewById(R.id.id_lay_choises);
            convertView.setTag(holder);
        }
        
        // The holder is re-read and its position updated on every bind, so a recycled row's title
        // reports the position it now shows.
        holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        holder.tv_title.setOnClickListener(clickListenerTitle);
        holder.tv_title.setText(listData.get(position).getDescription());
        // Choice rows are cleared and inflated afresh each time, because a recycled row may have
        // held a tip with a different number of choices.
        holder.lay_childs.removeAllViews();
        if (listData.get(position).getListChoises() != null && listData.get(position).getListChoises().size() > 0)
        {
            int size = listData.get(position).getListChoises().size();
            for (int i = 0; i < size; i++)
            {
                addChildrenView(position, i,
                        (TroubleTipsModel.ChoiceItem) listData.get(position).getListChoises().get(i),
                        holder.lay_childs);
            }
        }
        
        // clickListenerTitle finds its position through this tag, so the tag must sit on the title
        // view itself.
        holder.tv_title.setTag(holder);
        convertView.setTag(holder);
        
        return convertView;
    }
    
    private void addChildrenView(int position, int childpos, TroubleTipsModel.ChoiceItem model, LinearLayout lay)
    {
        View view = layoutInflater.inflate(R.layout.item_troubletips_view, null);
        LinearLayout lay_opt = (LinearLayout) view.findViewById(R.id.id_lay_opt);
        ImageView img_opt = (ImageView) view.findViewById(R.id.id_img_opt);
        TextView tv_context = (TextView) view.findViewById(R.id.id_tv_content);
        
        // Each choice gets its own holder; e.g. the second choice of tip 4 carries position 4 and
        // childPosition 1, which clickListener passes on unchanged.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.position = position;
        viewHolder.childPosition = childpos;
        lay_opt.setTag(viewHolder);
        img_opt.setTag(viewHolder);
        tv_context.setText(model.getTipsName());
        if (model.isSelect())
        {
            img_opt.setBackgroundResource(R.drawable.radio_choose_yes);
        }
        else
        {
            img_opt.setBackgroundResource(R.drawable.radio_choose_no);
        }
        // Only the choice row is clickable here; the image shares the holder tag but has no
        // listener of its own.
        lay_opt.setOnClickListener(clickListener);
        lay.addView(view);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewHolder holder = (ViewHolder) v.getTag();
            // No callback is made until setOptSelectListener has been called.
            if (holder != null && optSelectListener != null)
            {
                optSelectListener.click(v, holder.position, holder.childPosition);
            }
        }
    };
    
    private View.OnClickListener clickListenerTitle = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null && optSelectListener != null)
            {
                optSelectListener.clickTitle(v, holder.position);
            }
        }
    };
    
    public void setOptSelectListener(OptSelectListener optSelectListener)
    {
        this.optSelectListener = optSelectListener;
    }
    
    class ViewHolder
    {
        TextView tv_title;
        
        LinearLayout lay_childs;
        
        /**
         * -1 marks an index that has not been set; childPosition stays -1 in the holder used for
         * titles.
         */
        int position = -1;
        
        int childPosition = -1;
    }
    
    /**
     * click reports a choice by tip and choice index, while clickTitle reports the tip alone.
     */
    public interface OptSelectListener
    {
        public void click(View view, int position, int childPosition);
        
        public void clickTitle(View view, int position);
    }
}

/*
 * Feeds an ExpandableListView with Debug_Group_Entity groups, each holding a list of
 * Debug_Child_Entity rows. The count and lookup methods return 0 or null instead of throwing when
 * the list, a group, its child list or an index past the end is missing, and the view methods read
 * data only through them. Group rows choose a logo and a masked account line from the entity's
 * proId and prodSpec, while child rows show the trouble name. Views are recycled through holder
 * objects kept in each view's tag.
 */
package com.zalvilio.peace.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;

import java.util.List;

public class AutoDebugGroupAdapter extends BaseExpandableListAdapter implements View.OnTouchListener
{
    private List<Debug_Group_Entity> debug_Group_List;
    
    private LayoutInflater inflater;
    
    private Context context;
    
    private String tag = "AutoDebugGroupAdapter";
    
    /**
     * Held for callers through getUserName and setUserName; the group and child rendering here
     * does not read it.
     */
    private String userName = "";
    
    public AutoDebugGroupAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Stores the reference only; the list is not redrawn until the caller notifies the adapter of
     * a data change.
     */
    public void setDebug_Group_List(List<Debug_Group_Entity> debug_Group_List)
    {
        this.debug_Group_List = debug_Group_List;
    }
    
    @Override
    public int getGroupCount()
    {
        // A null list counts as zero groups, so the list shows empty before setDebug_Group_List is
        // called.
        return debug_Group_List != null ? debug_Group_List.size() : 0;
    }
    
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Example: with two groups, groupPosition 5 yields 0 rather than an
        // IndexOutOfBoundsException, as does a group whose child list is null.
        return (debug_Group_List != null && debug_Group_List.size() > groupPosition)
                && (debug_Group_List.get(groupPosition) != null && debug_Group_List.get(groupPosition)
                        .getDebugChildList() != null) ? debug_Group_List.get(groupPosition).getDebugChildList()
                .size() : 0;
    }
    
    @Override
    public Object getGroup(int groupPosition)
    {
        return (debug_Group_List != null && debug_Group_List.size() > groupPosition) && (debug_Group_List
                .get(groupPosition) != null) ? debug_Group_List.get(groupPosition) : null;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return ((debug_Group_List != null && debug_Group_List.size() > groupPosition)
                && (debug_Group_List.get(groupPosition) != null && debug_Group_List.get(groupPosition)
                        .getDebugChildList() != null) && debug_Group_List.get(groupPosition).getDebugChildList()
                .size() > childPosition) ? debug_Group_List.get(groupPosition).getDebugChildList().get(childPosition)
                : null;
    }
    
    /**
     * Ids are just positions, which is why hasStableIds reports false: the same id can name a
     * different group after the list changes.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }
    
    @Override
    public boolean hasStableIds()
    {
        return false;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Inflated once per recycled view; the holder stored in the tag saves the findViewById
        // lookups on later binds.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.debug_group_item, null);
            GroupViewHolder groupViewHolder = new GroupViewHolder();
            groupViewHolder.group_name_text = (TextView) convertView.findViewById(R.id.group_name_text);
            groupViewHolder.group_auxi_name_text = (TextView) convertView.findViewById(R.id.group_auxi_name_text);
            groupViewHolder.group_logo_img = (ImageView) convertView.findViewById(R.id.group_logo_img);
            groupViewHolder.group_row_img = (ImageView) convertView.findViewById(R.id.group_row_img);
            convertView.setTag(groupViewHolder);
        }
        
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();
        Debug_Group_Entity debug_Group_Entity = (Debug_Group_Entity) getGroup(groupPosition);
        if (debug_Group_Entity != null)
        {
            // proId "-1" selects the test logo; otherwise prodSpec "2" picks one product logo and
            // every other spec, null included, picks the other.
            if ("-1".equals(debug_Group_Entity.getProId()))
            {
                groupViewHolder.group_logo_img.setBackgroundResource(R.drawable.testlogo);
            }
            else
            {
                if("2".equals(debug_Group_Entity.getProdSpec())){
                    groupViewHolder.group_logo_img.setBackgroundResource(R.drawable.debug_gruop_10000logo);
                }else{
                    groupViewHolder.group_logo_img.setBackgroundResource(R.drawable.debug_gruop_itvlogo);
                }
            }
            
            groupViewHolder.group_name_text.setText(String.format("%s", debug_Group_Entity.getName()));
            
            // The secondary line is hidden for proId "-1" and shown for all others.
            if (!"-1".equals(debug_Group_Entity.getProId()))
            {
                groupViewHolder.group_auxi_name_text.setVisibility(View.VISIBLE);
                // For prodSpec "2" the test needs a non-null net account and an access number
                // other than the empty string. For other specs it needs a non-null, non-empty
                // access number. Passing shows the chosen value masked by hiddenNumber; otherwise
                // a non-empty role name is shown after the label.
                if ("2".equals(debug_Group_Entity.getProdSpec())
                        ? debug_Group_Entity.getNetAccount() != null && !"".equals(debug_Group_Entity.getAccessNumber())
                        : debug_Group_Entity.getAccessNumber() != null && !"".equals(debug_Group_Entity.getAccessNumber()))
                {
                    if("2".equals(debug_Group_Entity.getProdSpec())){
                        groupViewHolder.group_auxi_name_text.setText(StringUtil.hiddenNumber(debug_Group_Entity.getNetAccount()));
                    }else{
                        groupViewHolder.group_auxi_name_text.setText(StringUtil.hiddenNumber(debug_Group_Entity
                                .getAccessNumber()));
                    }
                }
                else if (debug_Group_Entity.getRoleName() != null && !"".equals(debug_Group_Entity.getRoleName()))
                {
                    groupViewHolder.group_auxi_name_text.setText("业务号码:" + debug_Group_Entity.getRoleName());
                }
            }
            else
            {
                groupViewHolder.group_auxi_name_text.setVisibility(View.INVISIBLE);
            }
        }
        
        return convertView;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        // Child rows follow the same recycle-and-cache pattern, with one cached text view.
        if (convertView == null)
        {
            ChildViewHolder childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.debug_child_item, null);
            
            childViewHolder.child_name_text = (TextView) convertView.findViewById(R.id.child_name_text);
            convertView.setTag(childViewHolder);
        }
        
        ChildViewHolder childViewHolder = (ChildViewHolder) convertView.getTag();
        // A null child from getChild leaves the row's text unchanged.
        Debug_Child_Entity debug_Child_Entity = (Debug_Child_Entity) getChild(groupPosition, childPosition);
        if (debug_Child_Entity != null)
        {
            childViewHolder.child_name_text.setText(debug_Child_Entity.getTroubleName());
        }
        
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets the list deliver child clicks to its child-click listener.
        return true;
    }
    
    /**
     * Cached views of one group row, stored in that row's tag.
     */
    public final class GroupViewHolder
    {
        int groupId;
        
        public TextView group_name_text;
        
        public TextView group_auxi_name_text;
        
        public ImageView group_logo_img;
        
        public ImageView group_row_img;
    }
    
    /**
     * Cached view of one child row, stored in its tag.
     */
    public final class ChildViewHolder
    {
        int groupPositionM;
        
        int childPositionM;
        
        public TextView child_name_text;
    }
    
    /**
     * Callback shape for a child click, giving the view plus the group and child ids.
     */
    public interface DebugGroupInter
    {
        public void onChildClick(View view, int groupId, int childId);
    }
    
    /**
     * Consumes every touch event it receives by returning true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
    
    public String getUserName()
    {
        return userName;
    }
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}

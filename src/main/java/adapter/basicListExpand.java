/*
 * Backs an expandable list in which each group is one Rounds object from the supplied list and
 * each child is one of that round's Points. Both view methods inflate a layout only when no
 * recycled view is passed in, then overwrite every field they show, so a reused row never keeps
 * data from the group it showed before. Group rows get alternating background shades, the round's
 * name, its start and end dates and type text, plus seven circle indicators that are lit green
 * from the round's calendar values. Child rows show only the point's name, and group and child ids
 * are just their positions.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvirio.alarmas.R;

import java.util.ArrayList;

import rondas.Points;
import rondas.Rounds;

import utility.EngineUtility;

public class basicListExpand extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, not copied; every count and lookup below indexes straight into this list,
     * so the positions the list view passes in must match its current contents.
     */
    private ArrayList<Rounds> groups;
 
    public basicListExpand(Context context, ArrayList<Rounds> groups) {
        this.context = context;
        this.groups = groups;
 
    }
 
    /**
     * Resolves the group first and then indexes that round's item list, so an out-of-range
     * position in either list throws from the list itself.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }
 
    /**
     * The id is the position within its group, so two children in different groups share the same
     * id.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
 
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
 
 
    	// The cast assumes every item of a Rounds list is a Points object.
    	Points child = (Points) getChild(groupPosition, childPosition);
 
    	
    	// A recycled row already holds the inflated layout, so inflating happens only on first
    	// use.
    	if (convertView == null) {
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.viewpuntos, null);
    	}
    	
				
		TextView punto = (TextView) convertView.findViewById(R.id.punto);
        
		punto.setText(child.getName());
    	 

    	

    	return convertView;
    	
    	 
  
    }
 
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }
 
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
 
    public int getGroupCount() {
        return groups.size();
    }
 
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
    	Rounds group = (Rounds) getGroup(groupPosition);
        
    	
    	if (convertView == null) {
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.viewroda, null);
    	}
    	
		LinearLayout lv = (LinearLayout) convertView.findViewById(R.id.mundoronda);
		
		
		// Alternates shades by position: groups 0, 2, 4 get #3c3c3c and groups 1, 3, 5 get
		// #343435.
		if(groupPosition%2 == 1)
		{
			lv.setBackgroundColor(Color.parseColor("#343435"));
		}
		else 
		{
			lv.setBackgroundColor(Color.parseColor("#3c3c3c"));
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.group_name);
		tvName.setText(group.getName());
	
		TextView tvFIn = (TextView) convertView.findViewById(R.id.finicio);
		// The date is appended after a localized label and ": ", so the text reads as the label, a
		// colon, then whatever getDateInit returns.
		tvFIn.setText(EngineUtility.getString(context,R.string.init)+": " +group.getDateInit() );
		
		TextView tvFFin = (TextView) convertView.findViewById(R.id.ffin);
		tvFFin.setText(EngineUtility.getString(context,R.string.end)+": " +group.getDateEnd() );
		
		
		TextView tvTipo = (TextView) convertView.findViewById(R.id.tipo);
		tvTipo.setText(group.TipotoString(context) );
		
		
		
		TextView tvL = (TextView) convertView.findViewById(R.id.l);
		TextView tvM = (TextView) convertView.findViewById(R.id.m);
		TextView tvMI = (TextView) convertView.findViewById(R.id.mi);
		TextView tvJ = (TextView) convertView.findViewById(R.id.j);
		TextView tvV = (TextView) convertView.findViewById(R.id.v);
		TextView tvS = (TextView) convertView.findViewById(R.id.s);
		TextView tvD = (TextView) convertView.findViewById(R.id.d);
				
				
		 
		
		
	    
	    // All seven circles are reset to the plain drawable first because a recycled row may still
	    // show green circles from another round; the loop below then lights only those this round
	    // asks for.
	    tvL.setBackgroundResource(R.drawable.circle);
	    tvM.setBackgroundResource(R.drawable.circle);
	    
	    tvMI.setBackgroundResource(R.drawable.circle);
	    tvJ.setBackgroundResource(R.drawable.circle);
	    
	    tvV.setBackgroundResource(R.drawable.circle);
	    tvS.setBackgroundResource(R.drawable.circle);
	    
	    tvD.setBackgroundResource(R.drawable.circle);
	    
	    
	    // Each calendar value lights circles independently, so duplicates are harmless and values
	    // outside 0 to 7 match no case and change nothing; for example a calendar of [1, 3] turns
	    // only tvL and tvMI green.
	    for (int x = 0; x < group.getCalender().size(); x++) {
			
			
			switch(group.getCalender().get(x))
			{
				// Value 0 lights all seven circles at once, whatever other values the calendar
				// holds.
				case 0:
						
						tvL.setBackgroundResource(R.drawable.circlegree);
					    tvM.setBackgroundResource(R.drawable.circlegree);					   
					    tvMI.setBackgroundResource(R.drawable.circlegree);
					    tvJ.setBackgroundResource(R.drawable.circlegree);
					    tvV.setBackgroundResource(R.drawable.circlegree);
					    tvS.setBackgroundResource(R.drawable.circlegree);
					    tvD.setBackgroundResource(R.drawable.circlegree);
					    
					
				break;
				
				case 1:
					
					
					tvL.setBackgroundResource(R.drawable.circlegree);
					
				
				break;
	
				case 2:
	
					tvM.setBackgroundResource(R.drawable.circlegree);
				
				break;
	
				case 3:
					
					tvMI.setBackgroundResource(R.drawable.circlegree);
					
				
				break;
				
				case 4:
					
					
					tvJ.setBackgroundResource(R.drawable.circlegree);
					
				
				break;
				
				case 5:
	
					tvV.setBackgroundResource(R.drawable.circlegree);
				
				break;
	
				case 6:
	
					tvS.setBackgroundResource(R.drawable.circlegree);
	
				
				break;
	
				case 7:
	
					tvD.setBackgroundResource(R.drawable.circlegree);
					
					
				break;
			
			}
	    
	    }
    
    
    return convertView;
    }
    
    public boolean hasStableIds() {
        return true;
    }
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
 
    
    public class GroupViewHolder {
    
    	ToggleButton dvr;
       
    }
    public class ChildViewHolder {
        
    	ToggleButton camera;
       
    }
}

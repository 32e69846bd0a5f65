/*
 * Feeds an ExpandableListView from a list of headings and a map from each heading to its child
 * labels. Group rows show the heading, and each child row is built fresh in one of three styles
 * chosen by heading, label and the calling class name. Destination rows mark a choice by showing
 * an icon when mSelectedMap holds true under the key "<heading>_<childPosition>". mSelectedMap is
 * either empty or the same map object as the stored default destinations. setVisibility flips the
 * icon of the destinations row that was built most recently.
 */
package com.pelsara.snap;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.SignOutUtil;

import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter  {

 private Context context;
 
 public List<String> parentItems; 
 /**
  * Every heading in parentItems needs an entry here, because getChildrenCount and getChild look it
  * up by heading.
  */
 public HashMap<String, List<String>> hmItems; 
 private ExpandableListView expandableListView;
 /**
  * Maps "<heading>_<childPosition>" keys to Boolean marks, and getCount returns its size.
  */
 public HashMap mSelectedMap = new HashMap();
 /**
  * Stays an empty map unless StoreUserInformation.mPrefs is set when the adapter is built.
  */
 public HashMap mDefaultDest = new HashMap();
 TextView txtView2;
 private boolean mIsDefaultDestinations;
 
 //Icon of the most recently built destinations row; toggled by setVisibility()
 private ImageView mDestinationsImageView;
 
 	//Name of the calling class; decides which row layout is used
 	private String mClassName;

public CustomAdapter(Context context, List<String> parentItems, HashMap<String, List<String>> hmItems,String className,ExpandableListView expandableListView,boolean isDefaultDestinations)  
{ 
      this.context = context; 
      this.parentItems = parentItems; 
      this.hmItems = hmItems;
      this.mClassName = className;
      if(StoreUserInformation.mPrefs != null){
    	  mDefaultDest = StoreUserInformation.getDefaultDestinations(context);
      }
      
      this.expandableListView = expandableListView;
      mIsDefaultDestinations = isDefaultDestinations;
            
      if(!isDefaultDestinations){
    	  mSelectedMap = new HashMap();
      }else{
    	  // Shares the default destinations map rather than holding a second reference to a new
    	  // one, so a mark changed through mSelectedMap also shows in mDefaultDest.
    	  mSelectedMap = mDefaultDest;
      }
      
} 

/**
 * Counts keys, so an entry stored as false still counts: {"A_1": true, "A_2": false} gives 2.
 */
public int getCount() {
	return mSelectedMap.size();
}

@Override
public int getGroupCount() {
	return parentItems.size();
}

@Override
public boolean areAllItemsEnabled()
{
	return true; 
}

@Override
public int getChildrenCount(int groupPosition) 
{ 
      return hmItems.get(parentItems.get(groupPosition)).size(); 
} 

@Override
public Object getGroup(int groupPosition) 
{  
      return parentItems.get(groupPosition);
} 

@Override
public Object getChild(int groupPosition, int childPosition) 
{  
   // Returns the heading's whole child list rather than one label, and getChildView indexes that
   // list with childPosition itself.
   return hmItems.get(parentItems.get(groupPosition)); 
} 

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
   return true; 
} 

@Override
public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
{ 
		String group_name = (String) getGroup(groupPosition);
		if (convertView == null) 
		{
				LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.header_item_destinations, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.headertext);
		textView.setText(group_name); 
		
		return convertView;   
} 

@Override
public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
{ 
	
	// For a group whose children are ["X","Y"], childPosition 1 gets the list from getChild and
	// picks "Y".
	String tempChild = (String) ((List<?>) getChild(groupPosition, childPosition)).get(childPosition);
	String heading = parentItems.get(groupPosition);
	
	View rowView;
	
		// The account heading is matched against the literal "ACCOUNT", while destination headings
		// are compared with string resources.
		if(heading.equals("ACCOUNT") && tempChild.equalsIgnoreCase("Sign Out")){
		
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	 	rowView = inflater.inflate(R.layout.child_item_signout, null);
       	 	TextView child = (TextView) rowView.findViewById(R.id.txtChild);
       	 	TextView userName = (TextView) rowView.findViewById(R.id.txtChildUserName);
       	 	String uName = StoreUserInformation.getUserName(context);
       	 	
       	 	if(userName != null){
       	 		userName.setText(uName);
       	 		
       	 		// The user name and the whole row each build a SignOutUtil with the same
       	 		// confirmation prompt.
       	 		userName.setOnClickListener(new View.OnClickListener(){
	       			@Override
	       			public void onClick(View v){
	       				new SignOutUtil(context,"Are you sure, you want to Sign Out?");
	       			}
       			});
       	 	}
       	 	
    	 	rowView.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View v){
       				new SignOutUtil(context,"Are you sure, you want to Sign Out?");	
       			}
       		}); 
    	 	child.setText(tempChild);
    	 	child.setPadding(0, 40, 10, 40);
		}else if(mClassName != null && mClassName.equals("DestinationsDisplayFragment")){
			
					LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		       	 	rowView = inflater.inflate(R.layout.child_item, null);
		       	 	TextView child = (TextView) rowView.findViewById(R.id.txtChild);
		       	 	// Overwritten every time a destinations row is built, so a later setVisibility
		       	 	// call acts on whichever row was built last.
		       	 	mDestinationsImageView = (ImageView) rowView.findViewById(R.id.imgArrowHolder);
		       	 	
		       	 	// Only the create-album row under the albums heading gets a visible chevron.
		       	 	// Every other row starts with a hidden check icon that the selection checks
		       	 	// below may show.
		       	 	if(heading.equals(rowView.getResources().getString(R.string.pelsara_albums))  && tempChild.equals(rowView.getResources().getString(R.string.create_album))){
		       	 		Log.d(getClass().getSimpleName(), "chevron right");
		       	 		mDestinationsImageView.setImageResource(R.drawable.ic_chevron_right_black_24px);
		       	 		mDestinationsImageView.setVisibility(View.VISIBLE);
		       	 	}else{
		       	 		mDestinationsImageView.setImageResource(R.drawable.correct_icon);
		       	 		mDestinationsImageView.setVisibility(View.INVISIBLE);
		       	 	}
		       	 	
	       	 	if(mSelectedMap!= null && mSelectedMap.size() > 0){
	       	 		//-- Pelsara Albums Default check.
	       	 		if(heading.equals(rowView.getResources().getString(R.string.pelsara_albums))  && childPosition != 0){
	       	 			// Child 0 of the albums heading is skipped, so the create-album chevron
	       	 			// keeps its state. For child 2 the key is the albums heading string
	       	 			// followed by "_2", and the icon shows only if that key maps to true.
	       	 			if(mSelectedMap.containsKey(rowView.getResources().getString(R.string.pelsara_albums)+"_"+childPosition)
	       	 					&& ((Boolean)mSelectedMap.get(rowView.getResources().getString(R.string.pelsara_albums)+"_"+childPosition)).booleanValue()){
	       	 				//Visible
	       	 				if(mDestinationsImageView.getVisibility() == View.INVISIBLE){
	           	 				mDestinationsImageView.setVisibility(View.VISIBLE);
	           	 			}
	       	 			}else{
	       	 				//invisible
	       	 				mDestinationsImageView.setVisibility(View.INVISIBLE);
	       	 			}
	       	 		}
	       	 		//-- Pelsara displays default check

	       	 		if(heading.equals(rowView.getResources().getString(R.string.my_displays))){
	       	 			// Under the displays heading, a true entry shows the icon. A missing or
	       	 			// false entry leaves the icon hidden, as set above for every row except
	       	 			// the create-album row.
	       	 			if(mSelectedMap.containsKey(rowView.getResources().getString(R.string.my_displays)+"_"+childPosition)){
	       	 				if(((Boolean)mSelectedMap.get(rowView.getResources().getString(R.string.my_displays)+"_"+childPosition)).booleanValue()){
	       	 					//right mark.
	       	 					if(mDestinationsImageView.getVisibility() == View.INVISIBLE){
		           	 				mDestinationsImageView.setVisibility(View.VISIBLE);		           	 	
		           	 			}
	       	 				}
	       	 			}
	       	 		}
	       	 	}
	       	 		
	       	 	child.setTextSize(14);
		       	 	child.setText(tempChild); 
		       	 	child.setPadding(40, 40, 40, 40);
	
		}else{

			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	 	rowView = inflater.inflate(R.layout.child_item, null);
       	 	TextView child = (TextView) rowView.findViewById(R.id.txtChild);
       	 	ImageView view = (ImageView) rowView.findViewById(R.id.imgArrowHolder);
       	 	
       	 	if(heading.equals("ACCOUNT") && tempChild.equals("Default Destinations")){
       	 		//Show the number of selected destinations next to the row
       	 		txtView2 = (TextView) rowView.findViewById(R.id.txtChild2);
       	 		txtView2.setTextSize(14);
       	 		if(mSelectedMap != null){
       	 			// Concatenating with "" passes a String, because TextView.setText(int) would
       	 			// treat the number as a string resource id. With three entries in mSelectedMap
       	 			// the row shows "3".
       	 			txtView2.setText(""+mSelectedMap.size());
       	 		}else{
       	 			txtView2.setText(mSelectedMap.size());
       	 		}
       	 		
       	 		txtView2.setPadding(40, 40, 10, 40);
       	 		child.setPadding(40, 40, 60, 40);
       	 	}else{
       	 		child.setPadding(40, 40, 100, 40);
       	 	}
			 
			// Every row in this fallback branch shows the next arrow.
			view.setImageResource(R.drawable.ic_navigate_next_black_24dp);
			view.setVisibility(View.VISIBLE);			
       	 	
       	 	child.setTextSize(14);
       	 	
       	 	child.setText(tempChild); 
		}
 
      
      // convertView is never reused, so each call inflates a new row.
      return rowView;
} 

/**
 * Flips the icon between visible and invisible, and does nothing before any destinations row has
 * been built.
 */
public void setVisibility(){
	if(mDestinationsImageView != null && mDestinationsImageView.getVisibility() == View.VISIBLE){
		mDestinationsImageView.setVisibility(View.INVISIBLE);
	}else if(mDestinationsImageView != null){
		mDestinationsImageView.setVisibility(View.VISIBLE);
	}
	
}

@Override
public boolean isChildSelectable(int groupPosition, int childPosition) 
{ 
   // Every child can be selected, so taps on a child reach the list's child click listener.
   return true; 
} 

@Override
public long getCombinedChildId(long groupId, long childId)
{
	// The base adapter's packing keeps every child and group id apart.
	return super.getCombinedChildId(groupId, childId);
}

@Override
public long getCombinedGroupId(long groupId) 
{
	return super.getCombinedGroupId(groupId);
}

@Override
public boolean isEmpty()
{
	// Reports non-empty even when parentItems holds no groups.
	return false;
}

@Override
public void onGroupCollapsed(int groupPosition)
{

}

@Override
public void onGroupExpanded(int groupPosition) 
{

}
}

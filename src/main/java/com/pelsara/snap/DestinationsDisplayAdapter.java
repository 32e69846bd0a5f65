/*
 * Backs an expandable list whose groups are the titles in parentItems and whose children are photo
 * collections looked up in hmItems by those titles, and keeps the chosen destinations in
 * mSelectedMap. Each selection key is the group title, an underscore and the collection name, and
 * its value is the collection object. A tap goes through setSelectedMap, which flips the key and
 * the collection's checked flag. Its notifyDataSetChanged call then makes the list run
 * getChildView again, which shows or hides each row's check icon from the map. Default
 * destinations come from StoreUserInformation and can be merged into or removed from the selection
 * as a set.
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

import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PhotoCollection;

import java.util.HashMap;
import java.util.List;

// list adapter for selecting photo destinations (albums, displays, groups)
public class DestinationsDisplayAdapter extends BaseExpandableListAdapter implements
        ExpandableListAdapter
{
    private static final String TAG = "DestsDisplayAdapter";
    /**
     * Maps a selection key to its collection. It can be the very same object as mDefaultDest, and
     * then a change made through either field shows in both.
     */
    public HashMap mSelectedMap = new HashMap<>();

    public List<String> parentItems;  // List of string
    /**
     * getChild and getChildrenCount throw a NullPointerException if a title in parentItems has no
     * entry here.
     */
    public HashMap<String, List> hmItems; // child items per parent title
    public HashMap mDefaultDest = new HashMap<>();
    /**
     * Icon of the row most recently bound in getChildView. setSelectedMap writes to it, so at
     * least one child row must have been drawn before a toggle.
     */
    private ImageView mDestinationsImageView;

    private Context context;
    private ExpandableListView expandableListView;
    public boolean mIsDefaultDestinations;

    public DestinationsDisplayAdapter(Context context,
                                      List<String> parentItem, HashMap<String, List> hmItems,
                                      ExpandableListView expandableListView, boolean isDefaultDest)
    {
        this.context = context;
        this.parentItems = parentItem;
        this.hmItems = hmItems;
        // Without loaded preferences the defaults stay an empty map.
        if (StoreUserInformation.mPrefs!=null)
        	mDefaultDest = StoreUserInformation.getDefaultDestinations(this.context);
        this.expandableListView = expandableListView;
        this.mIsDefaultDestinations = isDefaultDest;
        // The selection here is the default map itself, not a copy.
        if (isDefaultDest)
        	mSelectedMap = mDefaultDest;
        else
        	mSelectedMap = new HashMap<>();
    }
    public void addDefaultToSelectedMap()
    {
    	// An empty selection is replaced by the default map object itself. Otherwise the defaults
    	// are copied in, overwriting entries that have equal keys.
    	if (mSelectedMap.size()>0)
    	{
    		mSelectedMap.putAll(mDefaultDest);
    	}
    	else
    	{
    		mSelectedMap = mDefaultDest;
    	}

    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child list is found by group title, then indexed by position.
        return this.hmItems.get(this.parentItems.get(groupPosition)).get(
                childPosition);
    }

    // method for getting child title
    public Object getChildTitle(int groupPosition, int childPosition) {
        // Works purely by position. Group 1's first row is the create-album entry, and other rows
        // of groups 0 and 1 give their collection name. Any other group, or a child that is not a
        // PhotoCollection, gives an empty string, after logging in the second case.
        if(groupPosition == 1 && childPosition==0) {

            // you need to set text to create new album
            return context.getResources().getString(R.string.create_album);
        } else if(groupPosition==0 || groupPosition ==1) {
            try {
                return ((PhotoCollection) getChild(groupPosition, childPosition)).photoCollectionName;
            } catch (Exception e){
                Log.e(TAG, "error getting child title for "+groupPosition+", "+childPosition, e);
            }
        }
        return "";
    }
    /**
     * Toggles one child. The cast depends on the parent title (albums, then my or guest displays,
     * else groups), so a child of any other type throws ClassCastException. Example: parent "X"
     * and collection "Y" give key "X_Y". If the key is present it is removed and the collection
     * unchecked; if absent it is added and checked.
     */
    public void setSelectedMap(String mCurrentParent, Object mCurrentChild){

    	if (mCurrentParent.equals(context.getString(R.string.pelsara_albums))){
    		PELSARAAlbumPhotoCollection mCurrentAlbum = (PELSARAAlbumPhotoCollection) mCurrentChild;
            if (mSelectedMap.containsKey(mCurrentParent+"_"+mCurrentAlbum.photoCollectionName)){
            	mCurrentAlbum.setChecked(false);
            	mSelectedMap.remove(mCurrentParent+"_"+mCurrentAlbum.photoCollectionName);
            	// Changes only the last-bound row's icon at once; the notifyDataSetChanged below
            	// redraws the rows from the map anyway.
            	mDestinationsImageView.setVisibility(View.INVISIBLE);
            }
            else{
            	mCurrentAlbum.setChecked(true);
            	mSelectedMap.put(mCurrentParent+"_"+mCurrentAlbum.photoCollectionName, mCurrentAlbum);
            	mDestinationsImageView.setVisibility(View.VISIBLE);
            }
    	} else if (mCurrentParent.equals(context.getString(R.string.my_displays)) || mCurrentParent.equals(context.getString(R.string.guest_displays))){
    		PELSARAFramePhotoCollection mCurrentDisplay = (PELSARAFramePhotoCollection) mCurrentChild;
            if (mSelectedMap.containsKey(mCurrentParent+"_"+mCurrentDisplay.photoCollectionName)){
            	mCurrentDisplay.setChecked(false);
            	mSelectedMap.remove(mCurrentParent+"_"+mCurrentDisplay.photoCollectionName);
            	mDestinationsImageView.setVisibility(View.INVISIBLE);
            }
            else{
            	mCurrentDisplay.setChecked(true);
            	mSelectedMap.put(mCurrentParent+"_"+mCurrentDisplay.photoCollectionName, mCurrentDisplay);
            	mDestinationsImageView.setVisibility(View.VISIBLE);
            }
    	}
    	else{
    		PELSARAGroupPhotoCollection mCurrentGroup = (PELSARAGroupPhotoCollection) mCurrentChild;
	        if (mSelectedMap.containsKey(mCurrentParent+"_"+mCurrentGroup.photoCollectionName)){
	        	mCurrentGroup.setChecked(false);
	        	mSelectedMap.remove(mCurrentParent+"_"+mCurrentGroup.photoCollectionName);
	        	mDestinationsImageView.setVisibility(View.INVISIBLE);
	        }
	        else{
	        	mCurrentGroup.setChecked(true);
	        	mSelectedMap.put(mCurrentParent+"_"+mCurrentGroup.photoCollectionName, mCurrentGroup);
	        	mDestinationsImageView.setVisibility(View.VISIBLE);
	        }
    	}
        // Makes the list rebind its visible rows so that every icon matches the map.
        notifyDataSetChanged();

    }
    public void removeAllDefault()
    {
    	// Reloads the defaults from storage, so removal uses the stored set rather than the one
    	// read at construction. Removing through keySet drops the matching entries from the map.
    	mDefaultDest = StoreUserInformation.getDefaultDestinations(this.context);
    	mSelectedMap.keySet().removeAll(mDefaultDest.keySet());
    }

    /**
     * Counts selected destinations, not rows.
     */
    public int getCount() {
        return mSelectedMap.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are child positions only; getCombinedChildId keeps children of different groups
        // apart.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Object child = getChild(groupPosition, childPosition);
        String mCurrentParent = parentItems.get(groupPosition);
        // Reuses a recycled row when one is given. Inflating with a null parent means the root's
        // layout parameters are not applied.
        if (convertView == null) {
        	LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_item,
                    null);
        }

        TextView txtChild = (TextView) convertView
                .findViewById(R.id.txtChild);

         // Kept in a field so setSelectedMap can reach it.
         mDestinationsImageView = (ImageView) convertView.findViewById(R.id.imgArrowHolder);

        String childTitle = null;

        if (mCurrentParent.equals(convertView.getResources().getString(R.string.pelsara_albums))){

            // In the albums group the first row is the create-album entry, with a chevron that is
            // always shown. Its child object is not read.
            if (childPosition == 0) {
                    // you need to set text to create new album

                    mDestinationsImageView.setImageResource(R.drawable.ic_chevron_right_black_24px);
                    mDestinationsImageView.setVisibility(View.VISIBLE);
                    childTitle = convertView.getResources().getString(R.string.create_album);
                } else {
                	mDestinationsImageView.setImageResource(R.drawable.correct_icon);
                    childTitle = ((PELSARAAlbumPhotoCollection) child).photoCollectionName;
                    // The check icon shows only when this row's key is in the map. Rows are
                    // recycled, so each branch sets visibility explicitly. Only an INVISIBLE icon
                    // is switched to VISIBLE; one that is already visible is left as it is.
                    if (mSelectedMap.size() > 0) {
                    	if (mSelectedMap.containsKey(mCurrentParent + "_" + childTitle)){
                    		if (mDestinationsImageView.getVisibility() == View.INVISIBLE){
                    			mDestinationsImageView.setVisibility(View.VISIBLE);
                    		}
                    	}
                    	else
                    		mDestinationsImageView.setVisibility(View.INVISIBLE);
                    }
                    else
                    	mDestinationsImageView.setVisibility(View.INVISIBLE);
                }
        	}
        

    else if (mCurrentParent.equals(convertView.getResources().getString(R.string.my_displays)) || mCurrentParent.equals(convertView.getResources().getString(R.string.guest_displays))){
    	// Both display groups hold frame collections. The key uses the actual group title, so the
    	// same display name under my displays and guest displays gives two separate keys.
    	mDestinationsImageView.setImageResource(R.drawable.correct_icon);
        childTitle = ((PELSARAFramePhotoCollection) child).photoCollectionName;
        if (mSelectedMap.size()>0){
            if (mSelectedMap.containsKey(mCurrentParent+"_"+childTitle)){
            	if (mDestinationsImageView.getVisibility() == View.INVISIBLE){
        			mDestinationsImageView.setVisibility(View.VISIBLE);
        		}
            }
            else
        		mDestinationsImageView.setVisibility(View.INVISIBLE);
        }
        else 
    		mDestinationsImageView.setVisibility(View.INVISIBLE);

	}
    else{
    	// Any other group title is treated as holding group collections.
    	mDestinationsImageView.setImageResource(R.drawable.correct_icon);
    	childTitle = ((PELSARAGroupPhotoCollection) child).photoCollectionName;
        if (mSelectedMap.size()>0){
            if (mSelectedMap.containsKey(mCurrentParent+"_"+childTitle)){
            	if (mDestinationsImageView.getVisibility() == View.INVISIBLE){
        			mDestinationsImageView.setVisibility(View.VISIBLE);
        		}
            }
            else
        		mDestinationsImageView.setVisibility(View.INVISIBLE);
        }
        else 
    		mDestinationsImageView.setVisibility(View.INVISIBLE);

    }
        // setTextSize(float) uses scaled pixels, while the padding below is in raw pixels.
        txtChild.setTextSize(14);

            txtChild.setText(childTitle);

        txtChild.setPadding(40, 40, 40, 40);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing entry for the title throws here rather than returning zero.
        return this.hmItems.get(this.parentItems.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.parentItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.parentItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are their positions.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Header rows are reused the same way as child rows.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(
                    R.layout.header_item_destinations, null);
        }


        TextView lblHeader = (TextView) convertView
                .findViewById(R.id.headertext);

        lblHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow positions, so reordering parentItems or a child list changes them.
        return true;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always reports data as present, even when parentItems is empty.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // The base adapter's packing keeps every child and group id apart.
        return super.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Defers to the base adapter's packing for group ids.
        return super.getCombinedGroupId(groupId);
    }
}

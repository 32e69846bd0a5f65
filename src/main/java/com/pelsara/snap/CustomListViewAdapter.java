/*
 * Fills a ListView with the given labels and styles each row by the calling class name passed in
 * as fromclass. Frame info rows show the photo counts kept in mFramePhotoCount and
 * mPendingPhotoCount. Frame settings rows show each setting's chosen option, and option rows put a
 * check mark on the row at mSelectedIndex. Main settings rows show a sign-in label and a cache
 * size that clears when tapped. The two count setters and the cache click call
 * notifyDataSetChanged, so the visible rows are rebuilt with the new values.
 */
package com.pelsara.snap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.FrameSetting;
import com.pelsara.snap.cws.FrameSettingOption;
import com.pelsara.snap.cws.imageUtils.MemoryCache;

import java.util.ArrayList;

public class CustomListViewAdapter extends ArrayAdapter<String> {
	private static final String TAG = CustomListViewAdapter.class.getSimpleName();
  private PELSARAFramePhotoCollection mPELSARAFrame;
  
  public int mFramePhotoCount, mPendingPhotoCount;
  
  /**
   * The row that shows the check icon in the option list. Assigning this field directly does not
   * redraw the list, so callers need notifyDataSetChanged afterwards.
   */
  public int mSelectedIndex = 0;
  
  private Context currentContext;
  private final String mFromClass;
  
  /**
   * Indexed by row position in the frame settings list, so it needs at least as many entries as
   * there are labels.
   */
  public ArrayList<FrameSetting> mFrameSettings;

  public void setmFramePhotoCount(int count) {
	  mFramePhotoCount = count;
	  notifyDataSetChanged();
  }

  public void setInBoxPhotoCount(int count) {
	  mPendingPhotoCount = count;
	  notifyDataSetChanged();
  }
  
  private final String[] values;
  
  public CustomListViewAdapter(Context context, String[] values,String fromclass,PELSARAFramePhotoCollection frame,ArrayList<FrameSetting> frameSettings,ArrayList<PELSARAPhoto> photoForSendAll) {
    super(context, R.layout.fragment_listview, values);
    this.values = values;
    this.mFromClass = fromclass;
    mPELSARAFrame = new PELSARAFramePhotoCollection();
    mPELSARAFrame = frame;
    
    // photoForSendAll must not be null because its size is read here; an empty list leaves the
    // pending count at 0.
    if(photoForSendAll.size() > 0){
    	setInBoxPhotoCount(photoForSendAll.size());
    }
    currentContext = context;
    
    if(mPELSARAFrame != null){
    	// A null frame leaves the frame photo count at 0.
    	mFramePhotoCount = mPELSARAFrame.getPhotos().size();
    }
    
    if(frameSettings != null){
    	mFrameSettings = frameSettings;
    }
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
	  
	 View rowView = null;
	 
	 // Recycled rows keep the visibility, padding and text set for earlier positions unless a
	 // branch below sets them again. Main settings rows differ by position, so they are never
	 // recycled.
	 if(convertView == null || "MainSettingsFragment".equals(mFromClass)){
		 LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 rowView = inflater.inflate(R.layout.fragment_list_item, parent, false);
	 }else{
		 rowView = convertView;
	 } 
	 TextView textView = (TextView) rowView.findViewById(R.id.listItem_label);
	 
	 ImageView imgViewArrowHolder = (ImageView) rowView.findViewById(R.id.imgArrowHolder);
	 ImageView imgViewLogo = (ImageView) rowView.findViewById(R.id.listItem_logo);
	 // The logo is hidden on every row, recycled ones included.
	 imgViewLogo.setVisibility(View.GONE);
	 
	 if(mFromClass != null && mFromClass.equals("FrameInfoFragment")){
		 imgViewArrowHolder.setImageResource(R.drawable.ic_navigate_next_black_24dp);
		 TextView secondText = (TextView) rowView.findViewById(R.id.listItem_label_2);
		
		 // Only the first two rows carry a count: setFrameInfoOnTextView maps position 0 to the
		 // frame photo count and position 1 to the pending count.
		 if(position == 0 || position == 1){
			 secondText.setPaddingRelative(20, 40, 20, 40);
			 secondText.setText(setFrameInfoOnTextView(currentContext,position,mPELSARAFrame));
		 }else{
			 secondText.setPaddingRelative(40, 40, 20, 40);
			 secondText.setText("");
		 }
		 
		 secondText.setTextSize(16);
		 textView.setPadding(40, 40, 100, 40);
		
	 }else if(mFromClass != null && mFromClass.equals("FrameSettingsFragment")){
		 imgViewArrowHolder.setImageResource(R.drawable.ic_navigate_next_black_24dp);
		 String tempOptionValue = "";
		 ArrayList<FrameSettingOption> options = null;
		 if(mFrameSettings != null){
			 FrameSetting frameSetting = mFrameSettings.get(position);
			 options = frameSetting.options;
		 }
		 
		 if(options != null){
			 // Ends with the last selected option, or with the first option when none is selected.
			 // For [A, B selected, C] the value is A after the first pass, B after the second, and
			 // it stays B.
			 for(FrameSettingOption settingOption : options){
				 if(settingOption.selected)
					 tempOptionValue = settingOption.optionName;
				 
				 if(tempOptionValue.equals("")){
					 tempOptionValue = options.get(0).optionName;
				 }
			 }
		 }
		 TextView secondText = (TextView) rowView.findViewById(R.id.listItem_label_2);
		 secondText.setText(tempOptionValue);
		 secondText.setTextSize(12);
		 secondText.setTextColor(Color.DKGRAY);
		 textView.setTextSize(14);
		 if(position == 3){
			 textView.setPadding(10, 40, 30, 40);
			 secondText.setPaddingRelative(100, 40, 20, 40);
		 }else{
			 textView.setPadding(10, 40, 10, 40);
			 secondText.setPaddingRelative(30, 40, 20, 40);
		 }
		 
		 imgViewArrowHolder.setPadding(0, 0, 20, 0);
	 }else if(mFromClass != null && mFromClass.equals("FrameSettingOptions")){
		 imgViewArrowHolder.setImageResource(R.drawable.correct_icon);
		 if(position == mSelectedIndex){
			 imgViewArrowHolder.setVisibility(View.VISIBLE);
		 }else{
			 imgViewArrowHolder.setVisibility(View.INVISIBLE);
		 }
		 imgViewArrowHolder.setPadding(0, 0, 60, 0);
		 
		 textView.setPadding(10, 40, 120, 40);
		 textView.setTextSize(14);
	 }else if(mFromClass != null && mFromClass.equals("MainSettingsFragment")){
		 // Only rows 1 and 3 carry a second label; the other rows keep the layout defaults because
		 // main settings rows are always freshly inflated.
		 if(position == 1 || position == 3){
			 TextView secondText = (TextView) rowView.findViewById(R.id.listItem_label_2);
			 imgViewArrowHolder.setVisibility(View.INVISIBLE);
			 secondText.setTextSize(16);
			 secondText.setTextColor(Color.rgb(128, 128, 128));
			 textView.setTextSize(14);	 
			 if(position == 1){
				secondText.setText("Sign In");
				secondText.setPaddingRelative(80, 40, 20, 40);
			 }else{
				 //Show the memory cache size; tapping it clears the cache
				 secondText.setText((MemoryCache.getInstance().size() / 1000f) + " MB");
				 secondText.setPaddingRelative(140, 40, 10, 40);
				 
				 // The number shown is the cache size divided by 1000, so 2500 gives "2.5 MB". A
				 // tap evicts everything, and notifyDataSetChanged rebuilds the row with the new
				 // size.
				 secondText.setOnClickListener(new View.OnClickListener() {
                                   
					 @Override
					 public void onClick(View arg0) {
						MemoryCache.getInstance().evictAll();
						CustomListViewAdapter.this.notifyDataSetChanged();
					}
					 
				 });
			 }
			 rowView.setBackgroundColor(Color.WHITE);
		 }
		 
	 }else if(mFromClass != null && mFromClass.equals("SentPhotosFragment")){
		 
		 if(values.length > 0){
			 imgViewArrowHolder.setImageResource(R.drawable.ic_navigate_next_black_24dp);
		 }
	 }
	 
	 // The arrow takes its own taps, so this passes them on to the ListView as a click on the row
	 // at this position with id 0; parent must be a ListView.
	 imgViewArrowHolder.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			((ListView)parent).performItemClick(arg0,position,0);
		}
		 
	 });
	 
	// Runs after every branch, so each row's label ends at size 16 and shows values[position].
	textView.setTextSize(16);
    textView.setText(values[position]);
    	 
    return rowView;
  }
  
  /**
   * Returns "" for any position other than 0 or 1; position 1 with mPendingPhotoCount at 4 gives
   * "4".
   */
  public String setFrameInfoOnTextView(Context context,int position,PELSARAFramePhotoCollection frame){
	  String tempText = "";
	  switch(position){
	  
	  case 0:
		  tempText = mFramePhotoCount + "";
		  break;
	  case 1:
		  tempText = mPendingPhotoCount + "";
		  break;
	  }
	  
	  return tempText;
  }
}

/*
 * Supplies a view pager with one PhotoFragment per device photo, each built on demand from the
 * list the adapter holds. The constructor seeds that list with the selected photos when at least
 * one is given. setDataSet later swaps in a copy of another list. getItem, getCount and
 * getDevicePhotoAtPosition all read whichever list is current, and each fragment gets the width,
 * height and gallery flag fixed at construction.
 */
package com.pelsara.snap;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;

public class DeviceImageFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "StatePagerAdapter";
	private ArrayList<DevicePhoto> images = new ArrayList<DevicePhoto>();
	private ArrayList<DevicePhoto> mSelectedPhotos = new ArrayList<DevicePhoto>();
	private Context currentContext ;
	private boolean mMultipleSelected;
    private int mImageWidth;
    private int mImageHeight;
    private boolean isGallery;


    public  DeviceImageFragmentStatePagerAdapter(FragmentManager fm,
                                                      Context context, int width, int height,
                                                      ArrayList<DevicePhoto> selectedPhotos,
                                                      boolean multipleSelected,Boolean mIsGallery) {
		super(fm);
		currentContext = context;
        mSelectedPhotos = selectedPhotos;
        mMultipleSelected = multipleSelected;
        isGallery = mIsGallery;
        images = new ArrayList<DevicePhoto>();
       // A null or empty selection leaves a fresh empty list, so getCount returns 0. Otherwise the
       // caller's list object itself is kept, not copied.
       if(mSelectedPhotos !=null && mSelectedPhotos.size()>=1){
        images = mSelectedPhotos;
       }

        mImageWidth = width;
        mImageHeight = height;
	}	


	public void setDataSet(ArrayList<DevicePhoto> list) {
		// Copies into a new list so later changes to the caller's list do not reach the adapter; a
		// null argument makes addAll throw.
		images = new ArrayList<DevicePhoto>();
		images.addAll(list);
	}


	
	@Override
	public Fragment getItem(int position) { 
		DevicePhoto photo = images.get(position);

		return PhotoFragment.newInstance(photo, mImageWidth, mImageHeight, isGallery);
	}

    public DevicePhoto getDevicePhotoAtPosition(int position){
        if(images != null && images.size() > 0) {
            // Out-of-range positions give null instead of throwing as getItem would; with 3
            // photos, positions 3 and -1 both return null.
            if(position >= images.size() || position < 0) {
                return null;
            }

            return images.get(position);
        }

        return null;

    }

	@Override
	public int getCount() {
		return images.size();
	}

}

/*
 * Lists four actions for one frame and reports a tapped row to the host activity, along with the
 * frame and the inbox photos from the arguments. The frame is taken from the arguments: the single
 * frame key first, else the first entry of the frame list. If that frame has no photos, the copy
 * saved for the "name" argument replaces it. The fragment also takes over the activity's toolbar,
 * setting its title and back icon. The host must implement FrameInfoFragmentCallBacks, which
 * onAttach enforces.
 */
package com.pelsara.snap;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;

import java.util.ArrayList;

public class FrameInfoFragment extends Fragment {
	private static final String TAG = "FrameInfoFragment";
	public CustomListViewAdapter customListViewAdapter;
	/**
	 * Static, so it is shared by every instance; the frame resolved by the most recent
	 * onCreateView is the one selectItem reports.
	 */
	private static PELSARAFramePhotoCollection mPELSARAFrame;
	View inflatedView;

	private FrameInfoFragmentCallBacks mCallbacks;

	  public interface FrameInfoFragmentCallBacks {
	 
		   public void onFrameInfoFragmentItemSelected(int position, PELSARAFramePhotoCollection pelsaraFrame, ArrayList<PELSARAPhoto> frame_photos);
	    }



	public static FrameInfoFragment newInstance() {

		FrameInfoFragment frameInfoFragment = new FrameInfoFragment();
		Bundle args = new Bundle();
		frameInfoFragment.setArguments(args);

		
		return frameInfoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The toolbar belongs to the activity's layout, not to this fragment's view.
		final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);
		String[] values;
		Bundle args = getArguments();
		String frameName = args.getString("name");


		PELSARAFramePhotoCollection frame =args.getParcelable(getString(R.string.PELSARAFrame));
		final ArrayList<PELSARAPhoto> inboxPhotos = args.getParcelableArrayList(getString(R.string.inbox_photos_key));
		
		// Versions after KitKat get the app's white arrow; older ones use the platform revert
		// icon.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		} else {
			toolbar.setNavigationIcon(android.R.drawable.ic_menu_revert); 
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(getFragmentManager().getBackStackEntryCount()>0){
					// Pops everything down to and including the entry named
					// FRAME_INFO_FRAGMENT_TAG. The listener is then cleared, so a second tap does
					// nothing until another screen sets one.
					getFragmentManager().popBackStack("FRAME_INFO_FRAGMENT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				toolbar.setNavigationOnClickListener(null);
			}
		});

        // Falls back to the first frame of the list argument when no single frame was passed.
        if(frame == null) {
            ArrayList<PELSARAFramePhotoCollection>pelsaraAllFrames  =args.getParcelableArrayList(getString(R.string.PELSARAFrames_key));
            if(pelsaraAllFrames != null && pelsaraAllFrames.size() > 0) {
                frame = pelsaraAllFrames.get(0);
            }
        }
		// The title comes from the frame found in the arguments, before any replacement by the
		// saved copy.
		toolbar.setTitle(frame.getFrameName());
		mPELSARAFrame = frame;

		// A frame with no photos is replaced by the copy saved in shared preferences for this frame
		// name.
		if(mPELSARAFrame.photos.size() == 0){
			mPELSARAFrame= StoreUserInformation.retriveSharedPreferencesFrame(getActivity(),frameName);

		}


		inflatedView = inflater.inflate(R.layout.fragment_listview, container, false);
		ListView listView = (ListView) inflatedView.findViewById(R.id.listView);
		// Row order fixes the positions reported to the host; tapping "Settings" reports position
		// 3.
		values = new String[] { "Now showing", "New Photos","Invite a Guest", "Settings"};
		customListViewAdapter = new CustomListViewAdapter(getActivity(), values, TAG, mPELSARAFrame, null,inboxPhotos);
		listView.setAdapter(customListViewAdapter);

	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position,inboxPhotos);
			}
		});
		
		
		return inflatedView;
	}
	
	
	/** Passes the selected item to the hosting activity */
	public void selectItem(int position, ArrayList<PELSARAPhoto> photos) {
		// mCallbacks is set in onAttach, so this works only while the fragment is attached.
		mCallbacks.onFrameInfoFragmentItemSelected(position,mPELSARAFrame, photos);

		}
		


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a clearer
			// message.
			mCallbacks = (FrameInfoFragmentCallBacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement FrameInfoFragmentCallBacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		
	}
}

/*
 * Lists the options of one frame setting, marks the selected one and sends a new choice to the web
 * service. The arguments give the frame id, the frame name and a settings list, of which only the
 * first entry is used. A tap marks the option selected in mOptions at once, then asks
 * PELSARAWebServices to apply it. If the request fails, mOptions is reset to the adapter's
 * mSelectedIndex. If it succeeds, the adapter receives the settings list and its index is
 * recomputed. So mSelectedIndex holds the last confirmed choice while mOptions may hold a pending
 * one.
 */
package com.pelsara.snap;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.FrameSetting;
import com.pelsara.snap.cws.FrameSettingOption;

import java.util.ArrayList;

public class FrameSettingOptionsFragment extends Fragment {
	private static final String TAG = "FrameSettingOptions";
	public CustomListViewAdapter customListViewAdapter;
	/**
	 * Static, so it is shared by every instance and rebuilt on each onCreateView.
	 */
	private static PELSARAFramePhotoCollection mPELSARAFrame;
	ArrayList<FrameSetting> mReceiverSettings = new ArrayList<FrameSetting>();
	FrameSetting mFrameSetting;
	ArrayList<FrameSettingOption> mOptions = new ArrayList<FrameSettingOption>();

	ListView mListView;
	String[] mValues = null;


	private Toolbar frameSettingsOptionFragmentToolbar;


	public static FrameSettingOptionsFragment newInstance() {

		FrameSettingOptionsFragment frameSettingOptionsFragment = new FrameSettingOptionsFragment();
		Bundle args = new Bundle();
		frameSettingOptionsFragment.setArguments(args);

		return frameSettingOptionsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		final String frameName = args.getString("name");
		final String frameId = args.getString("id");
		// Carries only the id and name to the request; the photo list is left empty.
		mPELSARAFrame = new PELSARAFramePhotoCollection(frameId, frameName, new ArrayList<PELSARAPhoto>());

		View inflatedView = inflater.inflate(R.layout.fragment_listview, container, false);
		mListView = (ListView) inflatedView.findViewById(R.id.listView);
		mReceiverSettings = args.getParcelableArrayList(getResources().getString(R.string.FrameSettings_key));
		// The settings list must be present and non-empty; only index 0 is shown and edited.
		mFrameSetting = mReceiverSettings.get(0);
		mOptions = mFrameSetting.options;
		frameSettingsOptionFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);
		frameSettingsOptionFragmentToolbar.setTitle(mFrameSetting.displayName);

		frameSettingsOptionFragmentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(getFragmentManager().getBackStackEntryCount()>0){
					// Pops down to and including FRAME_SETTINGS_OPTIONS_FRAGMENT_TAG, then clears
					// the listener so a repeat tap does nothing.
					getFragmentManager().popBackStack("FRAME_SETTINGS_OPTIONS_FRAGMENT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				frameSettingsOptionFragmentToolbar.setNavigationOnClickListener(null);

			}
		});


		// Must run before the adapter is built, since the adapter receives mValues.
		setOptionNames();
		customListViewAdapter = new CustomListViewAdapter(getActivity(), mValues, TAG, null, mReceiverSettings, new ArrayList<PELSARAPhoto>());
		mListView.setAdapter(customListViewAdapter);
		// Must run after the adapter exists, because it writes into the adapter.
		setSelectedIndexOnAdaper();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection changes locally before the request is sent. If the request fails,
				// the selection goes back to the option the list still marks.
				setSelected(position);
				FrameSettingOption selectedOption = mOptions.get(position);
				setReceiverSettings(getActivity(), mFrameSetting, selectedOption);

			}
		});

		return inflatedView;
	}

	public void setSelectedIndexOnAdaper() {
		// The loop does not stop at a match, so if several options are marked, the last one wins.
		// If none is marked, the adapter's index is left unchanged.
		for (int index = 0; index < mOptions.size(); index++) {

			if (mOptions.get(index).selected == true) {
				customListViewAdapter.mSelectedIndex = index;
				customListViewAdapter.notifyDataSetChanged();

			}
		}
	}

	public void setOptionNames() {

		// Names are kept in option order, so a list position equals an option index.
		mValues = new String[mOptions.size()];
		for (int i = 0; i < mOptions.size(); i++) {
			mValues[i] = mOptions.get(i).optionName;
		}
	}

	public void setSelected(int position) {
		FrameSettingOption option;
		for (int index = 0; index < mOptions.size(); index++) {
			// Afterwards exactly the tapped option is selected: position 2 of 4 sets index 2 to
			// true and the others to false. A position outside the list clears all of them.
			if (index == position) {
				option = mOptions.get(index);
				option.selected = true;
			} else {
				option = mOptions.get(index);
				option.selected = false;
			}
			mOptions.set(index, option);

		}

		// Writes the edited options back into entry 0 of mReceiverSettings, the list the adapter
		// gets on success.
		mFrameSetting.options = mOptions;
		mReceiverSettings.set(0, mFrameSetting);
	}

	public void setReceiverSettings(final Context context, FrameSetting setting, FrameSettingOption option) {

		//Configure Frame request here
		PELSARAWebServices.getInstance(context).setReceiverSettingsRequest(StoreUserInformation.getUserName(context), StoreUserInformation.getServerKey(context),
				mPELSARAFrame, setting, option, new PELSARAWebServicesInterface.SetReceiverSettingsListener() {

					@Override
					public void setReceiverSettingsFailed(PELSARAFramePhotoCollection pelsaraFramePhotoCollection, String errorMessage) {
					Log.i(TAG,"setReceiverSettingsFailed  "+errorMessage);
					// The tap did not change the adapter's index, so this restores the previously
					// confirmed option in mOptions.
					setSelected(customListViewAdapter.mSelectedIndex);

					}

					@Override
					public void setReceiverSettingsSuccessful(PELSARAFramePhotoCollection pelsaraFramePhotoCollection,
							FrameSetting frameSetting, FrameSettingOption settingOption) {
						 ArrayList<FrameSetting>frameSettings= new ArrayList<>();
						 frameSettings.add(0,frameSetting);
						 StoreUserInformation.saveFrameSettings(context, null, pelsaraFramePhotoCollection.photoCollectionName);
						// The adapter gets the locally edited list, not the setting the server
						// returned; the index is then recomputed from mOptions.
						customListViewAdapter.mFrameSettings = mReceiverSettings;
						setSelectedIndexOnAdaper();
					}

				});
	}

    /**
     * Removes this fragment, records "ListViewFragment" under fragmentName in its arguments and
     * returns true.
     */
    public boolean overrideBackButtonPress() {

        removeCurrentFragment();
        Bundle bundle = getArguments();
        bundle.putString("fragmentName", "ListViewFragment");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.getFragment(bundle, "FRAME_SETTINGS_FRAGMENT_TAG");
        return true;
    }
	
	public void removeCurrentFragment() {
		 FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		 
	     // Any fragment in the navigation drawer container is removed in the same transaction as
	     // this one, and both removals are committed together.
	     Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
	        if (fragment != null) {
	            ft.remove(fragment);
	        }
	        
	     	ft.remove(FrameSettingOptionsFragment.this).commit();
	}


}

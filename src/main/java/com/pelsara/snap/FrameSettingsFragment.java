/*
 * Loads a frame (photo collection) from shared preferences by the "name" argument, falling back to
 * a new collection built from "id" and "name" with an empty photo list when none is stored or it
 * has no photos. Its settings come from local storage when at least four entries are cached;
 * otherwise a web service request fetches them, saves them under the collection name and fills the
 * list through setAdapter. A tapped row hands that one setting, its position and the frame to the
 * host activity through the callback set in onAttach.
 */
package com.pelsara.snap;

import android.app.Activity;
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

import java.util.ArrayList;

public class FrameSettingsFragment extends Fragment {
    /*
     This class displays the frame settings in a list with a custom adapter.
     Selecting an item passes that setting to the hosting activity.
     */
    private static final String TAG = "FrameSettingsFragment";
    /**
     * Static, so it is shared by every instance of this fragment; it is assigned in onCreateView
     * before receiverSettingsRequest and setAdapter read it.
     */
    private static PELSARAFramePhotoCollection mPELSARAFrame;
    ListView mListView;
    public FrameSettingsFragmentCallBacks mCallbacks;
    public CustomListViewAdapter customListViewAdapter;
    /**
     * Starts empty and is then replaced by the cached list in onCreateView or by the server
     * response; selectItem indexes into it by list position, so it must hold the same order the
     * adapter shows.
     */
    ArrayList<FrameSetting> mReceiverSettings = new ArrayList<FrameSetting>();
    private Toolbar frameSettingsFragmentToolbar;

    /**
     * The Bundle starts empty, but onCreateView reads the "name" and "id" keys from it, so callers
     * need to add them before the fragment's view is created.
     */
    public static FrameSettingsFragment newInstance() {
        FrameSettingsFragment fragment = new FrameSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The toolbar is looked up in the host activity's view hierarchy, not in this fragment's
        // inflated layout.
        frameSettingsFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);
        frameSettingsFragmentToolbar.setTitle(getString(R.string.settings));
        frameSettingsFragmentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack("FRAME_SETTINGS_FRAGMENT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // The listener clears itself after the first tap, so this pop runs at most once
                // per onCreateView.
                frameSettingsFragmentToolbar.setNavigationOnClickListener(null);
            }
        });

        Bundle bundle = getArguments();

        String name = bundle.getString("name");
        String id = bundle.getString("id");

        mPELSARAFrame = StoreUserInformation.retriveSharedPreferencesFrame(getActivity(),name);
        // A stored frame with zero photos is treated like a missing one and replaced by an empty
        // collection keyed by the arguments' id and name.
        if(mPELSARAFrame == null || mPELSARAFrame.photos.size() <= 0){
            mPELSARAFrame = new PELSARAFramePhotoCollection(id,name, new ArrayList<PELSARAPhoto>());
        }

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_listview, container, false);
        mListView = (ListView) fragmentView.findViewById(R.id.listView);

        mReceiverSettings = StoreUserInformation.retriveFrameSettings(getActivity(), mPELSARAFrame.photoCollectionName);

        // Fewer than four cached settings are treated as incomplete and trigger a server request;
        // four or more are shown straight from the cache.
        if(mReceiverSettings == null || mReceiverSettings.size() < 4){
            receiverSettingsRequest(getActivity());
        }else{
            setAdapter(mReceiverSettings);
        }


        // Pass the selected setting on to the activity
        mListView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // retriveFrameSettings may have returned null, and the field only gets a
                        // list again once the request succeeds.
                        if (mReceiverSettings != null) {
                            selectItem(position);
                        }
                    }
                }
        );
        return fragmentView;
    }


    /**
     * Only the chosen setting goes into the new list, and the position doubles as the return code,
     * so the activity gets the index, the setting and the frame together.
     */
    public void selectItem(int position) {
        ArrayList<FrameSetting> settingsList = new ArrayList<>();
        settingsList.add(mReceiverSettings.get(position));

        mCallbacks.onFrameSettingsFragmentItemSelected(position,settingsList,mPELSARAFrame);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        try {
            // An activity that does not implement the interface fails here at attach time rather
            // than leaving mCallbacks unset until the first tap.
            mCallbacks = (FrameSettingsFragmentCallBacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FrameInfoFragmentCallBacks.");
        }
    }

    public interface FrameSettingsFragmentCallBacks {
        void onFrameSettingsFragmentItemSelected(int returnCode, ArrayList<FrameSetting> frameSettings,PELSARAFramePhotoCollection frame);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void receiverSettingsRequest(final Context context) {

        String userName = StoreUserInformation.getUserName(context);
        String userToken = StoreUserInformation.getServerKey(context);
        PELSARAWebServices.getInstance(context).getReceiverSettingsRequest(userName, userToken,mPELSARAFrame, new PELSARAWebServicesInterface.GetReceiverSettingsListener() {

            @Override
            public void getReceiverSettingsSuccesful(PELSARAFramePhotoCollection pelsaraPhotoCollection, ArrayList<FrameSetting> receiverSettings) {
                // The response is cached under the returned collection's name, which matches the
                // key onCreateView reads, so a later opening with four or more saved entries skips
                // the request.
                StoreUserInformation.saveFrameSettings(context,receiverSettings,pelsaraPhotoCollection.photoCollectionName);
                mReceiverSettings = receiverSettings;
                setAdapter(receiverSettings);
            }

            @Override
            public void getReceiverSettingsFailed(PELSARAFramePhotoCollection frame, String errorMessage) {
                // On failure the list is left as it was, and only a log line records the error
                // message.
                Log.i(TAG, "getReceiverSettingsFailed == " + errorMessage);
            }
        });

    }

    /**
     * A null or empty list leaves the ListView's current adapter untouched. With three settings,
     * both arrays get length 3 and are filled at indices 0, 1 and 2.
     */
    public void setAdapter(ArrayList<FrameSetting> frameSettings) {
        if (frameSettings != null) {
            if (frameSettings.size() > 0) {

                // One slot per setting; each setting fills the next slot in order.
                String[] settingsString = new String[frameSettings.size()];
                FrameSetting[] settingsLoop = new FrameSetting[frameSettings.size()];

                int i = 0;
                for (FrameSetting frameSetting : frameSettings) {
                    settingsString[i] = frameSetting.displayName;
                    settingsLoop[i] = frameSetting;
                    i = i + 1;
                }

                customListViewAdapter = new CustomListViewAdapter(getActivity(), settingsString, TAG, mPELSARAFrame, frameSettings,new ArrayList<>());
                mListView.setAdapter(customListViewAdapter);
            }
        }
    }

    /**
     * Removes the fragments, records "ListViewFragment" under "fragmentName" in the arguments and
     * returns true in every case.
     */
    public boolean overrideBackButtonPress(){
        removeCurrentFragment();
        Bundle bundle = getArguments();
        bundle.putString("fragmentName", "ListViewFragment");
        getActivity().getSupportFragmentManager().getFragment(bundle,"FRAME_INFO_FRAGMENT_TAG");
        return true;
    }

    /**
     * The fragment in R.id.container and this fragment are removed in one transaction; commit
     * schedules it on the main thread rather than applying it immediately.
     */
    public void removeCurrentFragment() {
        FragmentTransaction trans = getActivity().getSupportFragmentManager()
                .beginTransaction();
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (f != null)
            trans.remove(f);
        trans.remove(this).commit();
    }
}

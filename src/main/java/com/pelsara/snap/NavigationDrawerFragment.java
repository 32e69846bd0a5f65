/*
 * Builds the navigation drawer as an expandable list whose groups and children come from string
 * resources and the frames stored by StoreUserInformation. Each child tap becomes a HashMap
 * holding "parentName", "name" and sometimes "id". selectItem opens DestinationsDisplayFragment
 * itself for default destinations and passes every other selection to the host activity through
 * NavigationDrawerCallbacks. A tap on a frame goes through requestFrameInfo, which uses the stored
 * frame or fetches it with requestFrame, then loads its inbox with inboxRequest; selectItem runs
 * only once those replies arrive, with the frame and photos added to the map. The selected
 * position survives recreation through the saved-state bundle.
 */
package com.pelsara.snap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {




    /**
     * Bundle key for the last selected group position; onCreate reads it and onSaveInstanceState
     * writes it.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default-preferences key read into mUserLearnedDrawer, which falls back to false when the key
     * is absent.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    public static final String NAVIGATIONFRAGMNET = "NavigationDrawerFragment";

    private NavigationDrawerCallbacks mCallbacks;


    /**
     * Group position of the last selection; it starts at 0, is updated by selectItem and is
     * checked in the list once the view is built.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    /**
     * Stored frame collections; the entry at index k matches alFrameNames and alFrameIds at index
     * k, so a child position picks out the matching frame.
     */
    private ArrayList<PELSARAFramePhotoCollection> frames = new ArrayList<>();

    private ArrayList<PELSARAAlbumPhotoCollection> albums = new ArrayList<>();
    private ArrayList<PELSARAGroupPhotoCollection> groups = new ArrayList<>();

    private DrawerLayout mDrawerLayout;

    private View mFragmentContainerView;
    private TextView accountUserName;
    private String mydata;
    private ExpandableListView mDrawerListView;
    /**
     * Activity received in onAttach; it is cast to the callback interface there.
     */
    private Activity mActivity;
    /**
     * Factory Method to instantiate the fragment
     */
    public static NavigationDrawerFragment newInstance() {
        NavigationDrawerFragment f = new NavigationDrawerFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the learned-drawer flag from the default shared preferences.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Only a recreated fragment restores the position and sets mFromSavedInstanceState; a
        // fresh one keeps position 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }


    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Lets this fragment contribute items through onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar and the user-name view are looked up in the activity's layout, so both must
        // exist there before this view is created.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.pelsara_white));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24px);

        accountUserName = (TextView) getActivity().findViewById(R.id.nay_bar_username);
        accountUserName.setText(StoreUserInformation.getUserName(getContext()));

        // When the stored frame list is null, the loop below is skipped and the drawer falls back
        // to the three-group layout.
        albums = StoreUserInformation.getAlbums();
        frames = StoreUserInformation.getframes();


        ArrayList<String> alAlbumChild = new ArrayList<>();
        ArrayList<String> alGroupsChild = new ArrayList<>();
        ArrayList<String> alFrameNames = new ArrayList<>();
        ArrayList<String> alFrameIds = new ArrayList<>();

        ArrayList<String> alAccountChild = new ArrayList<>();
        ArrayList<String> alActivityChild = new ArrayList<>();

        alAlbumChild.add(getString(R.string.pelsara));
        alAlbumChild.add(getString(R.string.gallery));

        // Names and ids are copied in list order, so alFrameNames.get(k), alFrameIds.get(k) and
        // frames.get(k) describe the same frame.
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                PELSARAFramePhotoCollection frame = frames.get(i);
                alFrameNames.add(frame.getFrameName());
                alFrameIds.add(frame.getFrameId());
            }
        }

        // The inflated root of the layout is itself the ExpandableListView, and it becomes this
        // fragment's whole view.
        mDrawerListView = (ExpandableListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView.setBackgroundColor(Color.WHITE);

        // The group order is Albums, then My photos only when at least one frame name was
        // collected, then Activity and Account, which gives four groups with frames and three
        // without.
        final List<String> alParentItems = new ArrayList<String>();
        alParentItems.add(getString(R.string.albums));
        if (alFrameNames.size() > 0) {
            alParentItems.add(getString(R.string.my_photos));
        }
        alParentItems.add(getString(R.string.activity));
        alParentItems.add(getString(R.string.account));



        alAccountChild.add(getString(R.string.default_destinations));
        alAccountChild.add(getString(R.string.settings));
        alAccountChild.add(getString(R.string.sign_out));


        alActivityChild.add(getString(R.string.sent_photos));

        // With frames, group 1 maps to the frame names, and Activity and Account move to indices 2
        // and 3; the listData keys must follow the same order as alParentItems.
        if (alFrameNames.size() > 0) {
            HashMap<String, List<String>> listData = new HashMap<>();
            listData.put(alParentItems.get(0), alAlbumChild);

            listData.put(alParentItems.get(1), alFrameNames);
            listData.put(alParentItems.get(2), alActivityChild);
            listData.put(alParentItems.get(3), alAccountChild);

            CustomAdapter adapter = new CustomAdapter(getActivity(), alParentItems, listData, getClass().getSimpleName(), mDrawerListView, true);
            mDrawerListView.setAdapter(adapter);

            // Every group starts expanded, so all children are visible when the drawer opens.
            for (int i = 0; i < adapter.getGroupCount(); i++)
                mDrawerListView.expandGroup(i);

            mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {

                    // The group index is turned back into a label based on the group count. With
                    // four groups, index 1 maps to the displays string and indices 2 and 3 map to
                    // Activity and Account. With three groups, indices 1 and 2 map to Activity and
                    // Account. The branches below compare against these resource strings.
                    String parentItem = "";
                    if (alParentItems.size() == 4) {
                        if (groupPosition == 0) {
                            parentItem = getResources().getString(R.string.albums);
                        } else if (groupPosition == 1) {
                            parentItem = getResources().getString(R.string.displays);
                        } else if (groupPosition == 2) {
                            parentItem = getResources().getString(R.string.activity);
                        } else if (groupPosition == 3) {
                            parentItem = getResources().getString(R.string.account);
                        }
                    } else if (alParentItems.size() == 3) {
                        if (groupPosition == 0) {
                            parentItem = getResources().getString(R.string.albums);
                        } else if (groupPosition == 1) {
                            parentItem = getResources().getString(R.string.activity);
                        } else if (groupPosition == 2) {
                            parentItem = getResources().getString(R.string.account);
                        }
                    }

                    HashMap<String, String> hmDrawerData = new HashMap<>();
                    hmDrawerData.put("parentName", parentItem);

                    String selectedItem = "";

                    // The first album child gets id "0" and the second gets id "1"; any other
                    // position gives an empty name and no id.
                    if (parentItem.equals(getResources().getString(R.string.albums))) {
                        if (childPosition == 0) {
                            selectedItem = getResources().getString(R.string.pelsara);
                            hmDrawerData.put("id", "0");
                        } else if (childPosition == 1) {
                            selectedItem = getResources().getString(R.string.gallery);
                            hmDrawerData.put("id", "1");
                        } else {
                            selectedItem = "";
                        }

                        hmDrawerData.put("name", selectedItem);
                        selectItem(groupPosition, hmDrawerData);
                    } else if (parentItem.equals(getResources().getString(R.string.displays))) {


                        // The child position indexes the parallel lists built above; for example,
                        // childPosition 2 picks the third stored frame's name, id and collection.
                        hmDrawerData.put("name", alFrameNames.get(childPosition));
                        hmDrawerData.put("id", alFrameIds.get(childPosition));

                        // Returns without calling selectItem, because the selection happens later
                        // inside a web-service callback once the frame and inbox replies arrive.
                        requestFrameInfo(getActivity(), frames.get(childPosition), groupPosition, parentItem, hmDrawerData);

                        return true;

                    } else if (parentItem.equals(getResources().getString(R.string.account))) {

                        // Positions 0 and 1 give a name; any other position, such as the sign-out
                        // row at 2, sends an empty name, which goes on to the activity callback.
                        String accountItem = "";
                        if (childPosition == 0) {
                            accountItem = getString(R.string.default_destinations);
                        } else if (childPosition == 1) {
                            accountItem = getString(R.string.settings);
                        }
                        hmDrawerData.put("name", accountItem);

                        selectItem(groupPosition, hmDrawerData);
                    } else if (parentItem.equals(getResources().getString(R.string.activity))) {
                        // Activity has a single child, so the name is always sent photos, whatever
                        // the childPosition is.
                        hmDrawerData.put("name", getResources().getString(R.string.sent_photos));

                        selectItem(groupPosition, hmDrawerData);
                    }

                    return true;
                }
            });

        } else {

            // Without frames there are three groups: Activity and Account sit at indices 1 and 2,
            // and the frame lists are never read.
            HashMap<String, List<String>> listData = new HashMap<>();
            listData.put(alParentItems.get(0), alAlbumChild);
            listData.put(alParentItems.get(1), alActivityChild);
            listData.put(alParentItems.get(2), alAccountChild);

            CustomAdapter adapter = new CustomAdapter(getActivity(), alParentItems, listData, getClass().getSimpleName(), mDrawerListView, true);
            mDrawerListView.setAdapter(adapter);

            for (int i = 0; i < adapter.getGroupCount(); i++)
                mDrawerListView.expandGroup(i);

            mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {

                    // This branch runs only when no frame names exist, so alParentItems always has
                    // three entries here and the four-group mapping is not reached.
                    String parentItem = "";
                    if (alParentItems.size() == 4) {
                        if (groupPosition == 0) {
                            parentItem = getResources().getString(R.string.albums);
                        } else if (groupPosition == 1) {
                            parentItem = getResources().getString(R.string.displays);
                        } else if (groupPosition == 2) {
                            parentItem = getResources().getString(R.string.activity);
                        } else if (groupPosition == 3) {
                            parentItem = getResources().getString(R.string.account);
                        }
                    } else if (alParentItems.size() == 3) {
                        if (groupPosition == 0) {
                            parentItem = getResources().getString(R.string.albums);
                        } else if (groupPosition == 1) {
                            parentItem = getResources().getString(R.string.activity);
                        } else if (groupPosition == 2) {
                            parentItem = getResources().getString(R.string.account);
                        }
                    }

                    HashMap<String, String> hmDrawerData = new HashMap<>();
                    hmDrawerData.put("parentName", parentItem);

                    String selectedItem = "";

                    if (parentItem.equals(getResources().getString(R.string.albums))) {
                        if (childPosition == 0) {
                            selectedItem = getResources().getString(R.string.pelsara);
                            hmDrawerData.put("id", "0");
                        } else if (childPosition == 1) {
                            selectedItem = getResources().getString(R.string.gallery);
                            hmDrawerData.put("id", "1");
                        } else {
                            selectedItem = "";
                        }

                        hmDrawerData.put("name", selectedItem);
                        selectItem(groupPosition, hmDrawerData);
                    }else if (parentItem.equals(getResources().getString(R.string.account))) {

                        String accountItem = "";
                        if (childPosition == 0) {
                            accountItem = getString(R.string.default_destinations);
                        } else if (childPosition == 1) {
                            accountItem = getString(R.string.settings);
                        }
                        hmDrawerData.put("name", accountItem);

                        selectItem(groupPosition, hmDrawerData);
                    } else if (parentItem.equals(getResources().getString(R.string.activity))) {
                        hmDrawerData.put("name", getResources().getString(R.string.sent_photos));

                    selectItem(groupPosition, hmDrawerData);
                }

                return true;
            }
        });

}


        // Marks the restored position, or the default 0, as checked.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        // Adds a footer showing the app's versionName from the package manager; if the lookup
        // throws, the stack trace is printed and no footer is added.
        TextView abouttext=new TextView(getActivity());
        abouttext.setPadding(40,40,0,100);
        try {
            abouttext.setText(" Version " + getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName);
            abouttext.setTextColor(Color.DKGRAY);
            mDrawerListView.addFooterView(abouttext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDrawerListView;

    }

    /**
     * Returns false whenever mDrawerLayout is null, and it is also false when the drawer is
     * closed.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     *
     * @param position the index of the parent
     * @param map hashmap containing details about the item in the drawer, such as the items name, id, and parentName.
     */
    private void selectItem(int position, HashMap map) {
        // The position is stored first, so onSaveInstanceState saves it even when the selection
        // opens a fragment instead of calling back.
        mCurrentSelectedPosition = position;

        String selected = "";

        // With an empty map, selected stays "", which matches no name, so the selection goes to
        // the callback branch.
        if (map.size() > 0) {
            selected = (String) map.get("name");
        }

        // Default destinations is the only choice handled inside this fragment:
        // DestinationsDisplayFragment replaces the navigation_drawer container and is added to the
        // back stack under the same tag, so Back returns to the drawer list; the row is not
        // checked and the drawer is not closed.
        if (selected.equals(getString(R.string.default_destinations))) {

                Bundle bundle = new Bundle();
                bundle.putString("name", (String) map.get("name"));
                bundle.putString("id", (String) map.get("id"));
                bundle.putString("parentName", (String) map.get("parentName"));
                bundle.putString("fragmentName", "ListViewFragment");
                // Width and the other arguments are passed as strings inside the bundle.
                bundle.putString("width", "240");

                DestinationsDisplayFragment settingsFragment = DestinationsDisplayFragment.newInstance();
                settingsFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.com_adobe_image_slide_in_right,
                                R.anim.com_adobe_image_slide_out_left
                        )
                        .replace(R.id.navigation_drawer, settingsFragment, "Destinations_Display_fragment_tag")
                        .addToBackStack("Destinations_Display_fragment_tag")
                        .commit();


        } else {

            // Every other choice checks the row, closes the drawer from the start edge when there
            // is one, and hands the position and the whole map, including any frame or photo
            // entries, to the activity.
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(position, true);
            }

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }

            if (mCallbacks != null) {
                mCallbacks.onNavigationDrawerItemSelected(position, map);
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // An activity that does not implement NavigationDrawerCallbacks fails on attach with a
        // ClassCastException that carries this message.
        try {
            mCallbacks = (NavigationDrawerCallbacks) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a selectItem that runs later, for example from a late web reply,
        // skips the callback.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the position under the same key that onCreate reads back.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.main, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets only the framework ActionBar's title and navigation mode, and skips this when there is
     * no ActionBar.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(R.string.app_name);
        }
    }


    private ActionBar getActionBar() {
        // Each call is logged at error level; any exception from the lookup is logged and turned
        // into a null return, which callers must handle.
        Log.e(getClass().getSimpleName(), "calling getActionBar()");
        ActionBar actionBar = null;
        try {
            actionBar = this.getActivity().getActionBar();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "error getting app bar from activity", e);
        }
        return actionBar;
    }

    /**
     * This interface allows the main activity to implement the callback when any item in the drawer is selected
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position, HashMap map);
    }

    /**
     * Refreshes the default destinations shown in the drawer.
     */
    public void updateDefaultDestinations() {
        // The cast expects the adapter set in onCreateView, so this must run after the view
        // exists; it replaces the adapter's selection map with the stored default destinations and
        // writes their count into txtView2 when that view has been created.
        CustomAdapter adapter = (CustomAdapter) mDrawerListView.getExpandableListAdapter();
        adapter.mSelectedMap = StoreUserInformation.getDefaultDestinations(getActivity());
        if (adapter.txtView2 != null)
            adapter.txtView2.setText("" + StoreUserInformation.getDefaultDestinations(getActivity()).size());
             }

    private void requestFrameInfo(final Context activity, PELSARAFramePhotoCollection PELSARAFrame, final int groupPosition,
                                  final String sParentName, final HashMap<String, String> hmInfo) {


        // A frame stored in shared preferences replaces the passed frame only when both its
        // collection name and its ID match. Otherwise the frame from the drawer list is used.
        PELSARAFramePhotoCollection retrivedFrame = StoreUserInformation.retriveSharedPreferencesFrame(getActivity(),
                PELSARAFrame.photoCollectionName);
        PELSARAFramePhotoCollection frameToUse = PELSARAFrame;
        //The next if is to check if this is the same frame as the one saved on shared preferences.
        if (retrivedFrame != null &&
                retrivedFrame.photoCollectionName != null && retrivedFrame.photoCollectionName.equals(PELSARAFrame.photoCollectionName) &&
                retrivedFrame.photoCollectionID != null && retrivedFrame.photoCollectionID.equals(PELSARAFrame.photoCollectionID)) {
            frameToUse = retrivedFrame;
        }

        // A frame with no photos is fetched from the server first; a frame that already has photos
        // goes straight to the inbox request.
        if (frameToUse != null && frameToUse.photos.size() <= 0) {
            requestFrame(activity, frameToUse, groupPosition, sParentName, hmInfo);
        } else {
            HashMap<String, Object> hmPELSARAFrameInfo = new HashMap<>();

            // The frame is stored under the PELSARAFrame resource key before the tap's name, id
            // and parentName entries are added.
            hmPELSARAFrameInfo.put(getString(R.string.PELSARAFrame), frameToUse);
            hmPELSARAFrameInfo.putAll(hmInfo);
            inboxRequest(getActivity(), frameToUse, groupPosition, sParentName, hmPELSARAFrameInfo);
        }


    }

    /**
     * Requests the photos in the frame's inbox and then selects the drawer item.
     *
     * @param activity
     * @param PELSARAFrame
     * @param groupPosition - the index of the parent Item (e.g. - "Displays") in the drawer
     * @param sParentName - name of parent Item (e.g. - "Displays")
     * @param hmInfo - more information about a frame such as frame's "id", "name", and "parentName"
     */
    private void inboxRequest(final Context activity, final PELSARAFramePhotoCollection PELSARAFrame,
                              final int groupPosition, final String sParentName, final HashMap<String, Object> hmInfo) {
        // The request sends the stored user name and server key. Both the success and failure
        // callbacks end in selectItem, so a failed request still opens the frame, with an empty
        // photo list under inbox_photos_key.
        PELSARAWebServices.getInstance(activity).inboxRequest(StoreUserInformation.getUserName(activity), StoreUserInformation.getServerKey(activity),
                PELSARAFrame, new PELSARAWebServicesInterface.InboxRequestListener() {

                    @Override
                    public void inboxRequestFailed(PELSARAFramePhotoCollection PELSARAFrame, String error_message) {
                        // A reply that arrives after the drawer has left its activity is ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        HashMap<String, Object> hmPELSARAFrameInfo = new HashMap<>();
                        ArrayList<PELSARAPhoto> photos = new ArrayList<>();

                        hmPELSARAFrameInfo.put(getString(R.string.inbox_photos_key), photos);

                        hmPELSARAFrameInfo.putAll(hmInfo);
                        selectItem(groupPosition, hmPELSARAFrameInfo);
                    }

                    @Override
                    public void inboxRequestSuccessful(PELSARAFramePhotoCollection PELSARAFrame, ArrayList<PELSARAPhoto> photos) {
                        // A successful reply that arrives after the fragment has left its activity
                        // is dropped, just like a failure.
                        if (getActivity() == null) {
                            return;
                        }

                        HashMap<String, Object> hmPELSARAFrameInfo = new HashMap<>();
                        // The map passed to selectItem holds the photo list plus every entry of
                        // hmInfo, which already includes the frame, name, id and parentName.
                        hmPELSARAFrameInfo.put(getString(R.string.inbox_photos_key), photos);


                        hmPELSARAFrameInfo.putAll(hmInfo);
                        selectItem(groupPosition, hmPELSARAFrameInfo);
                    }


                });

    }

    private void requestFrame(final Context activity, final PELSARAFramePhotoCollection PELSARAFrame, final int groupPosition,
                              final String sParentName, final HashMap<String,String> hmInfo) {
        // Uses the same stored credentials as the inbox request; a failed frame request is only
        // logged, so no item is selected and the drawer stays as it is.
        PELSARAWebServices.getInstance(activity).frameRequest(StoreUserInformation.getUserName(getActivity()), StoreUserInformation.getServerKey(getActivity()),
                PELSARAFrame, new PELSARAWebServicesInterface.FrameRequestListener() {
                    @Override
                    public void frameRequestFailed(PELSARAFramePhotoCollection frame, String error_message) {
                        Log.i("NavDrawer", "CustomListViewAdapter.frameRequestFailed " + error_message);
                    }

                    @Override
                    public void frameRequestSuccessful(PELSARAFramePhotoCollection frame, ArrayList<PELSARAPhoto> photos) {
                        if (getActivity() == null) {
                            return;
                        }

                        // The fetched frame is saved under its collection name, so a later tap on
                        // a frame with the same name and ID can use the stored copy.
                        StoreUserInformation.saveSharedPreferencesFrame(getActivity(), frame,
                                frame.photoCollectionName);

                        HashMap<String, Object> hmPELSARAFrameInfo = new HashMap<>();
                        hmPELSARAFrameInfo.put(getString(R.string.PELSARAFrame), frame);
                        hmPELSARAFrameInfo.putAll(hmInfo);


                        // Passes the fetched frame on to the inbox request, which finishes the
                        // selection.
                        inboxRequest(getActivity(), frame, groupPosition, sParentName, hmPELSARAFrameInfo);

                    }


                });

    }

}

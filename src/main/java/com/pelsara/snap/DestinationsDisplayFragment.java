/*
 * Shows an expandable list of upload destinations: the user's own displays, albums, guest displays
 * and groups, all read from StoreUserInformation. Tapping a row toggles it in the adapter's
 * mSelectedMap, which is keyed "<group header>_<collection name>". When the fragment's "name"
 * argument equals the default_destinations string, the chosen entries are saved as default
 * destinations on back navigation. Otherwise the send action splits the entries by type and hands
 * them, with the photo data from the arguments, to the host activity as a HashMap. onCreateView
 * must run setRowData (init, then getHeaderData, then getChildData) before the adapter is built,
 * because headers and child lists are paired by position. A "create album" placeholder row calls
 * the web services and then rebuilds the rows with the new album selected.
 */
package com.pelsara.snap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The host activity must implement DestinationsDisplayFragmentCallBacks; onAttach enforces this,
 * and selectItem delivers the finished send request through it.
 */
public class DestinationsDisplayFragment extends Fragment
{
    /**
     * Set in onCreateView and used later by sendInstantllyDialog to inflate its layout, so that
     * dialog can only be built after the view has been created.
     */
    LayoutInflater inflator;

    private static final String TAG = "DestinationsDisplay";
    private DestinationsDisplayFragmentCallBacks mCallbacks;
    private Toolbar desitnationDisplayFragmentToolbar;
    private Switch defaultSwitch;
    /**
     * True when editing the saved default destinations, false when choosing where to send photos;
     * it decides which toolbar is used and whether the send action may appear.
     */
    boolean isDefaultDest = false;
    /**
     * Receives the SendInstantly or SendTonight resource string through updateFrameInfo when the
     * user picks a delivery option in the send dialog.
     */
    String mSendNow = "";
    private ExpandableListView mExpandableListView;
    private DestinationsDisplayAdapter mDestinationsAdapter;
    /**
     * Group header strings in display order. Position i here must match the list stored in
     * mHmItems under the same header.
     */
    List<String>  mParentItemsList = new ArrayList<String>();
    /**
     * Maps each header string to its child list (frames, albums or groups). It is replaced
     * wholesale by setRowData and re-read from the adapter on each child click.
     */
    HashMap<String, List> mHmItems = new HashMap<String, List>();

    /**
     * These four source lists are filled by init from StoreUserInformation and read by
     * getHeaderData and getChildData.
     */
    private ArrayList<PELSARAFramePhotoCollection> guestFrames = new ArrayList<PELSARAFramePhotoCollection>();
    private ArrayList<PELSARAFramePhotoCollection> frames = new ArrayList<PELSARAFramePhotoCollection>();
    private ArrayList<PELSARAAlbumPhotoCollection> albums = new ArrayList<PELSARAAlbumPhotoCollection>();
    private ArrayList<PELSARAGroupPhotoCollection> groups = new ArrayList<PELSARAGroupPhotoCollection>();

    /**
     * These three lists are rebuilt from scratch on each sendToDestinations call and filled with
     * the deduplicated selections of each type.
     */
    public ArrayList<PELSARAAlbumPhotoCollection> mAlbumDestinations = new ArrayList<PELSARAAlbumPhotoCollection>();
    public ArrayList<PELSARAFramePhotoCollection> mFrameDestinations = new ArrayList<PELSARAFramePhotoCollection>();
    public ArrayList<PELSARAGroupPhotoCollection> mGroupDestinations = new ArrayList<PELSARAGroupPhotoCollection>();


    /**
     * Copied from the is_gallery argument. It is read again in sendToDestinations and passed on in
     * the result map.
     */
    boolean mGallery;
    public DestinationsDisplayFragment()
    {
        // Required empty public constructor
    }


    /**
     * The arguments bundle starts empty, so unless the caller adds entries to getArguments()
     * first, onCreateView reads false for is_gallery and null for "name", which puts the fragment
     * into send mode.
     */
    public static DestinationsDisplayFragment newInstance()
    {
        DestinationsDisplayFragment fragment = new DestinationsDisplayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and inflates the menu that holds action_send.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Bundle bundle = this.getArguments();
        // A missing key yields false from Bundle.getBoolean.
        mGallery = bundle.getBoolean(getString(R.string.is_gallery));

        String fragmentName = bundle.getString("name");

        // A null name or any other name leaves the fragment in send mode. Only an exact match with
        // the default_destinations string switches to default-editing mode.
        if(fragmentName != null && fragmentName.equals(getString(R.string.default_destinations)))
        {
            isDefaultDest= true;

        }
        else
        {
            isDefaultDest= false;
        }
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_destinations_display, container, false);

        // The switch, its label row and the upload toolbar are looked up two levels above the
        // container. This needs a non-null container with at least two ancestors.
        ViewGroup viewRoot = (ViewGroup) container.getParent().getParent();

        inflator = inflater;
        this.setHasOptionsMenu(true);
        // setting list adapter
        setRowData();

        mExpandableListView = (ExpandableListView)view.findViewById(R.id.destinationExpandableListView);
        mExpandableListView.setBackgroundColor(getResources().getColor(R.color.pelsara_white));
        // The adapter keeps these header and child structures. Later code reads parentItems,
        // hmItems and mSelectedMap back from it, so the adapter's copies are the ones that count.
        mDestinationsAdapter = new DestinationsDisplayAdapter(getActivity(), mParentItemsList, mHmItems, mExpandableListView,isDefaultDest);

        mExpandableListView.setAdapter(mDestinationsAdapter);


        final LinearLayout switchLayout;

        // In default mode the activity's navigation toolbar is reused. In send mode the upload
        // toolbar and the default switch from the outer view are used.
        if(fragmentName != null && fragmentName.equals(getString(R.string.default_destinations)))
        {
            isDefaultDest= true;
            desitnationDisplayFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);
            //--------------------------------------------------------------------------------------
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                desitnationDisplayFragmentToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            else
                desitnationDisplayFragmentToolbar.setNavigationIcon(android.R.drawable.ic_menu_revert);
            //--------------------------------------------------------------------------------------
            desitnationDisplayFragmentToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                // The selection is saved first through overrideBackButtonPress. Then the back
                // stack is popped up to and including the tagged entry, and the listener is
                // removed so the shared toolbar stops calling this fragment.
                @Override
                public void onClick(View v)
                {
                    // call the function First and popbackstack to fragment
                    overrideBackButtonPress();
                    // The pop is skipped when the back stack is empty.
                    if(getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStack("Destinations_Display_fragment_tag",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    desitnationDisplayFragmentToolbar.setNavigationOnClickListener(null);
                }
            });

            desitnationDisplayFragmentToolbar.setTitle("Default Destination");

        }
        else
        {
            // These views exist only in the send-mode layout, so defaultSwitch stays null in
            // default mode.
            switchLayout = (LinearLayout)viewRoot.findViewById(R.id.linearLayout_switch);
            defaultSwitch = (Switch) viewRoot.findViewById(R.id.default_switch);

            desitnationDisplayFragmentToolbar = (Toolbar) viewRoot.findViewById(R.id.upload_view_toolbar);
            desitnationDisplayFragmentToolbar.setNavigationIcon(R.drawable.ic_clear_white_24px);
            desitnationDisplayFragmentToolbar.setTitle("Destination");

            desitnationDisplayFragmentToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In send mode the close icon ends the whole activity rather than popping a
                    // fragment.
                    getActivity().finish();
                }
            });

            // Checking the switch merges the saved default destinations into the adapter's
            // selection, and unchecking removes them. Afterwards the send action is shown and
            // enabled only if at least one selection remains, and the rows are redrawn.
            defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {

                    if(isChecked)
                    {
                        mDestinationsAdapter.addDefaultToSelectedMap();
                        if(!isDefaultDest && mDestinationsAdapter.mSelectedMap.size() > 0)
                        {
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(true);
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(true);
                        }
                        else if(!isDefaultDest && mDestinationsAdapter.mSelectedMap.size() == 0)
                        {
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(false);
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(false);
                        }


                    }
                    else
                    {
                        mDestinationsAdapter.removeAllDefault();
                        if(!isDefaultDest && mDestinationsAdapter.mSelectedMap.size() > 0)
                        {
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(true);
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(true);
                        }
                        else if(!isDefaultDest && mDestinationsAdapter.mSelectedMap.size() == 0)
                        {
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(false);
                            desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(false);
                        }
                    }

                    // Redraws the visible rows so their check marks follow the updated selection
                    // map.
                    mExpandableListView.invalidateViews();
                }
            });

            // With no saved default destinations, the switch is hidden and unchecked and its whole
            // label row is collapsed with GONE, so it takes no space.
            if(StoreUserInformation.getDefaultDestinations(getActivity()).size() <= 0)
            {
                defaultSwitch.setVisibility(View.INVISIBLE);
                defaultSwitch.setChecked(false);

                // Hide the Default Destinations Label
                switchLayout.setVisibility(View.GONE);
            }
        }

        // Every group starts expanded; expandAll reads the adapter back from the list view, so it
        // must follow setAdapter.
        expandAll();

        // Each child tap toggles one destination and then updates the send action, and the handler
        // returns true to consume the click.
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Reloaded from the adapter because addNewAlbumToList may have replaced the
                // adapter's child map after an album was created. groupPosition has to index the
                // same header list the adapter shows.
                mParentItemsList = mDestinationsAdapter.parentItems;
                mHmItems = mDestinationsAdapter.hmItems;


                String groupName = mParentItemsList.get(groupPosition);

                if(groupName.equals(getString(R.string.pelsara_albums)))
                {
                    // Child 0 of the albums group is the placeholder that init inserts, and its
                    // title is checked as well before the create dialog opens instead of a
                    // selection.
                    if(childPosition == 0 && mDestinationsAdapter.getChildTitle(groupPosition, childPosition).equals(getResources().getString(R.string.create_album)))
                    {
                        createAlbumDialog(getActivity(), mHmItems, mParentItemsList);
                    }
                    else
                    {
                        PELSARAAlbumPhotoCollection selectedAlbum = (PELSARAAlbumPhotoCollection) mDestinationsAdapter.getChild(groupPosition, childPosition);

                        // setSelectedMap runs in both branches, and only the flag given to
                        // setItemChecked depends on whether the key was present before the call.
                        // For example, album "Trip" under header H uses the key "H_Trip".
                        if(mDestinationsAdapter.mSelectedMap.containsKey(groupName + "_" + selectedAlbum.photoCollectionName))
                        {
                            mDestinationsAdapter.setSelectedMap(groupName, selectedAlbum);
                            mExpandableListView.setItemChecked(childPosition, false);
                        }
                        else
                        {
                            mDestinationsAdapter.setSelectedMap(groupName, selectedAlbum);
                            mExpandableListView.setItemChecked(childPosition, true);
                        }
                    }
                }
                else if(groupName.equals(getString(R.string.my_displays)) || groupName.equals(getString(R.string.guest_displays)))
                {
                    // Own displays and guest displays both hold frame collections, so they share
                    // this branch and cast the child the same way.
                    PELSARAFramePhotoCollection selectedFrame = (PELSARAFramePhotoCollection) mDestinationsAdapter.getChild(groupPosition, childPosition);

                    if(mDestinationsAdapter.mSelectedMap.containsKey(groupName + "_" + selectedFrame.photoCollectionName))
                    {
                        mDestinationsAdapter.setSelectedMap(groupName, selectedFrame);
                        mExpandableListView.setItemChecked(childPosition, false);
                    }
                    else
                    {
                        mDestinationsAdapter.setSelectedMap(groupName, selectedFrame);
                        mExpandableListView.setItemChecked(childPosition, true);
                    }
                }
                else
                {
                    // Any header other than albums or the two display groups is treated as the
                    // groups list, and its child is cast to a group collection.
                    PELSARAGroupPhotoCollection selectedGroup = (PELSARAGroupPhotoCollection) mDestinationsAdapter.getChild(groupPosition, childPosition);

                    if(mDestinationsAdapter.mSelectedMap.containsKey(groupName + "_" + selectedGroup.photoCollectionName))
                    {
                        mDestinationsAdapter.setSelectedMap(groupName, selectedGroup);
                        mExpandableListView.setItemChecked(childPosition, false);
                    }
                    else
                    {
                        mDestinationsAdapter.setSelectedMap(groupName, selectedGroup);
                        mExpandableListView.setItemChecked(childPosition, true);
                    }
                }

                // The send action is shown only in send mode and only while at least one
                // destination is selected. In default mode neither branch changes the menu.
                if(!isDefaultDest && mDestinationsAdapter.mSelectedMap.size() > 0)
                {
                    desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(true);
                    desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(true);
                }
                else if(!isDefaultDest && mDestinationsAdapter.mSelectedMap.size() == 0)
                {
                    desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(false);
                    desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(false);
                }

                mExpandableListView.invalidateViews();

                return true;
            }
        });

        return view;
    }


    @Override
    public void onResume()
    {
        super.onResume();

    }
    /**
     * Takes the adapter from the list view rather than the field, then expands each group index
     * from 0 to getGroupCount() - 1.
     */
    public void expandAll()
    {
        mDestinationsAdapter =(DestinationsDisplayAdapter)mExpandableListView.getExpandableListAdapter();
        for (int i = 0; i < mDestinationsAdapter.getGroupCount(); i++)
        {
            mExpandableListView.expandGroup(i);
        }
    }


    /**
     * The order matters: init fills the source lists, getHeaderData builds headers from them, and
     * getChildData indexes those headers with the same branching.
     */
    public void setRowData()
    {
        init();
        mParentItemsList = getHeaderData();
        mHmItems = getChildData(mParentItemsList);
    }

    /**
     * Loads, sorts and resets the four source lists, then adds the create-album placeholder.
     * Sorting with Collections.sort relies on the collection types being Comparable.
     */
    public void init()
    {
        // albums is built as a new list, so the placeholder inserted below goes into this list.
        // The other three fields take the lists returned by StoreUserInformation directly.
        albums = new ArrayList<PELSARAAlbumPhotoCollection>();
        //Initializing Album Collection

        albums.addAll(StoreUserInformation.getAlbums());
        frames = StoreUserInformation.getframes();
        guestFrames = StoreUserInformation.getGuestFrames();
        groups = StoreUserInformation.getGroups();

        Collections.sort(albums);

        PELSARAAlbumPhotoCollection dummyAlbum = new PELSARAAlbumPhotoCollection();
        dummyAlbum.photoCollectionID = "dummy1";
        dummyAlbum.photoCollectionName = getString(R.string.create_album);

        // The placeholder goes in after sorting so it always stays at index 0. This means albums
        // is never empty here and the albums header is always present.
        albums.add(0, dummyAlbum);

        Collections.sort(frames);
        Collections.sort(guestFrames);
        Collections.sort(groups);

        // Below for-loops are for setting the isChecked flag to False before viewing destinations list
        for(int i = 0; i < albums.size(); i++)
        {
            // Each item's checked flag is cleared so no earlier selection shows as checked when
            // the list opens; the placeholder is reset too.
            if(albums.get(i).isChecked())
                albums.get(i).setChecked(false);
        }

        for(int i = 0; i < frames.size(); i++)
        {
            if(frames.get(i).isChecked())
                frames.get(i).setChecked(false);
        }

        for(int i = 0; i < guestFrames.size(); i++)
        {
            if(guestFrames.get(i).isChecked())
                guestFrames.get(i).setChecked(false);
        }

        for(int i = 0; i < groups.size(); i++)
        {
            if(groups.get(i).isChecked())
                groups.get(i).setChecked(false);
        }

    }

    /**
     * Headers follow the fixed order own displays, albums, guest displays, groups, and each null
     * or empty list is skipped with no gaps. Example: no own displays, 3 albums including the
     * placeholder, no guest displays and 2 groups give [albums, groups].
     */
    public ArrayList<String> getHeaderData()
    {
        // Group headers, in display order, for the non-empty collections
        ArrayList<String> headerList = new ArrayList<String>();
        if((frames != null && frames.size() > 0))
        {
            headerList.add(0, getString(R.string.my_displays));
            if((albums != null && albums.size() > 0))
            {
                headerList.add(1, getString(R.string.pelsara_albums));
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    headerList.add(2, getString(R.string.guest_displays));
                    if((groups != null && groups.size() > 0))
                    {
                        headerList.add(3, getString(R.string.groups));
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    headerList.add(2, getString(R.string.groups));
                }
            }
            else
            {
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    headerList.add(1, getString(R.string.guest_displays));
                    if((groups != null && groups.size() > 0))
                    {
                        headerList.add(2, getString(R.string.groups));
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    headerList.add(1, getString(R.string.groups));
                }
            }
        }
        else
        {
            if((albums != null && albums.size() > 0))
            {
                headerList.add(0, getString(R.string.pelsara_albums));
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    headerList.add(1, getString(R.string.guest_displays));
                    if((groups != null && groups.size() > 0))
                    {
                        headerList.add(2, getString(R.string.groups));
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    headerList.add(1, getString(R.string.groups));
                }
            }
            else
            {
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    headerList.add(0, getString(R.string.guest_displays));
                    if((groups != null && groups.size() > 0))
                    {
                        headerList.add(1, getString(R.string.groups));
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    headerList.add(0, getString(R.string.groups));
                }
            }
        }

        return headerList;
    }

    /**
     * Repeats the branching of getHeaderData and takes headers by the same positions. The header
     * list must therefore come from getHeaderData over the same current lists, or get() may throw
     * IndexOutOfBoundsException or pair a header with the wrong list.
     */
    public HashMap<String, List> getChildData(List<String> headerList)
    {
        //We are setting data to the child list
        HashMap<String, List> hmMap = new HashMap<String, List>();
        // Example: with frames and groups non-empty, no guest frames and only the placeholder
        // album, headers are [displays, albums, groups] and the groups list goes under
        // headerList.get(2).
        if((frames != null && frames.size() > 0))
        {
            hmMap.put(headerList.get(0), frames);
            if((albums != null && albums.size() > 0))
            {
                hmMap.put(headerList.get(1), albums);
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    hmMap.put(headerList.get(2),  guestFrames);
                    if((groups != null && groups.size() > 0))
                    {
                        hmMap.put(headerList.get(3), groups);
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    hmMap.put(headerList.get(2), groups);
                }
            }
            else
            {
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    hmMap.put(headerList.get(1), guestFrames);
                    if((groups != null && groups.size() > 0))
                    {
                        hmMap.put(headerList.get(2), groups);
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    hmMap.put(headerList.get(1), groups);
                }
            }
        }
        else
        {
            if((albums != null && albums.size() > 0))
            {
                hmMap.put(headerList.get(0), albums);
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    hmMap.put(headerList.get(1),  guestFrames);
                    if((groups != null && groups.size() > 0))
                    {
                        hmMap.put(headerList.get(2), groups);
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    hmMap.put(headerList.get(1), groups);
                }
            }
            else
            {
                if((guestFrames != null && guestFrames.size() > 0))
                {
                    hmMap.put(headerList.get(0), guestFrames);
                    if((groups != null && groups.size() > 0))
                    {
                        hmMap.put(headerList.get(1), groups);
                    }
                }
                else if((groups != null && groups.size() > 0))
                {
                    hmMap.put(headerList.get(0), groups);
                }
            }
        }

        return hmMap;
    }

    /**
     * Sends a create request with the stored user name and server key. On success it builds a
     * collection from the returned name and id and starts an album refresh; failure is only
     * logged, so the user sees no change.
     */
    private void createAlbum(final Context context, final String albumName, final HashMap hmItemMap, final List parentItemsList)
    {
        final PELSARAWebServices pelsaraWebServices = PELSARAWebServices.getInstance(context);
        String userName = StoreUserInformation.getUserName(context);
        String passwordHash = StoreUserInformation.getServerKey(context);

        pelsaraWebServices.createAlbumRequest(userName, passwordHash,albumName, new PELSARAWebServicesInterface.CreateAlbumRequestListener()
        {
            @Override
            public void createAlbumRequestSuccessful(String albumName, String albumId)
            {
                PELSARAAlbumPhotoCollection albumCollection = new PELSARAAlbumPhotoCollection();

                albumCollection.setAlbumId(albumId);
                albumCollection.setAlbumName(albumName);
                albumsRequest(context, albumCollection);
            }

            @Override
            public void createAlbumRequestFailed(String error)
            {
                Log.i(TAG, "createAlbumRequestFailed >> " + error);
            }
        });
    }

    /**
     * Clears the cached album names and thumbnails, then fetches the album list again. On success
     * it stores the sorted list in preferences and in memory before rebuilding the rows.
     */
    private void albumsRequest(final Context context, final PELSARAAlbumPhotoCollection createdAlbum)
    {

        SharedPreferences preferences = StoreUserInformation.getInstance(context);
        // clearing all albums from preferences
        SharedPreferences.Editor editor = preferences.edit();

        // apply() writes the removal asynchronously; the new values are saved by the success
        // callback below.
        editor.remove("all_albums_thumbnails");
        editor.remove("all_albums_names");
        editor.apply();
        final PELSARAWebServices pelsaraWebservices = PELSARAWebServices.getInstance(context);
        pelsaraWebservices.albumsRequest(StoreUserInformation.getUserName(context), StoreUserInformation.getServerKey(context), new PELSARAWebServicesInterface.AlbumsRequestListener()
        {
            @Override
            public void albumsRequestSuccessful(ArrayList<PELSARAAlbumPhotoCollection> albumPhotoCollectionsList)
            {
                //sort arraylist of albums alphabetically
                Collections.sort(albumPhotoCollectionsList);
                StoreUserInformation.saveSharedPreferencesAlbumNames(context, albumPhotoCollectionsList);
                StoreUserInformation.saveSharedPreferencesAlbumsWithThumbnails(context, albumPhotoCollectionsList);
                // The in-memory albums have to be set before addNewAlbumToList, because its
                // setRowData calls init, which reads StoreUserInformation.getAlbums().
                StoreUserInformation.setAlbums(albumPhotoCollectionsList);

                // The rows are rebuilt only while this screen is still attached to its activity.
                if(getActivity() != null)
                {
                    addNewAlbumToList(context, createdAlbum);
                }
            }
            @Override
            public void albumsRequestFailed(String error)
            {
                Log.i(TAG, "failed" + error);
            }
        });
    }

    /**
     * Keeps a reference to the adapter's current selection, rebuilds all rows from storage, and
     * gives only the new child map to the adapter. It then adds the created album under the key
     * "<albums header>_<name>" and refreshes the list.
     */
    public void addNewAlbumToList(Context context, PELSARAAlbumPhotoCollection albumCollection)
    {
        HashMap mSelectedMap = mDestinationsAdapter.mSelectedMap;

        // setRowData replaces mParentItemsList and mHmItems and resets every checked flag in the
        // rebuilt lists.
        setRowData();

        // Only hmItems is pushed; the adapter keeps its earlier parentItems, which still hold the
        // albums header because the placeholder keeps that list non-empty.
        mDestinationsAdapter.hmItems = mHmItems;

        // Select the newly created album
        if(mSelectedMap != null && mSelectedMap.size() > 0)
        {
            // With an existing selection, the new album object from the create response is flagged
            // checked and added to the same map.
            albumCollection.setChecked(true);
            mSelectedMap.put(getString(R.string.pelsara_albums) + "_" + albumCollection.photoCollectionName, albumCollection);

        }
        else
        {
            // With no selection yet, a fresh map is created holding only the new album, and
            // because it is now non-empty the send action is shown in send mode.
            mSelectedMap = new HashMap();
            mSelectedMap.put(getString(R.string.pelsara_albums) + "_" + albumCollection.photoCollectionName, albumCollection);

            if(!isDefaultDest)
            {
                desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setVisible(true);
                desitnationDisplayFragmentToolbar.getMenu().findItem(R.id.action_send).setEnabled(true);
            }
        }

        mDestinationsAdapter.mSelectedMap = mSelectedMap;

        // notifyDataSetChanged makes the adapter re-read hmItems, so the new album row appears.
        mDestinationsAdapter.notifyDataSetChanged();
        mExpandableListView.invalidateViews();
    }

    /**
     * Shows a dialog with a single text field. YES passes the entered text unchanged, even when
     * empty, to createAlbum, and NO just cancels.
     */
    public void createAlbumDialog(Context context, final HashMap hmItemMap, final List parentItemsArray)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Create Album");
        builder.setMessage("Enter Album name");

        final EditText input=new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        builder.setView(input);

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, int which)
            {
                // Uses the fragment's current activity as the context for the request rather than
                // the context argument given to the dialog.
                createAlbum(getActivity(), input.getText().toString(), hmItemMap, parentItemsArray);

            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();


    }

    /**
     * Does nothing when no callback is set; otherwise the host activity receives the full send
     * request map.
     */
    private void selectItem(HashMap map)
    {
        if (mCallbacks != null)
        {
            mCallbacks.onDestinationsDisplayFragmentItemSelected(map);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast fails for any activity that does not implement the interface, and the
            // rethrown exception names the required interface.
            mCallbacks = (DestinationsDisplayFragmentCallBacks) activity;

        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(
                    "Activity must implement DestinationsDisplayFragmentCallBacks.");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Contract for the host activity: it receives one HashMap holding the photos, the destinations
     * split by type, the sendNow flag and the forwarded arguments.
     */
    public interface DestinationsDisplayFragmentCallBacks
    {
        void onDestinationsDisplayFragmentItemSelected(HashMap map);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Fills the menu with the destination_display_menu items, which include the send action
        // that the selection handlers show and hide.
        inflater.inflate(R.menu.destination_display_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * In default mode the adapter's current selection map is saved as the default destinations; in
     * send mode nothing is saved. The method returns true either way.
     */
    public boolean overrideBackButtonPress()
    {
        if(isDefaultDest)
        {
            StoreUserInformation.setDefaultDestinations(getActivity(), mDestinationsAdapter.mSelectedMap);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The send item is matched by its title string, not its id. The method returns the
        // superclass result whether or not it handled the item.
        if(item.getTitle().equals(getResources().getString(R.string.action_send)))
        {
            sendToDestinations();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reads the photos and context values from the arguments, splits the adapter's selection into
     * album, frame and group lists, and builds the result map. If any chosen frame is UDP-enabled
     * it asks when to deliver; otherwise it sends with sendNow "false".
     */
    public void sendToDestinations()
    {
        Bundle bundle = this.getArguments();
        ArrayList<DevicePhoto> devicePhotos = bundle.getParcelableArrayList(this.getResources().getString(R.string.selected_photos_key));
        DevicePhoto selectedPhoto = bundle.getParcelable(this.getResources().getString(R.string.selected_photo_key));
        boolean isMultipleSelected = bundle.getBoolean(this.getResources().getString(R.string.multiple_selected));
        ArrayList<DevicePhoto> customizedPhotos = bundle.getParcelableArrayList(this.getResources().getString(R.string.customized_photos_key));
        mGallery = bundle.getBoolean(getString(R.string.is_gallery));
        String parentName = bundle.getString(getString(R.string.selectedParentName));

        // Split the selected destinations by the group prefix of their keys
        HashMap selectedDestinations = mDestinationsAdapter.mSelectedMap;

        mAlbumDestinations = new ArrayList<PELSARAAlbumPhotoCollection>();
        mFrameDestinations = new ArrayList<PELSARAFramePhotoCollection>();
        mGroupDestinations = new ArrayList<PELSARAGroupPhotoCollection>();

        // selectedDestinations key : value
        if(selectedDestinations.size() > 0)
        {
            Set<String> keys = selectedDestinations.keySet();
            Iterator itr = keys.iterator();
            while(itr.hasNext()) {

                String key = (String) itr.next();
                // The type prefix runs up to the first underscore only, so "X_Beach_Day" gives
                // "X". A key with no underscore would make substring(0, -1) throw
                // StringIndexOutOfBoundsException, but keys built in this file always contain one.
                int index_of_underscore = key.indexOf("_");
                String sub_string = key.substring(0, index_of_underscore);
                if(sub_string.equals(getString(R.string.pelsara_albums)))
                {
                    PELSARAAlbumPhotoCollection selectedAlbum = (PELSARAAlbumPhotoCollection) selectedDestinations.get(key);
                    // contains() relies on equals, so the same collection selected under two keys
                    // is added only once.
                    if(!mAlbumDestinations.contains(selectedAlbum))
                        mAlbumDestinations.add(selectedAlbum);
                }
                else if(sub_string.equals(getString(R.string.my_displays)) || sub_string.equals(getString(R.string.guest_displays)))
                {
                    PELSARAFramePhotoCollection selectedFrame = (PELSARAFramePhotoCollection) selectedDestinations.get(key);
                    if(!mFrameDestinations.contains(selectedFrame))
                        mFrameDestinations.add(selectedFrame);
                }
                else
                {
                    PELSARAGroupPhotoCollection selectedGroup = (PELSARAGroupPhotoCollection) selectedDestinations.get(key);
                    if(!mGroupDestinations.contains(selectedGroup))
                        mGroupDestinations.add(selectedGroup);
                }
            }

        }

        // The result map combines photo data, the three destination lists and forwarded argument
        // values; a missing argument is stored as null, false or 0.
        HashMap hm = new HashMap();
        hm.put("devicePhotos" , devicePhotos);
        hm.put("customized_photos_key", customizedPhotos);
        hm.put("PELSARAAlbums", mAlbumDestinations);
        hm.put("PELSARAFrames", mFrameDestinations);
        hm.put("PELSARAGroups", mGroupDestinations);
        hm.put(getResources().getString(R.string.multiple_selected), isMultipleSelected);
        hm.put(getResources().getString(R.string.selected_photo_key), selectedPhoto);
        hm.put(getString(R.string.is_gallery), mGallery);

        // parentName is added only when at least one album was selected.
        if(mAlbumDestinations.size() > 0)
            hm.put("parentName", getString(R.string.albums));
        hm.put(getString(R.string.selectedParentName),  parentName);
        hm.put("id", bundle.getString("id"));
        hm.put("name", bundle.getString("name"));
        hm.put("albumOrFrame", bundle.getString("albumOrFrame"));
        hm.put("menuItemTitle", bundle.getCharSequence("menuItemTitle"));

        hm.put("fragmentName", bundle.getString("fragmentName"));
        hm.put("parentPosition", bundle.getInt("parentPosition"));
        hm.put("visibility", bundle.getInt("visibility"));
        hm.put("hasInboxPictures", bundle.getBoolean("hasInboxPictures"));
        hm.put("Now Showing", bundle.getBoolean("Now Showing"));
        hm.put("gallery",bundle.getString("gallery"));
        hm.put(getString(R.string.inbox_photos_key), bundle.getParcelableArrayList(getString(R.string.inbox_photos_key)));

        // Frame destinations include guest frames
        boolean udpFrames = false;
        // Example: with two selected frames where only the second is UDP-enabled, the loop stops
        // at index 1 and the delivery dialog opens. With no UDP frame or no frames, the request
        // goes out at once with sendNow "false".
        if(mFrameDestinations.size() > 0)
        {
            for(int i = 0; i < mFrameDestinations.size(); i++)
            {
                if(mFrameDestinations.get(i).isUdpEnabled())
                {
                    udpFrames = true;
                    break;
                }
            }
            if(udpFrames)
            {
                sendInstantllyDialog(hm);
            }
            else
            {
                hm.put("sendNow", "false");
                selectItem(hm);
            }
        }
        else
        {
            hm.put("sendNow", "false");
            selectItem(hm);
        }
    }

    /**
     * Builds the delivery dialog from a custom layout with a fixed 800 by 600 window and a
     * transparent background. Instantly sends with sendNow "true", Tonight sends with "false", and
     * Cancel closes it without calling the host.
     */
    public void sendInstantllyDialog(final HashMap hm)
    {
        final View sendNowAlertLayout = inflator.inflate(R.layout.custom_alert_sendnow, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        final Button sendInstantlyBtn = (Button) sendNowAlertLayout.findViewById(R.id.btn_sendInstantly);
        final Button sendTonightBtn = (Button) sendNowAlertLayout.findViewById(R.id.btn_sendTonight);
        final Button cancelBtn = (Button) sendNowAlertLayout.findViewById(R.id.btn_Deliver_Cancel);
        // Raises the cancel button above the views it overlaps in the custom layout so it can
        // still receive taps.
        cancelBtn.bringToFront();

        alert.setView(sendNowAlertLayout);
        final AlertDialog dialog = alert.create();
        Window window = dialog.getWindow();

        int width = 800;
        int height = 600;
        window.setLayout(width,height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sendInstantlyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is closed before the request is forwarded, and mSendNow records which
                // option was picked.
                dialog.cancel();
                updateFrameInfo(getString(R.string.SendInstantly));
                hm.put("sendNow", "true");
                selectItem(hm);
            }
        });
        sendTonightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                updateFrameInfo(getString(R.string.SendTonight));
                hm.put("sendNow", "false");
                selectItem(hm);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Only stores the chosen option string in mSendNow; it does not change the result map itself.
     */
    public void updateFrameInfo(String userInput)
    {
        mSendNow = userInput;
    }
}

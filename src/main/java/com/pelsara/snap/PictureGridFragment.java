/*
 * Shows the photos of one frame, album or gallery in a RecyclerView grid and lets the user either
 * open one photo or switch into a multi-select mode. onCreateView copies the fragment arguments
 * into fields and into hmFrameInfoMap, turns any inbox photos into DevicePhoto entries with
 * thumbnail paths, and builds the RecyclerGridAdapter. Select mode is held in mMenuItemSelect and
 * mVisibility. The options menu, a long press and the Snackbar's dismiss callback all set these
 * two fields, and refreshGridOnMenuOptionClick then pushes mVisibility into the adapter. Chosen
 * photos reach the host activity through PictureGridFragmentListener, so the activity must
 * implement it.
 */
package com.pelsara.snap;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.DevicePhoto;
import com.google.android.material.snackbar.Snackbar;
import com.util.PictureUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureGridFragment extends Fragment
{

    private static final String TAG = "PictureGridFragment";

    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * True only when the "gallery" argument equals the R.string.gallery text; it is passed to the
     * listener as its gallery flag.
     */
    private boolean mGallery;

    private DrawerLayout mDrawer;
    private Toolbar mToolBar;
    private PictureGridFragmentListener mListener;
    private RecyclerView recyclerView;
    private ProgressBar gridViewProgressBar;
    /**
     * Created by showSnackBar and null until the first select action, so itemClick relies on it
     * existing whenever mMenuItemSelect reads as the cancel text.
     */
    private Snackbar mSnackViewNextbtn;
    private String sName;
    /**
     * View visibility constant copied into the adapter's mVisibility: VISIBLE in select mode,
     * INVISIBLE otherwise.
     */
    private int mVisibility;

    private String sId;
    private String albumOrFrame;
    /**
     * Mode flag compared as text: "Cancel" means select mode is on, because the menu item now
     * offers cancel, and "Select" means normal taps. itemClick compares it with R.string.cancel,
     * so that resource must read "Cancel" for tap toggling to work.
     */
    private CharSequence mMenuItemSelect = "";


    private ArrayList<DevicePhoto> inboxDevicePhotos = new ArrayList<>();
    private RecyclerGridAdapter myImageAdapater = null;
    /**
     * Snapshot of the arguments (id, name, parent position, flags, inbox photos) passed unchanged
     * to the listener with every photo this grid opens.
     */
    private HashMap<String, Object> hmFrameInfoMap = new HashMap<>();
    private GridLayoutManager gridLayoutManager;


    public PictureGridFragment() {
    }

    /**
     * Arguments start empty. onCreateView reads keys such as "gallery", "name", "id" and
     * "visibility" from them, so callers must fill getArguments() before the view is created, or
     * the strings come back null and the ints 0.
     */
    public static PictureGridFragment newInstance() {
        PictureGridFragment fragment = new PictureGridFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Titles the action bar with sName. Only for the sources "PELSARA" or "Gallery" it also locks
     * the drawer closed and turns the navigation icon into a back arrow whose click pops this
     * grid. The parameter is compared, not the field.
     */
    private void setToolBar(String albumOrFrame1) {

        // Failures from the cast or a missing support action bar are only logged, so the drawer
        // and icon setup below still runs.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(sName);
        } catch (Exception e) {
            Log.e(TAG, "error setting toolbar title to " + sName, e);
        }


        if (TextUtils.equals(albumOrFrame1, "PELSARA") || TextUtils.equals(albumOrFrame1, "Gallery")) {


            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // The vector arrow is used above KITKAT, and the platform revert icon on KITKAT and
            // below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                mToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            else
                mToolBar.setNavigationIcon(android.R.drawable.ic_menu_revert);

            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Puts the drawer icon back first. POP_BACK_STACK_INCLUSIVE removes the entry
                    // named "picture_grid_fragment_tag" and every entry above it.
                    mToolBar.setNavigationIcon(R.drawable.ic_dehaze_white_24px);
                    try {
                        getFragmentManager().popBackStack("picture_grid_fragment_tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (Exception e) {
                        Log.e(TAG, "error popping back");
                    }

                    // Unlocking and clearing the listener stop a later tap on the drawer icon from
                    // popping the stack again.
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mToolBar.setNavigationOnClickListener(null);
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        // The drawer lives in the activity layout. It must be found here, before setToolBar runs
        // from onCreateView.
        mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String galleryOrPelsara = bundle.getString("gallery");
        int visibility = bundle.getInt("visibility");
        mMenuItemSelect = bundle.getCharSequence("menuItemTitle");
        mVisibility = bundle.getInt("visibility");
        ArrayList<PELSARAPhoto> inboxPhotos = new ArrayList<>();
        // These flags are read with string-resource keys, while the copies into hmFrameInfoMap
        // below use the literal keys "hasInboxPictures" and "Now Showing". The two reads agree
        // only if the resource texts equal those literals.
        boolean inboxPic = bundle.getBoolean(getString(R.string.has_inbox_pictures));
        boolean nowShowing = bundle.getBoolean(getString(R.string.now_showing));
        sName = bundle.getString("name");
        sId = bundle.getString("id");
        albumOrFrame = galleryOrPelsara;

        // The map and list are rebuilt on every view creation, so a view recreated from the back
        // stack does not add the inbox photos twice.
        hmFrameInfoMap = new HashMap<>();
        inboxDevicePhotos = new ArrayList<>();
        hmFrameInfoMap.put("id", bundle.getString("id"));
        hmFrameInfoMap.put("name", bundle.getString("name"));
        hmFrameInfoMap.put("albumOrFrame", galleryOrPelsara);
        hmFrameInfoMap.put("menuItemTitle", mMenuItemSelect);
        // Get the selected parent references
        hmFrameInfoMap.put("fragmentName", bundle.getString("fragmentName"));
        hmFrameInfoMap.put("parentPosition", bundle.getInt("parentPosition"));
        hmFrameInfoMap.put("visibility", bundle.getInt("visibility"));
        hmFrameInfoMap.put("hasInboxPictures", bundle.getBoolean("hasInboxPictures"));
        hmFrameInfoMap.put("Now Showing", bundle.getBoolean("Now Showing"));
        hmFrameInfoMap.put("gallery", galleryOrPelsara);

        if (inboxPic) {
            inboxPhotos = bundle.getParcelableArrayList(getString(R.string.inbox_photos_key));
            if (inboxPhotos != null && inboxPhotos.size() > 0) {
                for (PELSARAPhoto pelsaraPhoto : inboxPhotos) {

                    // Each inbox photo becomes a DevicePhoto whose thumbnail path is <external
                    // pictures dir>/com.pelsara.snap/frame/<sName>/inbox/<photoName>. For example,
                    // name "Kitchen" and photo "a.jpg" give ".../frame/Kitchen/inbox/a.jpg". The
                    // adapter gets the original inboxPhotos; this converted list goes only into
                    // hmFrameInfoMap.
                    DevicePhoto devicePhoto = new DevicePhoto(pelsaraPhoto.photoID, pelsaraPhoto.photoName);
                    String thumbPathToCheck = SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                            "/com.pelsara.snap/frame/" + sName + "/inbox/" + pelsaraPhoto.photoName;
                    devicePhoto.setThumbFilePath(thumbPathToCheck);
                    inboxDevicePhotos.add(devicePhoto);
                }
            }
        }
        hmFrameInfoMap.put(getString(R.string.inbox_photos_key), inboxDevicePhotos);

        if (galleryOrPelsara != null && galleryOrPelsara.equals(getString(R.string.gallery)))
            mGallery = true;
        else
            mGallery = false;

        // The toolbar belongs to the activity layout and must be set before setToolBar, which uses
        // it.
        mToolBar = (Toolbar) getActivity().findViewById(R.id.content_view_toolbar);
        setToolBar(albumOrFrame);
        final View rootView = inflater.inflate(R.layout.recycler_grid_fragment, container, false);

        gridViewProgressBar = (ProgressBar) rootView.findViewById(R.id.gridview_progressBar);
        // The spinner is visible from the start and is handed to the adapter as its last
        // constructor argument.
        gridViewProgressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerviewGrid);
        recyclerView.setHasFixedSize(true);

        myImageAdapater = new RecyclerGridAdapter(getActivity(), visibility, bundle.getString("id"), bundle.getString("name"), galleryOrPelsara, bundle.getInt("parentPosition"), inboxPic, inboxPhotos, nowShowing, gridViewProgressBar);
        // PictureUtil gives the column count for the current context, and onConfigurationChanged
        // recomputes it.
        gridLayoutManager = new GridLayoutManager(getActivity(), PictureUtil.getSpanCountForGridLayout(getContext()));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(myImageAdapater);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                itemClick(view, position);
            }

            // A long press enters select mode without the menu. showSnackBar prepares the bar, the
            // grid is refreshed with checkboxes visible, and the menu item is retitled to cancel.
            @Override
            public void onLongItemClick(View view, int position) {
                showSnackBar();

                mVisibility = View.VISIBLE;
                mMenuItemSelect = "Cancel";
                refreshGridOnMenuOptionClick();

                mToolBar.getMenu().findItem(R.id.action_select).setTitle(R.string.action_cancel);
            }
        }));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails here unless the host implements PictureGridFragmentListener, and the
            // error is rethrown with a message naming the activity.
            mListener = (PictureGridFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Replacing hmTaskMap with an empty map drops the adapter's references to its entries, and
        // then the fragment forgets the adapter. itemClick and refreshGridOnMenuOptionClick read
        // it back from recyclerView when this field is null.
        if (myImageAdapater != null && myImageAdapater.hmTaskMap != null) {
            myImageAdapater.hmTaskMap = new HashMap<>();
            myImageAdapater = null;

        }
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        if (myImageAdapater != null && myImageAdapater.hmTaskMap != null) {
            myImageAdapater.hmTaskMap = new HashMap<>();
            myImageAdapater = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Dismissing fires the Snackbar callback, so pausing also leaves select mode.
        if (mSnackViewNextbtn != null)
            mSnackViewNextbtn.dismiss();

        // This is the same release as in onDetach. recyclerView still holds the adapter, so it can
        // be fetched again after resume.
        if (myImageAdapater != null && myImageAdapater.hmTaskMap != null) {
            myImageAdapater.hmTaskMap = new HashMap<>();
            myImageAdapater = null;
        }


        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the columns after rotation or a size change. Android calls this only when the
        // activity handles those configuration changes itself.
        gridLayoutManager.setSpanCount(PictureUtil.getSpanCountForGridLayout(getContext()));
        gridLayoutManager.setSpanCount(PictureUtil.getSpanCountForGridLayout(getContext()));
    }


    /**
     * In select mode, that is when mMenuItemSelect equals R.string.cancel, a tap toggles the
     * checkbox, the image's checked flag and the view's selected state, then updates the Snackbar.
     * With zero checked items the bar is hidden; with three it shows "3 picture/s selected." and a
     * Next action. Outside select mode the tap opens that photo in the viewer.
     */
    public void itemClick(View view, int position) {


        if (myImageAdapater == null)
            myImageAdapater = (RecyclerGridAdapter) recyclerView.getAdapter();

        if (myImageAdapater != null) {

            if (mMenuItemSelect.equals(getResources().getString(R.string.cancel))) {

                View newview = recyclerView.getLayoutManager().findViewByPosition(position);
                // The item view's tag holds its CheckBox. findViewByPosition finds it because the
                // tapped cell is on screen and laid out.
                CheckBox checkBox = (CheckBox) newview.getTag();
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    myImageAdapater.images.get(position).setChecked(false);
                    newview.setSelected(false);
                } else {
                    checkBox.setChecked(true);
                    myImageAdapater.images.get(position).setChecked(true);
                    newview.setSelected(true);
                }


                StringBuilder textToBeSent = new StringBuilder();
                // SnackBar

                if (myImageAdapater.checkedItems().size() <= 0) {


                    // Dismissing runs the callback set in showSnackBar, which leaves select mode
                    // and unchecks every item.
                    mSnackViewNextbtn.dismiss();
                } else if (myImageAdapater != null && myImageAdapater.checkedItems().size() > 0) {


                    textToBeSent.append(myImageAdapater.checkedItems().size());
                    textToBeSent.append(" picture/s selected.");
                    mSnackViewNextbtn.show();
                }
                // The Next action dismisses the bar and hands the checked photos to
                // sendToPhotoViewer.
                mSnackViewNextbtn.setAction(getString(R.string.action_Next), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mSnackViewNextbtn.dismiss();
                        sendToPhotoViewer();
                    }
                });
                mSnackViewNextbtn.setText(textToBeSent.toString());
                mSnackViewNextbtn.setActionTextColor(Color.rgb(111, 201, 255));

            } else {

                DevicePhoto devicePhoto = (DevicePhoto) myImageAdapater.getItem(position);
                if (devicePhoto != null) {
                    // A copy of every adapter image is sent along with the tapped photo, with
                    // bCheckable false. The parent name is stamped on the photo first so the
                    // listener receives sName.
                    ArrayList<DevicePhoto> items = new ArrayList<>(myImageAdapater.images);
                    devicePhoto.setParentName(sName);
                    mListener.selectedPhotoToDisplayInViewer(items, (DevicePhoto) myImageAdapater.getItem(position), false, mGallery, devicePhoto.getParentName(), hmFrameInfoMap);

                } else {
                    Log.e(TAG, "devicePhoto at " + position + " is null! itemCount=" + myImageAdapater.getItemCount());
                }
            }
        }

    }


    /**
     * Back handling. It turns off checkable mode when an R.id.gridview with a DeviceImageAdapter
     * is present. Then it opens the drawer if this grid came from "FrameInfoFragment", and
     * otherwise rewrites fragmentName in the arguments to "ListViewFragment". It returns true on
     * every path that finishes, so the caller treats the back press as consumed.
     */
    public boolean overrideBackButtonPress() {

        if (getView() != null) {

            // findViewById returns null when the layout has no R.id.gridview view, and the null
            // check then skips this block.
            GridView gridView = (GridView) getView().findViewById(R.id.gridview);

            if (gridView != null && gridView.getAdapter() != null) {
                DeviceImageAdapter deviceImageAdapter = (DeviceImageAdapter) gridView.getAdapter();
                try {
                    if (deviceImageAdapter.getItemsCheckable())
                        deviceImageAdapter.setItemsCheckable(false);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }

        FragmentManager fragMgr = getActivity().getSupportFragmentManager();
        Bundle bundle = getArguments();
        String fragmentName = bundle.getString("fragmentName");
        if (fragmentName != null && fragmentName.equals("FrameInfoFragment"))
            ((MainActivity) getActivity()).openNavigationDrawer();
        else {
            //return to list view fragment
            bundle.putString("fragmentName", "ListViewFragment");
            fragMgr.getFragment(bundle, "list_view_fragment_tag");
        }


        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_select);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The camera action is removed from the shared menu while this grid is shown, and the
        // select item is forced visible and enabled.
        menu.removeItem(R.id.action_camera);
        menu.findItem(R.id.action_select).setVisible(true);
        menu.findItem(R.id.action_select).setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // The item's current title decides the direction. "Select" enters select mode and
            // prepares the Snackbar. "Cancel" leaves it, and showSnackBar dismisses a showing bar,
            // whose callback resets the mode too. Either way the grid is refreshed afterwards so
            // checkboxes appear or vanish.
            case R.id.action_select:

                if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.action_select))) {
                    showSnackBar();

                    item.setTitle(R.string.action_cancel);
                    mVisibility = View.VISIBLE;
                    mMenuItemSelect = "Cancel";

                } else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.action_cancel))) {
                    item.setTitle(R.string.action_select);
                    mVisibility = View.INVISIBLE;
                    mMenuItemSelect = "Select";
                    showSnackBar();
                }
                refreshGridOnMenuOptionClick();
                break;
            default:
                Log.e(TAG, "Error inflating menu options");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the Snackbar. If it is on screen it is dismissed; otherwise a new empty, indefinite
     * bar anchored on recyclerView is built but not shown, because itemClick shows it once an item
     * is checked. Whoever dismisses it, the callback resets select mode, unchecks items, refreshes
     * the grid and retitles the menu item.
     */
    private void showSnackBar() {
        if (mSnackViewNextbtn != null && mSnackViewNextbtn.isShown())
            mSnackViewNextbtn.dismiss();
        else {
            mSnackViewNextbtn = Snackbar.make(recyclerView, "", Snackbar.LENGTH_INDEFINITE);

            mSnackViewNextbtn.setCallback(new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    mVisibility = View.INVISIBLE;
                    mMenuItemSelect = "Select";
                    refreshGridOnMenuOptionClick();
                    mToolBar.getMenu().findItem(R.id.action_select).setTitle(R.string.action_select);
                    mSnackViewNextbtn.dismiss();
                }
            });

        }
    }


    /**
     * Clears every check and copies mVisibility into the adapter. notifyDataSetChanged then
     * rebinds all cells so their checkboxes follow the mode. If onPause or onDetach cleared the
     * field, the adapter is taken again from recyclerView.
     */
    private void refreshGridOnMenuOptionClick() {
        if (myImageAdapater == null)
            myImageAdapater = (RecyclerGridAdapter) recyclerView.getAdapter();

        myImageAdapater.unCheckItems();
        if (myImageAdapater != null) {
            myImageAdapater.mVisibility = mVisibility;
            myImageAdapater.notifyDataSetChanged();
        } else {
            if (recyclerView != null) {
                myImageAdapater = (RecyclerGridAdapter) recyclerView.getAdapter();

                myImageAdapater.mVisibility = mVisibility;
                myImageAdapater.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends only the checked photos, with the first as the one to show and bCheckable true. With
     * nothing checked it does nothing.
     */
    private void sendToPhotoViewer() {

        myImageAdapater = (RecyclerGridAdapter) recyclerView.getAdapter();

        if (myImageAdapater != null) {
            ArrayList<DevicePhoto> checkedPhotos = myImageAdapater.checkedItems();

            if (checkedPhotos != null && checkedPhotos.size() > 0) {

                Bundle b = getArguments();
                b.get(getString(R.string.gallery));
                DevicePhoto checkedDevicePhoto = checkedPhotos.get(0);

                checkedDevicePhoto.setParentName(sName);
                mListener.selectedPhotoToDisplayInViewer(checkedPhotos, checkedPhotos.get(0), true, mGallery, checkedDevicePhoto.getParentName(), hmFrameInfoMap);
            }
        }

    }


    /**
     * The host activity implements this. It receives the photo list, the photo to show first,
     * whether the list came from a selection, the gallery flag, the parent name and the frame
     * information map.
     */
    public interface PictureGridFragmentListener {

        void selectedPhotoToDisplayInViewer(ArrayList<DevicePhoto> devicePhotos, DevicePhoto devicePhoto, boolean bCheckable, boolean mIsGallery, String parentName, HashMap hmFrameInformation);
    }
}

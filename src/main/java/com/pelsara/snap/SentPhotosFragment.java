/*
 * Shows the sent photos newest first, each row pairing a thumbnail with a "Sent To:" label.
 * onCreateView reads the stored map, reverses its insertion order into a new LinkedHashMap, and
 * builds the labels in that same key order. Both are handed to SendPhotoAdapter, so label i and
 * photo i always belong to the same entry. The clear-sent menu appears only when there is at least
 * one label; choosing it empties the stored list and detaches the adapter.
 */
package com.pelsara.snap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/*
    This class is responsible of creating the sent photos list
 */
public class SentPhotosFragment extends Fragment {
    private String[] values;
    private final static String TAG = "SentPhotosFragment";
    private ListView sentPhotosListView;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment.
     */
    public SentPhotosFragment() {
    }

    /**
     * Answers true on every call, without consulting any state.
     */
    public boolean overrideBackButtonPress() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets an empty arguments bundle; the fragment reads nothing from it.
     */
    public static SentPhotosFragment newInstance() {
        SentPhotosFragment fragment = new SentPhotosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View vRoot = inflater.inflate(R.layout.fragment_listview, container, false);
        sentPhotosListView = vRoot.findViewById(R.id.listView);
        LinkedHashMap<DevicePhoto, String>shallowList = StoreUserInformation.getSentPhotos(); //Get the current list
        // For example, entries stored as A, B, C come back as C, B, A, so the latest send is at
        // the top.
        LinkedHashMap<DevicePhoto, String>hmList = reverseOrderOfSentPhotos(shallowList); //Create a reversed copy of the current sent photos list
        values = getSentPhotos(hmList);
        SendPhotoAdapter adapter = new SendPhotoAdapter(getActivity(), values, hmList);

        sentPhotosListView.setAdapter(adapter);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Sent photos");

        return vRoot;
    }

    /**
     * Builds one label per key in the map's iteration order, into an array sized to the map, so
     * index i matches the i-th key that SendPhotoAdapter takes from keySet; a destination d
     * becomes "Sent To: d".
     */
    private static String[] getSentPhotos(LinkedHashMap<DevicePhoto, String> hmMap){
        Set<DevicePhoto> uniqueDevicePhoto = hmMap.keySet();
        Iterator<DevicePhoto> itr = uniqueDevicePhoto.iterator();

        String[] photos = new String[hmMap.size()];
        String sentTo = "";
        int count = 0;
        DevicePhoto photo;
        while(itr.hasNext()){
            photo = itr.next();
            sentTo = hmMap.get(photo);
            sentTo = "Sent To: "+sentTo;
            photos[count++] = sentTo;
        }

        return photos;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // values is filled in onCreateView; with no sent photos the menu is cleared instead of
        // inflated.
        if (values.length >= 1) {
            inflater.inflate(R.menu.menu_sent_photos, menu);
            // The shared menu resource includes a camera action, which this screen hides and
            // disables.
            MenuItem cameraMenuItem = menu.findItem(R.id.action_camera);
            cameraMenuItem.setVisible(false);
            cameraMenuItem.setEnabled(false);

            super.onCreateOptionsMenu(menu, inflater);
        } else {
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear_sent_photos) {
            // Clears the stored list and detaches the adapter so the rows disappear at once;
            // values is left unchanged.
            StoreUserInformation.clearSentPhotos();
            sentPhotosListView.setAdapter(null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private LinkedHashMap<DevicePhoto, String> reverseOrderOfSentPhotos(LinkedHashMap<DevicePhoto, String> hmReverseList){
        LinkedHashMap<DevicePhoto, String> reverseOrderList = new LinkedHashMap<>();

        // LinkedHashMap offers no reverse iterator, so the entries are copied into a list and
        // walked from listIterator(size), which starts past the last entry.
        ListIterator<Map.Entry<DevicePhoto,String>> iterator = new ArrayList<Map.Entry<DevicePhoto, String>>(hmReverseList.entrySet()).listIterator(hmReverseList.size());
        while(iterator.hasPrevious()){
            Map.Entry<DevicePhoto, String> photoStringEntry = iterator.previous();
            reverseOrderList.put(photoStringEntry.getKey(), photoStringEntry.getValue());
        }

        return reverseOrderList;
    }
}

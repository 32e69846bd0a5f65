package com.pelsara.snap;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelsara.snap.cws.DevicePhoto;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/*
    This class is responsible for populating the SentPhotosFragment (List View). It takes the photos in
    the Hashmap and based on the data creates and individual entry. Each entry will have one thumb mail
    and a text string indicating the destinations to where that picture has been sent.
 */
public class SendPhotoAdapter extends ArrayAdapter<String> {

    private Context currentContext;
    private String[] values;
    private DevicePhoto mPhoto;
    /**
     * values and hmPhotos must line up: entry i of values labels the i-th key in the map's
     * insertion order.
     */
    LinkedHashMap<DevicePhoto, String>hmPhotos = new LinkedHashMap<>();
    private SnapCheckableImageView mThumbNailImageView;
    private final static String TAG = "SentPhotoAdapter";

    /*
        The class takes in 3 parameters, 1st the current context, 2nd the label text of each entry and
        3rd the sent photos with their destinations.
     */
    public SendPhotoAdapter(Context context, String[] values, LinkedHashMap<DevicePhoto, String> photos) {
        super(context, R.layout.fragment_listview, values);
        currentContext = context;
        this.values = values;
        hmPhotos = photos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            //inflate your customlayout for the textviews
            LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_list_item, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.listItem_label);
        // Padding is in pixels and the text size is in sp.
        tv.setPadding(40, 40, 130, 40);
        tv.setTextSize(16);
        tv.setText(values[position]);
        mThumbNailImageView = convertView.findViewById(R.id.listItem_logo);

        // The keys are copied to a list on each call so they can be indexed by position. The map's
        // order decides which thumbnail goes with which label.
        ArrayList<DevicePhoto> photos = new ArrayList<DevicePhoto>(hmPhotos.keySet());
        mPhoto = photos.get(position);
        if (mPhoto != null) {
            // The full URI is preferred, with the thumb URI as fallback. override(300, 300)
            // decodes at that size to bound memory per row.
            Uri thumbUri = mPhoto.getUri();
            if (thumbUri == null) {
                thumbUri = mPhoto.getThumbUri();
            }

            Glide
                    .with(currentContext)
                    .load(thumbUri)
                    .override(300, 300)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.empty_thumbnail)
                    .into(mThumbNailImageView);
        }
        return convertView;
    }
}

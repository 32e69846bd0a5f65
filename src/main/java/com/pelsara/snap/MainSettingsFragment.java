/*
 * Builds the settings screen and reuses the host activity's toolbar for it. The toolbar is
 * retitled, and its navigation icon pops the back stack up to and including the
 * "Main_settings_fragment" entry. The screen shows the current size of the shared MemoryCache
 * singleton, and tapping the clear-cache row empties that cache and resets the label to zero. The
 * host activity can call overrideBackButtonPress to open the navigation drawer instead of leaving.
 */
package com.pelsara.snap;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsara.snap.cws.imageUtils.MemoryCache;

public class MainSettingsFragment extends Fragment {

    private static final String TAG = "MainSettingsFragment";
    private RelativeLayout mFacebook;
    private RelativeLayout mCache;
    private Toolbar mainSettingsNavToolBar;


    /**
     * Attaches an empty argument bundle, so getArguments() returns a bundle rather than null.
     */
    public static MainSettingsFragment newInstance() {
        MainSettingsFragment f = new MainSettingsFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The toolbar comes from the activity's layout, not this fragment's, so the activity must
        // already contain nav_view_toolbar; the icon, listener and title set here stay on it after
        // this fragment is gone.
        mainSettingsNavToolBar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);

        // Above KITKAT an app drawable is used; on KITKAT and lower a platform drawable is used,
        // and the icons below follow the same split.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mainSettingsNavToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        } else {
            mainSettingsNavToolBar.setNavigationIcon(android.R.drawable.ic_menu_revert);
        }

        mainSettingsNavToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With POP_BACK_STACK_INCLUSIVE the named entry itself is removed along with
                // everything above it; the count check skips the pop when the stack is empty.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack("Main_settings_fragment",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                // The listener removes itself after one tap, so further taps do nothing until
                // another screen sets a listener.
                mainSettingsNavToolBar.setNavigationOnClickListener(null);

            }
        });

        mainSettingsNavToolBar.setTitle("Settings");

        View view = inflater.inflate(R.layout.pelsara_snap_settings_layout, container, false);

        //Setting icons
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        // Each icon is set only when the inflated layout actually contains the view.
        if (imageView2 != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                imageView2.setBackgroundResource(R.drawable.ic_thumb_up_black_48px);
            } else {
                imageView2.setBackgroundResource(android.R.drawable.ic_input_add);
            }
        }

        ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
        if (imageView4 != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                imageView4.setBackgroundResource(R.drawable.ic_delete_forever_black_48px);
            } else {
                imageView4.setBackgroundResource(android.R.drawable.ic_delete);
            }
        }

        mFacebook = (RelativeLayout) view.findViewById(R.id.facebook_item);
        mCache = (RelativeLayout) view.findViewById(R.id.clear_cache_item);

        // The cache size is read once, when the view is built; afterwards only the clear action
        // changes the label.
        MemoryCache memoryCache = MemoryCache.getInstance();
        long value = memoryCache.size();

        // The division is done in float, so the fraction stays: a value of 2500 shows as "2.5 MB".
        float memoryCacheSize = value / 1000f;

        final TextView textViewmemoryCacheSize = (TextView) view.findViewById(R.id.textViewmemoryCacheSize);
        textViewmemoryCacheSize.setText(memoryCacheSize + " MB");

        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mFacebook onClick");
            }
        });

        mCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MemoryCache is a process-wide singleton, so clearing it here empties it for
                // every screen that uses it; the label is set to zero directly instead of being
                // read back from the cache.
                MemoryCache.getInstance().evictAll();
                textViewmemoryCacheSize.setText("0" + " MB");

            }
        });


        getRowData();

        return view;
    }

    /**
     * Builds a four-entry array in which each label string comes after an empty string.
     */
    private String[] getRowData() {

        return new String[]{"",getResources().getString(R.string.Facebook_photos),"",getResources().getString(R.string.Clear_Cache)};
    }

    /**
     * Opens the navigation drawer and reports the back button press as handled.
     */
    public boolean overrideBackButtonPress() {

        ((MainActivity) getActivity()).openNavigationDrawer();
        return true;
    }

}

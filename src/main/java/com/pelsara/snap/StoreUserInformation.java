package com.pelsara.snap;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.FrameSetting;
import com.pelsara.snap.cws.FrameSettingOption;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PhotoCollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in member's data. Credentials, the album, frame and photo caches, frame settings and
 * the default destinations are kept as JSON in one SharedPreferences file; the destination lists
 * from the last destinationsRequest and the sent photos are kept in memory only.
 */
public class StoreUserInformation {

    private static final String PREFS_NAME = "StoreUserInformation";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String KEY = "key";
    private static final String ALBUM_NAMES = "all_albums_names";
    private static final String ALBUMS = "all_albums_thumbnails";
    private static final String CURRENT_ALBUM = "current_album";
    private static final String CURRENT_FRAME = "current_frame";
    private static final String DEFAULT_DESTINATIONS = "default_destinations";

    public static SharedPreferences mPrefs;

    private static ArrayList<PELSARAFramePhotoCollection> frames = new ArrayList<>();
    private static ArrayList<PELSARAAlbumPhotoCollection> albums = new ArrayList<>();
    private static ArrayList<PELSARAFramePhotoCollection> guestFrames = new ArrayList<>();
    private static ArrayList<PELSARAGroupPhotoCollection> groups = new ArrayList<>();
    /** Photo to the "sent to" text, oldest first. */
    private static final LinkedHashMap<DevicePhoto, String> sentPhotos = new LinkedHashMap<>();

    public static void init(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getInstance(Context context) {
        if (mPrefs == null) {
            init(context);
        }
        return mPrefs;
    }

    public static void storeUserName(Context context, String userName) {
        putString(context, USERNAME, userName);
    }

    public static void storePassword(Context context, String password) {
        putString(context, PASSWORD, password);
    }

    public static String getUserName(Context context) {
        return getInstance(context).getString(USERNAME, null);
    }

    public static void setServerKey(Context context, String key) {
        putString(context, KEY, key);
    }

    public static String getServerKey(Context context) {
        return getInstance(context).getString(KEY, null);
    }

    public static void setFrames(ArrayList<PELSARAFramePhotoCollection> list) {
        frames = list;
    }

    public static ArrayList<PELSARAFramePhotoCollection> getframes() {
        return frames;
    }

    public static void setAlbums(ArrayList<PELSARAAlbumPhotoCollection> list) {
        albums = list;
    }

    public static ArrayList<PELSARAAlbumPhotoCollection> getAlbums() {
        return albums;
    }

    public static void setGuestFrames(ArrayList<PELSARAFramePhotoCollection> list) {
        guestFrames = list;
    }

    public static ArrayList<PELSARAFramePhotoCollection> getGuestFrames() {
        return guestFrames;
    }

    public static void setGroups(ArrayList<PELSARAGroupPhotoCollection> list) {
        groups = list;
    }

    public static ArrayList<PELSARAGroupPhotoCollection> getGroups() {
        return groups;
    }

    public static void saveSharedPreferencesAlbumNames(Context context, ArrayList<PELSARAAlbumPhotoCollection> albumList) {
        JSONArray names = new JSONArray();
        for (PELSARAAlbumPhotoCollection album : albumList) {
            names.put(album.photoCollectionName);
        }
        putString(context, ALBUM_NAMES, names.toString());
    }

    /**
     * The album names in the order saved; empty when none are saved.
     */
    public static ArrayList<String> retriveSharedPreferencesAlbumNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        JSONArray array = readArray(context, ALBUM_NAMES);
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }

    public static void saveSharedPreferencesAlbumsWithThumbnails(Context context, ArrayList<PELSARAAlbumPhotoCollection> albumList) {
        JSONArray array = new JSONArray();
        for (PELSARAAlbumPhotoCollection album : albumList) {
            array.put(toJson(album));
        }
        putString(context, ALBUMS, array.toString());
    }

    /**
     * The albums in the order saved, with thumbnail id, photo count and photos; empty when none are
     * saved.
     */
    public static ArrayList<PELSARAAlbumPhotoCollection> retriveSharedPreferencesAlbumsWithThumbnails(Context context) {
        ArrayList<PELSARAAlbumPhotoCollection> albumList = new ArrayList<>();
        JSONArray array = readArray(context, ALBUMS);
        for (int i = 0; i < array.length(); i++) {
            albumList.add((PELSARAAlbumPhotoCollection) fromJson(array.optJSONObject(i)));
        }
        return albumList;
    }

    public static void saveSharedPreferencesFrame(Context context, PELSARAFramePhotoCollection frame, String name) {
        putCollection(context, "frame:" + name, frame);
    }

    /**
     * The frame saved under this name, or null.
     */
    public static PELSARAFramePhotoCollection retriveSharedPreferencesFrame(Context context, String name) {
        return (PELSARAFramePhotoCollection) readCollection(context, "frame:" + name);
    }

    /**
     * Saves the album being viewed; null clears it.
     */
    public static void saveCurrentAlbum(Context context, PELSARAAlbumPhotoCollection album) {
        putCollection(context, CURRENT_ALBUM, album);
    }

    public static PELSARAAlbumPhotoCollection retriveCurrentAlbum(Context context) {
        return (PELSARAAlbumPhotoCollection) readCollection(context, CURRENT_ALBUM);
    }

    /**
     * Saves the frame being viewed; null clears it.
     */
    public static void saveCurrentFrame(Context context, PELSARAFramePhotoCollection frame) {
        putCollection(context, CURRENT_FRAME, frame);
    }

    public static PELSARAFramePhotoCollection retriveCurrentFrame(Context context) {
        return (PELSARAFramePhotoCollection) readCollection(context, CURRENT_FRAME);
    }

    /**
     * Caches the photo list of an album or frame: id, name and parent name of each photo.
     */
    public static void saveAlbumOrFrame(Context context, ArrayList<DevicePhoto> photos, String name, String id) {
        JSONArray array = new JSONArray();
        for (DevicePhoto photo : photos) {
            array.put(json("id", photo.photoID, "name", photo.photoName, "parentName", photo.getParentName()));
        }
        putString(context, "album_or_frame:" + id + ":" + name, array.toString());
    }

    /**
     * The cached photo list of an album or frame; empty when none is cached.
     */
    public static ArrayList<DevicePhoto> retriveAlbumorFrame(Context context, String name, String id) {
        ArrayList<DevicePhoto> photos = new ArrayList<>();
        JSONArray array = readArray(context, "album_or_frame:" + id + ":" + name);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            DevicePhoto photo = new DevicePhoto(string(o, "id"), string(o, "name"));
            photo.setParentName(string(o, "parentName"));
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Caches a frame's receiver settings; null clears them.
     */
    public static void saveFrameSettings(Context context, ArrayList<FrameSetting> settings, String frameName) {
        String value = null;
        if (settings != null) {
            JSONArray array = new JSONArray();
            for (FrameSetting setting : settings) {
                JSONArray options = new JSONArray();
                for (FrameSettingOption option : setting.options) {
                    options.put(json("name", option.optionName, "value", option.optionValue, "selected", option.selected));
                }
                array.put(json("displayName", setting.displayName, "settingName", setting.frameSettingName, "options", options));
            }
            value = array.toString();
        }
        putString(context, "frame_settings:" + frameName, value);
    }

    /**
     * The cached receiver settings of a frame; empty when none are cached.
     */
    public static ArrayList<FrameSetting> retriveFrameSettings(Context context, String frameName) {
        ArrayList<FrameSetting> settings = new ArrayList<>();
        JSONArray array = readArray(context, "frame_settings:" + frameName);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            JSONArray optionArray = o.optJSONArray("options");
            ArrayList<FrameSettingOption> options = new ArrayList<>();
            for (int n = 0; n < optionArray.length(); n++) {
                JSONObject item = optionArray.optJSONObject(n);
                FrameSettingOption option = new FrameSettingOption();
                option.optionName = string(item, "name");
                option.optionValue = string(item, "value");
                option.selected = item.optBoolean("selected");
                options.add(option);
            }
            settings.add(new FrameSetting(string(o, "displayName"), string(o, "settingName"), options));
        }
        return settings;
    }

    /**
     * Saves the default destinations: keys "<group title>_<collection name>" to the album, frame or
     * group collections, as DestinationsDisplayAdapter builds them.
     */
    public static void setDefaultDestinations(Context context, HashMap<String, PhotoCollection> destinations) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, PhotoCollection> entry : destinations.entrySet()) {
            put(o, entry.getKey(), toJson(entry.getValue()));
        }
        putString(context, DEFAULT_DESTINATIONS, o.toString());
    }

    /**
     * The saved default destinations, each value rebuilt as its own collection type; empty when
     * none are saved.
     */
    public static HashMap<String, PhotoCollection> getDefaultDestinations(Context context) {
        HashMap<String, PhotoCollection> destinations = new HashMap<>();
        try {
            JSONObject o = new JSONObject(getInstance(context).getString(DEFAULT_DESTINATIONS, "{}"));
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                destinations.put(key, fromJson(o.optJSONObject(key)));
            }
        } catch (JSONException e) {
            destinations.clear();
        }
        return destinations;
    }

    public static LinkedHashMap<DevicePhoto, String> getSentPhotos() {
        return sentPhotos;
    }

    public static void clearSentPhotos() {
        sentPhotos.clear();
    }

    /**
     * Writes a string, or removes the key when value is null.
     */
    private static void putString(Context context, String key, String value) {
        getInstance(context).edit().putString(key, value).apply();
    }

    private static JSONArray readArray(Context context, String key) {
        try {
            return new JSONArray(getInstance(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void putCollection(Context context, String key, PhotoCollection collection) {
        putString(context, key, collection == null ? null : toJson(collection).toString());
    }

    private static PhotoCollection readCollection(Context context, String key) {
        String value = getInstance(context).getString(key, null);
        try {
            return value == null ? null : fromJson(new JSONObject(value));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject toJson(PhotoCollection c) {
        if (c instanceof PELSARAAlbumPhotoCollection) {
            PELSARAAlbumPhotoCollection album = (PELSARAAlbumPhotoCollection) c;
            return json("type", "album", "id", c.photoCollectionID, "name", c.photoCollectionName,
                    "thumbnailId", album.ThumbnailId, "photoCount", album.getPhotoCount(), "photos", photosToJson(album.getPhotos()));
        }
        if (c instanceof PELSARAFramePhotoCollection) {
            PELSARAFramePhotoCollection frame = (PELSARAFramePhotoCollection) c;
            return json("type", "frame", "id", c.photoCollectionID, "name", c.photoCollectionName, "owner", frame.owner,
                    "udpEnabled", frame.isUdpEnabled(), "xmppEnabled", frame.xmppEnabled, "photos", photosToJson(frame.photos));
        }
        return json("type", "group", "id", c.photoCollectionID, "name", c.photoCollectionName,
                "frameCount", ((PELSARAGroupPhotoCollection) c).frameCount);
    }

    private static PhotoCollection fromJson(JSONObject o) {
        String type = o.optString("type");
        PhotoCollection c;
        if (type.equals("album")) {
            PELSARAAlbumPhotoCollection album = new PELSARAAlbumPhotoCollection();
            album.ThumbnailId = string(o, "thumbnailId");
            album.setPhotoCount(string(o, "photoCount"));
            album.getPhotos().addAll(photosFromJson(o.optJSONArray("photos")));
            c = album;
        } else if (type.equals("frame")) {
            PELSARAFramePhotoCollection frame = new PELSARAFramePhotoCollection();
            frame.owner = o.optBoolean("owner");
            frame.setUdpEnabled(o.optBoolean("udpEnabled"));
            frame.xmppEnabled = o.optBoolean("xmppEnabled");
            frame.photos = photosFromJson(o.optJSONArray("photos"));
            c = frame;
        } else {
            PELSARAGroupPhotoCollection group = new PELSARAGroupPhotoCollection();
            group.frameCount = o.optInt("frameCount");
            c = group;
        }
        c.photoCollectionID = string(o, "id");
        c.photoCollectionName = string(o, "name");
        return c;
    }

    private static JSONArray photosToJson(ArrayList<PELSARAPhoto> photos) {
        JSONArray array = new JSONArray();
        for (PELSARAPhoto photo : photos) {
            array.put(json("id", photo.photoID, "name", photo.photoName));
        }
        return array;
    }

    private static ArrayList<PELSARAPhoto> photosFromJson(JSONArray array) {
        ArrayList<PELSARAPhoto> photos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            photos.add(new PELSARAPhoto(string(o, "id"), string(o, "name")));
        }
        return photos;
    }

    /**
     * Builds an object from name/value pairs; a null value leaves its name out.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String name, Object value) {
        try {
            o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The string under name, or null when it is missing.
     */
    private static String string(JSONObject o, String name) {
        return o.isNull(name) ? null : o.optString(name);
    }
}

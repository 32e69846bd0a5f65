/*
 * Gathers the photos chosen on the upload screen from the argument bundle and splits them into two
 * routes. Each phone or edited photo gets its own two-step request: ask for an upload URL, then
 * post the picture there. Photos that are already on the server go together in one request. Each
 * success is recorded in StoreUserInformation.getSentPhotos() with the destination names. Clients
 * bind through LocalBinder and call uploadPictures on the returned instance.
 */
package com.pelsara.snap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.PhotoCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound service that sends the photos chosen on the upload screen. Photos from the device go by
 * sendUploadRequest and a multipart upload to the returned URL; photos already on the server go by
 * sendToRequest. Every outcome is broadcast as R.string.action_picture_upload_status.
 */
public class UploadService extends Service {

    /**
     * One binder is shared by every client, and getService hands back this same service object, so
     * callers in the app's process call its methods directly.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Reads UploadPictureFragment's arguments: the selected photo or photos, their customized
     * copies, the album and frame destinations and the sendNow choice.
     */
    public void uploadPictures(Context context, Bundle arguments) {
        ArrayList<DevicePhoto> photos = new ArrayList<>();
        ArrayList<DevicePhoto> selected = arguments.getParcelableArrayList(getString(R.string.selected_photos_key));
        ArrayList<DevicePhoto> customized = arguments.getParcelableArrayList(getString(R.string.customized_photos_key));
        boolean isGallery = arguments.getBoolean(getString(R.string.is_gallery));
        // With a single selection only the selected_photo_key entry is used, and the
        // selected_photos_key list is ignored.
        if (!arguments.getBoolean(getString(R.string.multiple_selected))) {
            photos.add(arguments.getParcelable(getString(R.string.selected_photo_key)));
        } else if (isGallery || customized == null) {
            photos.addAll(selected);
        } else {
            // A customized copy takes the place of the selected photo of the same name.
            for (DevicePhoto photo : selected) {
                // The |= keeps scanning instead of breaking, and any name match marks the photo as
                // replaced. For example, selected a, b with customized b (named "b") yields a,
                // then the copy of b, because copies are appended after the remaining originals.
                boolean replaced = false;
                for (DevicePhoto copy : customized) {
                    replaced |= copy.photoName.equals(photo.photoName);
                }
                if (!replaced) {
                    photos.add(photo);
                }
            }
            photos.addAll(customized);
        }

        ArrayList<PELSARAAlbumPhotoCollection> albums = arguments.getParcelableArrayList(getString(R.string.PELSARAAlbums_key));
        ArrayList<PELSARAFramePhotoCollection> frames = arguments.getParcelableArrayList(getString(R.string.PELSARAFrames_key));
        // Computed once, so every photo in this call records the same destination string.
        String sentTo = destinationNames(albums, frames);

        ArrayList<DevicePhoto> serverPhotos = new ArrayList<>();
        for (DevicePhoto photo : photos) {
            // Gallery picks, customized copies and photos that have a Uri are uploaded as files.
            // All other photos are treated as server pictures and batched.
            if (isGallery || photo.isCustomized() || photo.getUri() != null) {
                // Each file photo gets its own sendData holding a one-element list, so the server
                // sees one upload request per photo.
                uploadDevicePhoto(context, photo, sendData(Collections.singletonList(photo), albums, frames, arguments), sentTo);
            } else {
                serverPhotos.add(photo);
            }
        }
        // No request is made when every photo went the file route.
        if (serverPhotos.size() > 0) {
            sendServerPhotos(context, serverPhotos, sendData(serverPhotos, albums, frames, arguments), sentTo);
        }
    }

    /**
     * Builds the request map under literal string keys, not resource strings. sendNow is read from
     * the bundle under the literal key "sendNow" and passed on as a String.
     */
    private static Map<String, Object> sendData(List<DevicePhoto> photos, ArrayList<PELSARAAlbumPhotoCollection> albums,
                                                ArrayList<PELSARAFramePhotoCollection> frames, Bundle arguments) {
        Map<String, Object> sendData = new HashMap<>();
        sendData.put("selected_photos_key", photos);
        sendData.put("PELSARAAlbums_key", albums);
        sendData.put("PELSARAFrames_key", frames);
        sendData.put("sendNow", arguments.getString("sendNow"));
        return sendData;
    }

    /**
     * Joins album names first, then frame names, with ", ". Null lists are skipped and no
     * destinations gives "". For example, album Home and frame Kitchen give "Home, Kitchen".
     */
    private static String destinationNames(List<PELSARAAlbumPhotoCollection> albums, List<PELSARAFramePhotoCollection> frames) {
        StringBuilder names = new StringBuilder();
        List<PhotoCollection> destinations = new ArrayList<>();
        if (albums != null) destinations.addAll(albums);
        if (frames != null) destinations.addAll(frames);
        for (PhotoCollection destination : destinations) {
            if (names.length() > 0) names.append(", ");
            names.append(destination.photoCollectionName);
        }
        return names.toString();
    }

    private void uploadDevicePhoto(final Context context, final DevicePhoto photo, Map<String, Object> sendData, final String sentTo) {
        final PELSARAWebServices webServices = PELSARAWebServices.getInstance(context);
        webServices.sendUploadRequest(StoreUserInformation.getUserName(context), StoreUserInformation.getServerKey(context), sendData,
                new PELSARAWebServicesInterface.SendUploadRequestListener() {
                    @Override
                    public void SendUploadRequestSuccessful(String uploadUrl) {
                        // The picture is posted only from inside the success callback, because the
                        // target URL comes from the first reply.
                        webServices.uploadPictureToURL(uploadUrl, photo, new PELSARAWebServicesInterface.UploadPictureToURL() {
                            @Override
                            public void UploadPictureToURLSuccessful(String message) {
                                // Recorded only after the picture itself is posted. DevicePhoto
                                // keys compare by id and name, so sending the same photo again
                                // replaces its entry.
                                StoreUserInformation.getSentPhotos().put(photo, sentTo);
                                // Each file photo broadcasts on its own with a count of 1, so a
                                // receiver gets one status per photo.
                                broadcast(context, true, 1, null);
                            }

                            @Override
                            public void UploadPictureToURLFailed(DevicePhoto devicePhoto, String message) {
                                // Either step failing broadcasts success false, count 0 and the
                                // server's message.
                                broadcast(context, false, 0, message);
                            }
                        });
                    }

                    @Override
                    public void SendUploadRequestFailed(String message) {
                        broadcast(context, false, 0, message);
                    }
                });
    }

    private void sendServerPhotos(final Context context, final ArrayList<DevicePhoto> photos, Map<String, Object> sendData, final String sentTo) {
        PELSARAWebServices.getInstance(context).sendToRequest(StoreUserInformation.getUserName(context), StoreUserInformation.getServerKey(context), sendData,
                new PELSARAWebServicesInterface.SendToRequestListener() {
                    @Override
                    public void SendToRequestSuccessful(String message) {
                        for (DevicePhoto photo : photos) {
                            StoreUserInformation.getSentPhotos().put(photo, sentTo);
                        }
                        // The whole batch succeeds or fails as one, so one broadcast carries the
                        // batch size.
                        broadcast(context, true, photos.size(), null);
                    }

                    @Override
                    public void SendToRequestFailed(DevicePhoto devicePhoto, String message) {
                        broadcast(context, false, 0, message);
                    }
                });
    }

    /**
     * Sends extras "success", "count" and "error_message", which is null on success.
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    private void broadcast(Context context, boolean success, int count, String errorMessage) {
        Intent intent = new Intent(getString(R.string.action_picture_upload_status));
        intent.putExtra("success", success);
        intent.putExtra("count", count);
        intent.putExtra("error_message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

/*
 * Groups one listener interface per kind of web service request, each with a success and a failure
 * callback, except FramesRequestListener, which declares none. The failure callbacks for album,
 * frame, inbox, picture, invite and receiver-settings requests take the object the request was
 * about, so one listener serving several requests can tell which one failed.
 */
package com.pelsara.snap.cws;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The callbacks through which PELSARAWebServices reports each request's outcome.
 */
public interface PELSARAWebServicesInterface {

    interface LoginListener {
        /**
         * On success the caller gets the server key and photo size limits that the app keeps for
         * later requests, plus the account's feature flags.
         */
        void loginSuccessful(String username, String firstName, String serverKey, int maxPhotoWidth, int maxPhotoHeight,
                             boolean facebookEnabled, boolean twitterEnabled, boolean autoSaveEnabled, boolean debugEnabled);

        void loginFailed(String username, String error);
    }

    interface DestinationsRequestListener {
        void destinationsRequestSuccessful(ArrayList<PELSARAFramePhotoCollection> frames, ArrayList<PELSARAAlbumPhotoCollection> albums,
                                           ArrayList<PELSARAGroupPhotoCollection> groups);

        void destinationsRequestFailed(String message);
    }

    interface AlbumsRequestListener {
        void albumsRequestSuccessful(ArrayList<PELSARAAlbumPhotoCollection> albums);

        void albumsRequestFailed(String error);
    }

    interface AlbumRequestListener {
        void albumRequestSuccessful(PELSARAAlbumPhotoCollection album, ArrayList<PELSARAPhoto> photos);

        void albumRequestFailed(PELSARAAlbumPhotoCollection album, String errorMessage);
    }

    /**
     * framesRequest reports nothing back yet.
     */
    interface FramesRequestListener {
    }

    interface FrameRequestListener {
        void frameRequestSuccessful(PELSARAFramePhotoCollection frame, ArrayList<PELSARAPhoto> photos);

        void frameRequestFailed(PELSARAFramePhotoCollection frame, String errorMessage);
    }

    interface InboxRequestListener {
        /**
         * The inbox is reported against its frame, with the same shape as frameRequestSuccessful,
         * so one frame can have both a now-showing list and an inbox list.
         */
        void inboxRequestSuccessful(PELSARAFramePhotoCollection frame, ArrayList<PELSARAPhoto> photos);

        void inboxRequestFailed(PELSARAFramePhotoCollection frame, String errorMessage);
    }

    interface PictureRequestListener {
        /**
         * The bitmap is already sampled down by PELSARAImageRequest, and for the medium size its
         * bytes have been written to the thumbnail file before delivery.
         */
        void pictureRequestSuccessful(DevicePhoto photo, Bitmap bitmap);

        void pictureRequestFailed(DevicePhoto photo, String errorMessage);
    }

    interface CreateAlbumRequestListener {
        void createAlbumRequestSuccessful(String albumName, String albumId);

        void createAlbumRequestFailed(String error);
    }

    interface InviteGuestRequestListener {
        void inviteGuestSuccessful(PELSARAFramePhotoCollection frame, String message);

        void inviteGuestFailed(PELSARAFramePhotoCollection frame, String errorMessage);
    }

    interface GetReceiverSettingsListener {
        /**
         * FramesTest implements this callback to read a frame's settings straight from the server;
         * its name must be matched exactly as spelled.
         */
        void getReceiverSettingsSuccesful(PELSARAFramePhotoCollection frame, ArrayList<FrameSetting> settings);

        void getReceiverSettingsFailed(PELSARAFramePhotoCollection frame, String errorMessage);
    }

    interface SetReceiverSettingsListener {
        void setReceiverSettingsSuccessful(PELSARAFramePhotoCollection frame, FrameSetting setting, FrameSettingOption option);

        void setReceiverSettingsFailed(PELSARAFramePhotoCollection frame, String errorMessage);
    }

    interface SendUploadRequestListener {
        /**
         * These callbacks start with a capital letter, so implementations must use the same names.
         */
        void SendUploadRequestSuccessful(String uploadUrl);

        void SendUploadRequestFailed(String errorMessage);
    }

    interface SendToRequestListener {
        void SendToRequestSuccessful(String message);

        /**
         * Success carries only a message, while failure also returns the photo that was being
         * sent.
         */
        void SendToRequestFailed(DevicePhoto photo, String errorMessage);
    }

    interface UploadPictureToURL {
        void UploadPictureToURLSuccessful(String message);

        void UploadPictureToURLFailed(DevicePhoto photo, String errorMessage);
    }
}

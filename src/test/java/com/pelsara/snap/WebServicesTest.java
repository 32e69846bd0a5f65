/*
 * Calls the service client directly and checks how it parses replies and builds requests. Each
 * call gets a listener whose callbacks append to the shared results list, and await blocks until
 * an entry appears, then removes the oldest. Each request must therefore be followed by one await
 * before the next, or replies pair with the wrong call. signIn returns the server key used by
 * later calls, and sendData builds the smallest send map with photos and sendNow only.
 */
package com.pelsara.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsara.snap.cws.DevicePhoto;
import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.StringOperations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The replies PELSARAWebServices parses and the requests it builds, against the photo service
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    private PELSARAWebServices services;
    /**
     * Results arrive in callback order from every listener and may be Strings or an Object[];
     * await treats the list as a queue.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        services = PELSARAWebServices.getInstance(AppHost.app());
    }

    /**
     * The password is sent as its MD5 hash. On failure the returned value is a "failed: ..."
     * string, which later calls would then use as their key.
     */
    private String signIn() {
        services.loginUser(AppHost.USER, StringOperations.md5Hash(AppHost.PASSWORD), new PELSARAWebServicesInterface.LoginListener() {
            @Override
            public void loginSuccessful(String name, String email, String serverKey, int maxPhotoW, int maxPhotoH,
                                        boolean uploadWifi, boolean autoUpload, boolean uploadOriginal, boolean standalone) {
                results.add(serverKey);
            }

            @Override
            public void loginFailed(String code, String error) {
                results.add("failed: " + error);
            }
        });
        return (String) await();
    }

    /**
     * Taking index 0 consumes replies in arrival order; any extra entry would be read by the next
     * await.
     */
    private Object await() {
        AppHost.waitUntil("the reply", () -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * The three lists are packed in the order frames, albums, groups, and tests read them back as
     * reply[0], reply[1] and reply[2].
     */
    private final PELSARAWebServicesInterface.DestinationsRequestListener destinations = new PELSARAWebServicesInterface.DestinationsRequestListener() {
        @Override
        public void destinationsRequestSuccessful(ArrayList<PELSARAFramePhotoCollection> frames, ArrayList<PELSARAAlbumPhotoCollection> albums,
                                                  ArrayList<PELSARAGroupPhotoCollection> groups) {
            results.add(new Object[]{frames, albums, groups});
        }

        @Override
        public void destinationsRequestFailed(String message) {
            results.add("failed: " + message);
        }
    };

    @Test
    public void anErrorReplyIsAFailureWithTheServersMessage() {
        services.loginUser(AppHost.USER, StringOperations.md5Hash("wrong"), new PELSARAWebServicesInterface.LoginListener() {
            @Override
            public void loginSuccessful(String n, String e, String k, int w, int h, boolean a, boolean b, boolean c, boolean d) {
                results.add("signed in");
            }

            @Override
            public void loginFailed(String code, String error) {
                results.add(error);
            }
        });
        // A wrong password reaches loginFailed with the server's message text unchanged.
        assertEquals("Invalid username or password", await());
        services.destinationsRequest(AppHost.USER, "not-a-key", destinations);
        assertTrue(((String) await()).startsWith("failed: "));
        // An empty photo list with a bogus key still reaches the service and fails with the
        // expired-session message.
        services.sendUploadRequest(AppHost.USER, "not-a-key", sendData(new ArrayList<>()), sendUpload);
        assertEquals("failed: Your session has expired, please sign in again", await());
    }

    @Test
    public void aLostConnectionReachesEachListenersFailure() {
        String key = signIn();
        // After sign-in the server is stopped at request 1, so each following call must reach its
        // listener's failure method instead of hanging.
        AppHost.stopServerAtRequest(1);
        services.albumsRequest(AppHost.USER, key, new PELSARAWebServicesInterface.AlbumsRequestListener() {
            @Override
            public void albumsRequestSuccessful(ArrayList<PELSARAAlbumPhotoCollection> albums) {
                results.add("albums");
            }

            @Override
            public void albumsRequestFailed(String error) {
                results.add("failed: " + error);
            }
        });
        assertTrue(((String) await()).startsWith("failed: "));
        services.inboxRequest(AppHost.USER, key, new PELSARAFramePhotoCollection("f201", "Kitchen Frame", new ArrayList<>()),
                new PELSARAWebServicesInterface.InboxRequestListener() {
                    @Override
                    public void inboxRequestSuccessful(PELSARAFramePhotoCollection frame, ArrayList<PELSARAPhoto> inbox) {
                        results.add("inbox");
                    }

                    @Override
                    public void inboxRequestFailed(PELSARAFramePhotoCollection frame, String message) {
                        results.add("failed: " + message);
                    }
                });
        assertTrue(((String) await()).startsWith("failed: "));
        ArrayList<DevicePhoto> photo = new ArrayList<>();
        photo.add(new DevicePhoto("1", "IMG_0001.jpg"));
        services.sendUploadRequest(AppHost.USER, key, sendData(photo), sendUpload);
        assertTrue(((String) await()).startsWith("failed: "));
        services.sendToRequest(AppHost.USER, key, sendData(new ArrayList<>()), new PELSARAWebServicesInterface.SendToRequestListener() {
            @Override
            public void SendToRequestSuccessful(String message) {
                results.add("sent");
            }

            @Override
            public void SendToRequestFailed(DevicePhoto devicePhoto, String message) {
                // For a connection failure sendToRequest passes a null photo, recorded as
                // "failed", which separates it from a failure tied to one photo.
                results.add(devicePhoto == null ? "failed" : "a photo");
            }
        });
        assertEquals("failed", await());
    }

    private final PELSARAWebServicesInterface.SendUploadRequestListener sendUpload = new PELSARAWebServicesInterface.SendUploadRequestListener() {
        @Override
        public void SendUploadRequestSuccessful(String uploadUrl) {
            results.add(uploadUrl);
        }

        @Override
        public void SendUploadRequestFailed(String message) {
            results.add("failed: " + message);
        }
    };

    /**
     * Only the photo list and sendNow are set, sendNow as the string "false"; no destination keys
     * are added.
     */
    private static Map<String, Object> sendData(ArrayList<DevicePhoto> photos) {
        Map<String, Object> send = new HashMap<>();
        send.put("selected_photos_key", photos);
        send.put("sendNow", "false");
        return send;
    }

    @Test
    public void destinationsReplySplitsOwnerAndGuestFramesAndReadsGroups() {
        services.destinationsRequest(AppHost.USER, signIn(), destinations);
        Object[] reply = (Object[]) await();
        ArrayList<PELSARAFramePhotoCollection> owner = (ArrayList<PELSARAFramePhotoCollection>) reply[0];
        assertEquals(2, owner.size());
        // The first owned frame is UDP-enabled and the second is not.
        assertTrue(owner.get(0).owner && owner.get(0).isUdpEnabled() && !owner.get(1).isUdpEnabled());
        // Guest frames are not in the reply's frame list; the request stores them in
        // StoreUserInformation, which is read here.
        assertEquals("Grandma's Frame", StoreUserInformation.getGuestFrames().get(0).photoCollectionName);
        assertTrue(!StoreUserInformation.getGuestFrames().get(0).owner && StoreUserInformation.getGuestFrames().get(0).xmppEnabled);
        PELSARAGroupPhotoCollection group = ((ArrayList<PELSARAGroupPhotoCollection>) reply[2]).get(0);
        assertEquals("Family Frames", group.photoCollectionName);
        assertEquals(2, group.frameCount);
        assertEquals(2, ((ArrayList<?>) reply[1]).size());
    }

    @Test
    public void anUploadReplyWithAnErrorIsAFailure() {
        signIn();
        DevicePhoto photo = new DevicePhoto("1", "IMG_0001.jpg");
        photo.setFilePath(AppHost.galleryFile("IMG_0001.jpg"));
        // The upload URL is derived from the request URL by replacing /cwsreq with /upload/u0.
        String url = AppHost.serverUrl().replace("/cwsreq", "/upload/u0");
        services.uploadPictureToURL(url, photo, new PELSARAWebServicesInterface.UploadPictureToURL() {
            @Override
            public void UploadPictureToURLSuccessful(String message) {
                results.add("uploaded");
            }

            @Override
            public void UploadPictureToURLFailed(DevicePhoto devicePhoto, String message) {
                // The == check requires the failure callback to return the same DevicePhoto
                // instance that was uploaded.
                results.add(devicePhoto == photo ? message : "wrong photo");
            }
        });
        String message = (String) await();
        assertTrue(message, !message.equals("uploaded") && !message.equals("wrong photo") && message.length() > 0);
    }

    @Test
    public void sendToCopiesBareContentIdsIntoAlbumsAndFrames() {
        String key = signIn();
        services.destinationsRequest(AppHost.USER, key, destinations);
        Object[] reply = (Object[]) await();
        ArrayList<DevicePhoto> photos = new ArrayList<>();
        // The photo name carries a "_thumb" suffix so the test can see sendToRequest reduce it to
        // the bare content id.
        photos.add(new DevicePhoto("sunset.jpg", "c1002_thumb"));
        Map<String, Object> send = new HashMap<>();
        send.put("selected_photos_key", photos);
        // subList(1, 2) sends to the second album and the second frame only.
        send.put("PELSARAAlbums_key", new ArrayList<>(((ArrayList<PELSARAAlbumPhotoCollection>) reply[1]).subList(1, 2)));
        send.put("PELSARAFrames_key", new ArrayList<>(((ArrayList<PELSARAFramePhotoCollection>) reply[0]).subList(1, 2)));
        send.put("sendNow", "false");
        services.sendToRequest(AppHost.USER, key, send, new PELSARAWebServicesInterface.SendToRequestListener() {
            @Override
            public void SendToRequestSuccessful(String message) {
                results.add(message);
            }

            @Override
            public void SendToRequestFailed(DevicePhoto devicePhoto, String message) {
                results.add("failed: " + message);
            }
        });
        // The reply is discarded; success or failure, the results below show what the send did.
        await();
        // photoName is checked on the same list object that was sent, so sendToRequest changes it
        // in place: "c1002_thumb" becomes "c1002".
        assertEquals("c1002", photos.get(0).photoName);
        PELSARAFramePhotoCollection livingRoom = ((ArrayList<PELSARAFramePhotoCollection>) reply[0]).get(1);
        services.inboxRequest(AppHost.USER, key, livingRoom, new PELSARAWebServicesInterface.InboxRequestListener() {
            @Override
            public void inboxRequestSuccessful(PELSARAFramePhotoCollection frame, ArrayList<PELSARAPhoto> inbox) {
                // The photo just copied is taken as the frame inbox's last entry.
                results.add(inbox.get(inbox.size() - 1).photoID);
            }

            @Override
            public void inboxRequestFailed(PELSARAFramePhotoCollection frame, String message) {
                results.add(message);
            }
        });
        assertEquals("sunset.jpg", await());
    }
}

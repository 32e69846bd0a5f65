/*
 * Wraps a remote photo-frame web service in one process-wide singleton that builds XML request
 * strings, sends them through Volley and turns the XML replies into model objects for
 * caller-supplied listeners. Most public request methods first check their text inputs and return
 * silently, with no callback, when a check fails. They then escape user values into a fixed XML
 * envelope and queue it against the shared endpoint through the XML request type, or the image
 * request type for pictures. Replies arrive as DOM documents. Most handlers look for an error
 * element through getErrorMessage before reading fields with absolute XPath paths, and handlers
 * with a try block turn any parse exception into a failure callback. Two lazily built queues hold
 * the shared state, and getInstance(Context) must run before the no-argument getInstance returns
 * anything but null.
 */
package com.pelsara.snap.cws;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.pelsara.snap.SnapApplication;
import com.pelsara.snap.StoreUserInformation;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton reached through getInstance. The private constructor installs the cookie handler and
 * builds the general queue, so every request method here relies on that having run once.
 */
public class PELSARAWebServices {

    private static final String TAG = "PELSARAWebServices";

    /**
     * General queue for every service call and picture download. It is created in the constructor
     * through getRequestQueue and has ten network dispatcher threads, so up to ten requests run at
     * the same time.
     */
    private RequestQueue mRequestQueue;
    /**
     * Separate queue used only by uploadPictureToURL. It stays null until the first upload builds
     * it. Its single dispatcher thread makes uploads run one after another, in the order they were
     * added.
     */
    private RequestQueue uploadQueue;

    /**
     * The one instance, created by the first getInstance(Context) call. It is guarded by the class
     * lock, since both getInstance methods are static synchronized.
     */
    private static PELSARAWebServices mInstance;
    /**
     * Context passed on first creation; later getInstance(Context) calls do not replace it. Only
     * uploadPictureToURL uses it, for the multipart request, while both queues read the
     * application context from SnapApplication instead.
     */
    private Context mCtx;

    /**
     * Endpoint for every XML service call and picture request. It is read once at class load from
     * the system property cws.url, with the built-in default used when the property is unset.
     * Upload URLs are passed to uploadPictureToURL separately.
     */
    private static final String CWS_URL = System.getProperty("cws.url", "https://cws.example/cwsreq");

    /**
     * Installs a new CookieManager as the process-wide default CookieHandler before building the
     * queue. HttpURLConnection, which HurlStack uses, consults that default handler, so cookies
     * set by one reply are sent on later requests. Replacing the default here affects every
     * HttpURLConnection in the process.
     */
    private PELSARAWebServices(Context context) {
        mCtx = context;
        CookieHandler.setDefault(new CookieManager());
        mRequestQueue = getRequestQueue();
    }

    /**
     * Creates the singleton lazily on the first call and ignores the context argument on every
     * later call. Synchronization stops two threads racing on first use from building two
     * instances, each with its own queue.
     */
    public static synchronized PELSARAWebServices getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PELSARAWebServices(context);
        }
        return mInstance;
    }

    /**
     * Returns the existing instance without creating one. It gives null until getInstance(Context)
     * has run at least once.
     */
    public static synchronized PELSARAWebServices getInstance() {
        return mInstance;
    }

    /**
     * Builds the general queue on first use: a disk cache of 5 * 1024 * 1024 = 5,242,880 bytes
     * under the app's external pictures directory, a HurlStack network and ten dispatcher threads.
     * start() has to run before added requests are dispatched. This Volley constructor delivers
     * responses on the main thread, so every listener in this class runs there.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/com.pelsara.snap"), 5 * 1024 * 1024);


            Network network = new BasicNetwork(new HurlStack());



            mRequestQueue = new RequestQueue(cache, network, 10);
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * Uses the same cache folder and size as the general queue but only one dispatcher thread.
     * Multipart uploads therefore never occupy any of the ten general threads.
     */
    private RequestQueue getUploadQueue() {
        if (uploadQueue == null) {
            Cache cache = new DiskBasedCache(new File(SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/com.pelsara.snap"), 5 * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            uploadQueue = new RequestQueue(cache, network, 1);
            uploadQueue.start();
        }
        return uploadQueue;
    }

    /**
     * Adds the request to the general queue, creating the queue first if needed. The effect is the
     * same as the getRequestQueue().add calls the other methods make directly.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Logs in with a username and password and reports the member's names, session key, image size
     * limits and feature flags. If either string fails StringOperations.isValidString, the method
     * returns before anything is sent and loginRequest is never called.
     */
    public void loginUser(final String username, final String password, final PELSARAWebServicesInterface.LoginListener loginRequest) {

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(password))
            return;

        // Sent unchanged as keyExpiration; the caller cannot choose this value.
        final String keyExpiration = "0";

        // Every request here uses this envelope: a fixed header holding a partner id, the locale
        // us and en and a fixed time zone, none taken from the device, then a member element.
        // Caller values go through escapeXml10, so a password a&b<c is sent as a&amp;b&lt;c and
        // cannot close its element early.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<loginRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"loginRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><password>" + StringEscapeUtils.escapeXml10(password) + "</password><keyExpiration>"+keyExpiration+"</keyExpiration></member></loginRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
             @Override
             public void onResponse(Document response) {
                 // A reply containing any error element is treated as a failed login before any
                 // field is read. The first message text in the document is the reason given.
                 if(StringOperations.isValidString(getErrorMessage(response))){
                     loginRequest.loginFailed(username,getErrorMessage(response));
                 }else {
                     XPathFactory xPathfactory = XPathFactory.newInstance();
                     XPath xpath = xPathfactory.newXPath();

                     Node usernameNode;
                     Node firstNameNode;
                     Node maxWidthNode;
                     Node maxHeightNode;
                     Node keyNode;
                     NodeList networkNodes;
                     Node autoSaveNode;
                     Node enable_debugNde;

                     try {
                         // Each path is absolute from the document root, so evaluating it against
                         // getDocumentElement finds the same node as evaluating it against the
                         // document. A path that matches nothing gives null for NODE and an empty
                         // list for NODESET.
                         usernameNode = (Node) xpath
                                 .evaluate("/loginResponse/member/username", response.getDocumentElement(), XPathConstants.NODE);
                         firstNameNode = (Node) xpath
                                 .evaluate("/loginResponse/member/firstname", response.getDocumentElement(), XPathConstants.NODE);
                         networkNodes = (NodeList) xpath
                                 .evaluate("/loginResponse/member/social_network", response.getDocumentElement(), XPathConstants.NODESET);
                         autoSaveNode = (Node) xpath.evaluate("/loginResponse/member/settings/enable_mobile_auto_save", response.getDocumentElement(), XPathConstants.NODE);
                         maxWidthNode = (Node) xpath
                                 .evaluate("/loginResponse/member/settings/image_max_width", response.getDocumentElement(), XPathConstants.NODE);
                         maxHeightNode = (Node) xpath
                                 .evaluate("/loginResponse/member/settings/image_max_height", response.getDocumentElement(), XPathConstants.NODE);
                         enable_debugNde = (Node) xpath
                                 .evaluate("/loginResponse/member/settings/debug", response.getDocumentElement(), XPathConstants.NODE);
                         keyNode = (Node) xpath
                                 .evaluate("/loginResponse/results/key", response.getDocumentElement(), XPathConstants.NODE);

                         // Both flags default to false, and only a social_network element whose
                         // name attribute matches can change one. If two elements name the same
                         // network, the later one decides. The active attribute must be "1": "0",
                         // or a missing attribute (which getAttribute returns as an empty string),
                         // gives false.
                         boolean fbEnabled = false;
                         boolean twitterEnabled = false;
                         if (networkNodes != null) {
                             for (int i = 0; i < networkNodes.getLength(); i++) {
                                 Element socialNetwork = (Element) networkNodes.item(i);
                                 if (socialNetwork.getAttribute("name").equalsIgnoreCase("facebook")) {
                                     fbEnabled = socialNetwork.getAttribute("active").equalsIgnoreCase("1");
                                 } else if (socialNetwork.getAttribute("name").equalsIgnoreCase("twitter")) {
                                     twitterEnabled = socialNetwork.getAttribute("active").equalsIgnoreCase("1");
                                 }
                             }
                         }

                         boolean autosaveEnabled = false;

                         // Autosave and debug are optional. isNodeValid leaves each one false when
                         // the element is missing or has no text child, and only the text 1 turns
                         // either on.
                         if (isNodeValid(autoSaveNode)) {
                             autosaveEnabled = autoSaveNode.getFirstChild().getNodeValue().equalsIgnoreCase("1");
                         }

                         boolean enable_debugBool = false;

                         if (isNodeValid(enable_debugNde)) {
                             enable_debugBool = enable_debugNde.getFirstChild().getNodeValue().equalsIgnoreCase("1");
                         }

                         // Unlike the flags, the username, first name, key and both size limits
                         // are required. A missing element makes getFirstChild return null and
                         // throw a NullPointerException. A non-numeric limit makes Integer.valueOf
                         // throw: "800" gives 800, but "800px" throws NumberFormatException.
                         // Either exception lands in the catch below and becomes loginFailed.
                         loginRequest.loginSuccessful(
                                 usernameNode.getFirstChild().getNodeValue(),
                                 firstNameNode.getFirstChild().getNodeValue(),
                                 keyNode.getFirstChild().getNodeValue(),
                                 Integer.valueOf(maxWidthNode.getFirstChild().getNodeValue()),
                                 Integer.valueOf(maxHeightNode.getFirstChild().getNodeValue()),
                                 fbEnabled,
                                 twitterEnabled,
                                 autosaveEnabled, enable_debugBool);
                     } catch (Exception e) {
                         // Parse failures reach the same loginFailed callback as server-reported
                         // errors, with the exception's toString as the reason. The callback alone
                         // does not show which of the two happened.
                         Log.e(TAG, "loginRequest.onResponse exception " + e.toString());
                         loginRequest.loginFailed(username, e.toString());
                     }
                 }
            }
        };

        // Volley sends transport failures here instead of to onResponse: timeouts, missing
        // connections and HTTP error statuses. The listener receives the VolleyError's toString.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "loginUser.onErrorResponse"+error.toString(),error);
                loginRequest.loginFailed(username, error.toString());
            }
        };

        // Built from the shared endpoint, the two listeners and the XML string. The XML request
        // type hands a parsed Document to responseListener.
        CEIVAXMLRequest loginPelsaraRequest = new CEIVAXMLRequest(CWS_URL,responseListener,errorListener,xml);
        addToRequestQueue(loginPelsaraRequest);
    }


    /**
     * Fetches every destination the member can send to: receivers (frames), albums and groups.
     * Results are written to StoreUserInformation and also passed to the listener. An invalid
     * username or key returns without a callback.
     */
    public void destinationsRequest(String username, String key, final PELSARAWebServicesInterface.DestinationsRequestListener destinationsRequest) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key))
            return;


        // Each destination kind is requested by the literal 1, and all three are set here, so one
        // reply carries receivers, albums and groups together.
        String toreceivers = "1";
        String toalbums = "1";
        String togroups = "1";


        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<destinationsRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"destinationsRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<destinationType><receivers>"+toreceivers+"</receivers><albums>"+toalbums+"</albums><groups>"+togroups+"</groups></destinationType>" +
                "</destinationsRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(final Document response) {

                // A server-reported error stops processing here, so StoreUserInformation keeps its
                // previous lists.
                if(StringOperations.isValidString(getErrorMessage(response))){
                    destinationsRequest.destinationsRequestFailed(getErrorMessage(response));
                }else {

                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    NodeList receiverList;
                    NodeList albumList;
                    NodeList groupList;

                    try {
                        // The three sections are read independently. A missing section gives an
                        // empty list and adds nothing to the results.
                        receiverList = (NodeList) xpath.evaluate("/destinationsResponse/receivers/receiver", response.getDocumentElement(), XPathConstants.NODESET);
                        albumList = (NodeList) xpath.evaluate("/destinationsResponse/albums/album", response.getDocumentElement(), XPathConstants.NODESET);
                        groupList = (NodeList) xpath.evaluate("/destinationsResponse/groups/group", response.getDocumentElement(), XPathConstants.NODESET);

                        NodeList receiverName;
                        NodeList receiverID;
                        NodeList receiverType;
                        NodeList receiverUdpEnabled;
                        NodeList receiverXmppEnabled;

                        NodeList albumName;
                        NodeList albumID;
                        NodeList groupName;
                        NodeList groupID;
                        NodeList frame_count;

                        // Receivers are split by their type element into owner frames and guest
                        // frames. Both lists are stored, but only the owner list reaches the
                        // listener.
                        ArrayList<PELSARAFramePhotoCollection> ownerFrameList = new ArrayList<PELSARAFramePhotoCollection>();
                        ArrayList<PELSARAFramePhotoCollection> guestFrameList = new ArrayList<PELSARAFramePhotoCollection>();
                        ArrayList<PELSARAAlbumPhotoCollection> albums = new ArrayList<PELSARAAlbumPhotoCollection>();
                        ArrayList<PELSARAGroupPhotoCollection> groups = new ArrayList<PELSARAGroupPhotoCollection>();


                        if (isNodeListValid(receiverList)) {
                            for (int i = 0; i < receiverList.getLength(); i++) {
                                // getElementsByTagName searches all descendants of this receiver,
                                // and only the first match of each tag is used. A receiver missing
                                // any of the five tags is skipped silently instead of failing the
                                // whole reply.
                                Element receiver = (Element) receiverList.item(i);

                                receiverName = receiver.getElementsByTagName("name");
                                receiverID = receiver.getElementsByTagName("id");
                                receiverType = receiver.getElementsByTagName("type");
                                receiverUdpEnabled = receiver.getElementsByTagName("udpEnabled");
                                receiverXmppEnabled = receiver.getElementsByTagName("xmppEnabled");

                                if(isNodeListValid(receiverName) && isNodeListValid(receiverID) &&
                                        isNodeListValid(receiverType) && isNodeListValid(receiverUdpEnabled) &&
                                        isNodeListValid(receiverXmppEnabled))
                                {
                                    Element nameElement = (Element) receiverName.item(0);
                                    Element idElement = (Element) receiverID.item(0);
                                    Element typeElement = (Element) receiverType.item(0);
                                    Element udpEnabledElement = (Element) receiverUdpEnabled.item(0);
                                    Element xmppEnabledElement = (Element) receiverXmppEnabled.item(0);


                                    PELSARAFramePhotoCollection frame = new PELSARAFramePhotoCollection();
                                    // An element that is present but empty has no first child, so
                                    // these reads throw. The whole reply then goes to
                                    // destinationsRequestFailed, not just this receiver.
                                    frame.photoCollectionName = nameElement.getFirstChild().getNodeValue();
                                    frame.photoCollectionID = idElement.getFirstChild().getNodeValue();
                                    // The type must equal owner, ignoring case; any other value,
                                    // such as guest, puts the frame in the guest list. udpEnabled
                                    // and xmppEnabled are true only for the text true, again
                                    // ignoring case.
                                    frame.owner = typeElement.getFirstChild().getNodeValue().equalsIgnoreCase("owner");
                                    frame.setUdpEnabled(udpEnabledElement.getFirstChild().getNodeValue().equalsIgnoreCase("true"));
                                    frame.xmppEnabled = xmppEnabledElement.getFirstChild().getNodeValue().equalsIgnoreCase("true");

                                    if (frame.owner) {
                                        ownerFrameList.add(frame);
                                    } else {
                                        guestFrameList.add(frame);
                                    }
                                }
                            }
                        }

                        if (isNodeListValid(albumList)) {
                            for (int i = 0; i < albumList.getLength(); i++) {
                                Element album = (Element) albumList.item(i);

                                albumName = album.getElementsByTagName("name");
                                albumID = album.getElementsByTagName("id");

                                // An album needs only a name and an id. Any other children are
                                // ignored, and an album missing either tag is skipped.
                                if(isNodeListValid(albumName) && isNodeListValid(albumID))
                                {
                                    Element nameElement = (Element) albumName.item(0);
                                    Element idElement = (Element) albumID.item(0);


                                    PELSARAAlbumPhotoCollection albumCollection = new PELSARAAlbumPhotoCollection();

                                    albumCollection.photoCollectionName = nameElement.getFirstChild().getNodeValue();
                                    albumCollection.photoCollectionID = idElement.getFirstChild().getNodeValue();

                                    albums.add(albumCollection);
                                }
                            }
                        }

                        // Frames and albums are stored before groups are parsed. If group parsing
                        // then throws, for example on a frame_count of abc, StoreUserInformation
                        // already holds the new frames and albums while its groups keep their
                        // earlier value, and the listener receives a failure.
                        StoreUserInformation.setFrames(ownerFrameList);
                        StoreUserInformation.setAlbums(albums);
                        StoreUserInformation.setGuestFrames(guestFrameList);

                        if (isNodeListValid(groupList)) {
                            for (int i = 0; i < groupList.getLength(); i++) {
                                Element group = (Element) groupList.item(i);

                                groupName = group.getElementsByTagName("name");
                                groupID = group.getElementsByTagName("id");
                                frame_count = group.getElementsByTagName("frame_count");

                                if(isNodeListValid(groupName) && isNodeListValid(groupID) && isNodeListValid(frame_count))
                                {
                                    Element nameElement = (Element) groupName.item(0);
                                    Element idElement = (Element) groupID.item(0);
                                    Element frameCountElement = (Element) frame_count.item(0);


                                    PELSARAGroupPhotoCollection groupCollection = new PELSARAGroupPhotoCollection();

                                    groupCollection.photoCollectionName = nameElement.getFirstChild().getNodeValue();
                                    groupCollection.photoCollectionID = idElement.getFirstChild().getNodeValue();
                                    // frame_count must be a decimal integer. Integer.valueOf("3")
                                    // gives 3, while an empty or non-numeric value throws and
                                    // fails the reply as described above.
                                    groupCollection.frameCount = Integer.valueOf(frameCountElement.getFirstChild().getNodeValue());
                                    groups.add(groupCollection);
                                }
                            }
                        }

                        StoreUserInformation.setGroups(groups);

                        // Guest frames are reachable only through StoreUserInformation. This
                        // callback carries owner frames, albums and groups.
                        destinationsRequest.destinationsRequestSuccessful(ownerFrameList, albums, groups);

                    } catch (Exception e) {
                        Log.i(TAG, "destinationsRequest.onResponse exception " + e.toString());
                        destinationsRequest.destinationsRequestFailed(e.toString());
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "destinationsRequest.onErrorResponse",error);
                destinationsRequest.destinationsRequestFailed(error.toString());
            }
        };

        CEIVAXMLRequest destinationPelsaraReq = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(destinationPelsaraReq);


    }


    /**
     * Creates an album called album_name. On success it reports the name and id read back from the
     * reply, not the name the caller passed. Invalid text inputs return without a callback.
     */
    public void createAlbumRequest(String username, String key, String album_name, final PELSARAWebServicesInterface.CreateAlbumRequestListener createAlbumRequest) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || !StringOperations.isValidString(album_name))
            return;

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<createAlbumRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"createAlbumRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<album><name>" + StringEscapeUtils.escapeXml10(album_name) + "</name></album>" +
                "</createAlbumRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(Document response) {

                if(StringOperations.isValidString(getErrorMessage(response))){
                    createAlbumRequest.createAlbumRequestFailed(getErrorMessage(response));
                }else {

                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    Node albumNameNode;
                    Node albumIdNode;
                    try {
                        // getTextContent joins the text of the element and all its descendants. If
                        // either element is missing, the node is null, the call throws, and the
                        // catch reports failure.
                        albumNameNode = (Node) xpath.evaluate("/createAlbumResponse/album/name", response.getDocumentElement(), XPathConstants.NODE);
                        albumIdNode = (Node) xpath.evaluate("/createAlbumResponse/album/id", response.getDocumentElement(), XPathConstants.NODE);


                        createAlbumRequest.createAlbumRequestSuccessful(albumNameNode.getTextContent(), albumIdNode.getTextContent());

                    } catch (Exception e) {
                        e.printStackTrace();
                        createAlbumRequest.createAlbumRequestFailed(e.toString());
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createAlbumRequest.onErrorResponse",error);
                // Passes getMessage instead of toString, so the reason is null for an error
                // created without a message.
                createAlbumRequest.createAlbumRequestFailed(error.getMessage());
            }
        };

        CEIVAXMLRequest createRequest = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(createRequest);
    }

    /**
     * Invites a guest, given a first name and an email, to the frame. The same frame object is
     * passed back in both callbacks so the caller can match the result to its invitation. Invalid
     * text fields or a null frame return without a callback.
     */
    public void inviteGuestRequest(String username, String key, String firstname, String email, final PELSARAFramePhotoCollection frame, final PELSARAWebServicesInterface.InviteGuestRequestListener inviteGuestRequest) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key)
                || !StringOperations.isValidString(firstname) || !StringOperations.isValidString(email) || frame == null)
            return;

        // The email is trimmed after escaping, so leading or trailing spaces are dropped. Escaping
        // leaves spaces unchanged, so doing it first gives the same text as trimming first.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<inviteGuestRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"inviteGuestRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<guest><firstName>" + StringEscapeUtils.escapeXml10(firstname) + "</firstName><email>" + StringEscapeUtils.escapeXml10(email).trim() + "</email></guest>" +
                "<frame_id>" + StringEscapeUtils.escapeXml10(frame.getFrameId()) + "</frame_id>" +
                "</inviteGuestRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {

            @Override
            public void onResponse(Document response) {

                // There is no try block in this handler. The success reason comes from
                // getSuccessMessage, which gives null when the reply lacks a results element or a
                // message element.
                if(StringOperations.isValidString(getErrorMessage(response))){
                    inviteGuestRequest.inviteGuestFailed(frame,getErrorMessage(response));
                }else {

                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();

                    inviteGuestRequest.inviteGuestSuccessful(frame,getSuccessMessage(response));

                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "inviteGuestRequest.onErrorResponse",error);
                inviteGuestRequest.inviteGuestFailed(frame,error.getMessage());
            }
        };
        CEIVAXMLRequest inviteGuestPelsaraReq = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(inviteGuestPelsaraReq);
    }



    /**
     * Lists the member's albums, each with a picture count and an optional cover content id. This
     * handler never calls getErrorMessage and reports the result through albumsRequestSuccessful
     * even when no album is found.
     */
    public void albumsRequest(String username, String key, final PELSARAWebServicesInterface.AlbumsRequestListener albumRequest) {
        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });
        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key))
            return;

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<albumsRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"albumsRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "</albumsRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(final Document response) {

                XPathFactory xPathfactory = XPathFactory.newInstance();
                XPath xpath = xPathfactory.newXPath();
                NodeList albumsList;

                try {
                    // The path expects the reply root to be named albumsRequest. A reply with any
                    // other root, or with no album children, matches nothing and reports success
                    // with an empty list.
                    albumsList = (NodeList) xpath.evaluate("/albumsRequest/album", response.getDocumentElement(), XPathConstants.NODESET);

                    ArrayList<PELSARAAlbumPhotoCollection> arrayList = new ArrayList<PELSARAAlbumPhotoCollection>();
                    if (isNodeListValid(albumsList)) {
                        for (int i = 0; i < albumsList.getLength(); i++) {
                            Element album = (Element) albumsList.item(i);
                            // All values come from attributes. getAttribute returns an empty
                            // string, not null, for a missing attribute, so the empty-string tests
                            // below are the ones that take effect.
                            String albumName = album.getAttribute("album_name");
                            String albumId = album.getAttribute("album_id");
                            String contentId = album.getAttribute("content_id");
                            String pictureCount = album.getAttribute("picture_count");
                            // A missing count becomes 0, so setPhotoCount always receives a number
                            // as text. A missing content id becomes null, which leaves ThumbnailId
                            // null.
                            if (pictureCount == null || pictureCount.equals("")) {
                                pictureCount = "0";
                            }
                            if (contentId == null || contentId.equals("")) {
                                contentId = null;
                            }

                            PELSARAAlbumPhotoCollection albumCollection = new PELSARAAlbumPhotoCollection();
                            albumCollection.photoCollectionName = albumName;
                            albumCollection.photoCollectionID = albumId;
                            albumCollection.ThumbnailId = contentId;
                            albumCollection.setPhotoCount(pictureCount);
                            // Only an album with a content id gets a photo, built from that id
                            // with an empty second argument. It is the same id stored as
                            // ThumbnailId.
                            if(contentId!=null && !contentId.equals("")) {
                                albumCollection.ThumbnailId = contentId;
                                albumCollection.setPhotos(new PELSARAPhoto(contentId,""));
                            }
                            arrayList.add(albumCollection);
                        }
                    }
                    albumRequest.albumsRequestSuccessful(arrayList);
                } catch (Exception e) {
                    Log.i(TAG, "albumsRequest.onResponse exception " + e.toString());
                    albumRequest.albumsRequestFailed(e.toString());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "framesRequest.onErrorResponse", error);
                albumRequest.albumsRequestFailed(error.toString());
            }
        };
        CEIVAXMLRequest pelsaraRequest = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(pelsaraRequest);
    }

    /**
     * Builds a frames request from the member credentials. Both listeners below only log, and
     * framesRequestListener is never called.
     */
    public void framesRequest(String username, String key, final PELSARAWebServicesInterface.FramesRequestListener framesRequestListener) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });
        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key))
            return;

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<framesRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"destinationsRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "</framesRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(final Document response) {

                Log.i(TAG, "framesRequest.onResponse");

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "framesRequest.onErrorResponse", error);
            }
        };
        CEIVAXMLRequest framesRequest = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);


    }


    /**
     * Lists the pictures of one album, identified by album.photoCollectionID. Every failure path
     * passes a new, empty collection instead of album, so the caller needs its own reference to
     * know which album failed.
     */
    public void albumRequest(String username, String key, final PELSARAAlbumPhotoCollection album, final PELSARAWebServicesInterface.AlbumRequestListener albumRequest) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || album == null || !StringOperations.isValidString(album.photoCollectionID))
            return;

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<albumRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"albumRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<album><id>" + StringEscapeUtils.escapeXml10(album.photoCollectionID) + "</id></album>" +
                "</albumRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(final Document response) {

                if(StringOperations.isValidString(getErrorMessage(response))){
                    // A server-reported error gets a fixed text prefix joined in front of its
                    // message. The catch and network paths below pass the plain text.
                    albumRequest.albumRequestFailed(new PELSARAAlbumPhotoCollection(), "firstchk"+getErrorMessage(response));
                }else {

                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    NodeList picList;

                    try {
                        // An empty match gives an empty list, not null, so the loop simply does
                        // nothing. The collection passed on is new; only its id and name are
                        // copied from album.
                        picList = (NodeList) xpath.evaluate("/albumRequest/picture", response.getDocumentElement(), XPathConstants.NODESET);
                        PELSARAAlbumPhotoCollection albumCollection = new PELSARAAlbumPhotoCollection();
                        albumCollection.setAlbumId(album.photoCollectionID);
                        albumCollection.setAlbumName(album.photoCollectionName);
                        ArrayList<PELSARAPhoto> arrayList = new ArrayList<PELSARAPhoto>();
                        for (int i = 0; i < picList.getLength(); i++) {
                            Element picture = (Element) picList.item(i);
                            // Each photo is built from its name and content_id attributes. It is
                            // added to the list given to the callback and also handed to setPhotos
                            // on the collection.
                            String name = picture.getAttribute("name");
                            String contentId = picture.getAttribute("content_id");
                            PELSARAPhoto photo = new PELSARAPhoto(name,contentId);
                            arrayList.add(photo);
                            albumCollection.setPhotos(photo);
                        }
                        albumRequest.albumRequestSuccessful(albumCollection,arrayList);
                    } catch (Exception e) {
                        Log.i(TAG, "albumRequest.onResponse exception " + e.toString());
                        albumRequest.albumRequestFailed(new PELSARAAlbumPhotoCollection(), e.toString());
                    }

                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "destinationsRequest.onErrorResponse", error);
                albumRequest.albumRequestFailed(new PELSARAAlbumPhotoCollection(), error.toString());
            }
        };
        CEIVAXMLRequest albumPelsaraReq = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(albumPelsaraReq);
    }


    /**
     * Lists the pictures of one frame, identified by frame.photoCollectionID. A null frame or
     * invalid credentials return without a callback.
     */
    public void frameRequest(String username, String key, final PELSARAFramePhotoCollection frame, final PELSARAWebServicesInterface.FrameRequestListener frameRequest) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || frame == null)
            return;

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<frameRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"frameRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<frame><id>" + StringEscapeUtils.escapeXml10(frame.photoCollectionID) + "</id></frame>" +
                "</frameRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(final Document response) {

                if(StringOperations.isValidString(getErrorMessage(response))){
                    // As in albumRequest, every failure path passes a new, empty frame collection,
                    // and a server error carries the same fixed prefix.
                    frameRequest.frameRequestFailed(new PELSARAFramePhotoCollection(), "firstchk"+getErrorMessage(response));
                }else {

                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    NodeList picList;

                    try {
                        // Same shape as albumRequest, read under a frameRequest root. The returned
                        // collection copies only the name and id from frame.
                        picList = (NodeList) xpath.evaluate("/frameRequest/picture", response.getDocumentElement(), XPathConstants.NODESET);
                        PELSARAFramePhotoCollection frameCollection = new PELSARAFramePhotoCollection();
                        frameCollection.setFrameName(frame.photoCollectionName);
                        frameCollection.setFrameId(frame.photoCollectionID);
                        ArrayList<PELSARAPhoto> arrayList = new ArrayList<PELSARAPhoto>();
                        for (int i = 0; i < picList.getLength(); i++) {
                            Element picture = (Element) picList.item(i);
                            String name = picture.getAttribute("name");
                            String contentId = picture.getAttribute("content_id");
                            PELSARAPhoto photo = new PELSARAPhoto(name,contentId);
                            arrayList.add(photo);
                            frameCollection.setPhotos(photo);
                        }
                        frameRequest.frameRequestSuccessful(frameCollection,arrayList);
                    } catch (Exception e) {
                        Log.e(TAG, "albumRequest.onResponse exception", e);
                        frameRequest.frameRequestFailed(new PELSARAFramePhotoCollection(), e.toString());
                    }

                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "destinationsRequest.onErrorResponse", error);
                frameRequest.frameRequestFailed(new PELSARAFramePhotoCollection(), error.toString());
            }
        };
        CEIVAXMLRequest framePelsaraReq = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(framePelsaraReq);
    }


    /**
     * Lists the pictures in one queue of a frame and returns them with a collection carrying the
     * frame's name and id. A null frame or invalid credentials return without a callback.
     */
    public void inboxRequest(String username, String key, final PELSARAFramePhotoCollection frame, final PELSARAWebServicesInterface.InboxRequestListener inboxRequest) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || frame == null )
            return;

        // The queue element always carries the fixed text sent photos, so that is the only queue
        // this method can request.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<inboxRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"inboxRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<frame><id>" + StringEscapeUtils.escapeXml10(frame.photoCollectionID) + "</id><queue>sent photos</queue></frame>" +
                "</inboxRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {

            @Override
            public void onResponse(final Document response) {

                if(StringOperations.isValidString(getErrorMessage(response))){
                    inboxRequest.inboxRequestFailed(new PELSARAFramePhotoCollection(),"firstchk"+ getErrorMessage(response));
                }else {

                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    NodeList pictureList;

                    try {
                        ArrayList<PELSARAPhoto> arrayList = new ArrayList<PELSARAPhoto>();
                        pictureList = (NodeList) xpath.evaluate("/inboxRequest/picture", response.getDocumentElement(), XPathConstants.NODESET);

                        // isNodeListValid also fails for an empty list. An empty reply therefore
                        // takes the else branch below and gets no new collection.
                        if(isNodeListValid(pictureList)) {
                            PELSARAFramePhotoCollection frameCollection = new PELSARAFramePhotoCollection();
                            frameCollection.setFrameName(frame.photoCollectionName);
                            frameCollection.setFrameId(frame.photoCollectionID);
                            for (int i = 0; i < pictureList.getLength(); i++) {
                                Element picture = (Element) pictureList.item(i);
                                String name = picture.getAttribute("name");
                                String contentId = picture.getAttribute("content_id");
                                PELSARAPhoto photo = new PELSARAPhoto(name,contentId);
                                arrayList.add(photo);
                                frameCollection.setPhotos(photo);
                            }
                            inboxRequest.inboxRequestSuccessful(frameCollection,arrayList);
                        }else{
                            // With no pictures, the caller's own frame object is passed back
                            // with an empty list, not a new collection.
                            inboxRequest.inboxRequestSuccessful(frame,new ArrayList<PELSARAPhoto>());
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "albumRequest.onResponse exception " + e.toString());
                        inboxRequest.inboxRequestFailed(new PELSARAFramePhotoCollection(), e.toString());
                    }

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "inboxRequest.onErrorResponse",error);
                inboxRequest.inboxRequestFailed(new PELSARAFramePhotoCollection(), error.toString());
            }
        };

        CEIVAXMLRequest inboxInfo = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(inboxInfo);
    }

    // reqMarker becomes the request tag; the thumbnail path is built from parentAlbumOrFrameOrInbox and sFrameAlbumName
    public void pictureRequest(final String reqMarker, String username, String key, final String parentAlbumOrFrameOrInbox, final PELSARAPhoto photo,final String sFrameAlbumName,final boolean fullSize, final PELSARAWebServicesInterface.PictureRequestListener pictureRequest) {
        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        // The default is the medium size, 240 wide by 180 high. fullSize switches to 730 by 960
        // and the size name full. The size name goes into the XML, and all three values go to the
        // image request.
        int height = 180;
        int width = 240;
        String sizeFullOrMedium = "medium";
        if(fullSize){
            height = 960;
            width = 730;
            sizeFullOrMedium = "full";
        }

        // photoName is sent as content_id, so photo must be non-null and its photoName must hold
        // the server's content id. The null check on username and key does not cover photo.
        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || !StringOperations.isValidString(photo.photoName))
            return;

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<pictureRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"pictureRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<picture><content_id>" + StringEscapeUtils.escapeXml10(photo.photoName) + "</content_id><size>"+StringEscapeUtils.escapeXml10(sizeFullOrMedium)+"</size></picture>" +
                "</pictureRequest>";

        // The error listener reports this DevicePhoto, built from the photo's hashCode as text and
        // its name. The success path builds its own from the same two values.
        final DevicePhoto dP=new DevicePhoto(photo.hashCode()+"",photo.photoName);

        // The image request gets the XML, the height and width chosen above, RGB_565, the MATRIX
        // scale type and the size, photo, album-or-frame and parent strings. RGB_565 uses two
        // bytes per pixel, so a 730 by 960 bitmap takes 1,401,600 bytes instead of 2,803,200 in
        // ARGB_8888.
        PELSARAImageRequest imageRequest = new PELSARAImageRequest(CWS_URL,
        new Response.Listener<Bitmap>(){
            @Override
            public void onResponse(Bitmap response) {

                DevicePhoto dP=new DevicePhoto(photo.hashCode()+"",photo.photoName);

                // Only medium pictures get a thumbnail path. A full-size reply goes straight to
                // the success callback with no file path set.
                if(!fullSize) {
                    String filePathPrefix = SnapApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/com.pelsara.snap";
                    // The pieces are joined with no separator between the prefix and
                    // parentAlbumOrFrameOrInbox. That value must therefore start with a separator,
                    // or isInsideFolder rejects the result. Example: "/frames" + "Kitchen" + "/" +
                    // "123.jpg" gives ".../com.pelsara.snap/framesKitchen/123.jpg". A photoName such
                    // as "../../x" resolves outside the prefix and takes the failure branch below.
                    String thumbFilePath = filePathPrefix + parentAlbumOrFrameOrInbox + sFrameAlbumName + "/" + photo.photoName;
                    if (!isInsideFolder(filePathPrefix, thumbFilePath)) {
                        Log.e(TAG, "pictureRequest.onResponse invalid thumbnail path for " + photo.photoName);
                        pictureRequest.pictureRequestFailed(dP, "Invalid picture path");
                        return;
                    }
                    dP.setThumbFilePath(thumbFilePath);
                }
                pictureRequest.pictureRequestSuccessful(dP,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "pictureRequest.onErrorResponse "+"pelsaraPhoto.photoName"+photo.photoName+" error >>>> "+error.getMessage(),error);
                        pictureRequest.pictureRequestFailed(dP,error.getMessage());
            }
        }, xml,height,width, Bitmap.Config.RGB_565,ImageView.ScaleType.MATRIX,sizeFullOrMedium,photo.photoName,sFrameAlbumName,parentAlbumOrFrameOrInbox);


        // Tagging with reqMarker lets every picture request started with the same marker be
        // cancelled at once through RequestQueue.cancelAll(reqMarker).
        imageRequest.setTag(reqMarker);
        getRequestQueue().add(imageRequest);
    }


    /**
     * Uploads one device photo as a multipart request to the url given, not to the shared
     * endpoint. There are no credential checks and no DOM-based error check: success or failure
     * depends on a substring test of the raw reply text.
     */
    public void uploadPictureToURL(String url, final DevicePhoto devicePhoto, final PELSARAWebServicesInterface.UploadPictureToURL uploadPictureToURL) {

        MultipartRequest multipartRequest = new MultipartRequest(mCtx, url, devicePhoto, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw text alone decides the outcome: any occurrence of <error> means failure,
                // even if the XML parsing below throws. When parsing throws, the default message
                // is kept.
                boolean hasError = (response.indexOf("<error>") > -1);
                String responseXmlMsg = hasError ? "Picture upload failed" : "Success";
                try {
                    Document xmldoc = StringOperations.toXml(response);
                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    // Evaluating with XPathConstants.STRING gives an empty string, not an
                    // exception, when the path matches nothing. A reply of another shape therefore
                    // yields an empty message.
                    if (hasError)
                        responseXmlMsg = xpath.evaluate("/uploadResponse/error/message", xmldoc, XPathConstants.STRING).toString();
                    else
                        responseXmlMsg = xpath.evaluate("/uploadResponse/results/message", xmldoc, XPathConstants.STRING).toString();
                } catch (Exception e) {
                    Log.e(TAG, "error parsing upload response", e);
                }
                Log.d(TAG, "uploaded with hasError=" + hasError + "; msg=" + responseXmlMsg);
                if (hasError)
                    uploadPictureToURL.UploadPictureToURLFailed(devicePhoto, responseXmlMsg);
                else
                    uploadPictureToURL.UploadPictureToURLSuccessful(responseXmlMsg);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "errorResponse   " + error.getMessage(), error);
                        uploadPictureToURL.UploadPictureToURLFailed(devicePhoto, error.getMessage());
                    }
                }
        );

        // The first attempt times out after 12,500 ms, with up to 3 retries and a backoff
        // multiplier of 1.0. Volley grows the timeout by timeout times multiplier on each retry,
        // so the attempts wait 12.5, 25, 50 and 100 seconds, 187.5 seconds in all before the error
        // listener runs.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 3, 1.0f));
        // addMarker writes to the request's debug event log. It is not the tag that cancelAll
        // uses.
        multipartRequest.addMarker("upload");
        getUploadQueue().add(multipartRequest);
    }


    /**
     * Registers photos for upload with their destinations, and on success returns the upload URL
     * read from the reply. sendDataMap must hold a non-null list under selected_photos_key,
     * because its size is read without a check. The album and frame lists may be null or absent.
     */
    public void sendUploadRequest(String username, String key, Map<String, Object> sendDataMap, final PELSARAWebServicesInterface.SendUploadRequestListener requestListener) {
        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });


        final List<DevicePhoto> selectedDevicePhotos = (List<DevicePhoto>) sendDataMap.get("selected_photos_key");
        final String sendNowSwitch = (String) sendDataMap.get("sendNow");
        StringBuilder photos = new StringBuilder();
        StringBuilder albums = new StringBuilder();
        StringBuilder frames = new StringBuilder();

        // Each photo becomes a picture element holding its partner picture id, its escaped name,
        // empty source, borderColor and infotext, the shared sendNow text and, only when
        // isCustomized is true, a customized element. Example: ppid 7 and name a&b give
        // <picture><partnerPictureId>7</partnerPictureId><name>a&amp;b</name>…</picture>.
        if (selectedDevicePhotos.size() > 0) {
            for (int i = 0; i < selectedDevicePhotos.size(); i++) {
                photos.append("<picture>");
                photos.append("<partnerPictureId>");
                photos.append(selectedDevicePhotos.get(i).getPpid());

                photos.append("</partnerPictureId>");
                photos.append("<name>");
                photos.append(StringEscapeUtils.escapeXml10(selectedDevicePhotos.get(i).photoName));
                photos.append("</name>");
                photos.append("<source/><borderColor/><infotext/>");
                photos.append("<sendNow>");
                photos.append(sendNowSwitch);
                photos.append("</sendNow>");
                if(selectedDevicePhotos.get(i).isCustomized())
                    photos.append("<customized>true</customized>");
                photos.append("</picture>");
            }
        }

        List<PELSARAAlbumPhotoCollection> selectedAlbumsListTosend = (List<PELSARAAlbumPhotoCollection>) sendDataMap.get("PELSARAAlbums_key");
        List<PELSARAFramePhotoCollection> selectedFramesListTosend = (List<PELSARAFramePhotoCollection>) sendDataMap.get("PELSARAFrames_key");

        if (selectedAlbumsListTosend != null && selectedAlbumsListTosend.size() > 0) {
            for (int i = 0; i < selectedAlbumsListTosend.size(); i++) {
                albums.append("<album>" + StringEscapeUtils.escapeXml10(selectedAlbumsListTosend.get(i).getAlbumId()) + "</album>");
            }
        }
        if (selectedFramesListTosend != null && selectedFramesListTosend.size() > 0) {
            for (int i = 0; i < selectedFramesListTosend.size(); i++) {
                frames.append("<receiver>" + StringEscapeUtils.escapeXml10(selectedFramesListTosend.get(i).photoCollectionID) + "</receiver>");
            }
        }else{
            // With no frames selected an empty receiver element is still written, so destinations
            // always has at least one child here. sendToRequest writes none in that case.
            frames.append("<receiver/>");
        }

        // Destinations come before the pictures in this request. sendToRequest uses the reverse
        // order and wraps its content ids in a pictures element.
        String xmlTO =
                "<destinations>" +  frames.toString() + albums.toString() +
                        "</destinations>";

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        // The credential check comes after the XML pieces are built. An invalid username or key
        // still reads sendDataMap, and can throw on a missing photo list, before returning without
        // a callback.
        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key))
            return;


        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<sendUploadRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"sendUploadRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                xmlTO +
                photos.toString() +
                "</sendUploadRequest>";

        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(Document response) {
                if(StringOperations.isValidString(getErrorMessage(response))){
                    Log.i(TAG,"sendUploadRequest.errorResponse = "+ getErrorMessage(response));
                    requestListener.SendUploadRequestFailed(getErrorMessage(response));
                }else {
                    try {
                        XPathFactory xPathfactory = XPathFactory.newInstance();
                        XPath xpath = xPathfactory.newXPath();
                        // The upload URL is read from a sendResponse root, not from a root
                        // matching the request name. A missing node throws and is caught below, where
                        // the listener is told of the failure.
                        Node uploadURLNode = (Node) xpath.evaluate("/sendResponse/results/uploadURL", response.getDocumentElement(), XPathConstants.NODE);
                        String uploadUrl = uploadURLNode.getFirstChild().getNodeValue();
                        requestListener.SendUploadRequestSuccessful(uploadUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestListener.SendUploadRequestFailed(e.toString());
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "pictureInfoRequest.onErrorResponse"+error.getMessage(),error);
                requestListener.SendUploadRequestFailed(error.toString());
            }
        };

        CEIVAXMLRequest xmlRequest = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        // The marker only labels the debug event log. This request still goes on the general
        // queue, not the single-thread upload queue.
        xmlRequest.addMarker("upload");
        getRequestQueue().add(xmlRequest);

    }

    /**
     * Sends pictures, named by content id, to the selected frames and albums. Unlike
     * sendUploadRequest, a null photo list is accepted and gives an empty pictures element.
     * Invalid credentials return without a callback, but only after the list has been processed.
     */
    public void sendToRequest(String username, String key, Map<String, Object> sendDataMap, final PELSARAWebServicesInterface.SendToRequestListener sendToRequestListener) {


        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });
        final List<DevicePhoto> selectedDevicePhotos = (List<DevicePhoto>) sendDataMap.get("selected_photos_key");
        final String sendNowSwitch = (String) sendDataMap.get("sendNow");
        StringBuilder photos = new StringBuilder();
        StringBuilder albums = new StringBuilder();
        StringBuilder frames = new StringBuilder();
        photos.append("<pictures>");

        // A null or empty photo list leaves the pictures element with no children.
        if (selectedDevicePhotos!=null && selectedDevicePhotos.size() > 0) {
            for (int i = 0; i < selectedDevicePhotos.size(); i++) {

                // strip the _thumb / _mezz suffix to get the bare content id
                if(selectedDevicePhotos.get(i).photoName.contains("_thumb") || selectedDevicePhotos.get(i).photoName.contains("_mezz")) {
                    // This rewrites photoName on the caller's DevicePhoto objects, not on copies.
                    // The cut is at the first underscore anywhere in the name: 12345_thumb becomes
                    // 12345, but ab_cd_mezz becomes ab.
                    selectedDevicePhotos.get(i).photoName = selectedDevicePhotos.get(i).photoName.substring(0, selectedDevicePhotos.get(i).photoName.indexOf("_"));
                }
                photos.append("<contentId>" + selectedDevicePhotos.get(i).photoName + "</contentId>");

            }
        }
        photos.append("</pictures>");

        List<PELSARAAlbumPhotoCollection> selectedAlbumsListTosend = (List<PELSARAAlbumPhotoCollection>) sendDataMap.get("PELSARAAlbums_key");
        List<PELSARAFramePhotoCollection> selectedFramesListTosend = (List<PELSARAFramePhotoCollection>) sendDataMap.get("PELSARAFrames_key");

        if (selectedAlbumsListTosend != null && selectedAlbumsListTosend.size() > 0) {
            for (int i = 0; i < selectedAlbumsListTosend.size(); i++) {
                albums.append("<album>" + StringEscapeUtils.escapeXml10(selectedAlbumsListTosend.get(i).getAlbumId()) + "</album>");
            }
        }
        // With no frames selected, no receiver element is written, so destinations holds only
        // album elements, or nothing.
        if (selectedFramesListTosend != null && selectedFramesListTosend.size() > 0) {
            for (int i = 0; i < selectedFramesListTosend.size(); i++) {
                frames.append("<receiver>"+StringEscapeUtils.escapeXml10(selectedFramesListTosend.get(i).photoCollectionID)+"</receiver>");
            }

        }

        String xmlTO =
                "<destinations>" +  frames.toString() + albums.toString() + "</destinations>";

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key))
            return;


        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<sendToRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"sendTo.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                photos.toString() +
                xmlTO +
                "</sendToRequest>";

        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(Document response) {

                // Every parsed reply counts as success, even one that carries an error element.
                // The message is whatever getSuccessMessage finds, possibly null.
                sendToRequestListener.SendToRequestSuccessful(getSuccessMessage(response));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceiverSettingsRequest.onErrorResponse",error);
                // The failure callback names only the first selected photo, or null when none were
                // selected.
                sendToRequestListener.SendToRequestFailed(selectedDevicePhotos != null && selectedDevicePhotos.size() > 0 ? selectedDevicePhotos.get(0) : null, error.getMessage());
            }
        };

        CEIVAXMLRequest sendToRequest = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        sendToRequest.addMarker("upload");
        getRequestQueue().add(sendToRequest);

    }


    /**
     * Reads four display settings of one frame and returns them as FrameSetting objects, each with
     * its selectable options. The reply is not checked with getErrorMessage. If any of the four
     * elements is missing, XPath gives null and getFrameSettingOptionList throws, which becomes
     * the failure callback.
     */
    public void getReceiverSettingsRequest(String username, String key,final PELSARAFramePhotoCollection frame,final PELSARAWebServicesInterface.GetReceiverSettingsListener getReceiverSettingsListener) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || frame == null)
            return;


        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<getReceiverSettingsRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"getReceiverSettingsRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<receiver><id>" + StringEscapeUtils.escapeXml10(frame.photoCollectionID) + "</id></receiver>" +
                "</getReceiverSettingsRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(Document response) {

                try {
                    XPathFactory xPathfactory = XPathFactory.newInstance();
                    XPath xpath = xPathfactory.newXPath();
                    Node rzPictureInterval = (Node) xpath.evaluate("/getReceiverSettingsResponse/receiver/pictureInterval", response.getDocumentElement(), XPathConstants.NODE);
                    Node rzScreenOff = (Node) xpath.evaluate("/getReceiverSettingsResponse/receiver/screenOff", response.getDocumentElement(), XPathConstants.NODE);
                    Node rzScreenOn = (Node) xpath.evaluate("/getReceiverSettingsResponse/receiver/screenOn", response.getDocumentElement(), XPathConstants.NODE);
                    Node rzTransition = (Node) xpath.evaluate("/getReceiverSettingsResponse/receiver/transitionType", response.getDocumentElement(), XPathConstants.NODE);

                    // Settings are inserted at fixed positions 0 to 3, so a successful list is
                    // always ordered picture interval, display on, display off, transition,
                    // whatever the element order in the reply. Each second constructor argument
                    // repeats the element name its options were read from.
                    ArrayList<FrameSetting> settings = new ArrayList<FrameSetting>();
                    ArrayList<FrameSettingOption> pictureIntervalList = getFrameSettingOptionList(rzPictureInterval) ;
                    settings.add(0, new FrameSetting("Picture Interval","pictureInterval" ,pictureIntervalList) );

                    ArrayList<FrameSettingOption> screenOnList = getFrameSettingOptionList(rzScreenOn) ;
                    settings.add(1, new FrameSetting("Display On Time", "screenOn", screenOnList) );

                    ArrayList<FrameSettingOption> screenOffList = getFrameSettingOptionList(rzScreenOff) ;
                    settings.add(2, new FrameSetting("Display Off Time", "screenOff", screenOffList) );

                    ArrayList<FrameSettingOption> transitionTypeList = getFrameSettingOptionList(rzTransition) ;
                    settings.add(3, new FrameSetting("Transition", "transitionType", transitionTypeList) );

                    getReceiverSettingsListener.getReceiverSettingsSuccesful(frame, settings);

                } catch (Exception e) {
                    e.printStackTrace();
                    // getMessage can be null here, for example for a NullPointerException thrown
                    // by a missing element.
                    getReceiverSettingsListener.getReceiverSettingsFailed(frame, e.getMessage());

                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceiverSettingsRequest.onErrorResponse",error);
                getReceiverSettingsListener.getReceiverSettingsFailed(frame, error.getMessage());
            }
        };

        CEIVAXMLRequest getSettings = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(getSettings);

    }

    /**
     * Turns the element children of one setting element into options. Each option takes its name
     * and value attributes and is selected only when the element text is exactly true, matched
     * case-sensitively. Whitespace text and other non-element children are skipped, and node must
     * not be null. Sorting uses FrameSettingOption's natural order, so the reply's order is not
     * kept.
     */
    public ArrayList<FrameSettingOption> getFrameSettingOptionList(Node node){

        NodeList nodeList =node.getChildNodes();
        ArrayList<FrameSettingOption> settingsOpionList = new ArrayList<FrameSettingOption>();
        for(int n=0; n<nodeList.getLength(); n++) {

            Node optionNode = nodeList.item(n);

            if (optionNode.getNodeType() == Node.ELEMENT_NODE) {
                Element optionElement = (Element) optionNode;
                String optionName = optionElement.getAttribute("name");
                String optionValue = optionElement.getAttribute("value");
                boolean selected = optionElement.getTextContent().equals("true");

                FrameSettingOption settingOption = new FrameSettingOption();
                settingOption.optionName=optionName;
                settingOption.optionValue=optionValue;
                settingOption.selected=selected;
                settingsOpionList.add(settingOption);

            }
        }
        Collections.sort(settingsOpionList);

        return settingsOpionList;
    }

    /**
     * Changes one setting of one frame to the chosen option. Any null argument, invalid
     * credentials, or an empty setting name or option value returns without a callback.
     */
    public void setReceiverSettingsRequest(String username, String key,final PELSARAFramePhotoCollection frame,
                                           final FrameSetting setting,final FrameSettingOption option, final PELSARAWebServicesInterface.SetReceiverSettingsListener setReceiverSettingsListener) {

        getRequestQueue().removeRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.i(TAG, "RemoveFinishedRequest");
            }
        });

        if (!StringOperations.isValidString(username) || !StringOperations.isValidString(key) || frame == null || setting == null || option == null
                ||  !StringOperations.isValidString(setting.frameSettingName)  || !StringOperations.isValidString(option.optionValue) )

            return;


        // setting.frameSettingName becomes the element name and option.optionValue its text. For a
        // name of screenOn and a value of 5, the receiver part reads
        // <receiver><id>…</id><screenOn>5</screenOn></receiver>.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<setReceiverSettingsRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"setReceiverSettingsRequest.xsd\">" +
                "<header><partnerid>YOUR_PARTNER_ID</partnerid><locale><country>us</country><language>en</language><timezone>America/Los_Angeles</timezone></locale></header>" +
                "<member><username>" + StringEscapeUtils.escapeXml10(username) + "</username><key>" + StringEscapeUtils.escapeXml10(key) + "</key></member>" +
                "<receiver><id>" + StringEscapeUtils.escapeXml10(frame.photoCollectionID) +
                "</id><" + StringEscapeUtils.escapeXml10(setting.frameSettingName) + ">" +StringEscapeUtils.escapeXml10(option.optionValue)+
                "</"+StringEscapeUtils.escapeXml10(setting.frameSettingName)+
                "></receiver>" +
                "</setReceiverSettingsRequest>";


        Response.Listener<Document> responseListener = new Response.Listener<Document>() {
            @Override
            public void onResponse(Document response) {


                // Any parsed reply counts as success, and its content is not read. The callback
                // echoes back the frame, setting and option the caller passed in.
                setReceiverSettingsListener.setReceiverSettingsSuccessful(frame,setting,option);
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getReceiverSettingsRequest.onErrorResponse",error);
                setReceiverSettingsListener.setReceiverSettingsFailed(frame, error.getMessage());
            }
        };

        CEIVAXMLRequest setSettings = new CEIVAXMLRequest(CWS_URL, responseListener, errorListener, xml);
        getRequestQueue().add(setSettings);

    }

    /**
     * Returns the text of the first message element anywhere in the document, but only when the
     * document has at least one error element; otherwise it returns null. The message does not
     * have to sit inside the error element. An empty message element has no first child, so this
     * throws a NullPointerException out of the calling listener.
     */
    private String getErrorMessage(Document response){
        NodeList errors  = response.getElementsByTagName("error");

        if(errors!=null && errors.getLength()>0) {
            NodeList errorMessage = response.getElementsByTagName("message");
            if (errorMessage != null && errorMessage.getLength() > 0) {
                Element message = (Element) errorMessage.item(0);
                return message.getFirstChild().getNodeValue();
            }
        }
        return null;
    }

    /**
     * Decides whether path lies strictly below base. Both are made canonical first, so ".."
     * segments and symbolic links are resolved before comparing. The separator is appended to the
     * base so that a sibling such as ".../com.pelsara.snapX" does not pass a plain prefix test. The
     * base folder itself also fails. An IOException counts as outside, so any doubt leads to
     * rejection.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only for a non-null list with at least one node. The parsing loops use it so that a
     * missing section and an empty section are handled the same way.
     */
    private boolean isNodeListValid(NodeList nodeList){
        if(nodeList!=null && nodeList.getLength()>0)
            return true;
        return false;
    }

    /**
     * True only when the node exists and its first child has a value. In DOM that means a text,
     * CDATA or similar node; an element first child has a null node value and fails. Callers can
     * then read getFirstChild().getNodeValue() without further null checks.
     */
    private boolean isNodeValid(Node node){
        if(node!=null && node.getFirstChild()!=null && node.getFirstChild().getNodeValue()!=null)
            return true;
        return false;
    }

  /**
   * Serializes a whole document back to text through a default, identity Transformer. On a
   * TransformerException it prints the stack trace and returns null.
   */
  public String getStringFromDocument(Document document) {
        try {
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getErrorMessage but keys on a results element. It returns the text of the first
     * message element anywhere in the document, or null when there is no results element or no
     * message element. An empty message element throws in the same way.
     */
    private String getSuccessMessage(Document response){
        NodeList results  = response.getElementsByTagName("results");

        if(results!=null && results.getLength()>0) {
            NodeList messages = response.getElementsByTagName("message");
            if (messages != null && messages.getLength() > 0) {
                Element message = (Element) messages.item(0);
                return message.getFirstChild().getNodeValue();
            }
        }
        return null;
    }


}

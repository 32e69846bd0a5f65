// Stands in for the PELSARA cloud photo service (XML over HTTP) for local runs and tests. It answers
// what com.pelsara.snap.cws.PELSARAWebServices sends to its one endpoint, plus the multipart upload
// URL that sendUploadRequest hands out. State lives in memory, seeded from the XML file named by the
// system property photo.service.data (default stubs/data/photo-service.xml, relative to the working
// directory). Listens on 127.0.0.1 only.
package stubs.cws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PhotoService {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final DocumentBuilder builder;
    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, Member> sessions = new HashMap<>();
    private final Map<String, Picture> pictures = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** Setting name to its options, option value to option name, in seed order. */
    private final Map<String, Map<String, String>> options = new LinkedHashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    /** Frame id, guest first name, email. */
    private final List<String[]> invitations = new ArrayList<>();
    private int seq = 5000;

    private PhotoService(int port) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builder = factory.newDocumentBuilder();
        load(new File(System.getProperty("photo.service.data", "stubs/data/photo-service.xml")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/cwsreq", this::cws);
        server.createContext("/upload/", this::upload);
    }

    public static PhotoService start(int port) throws Exception {
        PhotoService service = new PhotoService(port);
        service.server.start();
        return service;
    }

    /** The endpoint to put in the app's cws.url system property. */
    public String url() {
        return base() + "/cwsreq";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void load(File file) throws Exception {
        Element root = builder.parse(file).getDocumentElement();
        for (Element s : kids(root, "setting")) {
            Map<String, String> o = new LinkedHashMap<>();
            for (Element option : kids(s, "option")) {
                o.put(option.getAttribute("value"), option.getAttribute("name"));
            }
            options.put(s.getAttribute("name"), o);
            defaults.put(s.getAttribute("name"), s.getAttribute("default"));
        }
        for (Element e : kids(root, "member")) {
            Member m = new Member(e);
            for (Element a : kids(e, "album")) {
                Album album = new Album(a.getAttribute("id"), a.getAttribute("name"));
                seed(a, "picture", album.pictures);
                m.albums.put(album.id, album);
            }
            for (Element f : kids(e, "frame")) {
                Frame frame = new Frame(f);
                seed(f, "picture", frame.showing);
                seed(f, "inbox", frame.inbox);
                frame.settings.putAll(defaults);
                m.frames.put(frame.id, frame);
            }
            for (Element g : kids(e, "group")) {
                int count = 0;
                for (String id : g.getAttribute("frames").trim().split("\\s+")) {
                    if (m.frames.containsKey(id)) count++;
                }
                m.groups.add(new String[]{g.getAttribute("name"), g.getAttribute("id"), String.valueOf(count)});
            }
            members.put(m.username, m);
        }
    }

    /** Makes each seed picture a solid 640x480 JPEG of its colour. */
    private void seed(Element parent, String tag, List<Picture> into) throws IOException {
        for (Element p : kids(parent, tag)) {
            BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(p.getAttribute("color"), 16)));
            g.fillRect(0, 0, 640, 480);
            g.dispose();
            into.add(store(p.getAttribute("id"), p.getAttribute("name"), jpeg(image)));
        }
    }

    private Picture store(String id, String name, byte[] data) {
        Picture p = new Picture(id, name, data);
        pictures.put(id, p);
        return p;
    }

    private synchronized void cws(HttpExchange ex) throws IOException {
        String root = "errorResponse";
        String xml;
        try {
            Element r = builder.parse(ex.getRequestBody()).getDocumentElement();
            root = r.getTagName();
            Member m = sessions.get(x(r, "member/key"));
            if (root.equals("loginRequest")) {
                xml = login(r);
            } else if (m == null || !m.username.equals(x(r, "member/username"))) {
                xml = error(reply(root), "Your session has expired, please sign in again");
            } else if (root.equals("pictureRequest")) {
                Picture p = pictures.get(x(r, "picture/content_id"));
                if (p == null) {
                    send(ex, 404, "text/xml; charset=utf-8", error(reply(root), "Unknown picture"));
                } else {
                    send(ex, 200, "image/jpeg", "full".equals(x(r, "picture/size")) ? p.data : medium(p.data));
                }
                return;
            } else {
                xml = request(root, m, r);
            }
        } catch (Exception e) {
            xml = error(reply(root), e.getMessage() != null ? e.getMessage() : e.toString());
        }
        send(ex, 200, "text/xml; charset=utf-8", xml);
    }

    private String login(Element r) throws Exception {
        Member m = members.get(x(r, "member/username"));
        if (m == null || !hex(MessageDigest.getInstance("MD5").digest(m.password.getBytes(StandardCharsets.UTF_8))).equals(x(r, "member/password"))) {
            return "<loginResponse><error><code>101</code><message>Invalid username or password</message></error></loginResponse>";
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        sessions.put(hex(key), m);
        return "<loginResponse><member>" + el("username", m.username) + el("firstname", m.firstname)
                + "<settings>" + el("image_max_width", m.maxWidth) + el("image_max_height", m.maxHeight) + "</settings></member>"
                + "<results>" + el("key", hex(key)) + "</results></loginResponse>";
    }

    private String request(String root, Member m, Element r) throws Exception {
        StringBuilder b = new StringBuilder();
        switch (root) {
            case "destinationsRequest":
                b.append("<destinationsResponse><receivers>");
                for (Frame f : m.frames.values()) {
                    b.append("<receiver>").append(el("name", f.name)).append(el("id", f.id)).append(el("type", f.type))
                            .append(el("udpEnabled", f.udp)).append(el("xmppEnabled", f.xmpp)).append("</receiver>");
                }
                b.append("</receivers><albums>");
                for (Album a : m.albums.values()) {
                    b.append("<album>").append(el("name", a.name)).append(el("id", a.id)).append("</album>");
                }
                b.append("</albums><groups>");
                for (String[] g : m.groups) {
                    b.append("<group>").append(el("name", g[0])).append(el("id", g[1])).append(el("frame_count", g[2])).append("</group>");
                }
                return b.append("</groups></destinationsResponse>").toString();
            case "albumsRequest":
                b.append("<albumsRequest>");
                for (Album a : m.albums.values()) {
                    b.append("<album album_name=\"").append(esc(a.name)).append("\" album_id=\"").append(esc(a.id)).append('"');
                    if (!a.pictures.isEmpty()) b.append(" content_id=\"").append(esc(a.pictures.get(0).id)).append('"');
                    b.append(" picture_count=\"").append(a.pictures.size()).append("\"/>");
                }
                return b.append("</albumsRequest>").toString();
            case "albumRequest":
                return list(root, album(m, x(r, "album/id")).pictures);
            case "frameRequest":
                return list(root, frame(m, x(r, "frame/id")).showing);
            case "inboxRequest":
                return list(root, frame(m, x(r, "frame/id")).inbox);
            case "createAlbumRequest": {
                if (x(r, "album/name").isEmpty()) throw new IllegalArgumentException("Please enter an album name");
                Album a = new Album(fresh("a", m.albums), x(r, "album/name"));
                m.albums.put(a.id, a);
                return "<createAlbumResponse><album>" + el("name", a.name) + el("id", a.id) + "</album></createAlbumResponse>";
            }
            case "inviteGuestRequest": {
                Frame f = frame(m, x(r, "frame_id"));
                String first = x(r, "guest/firstName");
                String email = x(r, "guest/email");
                if (first.isEmpty() || !email.contains("@")) throw new IllegalArgumentException("Please enter the guest's name and a valid email address");
                invitations.add(new String[]{f.id, first, email});
                return results("inviteGuestResponse", "Invitation sent to " + first + " (" + email + ") for " + f.name);
            }
            case "getReceiverSettingsRequest": {
                Frame f = frame(m, x(r, "receiver/id"));
                b.append("<getReceiverSettingsResponse><receiver>").append(el("id", f.id));
                for (Map.Entry<String, Map<String, String>> s : options.entrySet()) {
                    b.append('<').append(s.getKey()).append('>');
                    for (Map.Entry<String, String> o : s.getValue().entrySet()) {
                        b.append("<option name=\"").append(esc(o.getValue())).append("\" value=\"").append(esc(o.getKey())).append("\">")
                                .append(o.getKey().equals(f.settings.get(s.getKey()))).append("</option>");
                    }
                    b.append("</").append(s.getKey()).append('>');
                }
                return b.append("</receiver></getReceiverSettingsResponse>").toString();
            }
            case "setReceiverSettingsRequest": {
                Frame f = frame(m, x(r, "receiver/id"));
                for (Element e : kids(kids(r, "receiver").get(0), null)) {
                    if (e.getTagName().equals("id")) continue;
                    Map<String, String> o = options.get(e.getTagName());
                    if (o == null || !o.containsKey(e.getTextContent().trim())) {
                        throw new IllegalArgumentException("Unknown setting " + e.getTagName() + " = " + e.getTextContent());
                    }
                    f.settings.put(e.getTagName(), e.getTextContent().trim());
                }
                return results("setReceiverSettingsResponse", "Settings saved for " + f.name);
            }
            case "sendUploadRequest": {
                Upload u = new Upload();
                destinations(m, r, u.albums, u.frames);
                for (Element p : kids(r, "picture")) {
                    u.pictures.add(new String[]{x(p, "partnerPictureId"), x(p, "name"), x(p, "customized")});
                }
                String id = fresh("u", uploads);
                uploads.put(id, u);
                return "<sendResponse><results>" + el("uploadURL", base() + "/upload/" + id) + "</results></sendResponse>";
            }
            case "sendToRequest": {
                List<Album> albums = new ArrayList<>();
                List<Frame> frames = new ArrayList<>();
                destinations(m, r, albums, frames);
                List<Picture> sent = new ArrayList<>();
                for (String id : texts(r, "pictures/contentId")) {
                    if (!pictures.containsKey(id)) throw new IllegalArgumentException("Unknown picture " + id);
                    sent.add(pictures.get(id));
                }
                deliver(sent, albums, frames);
                return results("sendToResponse", "Sent " + sent.size() + " picture(s) to " + (albums.size() + frames.size()) + " destination(s)");
            }
            default:
                throw new IllegalArgumentException("Unknown request " + root);
        }
    }

    private void destinations(Member m, Element r, List<Album> albums, List<Frame> frames) throws Exception {
        for (String id : texts(r, "destinations/album")) albums.add(album(m, id));
        for (String id : texts(r, "destinations/receiver")) frames.add(frame(m, id));
        if (albums.isEmpty() && frames.isEmpty()) throw new IllegalArgumentException("Please choose a destination");
    }

    /** Adds each picture to the albums and to the frames' inboxes, once each. */
    private static void deliver(List<Picture> sent, List<Album> albums, List<Frame> frames) {
        for (Picture p : sent) {
            for (Album a : albums) if (!a.pictures.contains(p)) a.pictures.add(p);
            for (Frame f : frames) if (!f.inbox.contains(p)) f.inbox.add(p);
        }
    }

    private synchronized void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Upload u = uploads.get(ex.getRequestURI().getPath().substring("/upload/".length()));
        Map.Entry<String, byte[]> file = u == null ? null : filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String error = null;
        if (u == null) {
            error = "Unknown upload";
        } else if (file == null || !isImage(file.getValue())) {
            error = "The upload holds no picture";
        } else {
            deliver(List.of(store(fresh("c", pictures), file.getKey(), file.getValue())), u.albums, u.frames);
        }
        send(ex, 200, "text/xml; charset=utf-8", error == null ? "<uploadResponse><results><message>Success</message></results></uploadResponse>"
                : "<uploadResponse><error>" + el("message", error) + "</error></uploadResponse>");
    }

    /** The first multipart part with a filename: its name (without any path) and its bytes, or null. */
    private static Map.Entry<String, byte[]> filePart(String contentType, byte[] body) {
        Matcher bm = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return null;
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(b, delimiter, 0); pos >= 0; ) {
            int start = pos + delimiter.length;
            int next = indexOf(b, delimiter, start);
            int headersEnd = indexOf(b, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) return null;
            Matcher fm = FILENAME.matcher(new String(b, start, headersEnd - start, StandardCharsets.UTF_8));
            if (fm.find()) {
                String name = fm.group(1).substring(Math.max(fm.group(1).lastIndexOf('/'), fm.group(1).lastIndexOf('\\')) + 1);
                return new AbstractMap.SimpleEntry<>(name, Arrays.copyOfRange(b, headersEnd + blank.length, next));
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static boolean isImage(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Scales the picture down to fit 240x180. */
    private static byte[] medium(byte[] data) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
        double scale = Math.min(1, Math.min(240.0 / src.getWidth(), 180.0 / src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return jpeg(dst);
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The reply root the client reads for a request root. */
    private static String reply(String root) {
        if (root.equals("albumsRequest") || root.equals("albumRequest") || root.equals("frameRequest") || root.equals("inboxRequest")) return root;
        if (root.equals("sendUploadRequest")) return "sendResponse";
        return root.endsWith("Request") ? root.substring(0, root.length() - 7) + "Response" : root;
    }

    private static String list(String root, List<Picture> list) {
        StringBuilder b = new StringBuilder("<").append(root).append('>');
        for (Picture p : list) {
            b.append("<picture name=\"").append(esc(p.name)).append("\" content_id=\"").append(esc(p.id)).append("\"/>");
        }
        return b.append("</").append(root).append('>').toString();
    }

    private static String error(String root, String message) {
        return "<" + root + "><error>" + el("message", message) + "</error></" + root + ">";
    }

    private static String results(String root, String message) {
        return "<" + root + "><results>" + el("message", message) + "</results></" + root + ">";
    }

    private Album album(Member m, String id) {
        if (!m.albums.containsKey(id)) throw new IllegalArgumentException("Unknown album " + id);
        return m.albums.get(id);
    }

    private Frame frame(Member m, String id) {
        if (!m.frames.containsKey(id)) throw new IllegalArgumentException("Unknown frame " + id);
        return m.frames.get(id);
    }

    private String fresh(String prefix, Map<String, ?> used) {
        String id;
        do {
            id = prefix + (++seq);
        } while (used.containsKey(id));
        return id;
    }

    private String x(Element r, String path) throws Exception {
        return xpath.evaluate(path, r).trim();
    }

    /** The non-empty texts of the nodes at path. */
    private List<String> texts(Element r, String path) throws Exception {
        NodeList nodes = (NodeList) xpath.evaluate(path, r, XPathConstants.NODESET);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!nodes.item(i).getTextContent().trim().isEmpty()) out.add(nodes.item(i).getTextContent().trim());
        }
        return out;
    }

    /** The child elements named tag, or all child elements when tag is null. */
    private static List<Element> kids(Element e, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) out.add((Element) n);
        }
        return out;
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static class Picture {
        final String id, name;
        final byte[] data;

        Picture(String id, String name, byte[] data) {
            this.id = id;
            this.name = name;
            this.data = data;
        }
    }

    private static class Album {
        final String id, name;
        final List<Picture> pictures = new ArrayList<>();

        Album(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Frame {
        final String id, name, type, udp, xmpp;
        final List<Picture> showing = new ArrayList<>();
        final List<Picture> inbox = new ArrayList<>();
        final Map<String, String> settings = new HashMap<>();

        Frame(Element f) {
            id = f.getAttribute("id");
            name = f.getAttribute("name");
            type = f.getAttribute("type");
            udp = f.getAttribute("udpEnabled");
            xmpp = f.getAttribute("xmppEnabled");
        }
    }

    private static class Member {
        final String username, password, firstname, maxWidth, maxHeight;
        final Map<String, Album> albums = new LinkedHashMap<>();
        final Map<String, Frame> frames = new LinkedHashMap<>();
        /** Name, id, frame count. */
        final List<String[]> groups = new ArrayList<>();

        Member(Element e) {
            username = e.getAttribute("username");
            password = e.getAttribute("password");
            firstname = e.getAttribute("firstname");
            maxWidth = e.getAttribute("imageMaxWidth");
            maxHeight = e.getAttribute("imageMaxHeight");
        }
    }

    /** What a sendUploadRequest recorded: destinations and pictures (partnerPictureId, name, customized). */
    private static class Upload {
        final List<Album> albums = new ArrayList<>();
        final List<Frame> frames = new ArrayList<>();
        final List<String[]> pictures = new ArrayList<>();
    }
}

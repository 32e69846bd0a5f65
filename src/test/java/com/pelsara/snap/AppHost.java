package com.pelsara.snap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.imageUtils.MemoryCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.cws.PhotoService;
import stubs.media.MediaStoreStub;

/**
 * Plays the device's part for the tests and the start: the photo service replacement, the phone's
 * gallery, granted permissions, and the activities Android would start.
 */
public final class AppHost {

    public static final String USER = "demo_user";
    public static final String PASSWORD = "demo1234";

    private static PhotoService server;
    private static File gallery;
    private static int port;

    private AppHost() {
    }

    /**
     * A freshly seeded photo service on the same address, a gallery of two buckets and a new
     * process state for the app.
     */
    public static void start() throws Exception {
        if (server == null) {
            server = PhotoService.start(0);
            port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
            System.setProperty("cws.url", server.url());
        } else {
            server.stop();
            server = PhotoService.start(port);
        }
        gallery = Files.createTempDirectory("gallery").toFile();
        writeImage(new File(gallery, "Camera/IMG_0001.jpg"), Color.ORANGE);
        writeImage(new File(gallery, "Camera/IMG_0002.jpg"), Color.CYAN);
        writeImage(new File(gallery, "Holidays/IMG_0100.jpg"), Color.MAGENTA);
        MediaStoreStub.setFolder(gallery);
        Robolectric.buildContentProvider(MediaStoreStub.class).create("media");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Field instance = PELSARAWebServices.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((PELSARAWebServices) instance.get(null)).getRequestQueue().stop();
            instance.set(null, null);
        }
        MemoryCache.getInstance().evictAll();
        StoreUserInformation.mPrefs = null;
        StoreUserInformation.clearSentPhotos();
        StoreUserInformation.setFrames(new ArrayList<>());
        StoreUserInformation.setGuestFrames(new ArrayList<>());
        StoreUserInformation.setAlbums(new ArrayList<>());
        StoreUserInformation.setGroups(new ArrayList<>());
    }

    /**
     * The path of a gallery picture by its file name.
     */
    public static String galleryFile(String name) {
        for (File bucket : gallery.listFiles()) {
            if (new File(bucket, name).isFile()) {
                return new File(bucket, name).getPath();
            }
        }
        return null;
    }

    private static void writeImage(File file, Color color) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
        graphics.dispose();
        ImageIO.write(image, "jpg", file);
    }

    /**
     * Takes the photo service off the network as the app sends its given request from now on (1
     * for the next), as a phone that loses its connection.
     */
    public static void stopServerAtRequest(int request) {
        AtomicInteger sent = new AtomicInteger();
        PELSARAWebServices.getInstance(app()).getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED && sent.incrementAndGet() == request) {
                server.stop();
            }
        });
    }

    /**
     * The requests sent from now on that have not yet been answered and handed to the app.
     */
    public static Set<Object> requestsFromNowOn() {
        Set<Object> sent = ConcurrentHashMap.newKeySet();
        PELSARAWebServices.getInstance(app()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                sent.remove(request);
            }
        });
        return sent;
    }

    public static String serverUrl() {
        return server.url();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Runs the main looper, where Volley, Glide and broadcasts deliver, until the condition holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the given one asked Android to start, as the system would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Binds UploadService the way Android does when a screen asks for it.
     */
    public static void provideUploadService() {
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), UploadService.class), service.onBind(null));
    }

    /**
     * Signs in through LoginActivity as a user does and returns the main screen it opens.
     */
    public static MainActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.sign_in_name_text_view)).setText(USER);
        ((TextView) login.findViewById(R.id.password_text_view)).setText(PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil("MainActivity to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = startNext(login, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Taps a row of the main screen's drawer by its text, as a finger would.
     */
    public static void clickDrawer(MainActivity main, String group, String child) {
        ExpandableListView list = (ExpandableListView) ((ViewGroup) main.findViewById(R.id.navigation_drawer)).getChildAt(0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<?> children = (List<?>) adapter.getChild(g, 0);
            if (adapter.getGroup(g).equals(group) && children.contains(child)) {
                int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, children.indexOf(child)));
                list.performItemClick(null, position, 0);
                waitUntil("the main looper", () -> true);
                return;
            }
        }
        throw new AssertionError("no drawer row " + group + " > " + child);
    }

    /**
     * Touches a grid item, down and up, or held for a long press.
     */
    public static void tap(RecyclerView grid, int position, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = grid.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown views, one a line, in layout order.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            text.append('[').append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

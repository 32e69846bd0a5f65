package com.pelsara.snap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a device would: the photo service replacement and the phone's gallery come
 * up, the launcher activity starts, the seeded member signs in, and what the main screen shows is
 * printed. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        System.out.println("--- " + login.getTitle() + " ---\n" + AppHost.screenText(login.getWindow().getDecorView()));
        MainActivity main = AppHost.signIn();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("--- signed in as " + AppHost.USER + " ---\n" + AppHost.screenText(main.getWindow().getDecorView()));
        main.openNavigationDrawer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("--- drawer ---\n" + AppHost.screenText(main.findViewById(R.id.navigation_drawer)));
    }
}

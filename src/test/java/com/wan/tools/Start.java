package com.wan.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.belnofen.downloadtools.user.AccountTestBase;
import com.wan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in, points the host setting at it, launches
 * an activity of the manifest (property start.activity, default the launcher) in Robolectric,
 * draws it to target/screen.png and prints the texts shown. For the launcher, the second tab goes
 * to target/screen-tab2.png too. The screens that read the stored user (UserActivity, VipActivity)
 * open logged in, as their users reach them. Not part of the test run (pom.xml's surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("wan.host", server.base());
        System.out.println("server stand-in at " + server.base());
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) name = "com.belnofen.downloadtools.ui.activity.HomeActivity";
        if (name.endsWith(".ui.user.UserActivity") || name.endsWith(".ui.user.VipActivity")) {
            String user = "start" + System.currentTimeMillis() % 1000000;
            AccountTestBase.login(user, "start-pass");
            System.out.println("logged in as " + user);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
        show(activity, "target/screen.png");
        ViewPager2 pager = activity.findViewById(com.belnofen.downloadtools.R.id.pager);
        if (pager != null) {
            pager.setCurrentItem(1, false);
            show(activity, "target/screen-tab2.png");
        }
        server.stop();
    }

    private static void show(Activity activity, String png) throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " → " + png);
        texts(root);
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}

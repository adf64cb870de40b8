package com.bradevik.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): Robolectric stands in for the phone. Starts the manifest's launcher
 * activity against the backend stand-in, plays Android's part of starting the activities the app
 * asks for, lets it run a few seconds, prints the activity on screen and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ShopTestCase {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in on 127.0.0.1:" + PORT + ", account " + server.adminAccount
                + ", original password " + server.adminPassword);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
        System.out.println("On screen: " + activity.getClass().getName());
        System.out.println("Picture: " + screenshot(activity).getAbsolutePath());
    }

    /** Draws the activity's window and the popups and dialogs shown since it came, into one PNG. */
    static File screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View view : views.subList(views.indexOf(decor), views.size())) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0
                    || view != decor && params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
            int gravity = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int y = gravity == Gravity.BOTTOM ? bitmap.getHeight() - view.getHeight()
                    : gravity == Gravity.TOP || view.getHeight() == bitmap.getHeight() ? 0 : (bitmap.getHeight() - view.getHeight()) / 2;
            canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, y);
            view.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

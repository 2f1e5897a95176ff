/*
 * Runs the app in Robolectric against a local verification server replacement and captures its
 * launcher screen. The server's URL goes into the system property that RequestManager.rewrite
 * reads, so every Volley request is sent to that server's scheme, host and port instead of the one
 * in its URL. The property must be set before the activity starts, so that requests made during
 * startup are already redirected. The launcher activity is found through the package manager,
 * driven until visible, and its main looper is drained. The visible texts of its view tree are
 * then printed, and the drawn window is written out as a PNG.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.network.RequestManager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.VerificationServer;

/**
 * The start (not a test, it asserts nothing): the app in Robolectric, its host here, with the
 * verification server replacement running on 127.0.0.1 and the app pointed at it. It opens the
 * launcher activity, prints the screen's visible texts and writes a picture of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        VerificationServer server = new VerificationServer(0).start();
        System.setProperty(RequestManager.SERVER_PROPERTY, server.url());
        System.out.println("Verification server replacement at " + server.url());

        // The launch intent comes from the manifest of the app under Robolectric, so whichever
        // activity is declared as launcher is opened without naming it here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, and visible attaches its
        // window so the decor view is laid out with a real size.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs the tasks already posted to the main looper, so work queued during startup shows in
        // the texts and the picture.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + launcher.getSimpleName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException when the width or height is 0, so the decor
        // view must have been laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and opening the stream fails
        // if the target directory does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth-first, children in their index order.
     */
    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // This also matches subclasses such as buttons and edit fields, printed under their
        // runtime class name.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint. An edit field with no text and the hint
            // "Email" prints that hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

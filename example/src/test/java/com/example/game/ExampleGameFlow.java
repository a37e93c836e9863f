package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.LanravoTestHost;
import com.lanravo.react.ReactHomeHelper;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.standin.StandInServer;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.LanravoBaseActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the example game as a person would on a fresh device: the stand-in server on the address the
 * game's manifest names, the game's activity, its Play button, and then every activity the SDK
 * starts, in turn, until the wanted one shows. Each screen a user sees for a while is handed to a
 * {@link ScreenListener}.
 */
final class ExampleGameFlow implements AutoCloseable {

    /** The port of the manifest's lanravo_server_url (http://qa.platform.example:8765). */
    static final int PORT = 8765;
    /** How long (on the app's clock) a screen stays unchanged before it counts as seen. */
    private static final long SETTLE_MS = 2500;

    /**
     * Called once for each screen that settled. A screen that is left before settling is still
     * reported once as the app moves on.
     */
    interface ScreenListener {
        void onScreen(Activity activity);
    }

    final StandInServer server;
    final Application app;
    /**
     * The activity in front. It is replaced each time the app starts another one.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Kept between frames and made again only when the window's size changes.
     */
    private Bitmap display;

    /** A fresh process of the game and its server; the intro slides run introSeconds in all. */
    ExampleGameFlow(int introSeconds) throws IOException {
        // The SDK keeps process-wide singletons; this run's application needs new ones. The game's
        // meta-data, icon and backup flag are its manifest's (example/AndroidManifest.xml).
        LanravoTestHost.resetSingletons();
        // The server's OTA files (the theme images the SDK fetches from it) are the SDK's packaged assets.
        server = new StandInServer(PORT, new File("src/main/assets")).start();
        // The slides' length comes from the server's settings, so a short intro keeps the run to
        // Home brief.
        server.putSetting("intro.video.length", String.valueOf(introSeconds));

        app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID, and the user grants storage when asked.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d12e4b786");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LanravoTestHost.startPicasso();
        // Frames come when the clock reaches them, as on a device, instead of moving the clock on.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the game, as its launcher icon does. */
    Activity startGame() {
        // setup() creates, starts, resumes and shows the activity, so its views are laid out
        // before surfaces are given.
        current = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Lets the work posted during start-up run before surfaces are handed out.
        idle(50);
        giveSurfaces(current.get());
        return current.get();
    }

    /**
     * Presses the button with this text on the current screen: a finger down and up at its place,
     * delivered to the activity as Android delivers a touch.
     */
    void press(String text) {
        View root = content(current.get());
        for (Button button : views(root, Button.class)) {
            if (text.contentEquals(button.getText())) {
                // The button's bounds, moved into root's coordinates.
                // offsetDescendantRectToMyCoords throws IllegalArgumentException if the button is
                // not under root.
                Rect place = new Rect(0, 0, button.getWidth(), button.getHeight());
                ((ViewGroup) root).offsetDescendantRectToMyCoords(button, place);
                // Down and up share one down time, as one gesture must. Event time is read for
                // each event because idle moves the clock.
                long now = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent touch = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action,
                            place.exactCenterX(), place.exactCenterY(), 0);
                    current.get().dispatchTouchEvent(touch);
                    touch.recycle();
                    // A click is posted on ACTION_UP, so idling lets it run before the caller goes
                    // on.
                    idle(50);
                }
                return;
            }
        }
        throw new AssertionError("no button \"" + text + "\" on " + current.get().getClass().getSimpleName());
    }

    /**
     * What the activity shows: for a game on the SDK's base activity, the game's own view, which
     * the SDK hosts on its virtual display (the activity's window only mirrors it).
     */
    static View content(Activity activity) {
        // Read by reflection. Until the base activity holds a game view, the window's decor view
        // is used.
        View game = activity instanceof LanravoBaseActivity ? ReflectionHelpers.getField(activity, "mGameViewHolder") : null;
        return game != null ? game : activity.getWindow().getDecorView();
    }

    /** The display gives each laid-out surface view its surface, as Android does once it shows. */
    private static void giveSurfaces(Activity activity) {
        for (SurfaceView view : views(activity.getWindow().getDecorView(), SurfaceView.class)) {
            // Uses the size the view has after layout; a view that has not been laid out gets 0 by
            // 0.
            shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        // The base activity shows the game's view on its display once its GL thread has set up.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!content(activity).isAttachedToWindow()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game's view is not shown on " + activity.getClass().getSimpleName());
            }
            idle(50);
        }
    }

    /**
     * Runs the app, following the activities it starts, until an activity of this type has shown
     * for a while or the time (real seconds) is up. Returns the activity shown last.
     */
    Activity runUntil(Class<? extends Activity> wanted, int seconds, ScreenListener listener) throws Exception {
        // The deadline is in real time, while the app's clock moves only by what idle() adds.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        // The screen the caller acted on has been seen.
        String shown = signature(current.get());
        long since = SystemClock.uptimeMillis();
        // Starting as seen keeps the caller's own screen from being reported again; it must change
        // first.
        boolean seen = true;
        while (System.currentTimeMillis() < deadline) {
            // 10 ms of app time per step, so an unchanged screen settles after about 250 steps
            // (2500 / 10).
            idle(10);
            frame();
            // Taking the intent removes it from the queue, so each started activity is followed
            // once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (!seen) {
                    listener.onScreen(current.get());
                }
                leave();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Built from the started intent, so the activity sees its extras, such as the flag
                // the game checks for a match.
                current = Robolectric.buildActivity(type, next).setup();
                giveSurfaces(current.get());
                // null never equals a signature, so the new activity's first screen starts the
                // settle timer.
                shown = null;
                continue;
            }
            String screen = signature(current.get());
            if (!screen.equals(shown)) {
                shown = screen;
                since = SystemClock.uptimeMillis();
                seen = false;
            } else if (!seen && SystemClock.uptimeMillis() - since >= SETTLE_MS) {
                seen = true;
                listener.onScreen(current.get());
                // The wanted type ends the run only once one of its screens has settled. Otherwise
                // the loop runs to the deadline.
                if (wanted.isInstance(current.get())) {
                    break;
                }
            }
        }
        return current.get();
    }

    /**
     * Joins a match of this new tournament as the home UI does: the server's join answer and the
     * tournament go to ReactVersusManagerModule.passControlToPublisherForJoin. Returns the match.
     */
    JsonObject join(String tournamentJson) throws IOException {
        JsonObject tournament = server.addTournament(tournamentJson);
        JsonObject match = call("POST", "/v1/users/" + userId() + "/matches?transactionId=join-1",
                "{\"tournament\":\"" + tournament.get("id").getAsString() + "\"}").getAsJsonObject();
        // Called straight on the native module, as the bridge would call it, with the JSON turned
        // into bridge maps.
        ReactHomeHelper.reactContext().getNativeModule(ReactVersusManagerModule.class)
                .passControlToPublisherForJoin(toMap(tournament), toMap(match));
        return match;
    }

    String userId() {
        return LanravoUserPreferences.instance(app).getUser().getId();
    }

    /** Calls the server as the signed-in player (the stored grant); json null sends no body. */
    JsonElement call(String method, String path, String json) throws IOException {
        // OkHttp accepts a null body for GET, but POST requires one.
        Request request = new Request.Builder().url(server.getUrl() + path)
                .header("Authorization", "Bearer " + LanravoPreferences.instance(app).getGrant().accessToken)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is parsed whatever the status, so an error answer comes back as its JSON.
            return JsonParser.parseString(response.body().string());
        }
    }

    /** JSON as the React bridge hands it to a native module. */
    private static WritableMap toMap(JsonObject json) {
        WritableMap map = Arguments.createMap();
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonNull()) {
                map.putNull(field.getKey());
            } else if (value.isJsonObject()) {
                map.putMap(field.getKey(), toMap(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                WritableArray array = Arguments.createArray();
                for (JsonElement each : value.getAsJsonArray()) {
                    // Array items must be objects; getAsJsonObject throws IllegalStateException
                    // for any other element.
                    array.pushMap(toMap(each.getAsJsonObject()));
                }
                map.putArray(field.getKey(), array);
            } else if (value.getAsJsonPrimitive().isNumber()) {
                // Every number goes over as a double, as the bridge carries numbers: an id of 77
                // arrives as 77.0.
                map.putDouble(field.getKey(), value.getAsDouble());
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                map.putBoolean(field.getKey(), value.getAsBoolean());
            } else {
                map.putString(field.getKey(), value.getAsString());
            }
        }
        return map;
    }

    /** The current activity goes to the back, or away when it has finished itself. */
    private void leave() {
        Activity activity = current.get();
        // Paused and stopped, as when sent to the back. It is destroyed only if it finished
        // itself.
        current.pause().stop();
        if (activity.isFinishing()) {
            current.destroy();
        }
    }

    /**
     * Draws the current screen, as the display does each frame; Robolectric draws nothing by
     * itself, and scrolls (the slides' pager) move on only while their view is drawn.
     */
    private void frame() {
        View decor = current.get().getWindow().getDecorView();
        // A window with no size yet is skipped, since Bitmap.createBitmap rejects a zero width or
        // height.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (display == null || display.getWidth() != decor.getWidth() || display.getHeight() != decor.getHeight()) {
                display = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(display));
        }
    }

    /** Runs what is due on the main looper, moving its clock on by this much, and lets replies land. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // One real millisecond lets other threads, such as network replies and the GL thread,
            // post their results before the next idle.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The activity, the fragments on screen and the position of any pager: what tells screens apart. */
    static String signature(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        for (String fragment : fragments(activity)) {
            screen.append(' ').append(fragment);
        }
        for (ViewPager pager : views(activity.getWindow().getDecorView(), ViewPager.class)) {
            // Math.max avoids a division by zero before layout. Width 1080 with scrollX 2160 gives
            // "page 2", and scrollX 2000 gives "page 1 moving".
            int width = Math.max(1, pager.getWidth());
            screen.append(" page ").append(pager.getScrollX() / width);
            if (pager.getScrollX() % width != 0) {
                screen.append(" moving");
            }
        }
        return screen.toString();
    }

    /** The fragments whose views are on screen, outermost first. */
    static List<String> fragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            addFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
        }
        return names;
    }

    private static void addFragments(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            // Children are visited only under a fragment that is itself on screen, which keeps the
            // outermost-first order.
            if (fragment.isVisible() && onScreen(fragment.getView())) {
                names.add(fragment.getClass().getSimpleName());
                addFragments(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    /** The texts on screen, in the order of the view tree. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(content(activity), TextView.class)) {
            if (view.getText().length() > 0 && onScreen(view)) {
                // Newlines become spaces, so "Practice duel\nScore: 0" is matched as one string.
                texts.add(view.getText().toString().replace('\n', ' '));
            }
        }
        return texts;
    }

    /** Shown, inside the window, and not faded out (a pager fades the pages it moves off). */
    private static boolean onScreen(View view) {
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        // Climbs the parents up to the view root. A fully transparent ancestor hides the view even
        // while isShown is true.
        for (Object each = view; each instanceof View; each = ((View) each).getParent()) {
            // Only alpha exactly 0 counts as hidden; a partly faded view is still on screen.
            if (((View) each).getAlpha() == 0) {
                return false;
            }
        }
        return true;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Pre-order, so a group comes before its children, in the order of the view tree.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    @Override
    public void close() {
        // Only the server is stopped. The next flow's constructor resets the singletons.
        server.stop();
    }
}

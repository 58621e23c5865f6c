/*
 * Checks that launching the app as a launcher would opens AIRAppEntry, that the runtime wrapper is
 * bound to that activity with its camera view attached, and that pause and resume reach a wrapper
 * listener only while it is registered. Other tests call launch() when they need a running app.
 */
package air.com.littlebigplay.games.premium.wordseverywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AIRAppEntryTest
{
    /** Starts the app as a launcher does: the activity of the manifest's launch intent. */
    public static ActivityController<Activity> launch()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the activity that the manifest marks as the launcher entry, so
        // the test follows the manifest rather than a hard-coded class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<Activity> launched = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its content
            // view is attached to a window on return.
            return Robolectric.buildActivity(launched, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherStartsAIRAppEntryWithTheRuntimeWrapper()
    {
        ActivityController<Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof AIRAppEntry);

        // The static accessor returns the most recently created wrapper, which onCreate made
        // during launch().
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        assertSame(activity, wrapper.getActivity());
        assertTrue(wrapper.getCameraView().isAttachedToWindow());

        List<ActivityState> states = new ArrayList<>();
        AndroidActivityWrapper.StateChangeCallback cb = new AndroidActivityWrapper.StateChangeCallback() {
            @Override public void onActivityStateChanged(ActivityState newState) { states.add(newState); }
            @Override public void onConfigurationChanged(Configuration newConfig) {}
        };
        wrapper.addActivityStateChangeListner(cb);
        // One pause and resume while registered should record PAUSED then RESUMED; the pause after
        // removal must add nothing, so exactly two states are expected.
        controller.pause().resume();
        wrapper.removeActivityStateChangeListner(cb);
        controller.pause();
        assertEquals(Arrays.asList(ActivityState.PAUSED, ActivityState.RESUMED), states);
    }
}

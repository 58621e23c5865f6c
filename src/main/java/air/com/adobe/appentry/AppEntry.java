/*
 * Hosts the runtime in an Android activity: onCreate builds the runtime's activity wrapper and
 * shows its camera view, and later resume and pause events are passed on to the wrapper.
 */
package air.com.adobe.appentry;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;

public class AppEntry extends Activity
{
    private AndroidActivityWrapper mActivityWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The wrapper must exist before setContentView, and onResume and onPause both use this
        // field, so they rely on onCreate running first.
        mActivityWrapper = AndroidActivityWrapper.CreateAndroidActivityWrapper(this);
        setContentView(mActivityWrapper.getCameraView());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mActivityWrapper.onActivityStateChanged(AndroidActivityWrapper.ActivityState.RESUMED);
    }

    @Override
    protected void onPause()
    {
        mActivityWrapper.onActivityStateChanged(AndroidActivityWrapper.ActivityState.PAUSED);
        super.onPause();
    }
}

// Stand-in for the app runtime's activity wrapper (the runtime is the host program and is not part of this project).
// It holds only what AppEntry and AndroidCameraImpl2 use: the activity, its camera view and the state listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper
{
    public enum ActivityState { RESUMED, PAUSED }

    public interface StateChangeCallback
    {
        void onActivityStateChanged(ActivityState newState);
        void onConfigurationChanged(Configuration newConfig);
    }

    private static AndroidActivityWrapper sWrapper;

    private final Activity mActivity;
    private final SurfaceView mCameraView;
    private final List<StateChangeCallback> mStateChangeListeners = new ArrayList<>();

    private AndroidActivityWrapper(Activity activity)
    {
        mActivity = activity;
        mCameraView = new SurfaceView(activity);
    }

    public static AndroidActivityWrapper CreateAndroidActivityWrapper(Activity activity)
    {
        sWrapper = new AndroidActivityWrapper(activity);
        return sWrapper;
    }

    public static AndroidActivityWrapper GetAndroidActivityWrapper()
    {
        return sWrapper;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public SurfaceView getCameraView()
    {
        return mCameraView;
    }

    public void addActivityStateChangeListner(StateChangeCallback cb)
    {
        if (!mStateChangeListeners.contains(cb))
            mStateChangeListeners.add(cb);
    }

    public void removeActivityStateChangeListner(StateChangeCallback cb)
    {
        mStateChangeListeners.remove(cb);
    }

    public void onActivityStateChanged(ActivityState newState)
    {
        for (StateChangeCallback cb : new ArrayList<>(mStateChangeListeners))
            cb.onActivityStateChanged(newState);
    }
}

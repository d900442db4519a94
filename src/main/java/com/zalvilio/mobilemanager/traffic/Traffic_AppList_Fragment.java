/*
 * Inflates R.layout.traffic_activity as its only view and writes a debug log entry under the tag
 * Traffic_AppList_Fragment for each lifecycle callback it overrides, some through logLifecycle and
 * the rest directly.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilio.mobilemanager.R;

public class Traffic_AppList_Fragment  extends Fragment{
    
    @Override
    public void onAttach(Activity activity) {
      // Logs before calling super, unlike onCreate, onResume, onPause and onDetach, which log
      // after it.
      logLifecycle("onAttach");
      super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       Log.d("Traffic_AppList_Fragment", "onCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Traffic_AppList_Fragment", "onCreateView");
      // attachToRoot is false because the fragment manager adds the returned view to container
      // itself.
      View updateFragment = inflater.inflate(R.layout.traffic_activity, container, false);
      return updateFragment; 
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      logLifecycle("onActivityCreated");
      super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
      logLifecycle("onStart");
      super.onStart();
    }
    
    @Override
    public void onResume() {
       super.onResume();
        Log.d("Traffic_AppList_Fragment", "onResume");
    }
    
    @Override
    public void onPause() {
       super.onPause();
        Log.d("Traffic_AppList_Fragment", "onPause");
    }
    
    @Override
    public void onStop() {
      logLifecycle("onStop");
      super.onStop();
    }
    
    @Override
    public void onDestroyView() {
      logLifecycle("onDestroyView");
      super.onDestroyView();
    }

    
    @Override
    public void onDetach() {
       super.onDetach();
        Log.d("Traffic_AppList_Fragment", "onDetach");
    }


    
    /**
     * Prefixes the callback name with a marker so these entries stand out among the direct log
     * calls.
     */
    private static final void logLifecycle(String lifeCycle) {
      Log.d("Traffic_AppList_Fragment", "###############>>>>>>   " + lifeCycle);
    }

}

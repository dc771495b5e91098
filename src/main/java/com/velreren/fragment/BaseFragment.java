/*
 * An abstract fragment base that gives each subclass an options menu inflated from R.menu.main. It
 * treats the home item as a back press on the host activity and offers an empty onClicked for
 * subclasses to override.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.velreren.publicLib.R;

public abstract class BaseFragment extends Fragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }
    
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().onBackPressed();
            return true;
        default:
            // Other items go to the base class, which does not handle them.
            return super.onOptionsItemSelected(item);
        }
    }

    /** A click the hosting activity passes on (ModulesActivity.onClicked). */
    public void onClicked(View view) {
    }
}

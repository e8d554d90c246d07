package net.lanranor.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;

/**
 * Tab strip (R.id.tabs) over a pager (R.id.pages), declared in the right drawer of the main
 * screen; MainActivity fills both. Tab fragments nested here leave the action bar alone.
 */
public class ViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_view_pager, container, false);
    }
}

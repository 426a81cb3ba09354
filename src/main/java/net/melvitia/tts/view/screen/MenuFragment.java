/*
 * Shows the home menu screen as a fragment by inflating its layout. The layout is not attached to
 * the container, because the fragment manager adds the view itself. It adds no listeners or state.
 */
package net.melvitia.tts.view.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.melvitia.tts.R;

public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_home_menu, container, false);

        return fragment;
    }
}

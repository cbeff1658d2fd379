/*
 * Shows a news item in a dialog fragment built on HtmlViewFragment. The inflated news layout
 * supplies a back button and title and body text views, and both text views go with the "url"
 * argument to a NewsLoaderTask. The back key and the back button both go through catchBackButton,
 * which may forward back presses to native code before this fragment closes or hands back to the
 * activity.
 */
package com.cylafen.emergencymobile.userinterface;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.NativeLibrary;

public class NewsViewFragment extends HtmlViewFragment
{
    private TextView textTitle;
    private TextView textNewsText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.news, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Arguments must be set before the view is created: "url" is read below, and both flags
        // default to false when absent.
        this.disableNavigation = getArguments().getBoolean("disableNavigation", false);
        backbutton = view.findViewById(R.id.htmlBackButton);
        backbutton.setOnClickListener(this);
        textTitle = view.findViewById(R.id.textNewsTitle);
        textNewsText = view.findViewById(R.id.textNewsText);

        NewsLoaderTask newsLoaderTask = new NewsLoaderTask();
        newsLoaderTask.init(textTitle, textNewsText);
        newsLoaderTask.execute(new String[]{getArguments().getString("url")});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Always returns false, so both callers always go on to close this fragment. With
     * disableNavigation set, it first forwards one back press to native code, or two when
     * sendDoubleBack is true.
     */
    @Override
    public boolean catchBackButton() {
        if(disableNavigation){
            NativeLibrary.onBackPressed();
            if(getArguments().getBoolean("sendDoubleBack", false)) {
                NativeLibrary.onBackPressed();
            }
        }
        return false;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Only a released back key closes the fragment, but true is returned for every key, so no
        // key reaches the dialog's default handling.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if(!catchBackButton()) {
                dismissAllowingStateLoss();
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        EmergencyActivity activity = ((EmergencyActivity) getActivity());
        // Over a visible GL fragment this closes like a dialog; otherwise the activity's own back
        // handling takes over after catchBackButton.
        if(activity.mGlFragment.isVisible()) {
            if (!catchBackButton()) {
                dismissAllowingStateLoss();
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        } else {
            if(!catchBackButton())
                activity.onBackPressed();
        }
    }
}

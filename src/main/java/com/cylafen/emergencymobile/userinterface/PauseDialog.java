/*
 * Shows a full-screen, non-cancelable pause menu over the game, and one click listener handles its
 * resume, restart, settings, help and quit buttons. The back key arrives through onKey and, like
 * the resume button, forwards a back press to native code and dismisses the dialog. Restart and
 * quit each ask for confirmation in an AlertDialog. Its listener changes game state and then
 * closes the pause menu through the static GLFragment.pauseMenu reference. getRidOfIt looks that
 * dialog up again under the "pause" tag. Soundmanager sounds are released on every resume and
 * after a confirmed restart or quit.
 */
package com.cylafen.emergencymobile.userinterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.Soundmanager;
import com.cylafen.emergencymobile.utility.Utility;

public class PauseDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    Button resumeButton;
    Button helpButton;
    Button quitButton;
    Button settingsButton;
    Button restartButton;
    private View view;
    int resource = 0;
    /**
     * Set while a quit confirmation click is handled, so a second click arriving during that
     * handling is ignored; both the yes and no branches clear it again.
     */
    private boolean quitMenuOpen;

    public PauseDialog() {
        this.quitMenuOpen = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no title bar and cancelling disabled, back does not cancel the dialog by itself, so
        // back presses are left to onKey.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Show the dialog unfocusable with the activity's system UI flags, then make it focusable once shown
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView()
                        .getSystemUiVisibility());

        getDialog().setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Once the dialog is shown, clearing FLAG_NOT_FOCUSABLE lets its buttons
                        // and the back key receive input. updateViewLayout then reapplies the
                        // window attributes to the shown window.
                        getDialog().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager wm = (WindowManager) getActivity()
                                .getSystemService(Context.WINDOW_SERVICE);
                        wm.updateViewLayout(getDialog().getWindow()
                                .getDecorView(), getDialog().getWindow()
                                .getAttributes());
                    }
                });
        // A transparent window background leaves only the inflated pause layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.pausemenu, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog. Otherwise the window is
        // stretched to fill the screen once super.onStart has run.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the drawables of the inflated layout once the view hierarchy has been torn
        // down.
        Utility.unbindDrawables(view, "PauseDialog");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Repeats the dialog settings on the fragment, so DialogFragment also treats the dialog as
        // non-cancelable and shown as a dialog.
        setCancelable(false);
        setShowsDialog(true);

        resumeButton = (Button) view.findViewById(R.id.pausemenuResumeButton);
        helpButton = (Button) view.findViewById(R.id.pausemenuHelpButton);
        quitButton = (Button) view.findViewById(R.id.PauseMenuQuit);
        settingsButton = (Button) view.findViewById(R.id.PauseMenuSettings);
        restartButton = (Button) view.findViewById(R.id.PauseMenuRestart);
        // Texts are set before the listeners are attached. Only resume and help are localized; the
        // other buttons keep the text from the layout.
        setLocalizedTexts();

        resumeButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Public and null-guarded, so it can run whether or not the buttons have been looked up.
     * onResume calls it again, so the texts are re-read each time the menu resumes.
     */
    public void setLocalizedTexts() {
        if (resumeButton != null)
            resumeButton.setText(NativeLibrary
                    .getLocalizedStringFromTagString("ID_MENU_PAUSE_CONTINUE"));
        if (helpButton != null)
            helpButton.setText(NativeLibrary
                    .getLocalizedStringFromTagString("ID_MENU_PAUSE_HELP"));
    }

    @Override
    public void onResume() {
        super.onResume();
        setLocalizedTexts();
        // Sounds held by Soundmanager are released each time the pause menu resumes.
        Soundmanager.releaseAll();
    }

    @Override
    public void onClick(View v) {
        // Every button plays the click sound before its own action.
        EmergencyActivity.playClickSound();

        if (v == resumeButton) {
            // Resume takes the same steps as catchBackButton: one back press to native code, then
            // dismiss.
            NativeLibrary.onBackPressed();
            dismiss();

        } else if (v == restartButton) {
            // which is BUTTON_POSITIVE for the yes button and BUTTON_NEGATIVE for the no button
            // set on the builder below.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The renderer's loading flag is reset before native code restarts the
                            // level. The confirmation closes first, then the pause menu through
                            // the static reference, and sounds are released last.
                            GLRenderer.hasEverStartedLoading = false;
                            NativeLibrary.restartLevel();
                            dialog.dismiss();
                            GLFragment.pauseMenu.getRidOfIt();
                            Soundmanager.releaseAll();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_PAUSE_RESTART_QUERY"))
                    .setPositiveButton(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_YES"), dialogClickListener)
                    .setNegativeButton(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_NO"), dialogClickListener).show();
        } else if (v == settingsButton) {
            SettingsFragment settingsFragment = new SettingsFragment();
            // Settings and help open as further dialogs on top of this one, which stays open
            // beneath them.
            settingsFragment.show(getFragmentManager(), "settings");
        } else if (v == helpButton) {
            HtmlViewFragment htmlViewFragment = new HtmlViewFragment();
            Bundle data = new Bundle();
            // The help page path is passed in the "url" argument, the same key that
            // NewsViewFragment reads from its arguments.
            data.putString("url", "html/library/main.html");
            htmlViewFragment.setArguments(data);
            htmlViewFragment.show(getFragmentManager(), "help");

        } else if (v == quitButton) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ignores any click that arrives while an earlier quit click is still being
                    // handled.
                    if (!quitMenuOpen) {
                        quitMenuOpen = true;
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ((EmergencyActivity) getActivity()).replaceFragment(((EmergencyActivity) getActivity()).mMenuFragment, true);
                                dialog.dismiss();
                                quitMenuOpen = false;
                                GLFragment.pauseMenu.getRidOfIt();
                                Soundmanager.releaseAll();
                                EmergencyActivity.playBackgroundSound();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                quitMenuOpen = false;
                                break;
                        }
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_PAUSE_QUIT_QUERY"))
                    .setPositiveButton(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_YES"), dialogClickListener)
                    .setNegativeButton(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_NO"), dialogClickListener).show();
        }
    }

    /**
     * Used for the back key: one back press to native code, then dismiss, the same as the resume
     * button.
     */
    public void catchBackButton() {
        NativeLibrary.onBackPressed();
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Acts on the key release only, so a single back press runs catchBackButton once.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {

            catchBackButton();

        }
        // True is returned for every key, so no key event reaches the dialog's default handling,
        // not even keys other than back.
        return true;
    }

    public void getRidOfIt() {
        try {
            // Looks the dialog up by the "pause" tag instead of using this, so it acts on whatever
            // instance the fragment manager holds under that tag. If there is none, or the lookup
            // throws, the exception is swallowed and nothing happens.
            PauseDialog prev = (PauseDialog) getFragmentManager()
                    .findFragmentByTag("pause");
            prev.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }
}

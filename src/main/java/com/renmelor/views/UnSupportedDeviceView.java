/*
 * Builds and shows a modal dialog with a title, a scrollable message and one button, taking all
 * three texts from Language. init builds the dialog once and shows it, resume shows it again if it
 * exists, and clean dismisses it. Pressing the button or cancelling the dialog both dismiss it and
 * start the game activity with argument 0, so either way the user proceeds to the game.
 */
package com.renmelor.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmelor.DownloadActivityInternal;
import com.renmelor.Language;

public class UnSupportedDeviceView extends CustomView {
    LinearLayout mainLayout;
    /**
     * Created by createContent and null until init runs, which resume checks for.
     */
    Dialog dialog;
    /**
     * Kept so showContent can attach its click listener after the layout is built.
     */
    Button lskBtn;

    public UnSupportedDeviceView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * createContent must run before showContent, which uses dialog, mainLayout and lskBtn.
     */
    public void init() {
        super.init();
        createContent(this);
        showContent(this);
    }

    @Override
    public void clean() {
        super.clean();

        // Any exception is swallowed, including a NullPointerException when init never ran, so
        // clean returns normally.
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void resume() {
        if (this.dialog != null) {
            showContent(this);
        }
    }

    private void createContent(View v) {

        this.dialog = new Dialog(this.context);
        // The back key cancels the dialog and fires the cancel listener, but touches outside the
        // dialog do not.
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.mainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mainLayoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.mainLayout.setLayoutParams(mainLayoutParams);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainLayout.setGravity(Gravity.CENTER_VERTICAL);

        addTitle(context, mainLayout, Language.getString(27));

        //Create layout for the gui elements
        LinearLayout layout = new LinearLayout(this.context);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        //Create scrollview
        ScrollView scroll = new ScrollView(this.context);
        LinearLayout.LayoutParams scrollParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        scroll.setLayoutParams(scrollParams);
        scroll.setForegroundGravity(Gravity.CENTER_VERTICAL);

        TextView text = new TextView(this.context);
        text.setClickable(false);
        text.setCursorVisible(false);
        text.setPadding(10, 10, 10, 10);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        text.setText(Language.getString(28));
        // Placing the text in the ScrollView lets long text scroll instead of pushing the button
        // row out of the dialog.
        scroll.addView(text);

        //Add button row
        LinearLayout buttonLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        buttonLayout.setLayoutParams(layoutParams);
        buttonLayout.setPadding(5, 0, 5, 5);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.BOTTOM);

        this.lskBtn = addButton(context, buttonLayout, Language.getString(6));

        // The order sets the vertical stacking: the title added earlier, then the scrolling text,
        // then the button row at the bottom.
        layout.addView(scroll);
        this.mainLayout.addView(layout);
        this.mainLayout.addView(buttonLayout);
    }

    private void showContent(View v) {
        // Cancelling with the back key and clicking the button lead to the same outcome.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                //Start the game activity
                DownloadActivityInternal.getMainActivity().startGameActivity(0);
            }
        });

        this.lskBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                dialog.dismiss();
                //Start the game activity
                DownloadActivityInternal.getMainActivity().startGameActivity(0);
            }
        });

        this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true consumes the menu and search keys so they do nothing. Other keys,
                // including back, get default handling, which cancels the dialog.
                if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH))
                    return true;
                else
                    return false;
            }
        });

        // Listeners and content are set again on each call, so resume reuses the same dialog and
        // layout instead of rebuilding them.
        this.dialog.setContentView(this.mainLayout);
        this.dialog.show();
    }
}

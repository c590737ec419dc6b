// Stand-in for the FadingActionBar library's ActionBarSherlock helper, which no registry serves.
// It builds the screen from the header and content layouts and sets the action bar background;
// the fading itself is left out.
package com.manuelpeinado.fadingactionbar.extras.actionbarsherlock;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class FadingActionBarHelper {
    private int actionBarBackground;
    private int headerLayout;
    private int contentLayout;

    public FadingActionBarHelper actionBarBackground(int drawableId) {
        actionBarBackground = drawableId;
        return this;
    }

    public FadingActionBarHelper headerLayout(int layoutId) {
        headerLayout = layoutId;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layoutId) {
        contentLayout = layoutId;
        return this;
    }

    public FadingActionBarHelper drawerLayout(int viewId) {
        return this;
    }

    public FadingActionBarHelper lightActionBar(boolean light) {
        return this;
    }

    public void initActionBar(Activity activity) {
        ((SherlockFragmentActivity) activity).getSupportActionBar().setBackgroundDrawable(
                activity.getResources().getDrawable(actionBarBackground));
    }

    /** The header above the content, in one vertical column. */
    public View createView(LayoutInflater inflater) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(headerLayout, root);
        View content = inflater.inflate(contentLayout, root, false);
        root.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}

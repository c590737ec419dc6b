// Stand-in for the FragmentTransactionExtended library, which no registry serves: it replaces the
// first fragment by the second under the same tag, on the back stack, with a slide animation.
package com.veldatia.libraryfragmenttransactionextended;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class FragmentTransactionExtended {
    private final FragmentTransaction transaction;
    private final Fragment first;
    private final Fragment second;
    private final int containerId;

    public FragmentTransactionExtended(Context context, FragmentTransaction transaction,
            Fragment first, Fragment second, int containerId) {
        this.transaction = transaction;
        this.first = first;
        this.second = second;
        this.containerId = containerId;
    }

    public void addTransition(int transitionType) {
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    public void commit() {
        transaction.replace(containerId, second, first.getTag()).addToBackStack(null).commit();
    }
}

/*
 * Keeps the caller's list of Nota tabs by reference and reports its current size from c(), so
 * adding tabs to that list changes the count.
 */
package app.shopping.ui;

import androidx.fragment.app.b0_2;
import androidx.fragment.app.w_2;

import model.Nota;

import java.util.ArrayList;
import java.util.List;

public final class TabsPagerAdapter extends b0_2 {
    public List<Nota> tabs;

    public TabsPagerAdapter(w_2 fm, ArrayList<Nota> tabs) {
        super(fm);

        this.tabs = tabs;
    }

    @Override
    public final int c() {
        return this.tabs.size();
    }
}

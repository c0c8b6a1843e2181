/*
 * Keeps the caller's list of Nota tabs by reference and reports its current size from getCount(),
 * so adding tabs to that list changes the count. Each tab is a NotaActivity.NotaFragment page.
 */
package app.shopping.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.ralratro.mobitsplaza.NotaActivity;

import model.Nota;

import java.util.ArrayList;
import java.util.List;

public final class TabsPagerAdapter extends FragmentStatePagerAdapter {
    public List<Nota> tabs;

    public TabsPagerAdapter(FragmentManager fm, ArrayList<Nota> tabs) {
        super(fm);

        this.tabs = tabs;
    }

    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return NotaActivity.NotaFragment.newInstance(tabs.get(position));
    }
}

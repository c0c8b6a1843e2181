/*
 * Flattens sections into one list in which each section's header row comes right before its
 * children, so subclasses supply only per-section counts and views. Every flat position is mapped
 * by getSectionPosition to a ListPosition, and getItem, getItemViewType, getView and isEnabled all
 * branch on it: child -1 means a header, and anything else means a child. Headers are view type 0
 * and disabled; children are view type 1 and enabled.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import i4.ListPosition;

public abstract class BaseSectionedAdapter extends BaseSelectableAdapter {

    public BaseSectionedAdapter(Context context) {
        super(context);
    }

    public abstract int getChildCount(int forSection);

    public abstract Object getChild(int forSection, int forChild);

    public abstract View getChildView(int forSection, int forChild,
                                      View recycledView);

    public abstract void onChildIdRequested();

    public abstract int getSectionCount();

    public abstract View getSectionView(int forSection, View recycledView);

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Each section adds one header row plus its children; for sections of 2 and 3 children the
     * count is (1+2)+(1+3)=7.
     */
    @Override
    public final int getCount() {
        int count = 0;

        int sections = this.getSectionCount();
        for (int i = 0; i < sections; ++i) {
            ++count;
            count += this.getChildCount(i);
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        Object item = null;

        final ListPosition listPosition = this.getSectionPosition(position);
        if ((listPosition != null) && (listPosition.child != -1)) {
            item = this.getChild(listPosition.section, listPosition.child);
        }

        return item;
    }

    /**
     * Every position gets id 0; child rows also trigger onChildIdRequested first.
     */
    @Override
    public final long getItemId(int position) {
        final ListPosition listPosition = this.getSectionPosition(position);
        if ((listPosition != null) && (listPosition.child != -1)) {
            this.onChildIdRequested();
        }

        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        final ListPosition listPosition = this.getSectionPosition(position);

        // Out-of-range positions yield -1 rather than one of the two declared types.
        if (listPosition == null) {
            return -1;
        } else if (listPosition.child == -1) {
            return 0;
        } else if (listPosition.child != -1) {
            return 1;
        }

        return -1;
    }

    @Override
    public final View getView(int position, View recycledView, ViewGroup parent) {
        final ListPosition listPosition = this.getSectionPosition(position);

        if (listPosition == null) {
            return null;
        } else if (listPosition.child == -1) {
            return this.getSectionView(listPosition.section,
                    recycledView);
        } else if (listPosition.child != -1) {
            return this.getChildView(listPosition.section,
                    listPosition.child, recycledView);
        } else {
            return null;
        }
    }

    @Override
    public final boolean isEnabled(int position) {
        final ListPosition listPosition = this.getSectionPosition(position);

        if (listPosition == null) {
            return super.isEnabled(position);
        } else if (listPosition.child == -1) {
            return false;
        } else if (listPosition.child != -1) {
            return true;
        } else {
            return super.isEnabled(position);
        }
    }


    /**
     * Walks the sections from the start, so each call costs time linear in the number of sections
     * and also calls getCount, which walks them again. With sections of 2 and 3 children, position
     * 0 is header 0, 1 is (0,0), 3 is header 1, 6 is (1,2), and 7 or more returns null.
     */
    public final ListPosition getSectionPosition(int position) {
        if (position >= this.getCount()) {
            return null;
        }

        int index = 0;
        final int sections = this.getSectionCount();

        for (int i = 0; i < sections; ++i) {

            if (position == index) {
                return new ListPosition(i);
            }

            // localiza número de itens da seção
            int childCount = this.getChildCount(i);
            // incrementa índice pela seção
            index += 1;

            // verifica se a posição solicitada está entre os itens desta seção
            if ((index + childCount) > position) {
                for (int j = 0; j < childCount; ++j) {
                    if (position == index) {
                        return new ListPosition(i, j);
                    }

                    index += 1;
                }
            } else {
                // The whole section lies before the position, so its children are skipped in one
                // step; after section 0 with 2 children, index is 3.
                index += childCount;
            }

        }

        return null;
    }

}

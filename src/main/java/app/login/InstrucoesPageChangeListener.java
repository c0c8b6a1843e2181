/*
 * Keeps the instruction screen's skip and next buttons and its radio-button indicator in step with
 * the position passed to onPageSelected; the other two callbacks do nothing.
 */
package app.login;

import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.InstrucoesActivity;

public final class InstrucoesPageChangeListener implements ViewPager.OnPageChangeListener {
    public final InstrucoesActivity activity;
    public final RadioGroup radioGroup;

    public InstrucoesPageChangeListener(InstrucoesActivity activity, RadioGroup radioGroup) {
        this.activity = activity;
        this.radioGroup = radioGroup;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // The first page keeps the next text, the last page switches the next button to the finish
        // text, and every middle page uses the next text. With four entries, position 3 takes the
        // finish branch. A one-entry list matches position 0 first, so it never shows the finish
        // text.
        if (position == 0) {
            if (activity.instrucoes.get(0).showSkip)
                activity.skipButton.setVisibility(View.VISIBLE);
            else
                activity.skipButton.setVisibility(View.INVISIBLE);

            activity.skipButton.setText(activity.textoMaisTarde());
            activity.nextButton.setText(activity.textoContinuar());

        } else if (position == activity.instrucoes.size() - 1) {
            if (activity.instrucoes.get(position).showSkip)
                activity.skipButton.setVisibility(View.VISIBLE);
            else
                activity.skipButton.setVisibility(View.INVISIBLE);

            activity.skipButton.setText(activity.textoMaisTarde());
            activity.nextButton.setText(activity.textoEntrar());
        } else {
            if (activity.instrucoes.get(position).showSkip)
                activity.skipButton.setVisibility(View.VISIBLE);
            else
                activity.skipButton.setVisibility(View.INVISIBLE);

            activity.skipButton.setText(activity.textoMaisTarde());
            activity.nextButton.setText(activity.textoContinuar());
        }

        // The radio button id is looked up by name from the entry's index, so an index of 2 looks
        // up radioButton2.
        int id = activity.getResources().getIdentifier("radioButton" + activity.instrucoes.get(position).index, "id", activity.getPackageName());
        radioGroup.check(id);
    }
}

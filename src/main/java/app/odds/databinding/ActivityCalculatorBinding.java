/*
 * Looks up the calculator screen's game list, add button and format spinner once on an inflated
 * view tree and keeps them as fields. inflate is the only way to build it, and getRoot returns the
 * tree for the screen to show.
 */
package app.odds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.oddscalculator.R;

/**
 * View binding for layout/activity_calculator, written by hand since no binding generator runs in
 * this build.
 */
public final class ActivityCalculatorBinding {
    private final View root;
    public final RecyclerView oddsList;
    public final Button addGame;
    public final Spinner spinner;

    private ActivityCalculatorBinding(View root) {
        this.root = root;
        this.oddsList = root.findViewById(R.id.oddsList);
        this.addGame = root.findViewById(R.id.addGame);
        this.spinner = root.findViewById(R.id.spinner);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must place the returned root
     * itself.
     */
    public static ActivityCalculatorBinding inflate(LayoutInflater inflater) {
        return new ActivityCalculatorBinding(inflater.inflate(R.layout.activity_calculator, null, false));
    }
}

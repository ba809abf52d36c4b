/*
 * Binds an OddItem list to RecyclerView rows. Each new holder gets a FractionTextWatcher on its
 * value field and an ItemTextWatcher on its game field; each bind writes the row position into the
 * views' tags and fills in the stored texts.
 */
package app.odds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.oddscalculator.R;

import java.util.ArrayList;

public final class OddsAdapter extends RecyclerView.Adapter<OddViewHolder> {
    public final ArrayList<OddItem> items;
    public final Context context;
    /**
     * Starts as Decimal; this class never reads or changes it.
     */
    public String oddsFormat = "Decimal";
    public OddsChangeListener changeListener;
    /**
     * True only during the setText calls in onBindViewHolder, so bind-time text changes can be
     * told apart from edits.
     */
    public boolean bindingInProgress;

    public OddsAdapter(ArrayList<OddItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public OddViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Watchers are attached once per holder, not per bind, so a recycled holder keeps them and
        // its tags carry the current position.
        OddViewHolder ret = new OddViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.list_item, parent, false)
        );
        ret.oddValue.addTextChangedListener(new FractionTextWatcher(this, ret, ret.oddValue));
        ret.oddGame.addTextChangedListener(new ItemTextWatcher(this, ret, ret.oddGame));
        return ret;
    }

    @Override
    public void onBindViewHolder(OddViewHolder holder, int position) {
        bindingInProgress = true;
        // Tags are set before setText so any watcher fired by setText already sees the new
        // position.
        holder.oddValue.setTag(position);
        holder.oddGame.setTag(position);
        holder.oddGame.setText(items.get(position).game);
        holder.oddValue.setText(items.get(position).getValue());
        holder.deleteButton.setTag(position);
        bindingInProgress = false;
    }

}

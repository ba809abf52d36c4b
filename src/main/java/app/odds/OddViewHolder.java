/*
 * Caches the game field, value field and delete button of one odds list row, looked up once by id
 * when the holder is built.
 */
package app.odds;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.oddscalculator.R;

public final class OddViewHolder extends RecyclerView.ViewHolder {
    public final EditText oddValue;
    public final EditText oddGame;
    public final Button deleteButton;

    public OddViewHolder(View view) {
        super(view);
        // oddValue holds the value field, whose id is oddVal.
        this.oddGame = view.findViewById(R.id.oddGame);
        this.oddValue = view.findViewById(R.id.oddVal);
        // The adapter stores the row position in this button's tag at each bind.
        this.deleteButton = view.findViewById(R.id.deleteGame);
    }

}

/*
 * Dialog offering three choices (remind later, don't show again, install) and styled by the saved
 * theme. onCreateView reads idTheme from the theme preferences, picks the window background,
 * inflates the popup layout and wires each button to a PromptButtonListener carrying an action
 * code. onStart then sizes the window by screen width.
 */
package app.odds;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.talrotor.oddscalculator.R;

public final class InstallPromptDialog extends DialogFragment {

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        Context context = getContext();
        SharedPreferences settings =
            context != null ? context.getSharedPreferences("theme", Context.MODE_PRIVATE) : null;

        // A missing key counts as 1, so the black rounded background is the default; a null
        // context skips preferences and falls to the plain rounded background.
        Integer idTheme = settings != null ? settings.getInt("idTheme", 1) : null;

        if (idTheme != null && idTheme == 1) {
            Window window = getDialog().getWindow();
            if (window != null)
                window.setBackgroundDrawableResource(R.drawable.round_corner_black);
        } else {
            Window window = getDialog().getWindow();
            if (window != null)
                window.setBackgroundDrawableResource(R.drawable.round_corner);
        }

        View view = inflater.inflate(R.layout.popup_window, container, false);
        Button install = view.findViewById(R.id.install);
        Button remind = view.findViewById(R.id.remind);
        Button dontshow = view.findViewById(R.id.dontShow);
        ImageView imageView = view.findViewById(R.id.imageView);

        // Codes 0, 1 and 2 are read by PromptButtonListener as dismiss, save the dontshow flag,
        // and open the store page.
        remind.setOnClickListener(new PromptButtonListener(0, this));
        dontshow.setOnClickListener(new PromptButtonListener(1, this));
        imageView.setBackgroundResource(R.drawable.roundimage);
        install.setOnClickListener(new PromptButtonListener(2, this));
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Takes 85% of the screen width, e.g. a 1080 px wide display gives 918 px; height follows
        // the content.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.85);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}

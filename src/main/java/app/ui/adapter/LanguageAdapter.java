/*
 * Lists language names from the languages array, localized through AppUtils, and highlights the
 * selected one. Backgrounds come from the same theme index lookup as the font list, and all rows
 * share one typeface and text color. A tap reports the position to the LanguageClickListener,
 * moves the selection, reloads the names and redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tpc.diamond.lock.secret.diary.R;

import app.util.AppSettings;
import app.util.AppUtils;

public class LanguageAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String[] languages;
    private LanguageClickListener listener;
    private int selectedIndex, textColor;
    private Typeface typeface;
    Drawable selectedBackground, normalBackground;
    private int themeIndex;

    public LanguageAdapter(Context context, LanguageClickListener listener, Typeface typeface, int selectedIndex, int textColor) {
        AppSettings settings = AppSettings.getInstance();
        this.context = context;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.textColor = textColor;
        this.typeface = typeface;
        // The theme index read from AppSettings picks the btn_settings_list_<n> and
        // btn_settings_list_sel_<n> drawables below.
        themeIndex = settings.readSelectedFontColor();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            normalBackground = context.getDrawable(context.getResources().getIdentifier("btn_settings_list_" + themeIndex, "drawable", context.getPackageName()));
        else normalBackground = context.getResources().getDrawable(context.getResources().getIdentifier("btn_settings_list_" + themeIndex, "drawable", context.getPackageName()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            selectedBackground = context.getDrawable(context.getResources().getIdentifier("btn_settings_list_sel_" + themeIndex, "drawable", context.getPackageName()));
        else selectedBackground = context.getResources().getDrawable(context.getResources().getIdentifier("btn_settings_list_sel_" + themeIndex, "drawable", context.getPackageName()));

        // Loaded here and again after each tap, so both the row count and the labels follow the
        // array as it was last read.
        languages = AppUtils.getLocalizedStringArray(this.context, R.array.languages);
    }

    @Override
    public int getItemCount() {
        return languages.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
        if(selectedIndex == position) {
            // The two Drawable objects loaded in the constructor are set directly on each row.
            viewHolder.label.setBackground(selectedBackground);
        }
        else {
            viewHolder.label.setBackground(normalBackground);
        }

        viewHolder.label.setText(languages[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Reuses the font list item layout, so the label is found through the font_list_item_text
        // id.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_font_list_item, viewGroup, false);
        return new LanguageViewHolder(view);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.font_list_item_text);
            label.setTextColor(textColor);
            label.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
            // notifyDataSetChanged() is used instead of two item updates because every label may
            // change after the reload, not only the old and new selection.
            selectedIndex = getAdapterPosition();
            // reload the names, since the selection may have changed the app language
            languages = AppUtils.getLocalizedStringArray(context, R.array.languages);
            notifyDataSetChanged();
        }
    }


    public interface LanguageClickListener {

        /**
         * Receives the tapped row view and its adapter position.
         */
        void onItemClick(View view, int pos);

    }

}

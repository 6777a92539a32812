/*
 * Lists the fonts named in the fonts_array resource, draws each label in its own font and
 * highlights one selected row. The constructor loads every typeface from assets up front. It also
 * picks a normal and a selected background by a theme index read from AppSettings.
 * onBindViewHolder() chooses between the two backgrounds by comparing the row with selectedIndex.
 * A tap reports the position to the FontClickListener and then moves the highlight.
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

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String[] fontNames;
    private Typeface[] typefaces;
    private FontClickListener listener;
    /**
     * Position of the highlighted row. It starts as the value passed in and is moved by
     * FontViewHolder.onClick().
     */
    private int selectedIndex;
    private int textColor;
    Drawable selectedBackground, normalBackground;
    private int themeIndex;

    public FontAdapter(Context context, FontClickListener listener, int selectedIndex, int textColor) {
        AppSettings settings = AppSettings.getInstance();
        this.context = context;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.textColor = textColor;
        themeIndex = settings.readSelectedFontColor();


        // Backgrounds are looked up by name, btn_settings_list_<themeIndex> and
        // btn_settings_list_sel_<themeIndex>. Lollipop and later use Context.getDrawable, and
        // older versions use Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            normalBackground = context.getDrawable(context.getResources().getIdentifier("btn_settings_list_" + themeIndex, "drawable", context.getPackageName()));
        else normalBackground = context.getResources().getDrawable(context.getResources().getIdentifier("btn_settings_list_" + themeIndex, "drawable", context.getPackageName()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            selectedBackground = context.getDrawable(context.getResources().getIdentifier("btn_settings_list_sel_" + themeIndex, "drawable", context.getPackageName()));
        else selectedBackground = context.getResources().getDrawable(context.getResources().getIdentifier("btn_settings_list_sel_" + themeIndex, "drawable", context.getPackageName()));

        // Each array item serves both as an asset path for Typeface.createFromAsset and, trimmed,
        // as the visible label, so each font is loaded once here rather than on every bind. For
        // example, an item Roboto.ttf loads that asset and shows Roboto.
        fontNames = this.context.getResources().getStringArray(R.array.fonts_array);
        typefaces = new Typeface[fontNames.length];
        for(int i = 0; i < fontNames.length; i++) {
            typefaces[i] =  Typeface.createFromAsset(this.context.getAssets(), fontNames[i]);
        }
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder viewHolder = (FontViewHolder) holder;
        if(selectedIndex == position) {
            // newDrawable() gives each row its own drawable instance built from the shared
            // constant state, so rows do not share bounds or state through one Drawable object.
            viewHolder.label.setBackground(selectedBackground.getConstantState().newDrawable());
        }
        else {
            viewHolder.label.setBackground(normalBackground.getConstantState().newDrawable());
        }

        // shown without the four-character file extension
        viewHolder.label.setText(fontNames[position].substring(0, fontNames[position].length() - 4));
        viewHolder.label.setTypeface(typefaces[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_font_list_item, viewGroup, false);
        return new FontViewHolder(view);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.font_list_item_text);
            label.setTextColor(textColor);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener runs first. selectedIndex changes between the two notifyItemChanged() calls, so the
            // first call gets the previous row and the second gets the new one.
            listener.onItemClick(v, getAdapterPosition());
            notifyItemChanged(selectedIndex);
            selectedIndex = getAdapterPosition();
            notifyItemChanged(selectedIndex);
        }
    }

    public interface FontClickListener {

        /**
         * Receives the tapped row view and its adapter position.
         */
        void onItemClick(View view, int pos);

    }

}

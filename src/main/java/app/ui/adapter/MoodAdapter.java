/*
 * Shows the localized mood names as a RecyclerView list, one row per entry of the mood string
 * array, each with an emoji drawable picked by its one-based index and a background marking a
 * single selected row. The constructor turns the caller's one-based mood number into a zero-based
 * row. A row click moves the highlight and reports the clicked position to the listener. Image and
 * text sizes come from the shared LayoutSizer singleton, which the constructor refreshes from the
 * given display before any view holder reads it.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tpc.diamond.lock.secret.diary.R;

import app.util.AppUtils;
import app.util.LayoutSizer;

/**
 *  Adapter to show list of moods in recyclerview
 *
 */

public class MoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private String[] moods;
    private OnMoodClickListener listener;
    private LayoutSizer screenMetrics;
    private Context context;
    private int selectedPosition;
    private Typeface typeface;
    private int textColor;

    public MoodAdapter(Context context, OnMoodClickListener listener, int selected, Typeface typeface, int color, Display display) {
        this.context = context;
        this.listener = listener;
        this.typeface = typeface;
        this.textColor = color;

        screenMetrics = LayoutSizer.getInstance();
        // The sizer is updated here so that the view holders created later read params for this
        // display.
        screenMetrics.updateLayout(display);

        moods = AppUtils.getLocalizedStringArray(context, R.array.mood_list);

        // selected is one-based: selected 3 highlights row 2, and selected 0 gives -1, which
        // matches no row, so nothing is highlighted.
        this.selectedPosition = selected - 1;
    }

    @Override
    public int getItemCount() {
        // The row count follows the localized array, so drawables emoji_1 through emoji_n must
        // exist for an array of n moods.
        return moods.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_mood_list_item, viewGroup, false);

        return new MoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MoodViewHolder nHolder = (MoodViewHolder) holder;

        // selected item and normal item backgrounds
        if (i == selectedPosition) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                nHolder.itemHolder.setBackground(context.getDrawable(R.drawable.mood_row_bg_sel));
            else
                nHolder.itemHolder.setBackground(context.getResources().getDrawable(R.drawable.mood_row_bg_sel));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                nHolder.itemHolder.setBackground(context.getDrawable(R.drawable.mood_row_bg));
            else
                nHolder.itemHolder.setBackground(context.getResources().getDrawable(R.drawable.mood_row_bg));
        }

        // Row i loads emoji_(i+1), so row 0 shows emoji_1, the same one-based numbering the
        // constructor's selected argument uses.
        com.bumptech.glide.Glide.with(context).asDrawable().load(
                androidx.core.content.ContextCompat.getDrawable(context, context.getResources().getIdentifier("emoji_" + (i + 1), "drawable", context.getPackageName()))
        ).into(nHolder.itemImage);

        nHolder.itemText.setText(moods[i]);
    }

    public class MoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout itemHolder;
        ImageView itemImage;
        TextView itemText;
        RelativeLayout.LayoutParams textParams;

        public MoodViewHolder(View itemView) {
            super(itemView);
            itemHolder  = itemView.findViewById(R.id.mood_item_holder);
            itemImage   = itemView.findViewById(R.id.mood_item_image);
            // The image takes the sizer's left-big params, and the text box below is sized and
            // placed against them.
            itemImage.setLayoutParams(screenMetrics.getLeftBigParams());
            itemText    = itemView.findViewById(R.id.mood_item_text);
            itemText.setTypeface(typeface);
            itemText.setTextColor(textColor);

            // The text height is 1.5 times the sizer's top-left width, floored, so a width of 41
            // gives 61. The left margin is half the image width, and the text sits to the right of
            // the image.
            textParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Math.floor(screenMetrics.getTopLeftParams().width * 1.5f));
            textParams.setMargins((int) Math.floor(screenMetrics.getLeftBigParams().width / 2f), 0, 0, 0);
            textParams.addRule(RelativeLayout.RIGHT_OF, R.id.mood_item_image);

            itemText.setLayoutParams(textParams);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // selectedPosition is passed to notifyItemChanged once before and once after it is reassigned, so both
            // the old and the new row are covered.
            notifyItemChanged(selectedPosition);
            selectedPosition = getAdapterPosition();
            notifyItemChanged(selectedPosition);
            // The listener gets the zero-based row, one less than the one-based number the
            // constructor takes as selected.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Callback for a chosen mood, given the clicked view and its zero-based adapter position.
     */
    public interface OnMoodClickListener{
        public void onItemClick(View view, int position);
    }
}

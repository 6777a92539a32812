/*
 * Lists paper style thumbnails and a final text row for clearing the paper, all in one
 * RecyclerView. With n read from the number_of_paper_styles integer resource, positions 0 to n-1
 * use view type 0 and load drawables thumb_0 to thumb_(n-1); position n uses type 1 and shows the
 * localized clear-paper text. Both holder types forward clicks with their adapter position to one
 * listener, so position n stands for clearing. Thumbnail size is a third of the screen width taken
 * from the shared LayoutSizer, which this adapter reads as it stands without updating it from a
 * display.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
 *   Adapter for paper styles
 *
 */

public class PaperStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnPaperStyleClickListener listener;

    private Context context;
    private int textColor;
    private Typeface typeface;
    private LayoutSizer screenMetrics;

    public PaperStyleAdapter(Context context, OnPaperStyleClickListener listener, Typeface typeface, int textColor) {
        this.context = context;
        this.listener = listener;
        this.typeface = typeface;
        this.textColor = textColor;

        screenMetrics = LayoutSizer.getInstance();
    }

    @Override
    public int getItemCount() {
        // One row per style plus one for the clear-paper text: a value of 6 gives 7 rows, with
        // thumbnails at 0 to 5 and text at 6.
        return context.getResources().getInteger(R.integer.number_of_paper_styles) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, equal to the style count, gets type 1; the types chosen here
        // must match the cases in onCreateViewHolder and onBindViewHolder.
        return position == context.getResources().getInteger(R.integer.number_of_paper_styles) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type){
            case 0:
                PaperThumbViewHolder thumbHold = (PaperThumbViewHolder) holder;

                // The position is used directly as the suffix, so thumbnails are numbered from
                // zero, unlike the emoji drawables, which start at one.
                com.bumptech.glide.Glide.with(context).asDrawable().load(
                        context.getResources().getDrawable(context.getResources().getIdentifier("thumb_" + position, "drawable", context.getPackageName()))
                ).into(thumbHold.thumb);
                break;

            case 1:
                PaperTextViewHolder textHold = (PaperTextViewHolder) holder;

                textHold.text.setText(AppUtils.getLocalizedString(context, R.string.clear_paper));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType){
            // Any view type other than 1 falls through to the thumbnail holder, so holder is
            // always assigned before it is returned.
            default:
            case 0:
                view = inflater.inflate(R.layout.layout_paper_style_item, parent, false);
                holder = new PaperThumbViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(R.layout.layout_paper_style_text, parent, false);
                holder = new PaperTextViewHolder(view);
                break;
        }

        return holder;
    }

    private class PaperThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumb;

        public PaperThumbViewHolder(View itemView) {
            super(itemView);

            RelativeLayout thumbHolder   = itemView.findViewById(R.id.paper_style_item_holder);
            thumb = itemView.findViewById(R.id.paper_style_item_thumb);

            // Square thumbnail, centred in its holder: a 1080-pixel screen width gives
            // floor(360.0) = 360 on each side.
            RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams((int)Math.floor(screenMetrics.getScreenWidth() / 3.0f), (int)Math.floor(screenMetrics.getScreenWidth() / 3.0f));
            thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            thumb.setLayoutParams(thumbParams);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Thumbnail clicks pass positions 0 to n-1, which line up with the thumb_ drawable
            // numbers.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    private class PaperTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text;

        public PaperTextViewHolder(View itemView) {
            super(itemView);

            RelativeLayout textHolder   = itemView.findViewById(R.id.paper_style_item_holder);
            text = itemView.findViewById(R.id.paper_style_text_thumb);
            text.setTextColor(textColor);
            text.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes position n, the clear-paper row, to the same listener the thumbnails use.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Callback for a chosen paper style, given the clicked view and its adapter position.
     */
    public interface OnPaperStyleClickListener{
        public void onItemClick(View view, int position);
    }
}

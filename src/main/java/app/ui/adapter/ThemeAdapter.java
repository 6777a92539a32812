/*
 * Shows a preview image for each theme. The row count comes from the number_of_themes integer
 * resource, and each image is the drawable named theme_<position>. A tap reports the position to
 * the ThemeClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tpc.diamond.lock.secret.diary.R;

import app.util.LayoutSizer;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ThemeClickListener listener;
    private LayoutSizer sizer;

    public ThemeAdapter(Context context, ThemeClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Unlike the other adapters, this one does not call updateLayout(), so it reads the screen
        // width already held by the shared LayoutSizer instance.
        sizer = LayoutSizer.getInstance();
    }

    @Override
    public int getItemCount() {
        return context.getResources().getInteger(R.integer.number_of_themes);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
                // Position 0 loads theme_0, position 1 loads theme_1, and so on. A missing name
                // gives identifier 0, and ContextCompat.getDrawable then throws.
                com.bumptech.glide.Glide.with(context)
                        .asDrawable()
                        .load(androidx.core.content.ContextCompat.getDrawable(this.context, context.getResources().getIdentifier("theme_" + position, "drawable", context.getPackageName())))
                        .into(viewHolder.image);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_theme_list_item, viewGroup, false);
        return new ThemeViewHolder(view);
    }

    public interface ThemeClickListener {

        void onItemClick(View view, int pos);

    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);

            RelativeLayout mainLayout = itemView.findViewById(R.id.theme_item_holder);

            image = itemView.findViewById(R.id.theme_item_image);
            // The preview is 80 percent of the screen width wide, with a 4.8 to 1 ratio. On a 1080
            // px wide screen that gives 864 by 180 px, and both values are floored to whole
            // pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) Math.floor(sizer.getScreenWidth() * 0.8f),
                    (int) Math.floor(sizer.getScreenWidth() * 0.8f / (float) 4.8));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            image.setLayoutParams(params);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the position is reported, and the adapter keeps no selection state of its own.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

}

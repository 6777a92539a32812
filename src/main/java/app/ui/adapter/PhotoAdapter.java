/*
 * Shows an entry's attachments as a row of thumbnails, one for each file path given to
 * setPhotos(). Each path's MIME type decides whether the file itself is drawn or an audio icon
 * chosen by audioIndex. A tap passes the row position to the listener's onErrorCode().
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tpc.diamond.lock.secret.diary.R;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.LayoutSizer;
import diary.callback.ErrorCodeCallback;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Paths of the attachment files. setPhotos() replaces the list by reference, and
     * getItemCount() treats null as empty.
     */
    private ArrayList<String> photoPaths;
    private LayoutSizer sizer;
    private ErrorCodeCallback listener;
    private int audioIndex;

    public PhotoAdapter(Context context, ErrorCodeCallback listener, Display display, int audioIndex) {
        this.context = context;
        photoPaths = new ArrayList<>();
        this.listener = listener;
        this.audioIndex = audioIndex;
        // updateLayout(display) runs here so the footer icon params read by each holder match the
        // current display.
        sizer = LayoutSizer.getInstance();
        sizer.updateLayout(display);
    }

    @Override
    public int getItemCount() {

        if (photoPaths != null)
            return photoPaths.size();
        return 0;
    }

    public void setPhotos(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
        // Types containing image/ are drawn from the file with Glide, video/3gpp shows an audio
        // icon, and any other type loads nothing into the row.
        String type = AppUtils.getMimeType(context, uri);

        if(type.contains("image/")) {
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(photoPaths.get(position))).toString())
                    .into(viewHolder.image);
        } else if(type.contains("video/3gpp")) {
            // getIdentifier yields 0 when no audio_file_<audioIndex> drawable exists, and that
            // lookup throws Resources.NotFoundException. In that case audio_file_default is used.
            try {
                com.bumptech.glide.Glide.with(context)
                        .asDrawable()
                        .load(context.getResources().getDrawable(context.getResources().getIdentifier("audio_file_" + audioIndex, "drawable", context.getPackageName())))
                        .into(viewHolder.image);
            } catch (Resources.NotFoundException e) {
                com.bumptech.glide.Glide.with(context)
                        .asDrawable()
                        .load(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.audio_file_default))
                        .into(viewHolder.image);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_entry_photo_list_item, viewGroup, false);
        return new PhotoViewHolder(view);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.entry_item_photo_list_item);
            // Every thumbnail gets the footer icon size from the shared LayoutSizer.
            image.setLayoutParams(sizer.getFooterIconParams());
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is the only value passed on to the callback.
            listener.onErrorCode(getAdapterPosition());
        }

    }

}

/*
 * Feeds a RecyclerView with diary entries and at most one native ad row. setEntries() and setAd()
 * replace the data and refresh the whole list. getItemCount(), getItemViewType(),
 * onBindViewHolder() and the entry click handler all turn adapter positions back into list indices
 * by skipping the ad row at adIndex. Entry rows show a mood icon, title, body preview, time and up
 * to four attachment thumbnails loaded with Glide, and the ad row binds a UnifiedNativeAd into its
 * layout. Font, text color and the view sizes from the shared LayoutSizer are applied once, when
 * each holder is created.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoController;
import com.tpc.diamond.lock.secret.diary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.AppUtils;
import app.util.LayoutSizer;
import com.oblario.diary.database.entity.DiaryEntry;
import diary.callback.EntryCallback;

public class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty, and setEntries() swaps in the caller's list as it is. Positions index into it
     * once the ad offset is removed.
     */
    private List<DiaryEntry> entries;
    private EntryCallback entryListener;
    private Typeface typeface;
    private int textColor;
    /**
     * Suffix of the audio_file_<n> drawable shown for attachments whose MIME type is video/3gpp.
     */
    private int audioIndex;
    /**
     * Shared sizing singleton. The constructor updates it from the display, so every holder built
     * later reads layout params that match that display.
     */
    private LayoutSizer sizer;
    /**
     * The ad row index. getItemCount(), getItemViewType(), onBindViewHolder() and the click
     * handler all map rows with this same value, so all of them must agree if it changes.
     */
    private int adIndex = 1;
    /**
     * Null means the list has no ad row. Once set, the ad takes position adIndex, or position 0
     * when there are no entries.
     */
    UnifiedNativeAd nativeAd = null;


    public EntryAdapter(Context context, EntryCallback listener, Typeface typeface, int textColor, int audioIndex, boolean gridStyle, Display display) {
        this.context = context;
        entries = new ArrayList<>();
        this.typeface = typeface;
        this.textColor = textColor;
        this.audioIndex = audioIndex;
        this.entryListener = listener;
        // updateLayout(display) must run before any holder is created, because EntryViewHolder
        // reads all its layout params from the sizer.
        sizer = LayoutSizer.getInstance();
        sizer.updateLayout(display);
    }

    /**
     * Setting or replacing the ad changes the row count and shifts every later entry by one, so
     * the whole list is refreshed instead of a single item.
     */
    public void setAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Worked counts: three entries and an ad give 4 rows, three entries alone give 3, no
        // entries with an ad give 1 (only the ad), and no entries without an ad give 0. A null
        // list counts as empty here.
        if (entries != null && entries.size() > 0) {
            if(nativeAd == null) {
                return entries.size();
            } else {
                return entries.size() + 1;
            }
        } else if(nativeAd != null) {
            return 1;
        }

        return 0;
    }

    // view type 1 is the native ad slot (at adIndex, or the only row when there are no entries), 2 is an entry
    @Override
    public int getItemViewType(int position) {
        // && binds tighter than ||, so this reads (ad present and position is adIndex) or no
        // entries. The second case only comes up when getItemCount() returned the single ad row.
        if(nativeAd != null && position == adIndex || entries.size() == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position. It must match the type the holder was created
        // with in onCreateViewHolder(), or the casts below fail.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 1:
                AdViewHolder adViewHolder = (AdViewHolder) holder;

                if(nativeAd != null) {
                    adViewHolder.bindAd(nativeAd);
                }
                break;
            case 2:
                // entries after the ad slot are shifted by one row
                if(nativeAd != null && position > adIndex) {
                    // Example with adIndex 1: rows 0, 1, 2 and 3 map to entry 0, the ad, entry 1
                    // and entry 2. Row 0 is left unchanged because it sits before the ad.
                    position--;
                }
                EntryViewHolder viewHolder = (EntryViewHolder) holder;
                try {
                    // The mood value picks a drawable named emoji_<mood>. If no such resource
                    // exists, getIdentifier returns 0 and getDrawable throws, so the catch falls
                    // back to mood_default.
                    com.bumptech.glide.Glide.with(context)
                            .asDrawable()
                            .load(ContextCompat.getDrawable(context, context.getResources().getIdentifier("emoji_" + entries.get(position).getMood(), "drawable", context.getPackageName())))
                            .into(viewHolder.moodImage);
                } catch (Exception e) {
                    viewHolder.moodImage.setImageResource(R.drawable.mood_default);
                    e.printStackTrace();
                }

                viewHolder.titleText.setText(entries.get(position).getTitle());
                viewHolder.bodyText.setText(entries.get(position).getText());
                // Only the hour and minute of the entry date are shown, and AppUtils.formatTime
                // builds the text from those two fields.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(entries.get(position).getDate());
                viewHolder.timeText.setText(AppUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

                // Holders are recycled, so every thumbnail, the dots marker and the photo row are
                // hidden first. Without this, a row with fewer attachments would keep images left
                // visible by the entry bound before it.
                viewHolder.image1.setVisibility(View.GONE);
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.image3.setVisibility(View.GONE);
                viewHolder.image4.setVisibility(View.GONE);
                viewHolder.dotsImage.setVisibility(View.GONE);
                viewHolder.photosLayout.setVisibility(View.GONE);

                // Attachments fill image1 to image4 in list order, and each nested check needs one
                // more item. The dots marker appears only when there are five or more. Example:
                // six attachments show four thumbnails plus dots, and two attachments show only
                // image1 and image2.
                if(entries.get(position).getImages().size() > 0) {
                    viewHolder.photosLayout.setVisibility(View.VISIBLE);

                    Uri uri = Uri.fromFile(new File(entries.get(position).getImages().get(0)));
                    // The MIME type decides the thumbnail: types containing image/ load the file
                    // itself, and video/3gpp shows the audio_file_<audioIndex> icon instead.
                    String type = AppUtils.getMimeType(context, uri);

                    if(type.contains("image/")) {
                        // The corner radius passed to RoundedCorners is the row icon width from
                        // the sizer, the same width the thumbnail view is given.
                        com.bumptech.glide.Glide.with(context)
                                .asBitmap()
                                .load(uri.toString())
                                .transform(new RoundedCorners(sizer.getRowIconParams().width))
                                .into(viewHolder.image1);
                    } else if(type.contains("video/3gpp")) {
                        com.bumptech.glide.Glide.with(context)
                                .asDrawable()
                                .load(context.getResources().getDrawable(context.getResources().getIdentifier("audio_file_" + audioIndex, "drawable", context.getPackageName())))
                                .into(viewHolder.image1);
                    }

                    viewHolder.image1.setVisibility(View.VISIBLE);

                    if(entries.get(position).getImages().size() > 1) {

                        Uri uri1 = Uri.fromFile(new File(entries.get(position).getImages().get(1)));
                        String type1 = AppUtils.getMimeType(context, uri1);


                        if(type1.contains("image/")) {
                            com.bumptech.glide.Glide.with(context)
                                    .asBitmap()
                                    .load(uri1.toString())
                                    .transform(new RoundedCorners(sizer.getRowIconParams().width))
                                    .into(viewHolder.image2);
                        } else if(type1.contains("video/3gpp")) {
                            com.bumptech.glide.Glide.with(context)
                                    .asDrawable()
                                    .load(context.getResources().getDrawable(context.getResources().getIdentifier("audio_file_" + audioIndex, "drawable", context.getPackageName())))
                                    .into(viewHolder.image2);
                        }

                        viewHolder.image2.setVisibility(View.VISIBLE);

                        if(entries.get(position).getImages().size() > 2) {

                            Uri uri2 = Uri.fromFile(new File(entries.get(position).getImages().get(2)));
                            String type2 = AppUtils.getMimeType(context, uri2);

                            if(type2.contains("image/")) {
                                com.bumptech.glide.Glide.with(context)
                                        .asBitmap()
                                        .load(uri2.toString())
                                        .transform(new RoundedCorners(sizer.getRowIconParams().width))
                                        .into(viewHolder.image3);
                            } else if(type2.contains("video/3gpp")) {
                                com.bumptech.glide.Glide.with(context)
                                        .asDrawable()
                                        .load(context.getResources().getDrawable(context.getResources().getIdentifier("audio_file_" + audioIndex, "drawable", context.getPackageName())))
                                        .into(viewHolder.image3);
                            }

                            viewHolder.image3.setVisibility(View.VISIBLE);

                            if(entries.get(position).getImages().size() > 3) {

                                Uri uri3 = Uri.fromFile(new File(entries.get(position).getImages().get(3)));
                                String type3 = AppUtils.getMimeType(context, uri3);

                                if(type3.contains("image/")) {
                                    com.bumptech.glide.Glide.with(context)
                                            .asBitmap()
                                            .load(uri3.toString())
                                            .transform(new RoundedCorners(sizer.getRowIconParams().width))
                                            .into(viewHolder.image4);
                                } else if(type3.contains("video/3gpp")) {
                                    com.bumptech.glide.Glide.with(context)
                                            .asDrawable()
                                            .load(context.getResources().getDrawable(context.getResources().getIdentifier("audio_file_" + audioIndex, "drawable", context.getPackageName())))
                                            .into(viewHolder.image4);
                                }

                                viewHolder.image4.setVisibility(View.VISIBLE);

                                if(entries.get(position).getImages().size() > 4) {
                                    viewHolder.dotsImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    viewHolder.photosLayout.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * viewType comes from getItemViewType(). A value of 1 builds an ad holder, and any other value
     * builds an entry holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {



        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case 1:
                // AdViewHolder casts the inflated root to UnifiedNativeAdView, so the root view of
                // native_ad_app_install must be that type.
                View adView = inflater.inflate(R.layout.native_ad_app_install, viewGroup, false);
                AdViewHolder ad = new AdViewHolder(adView);
                return ad;
            default:
                View view = inflater.inflate(R.layout.layout_entry_list_item, viewGroup, false);
                EntryViewHolder viewHolder = new EntryViewHolder(view);
                return viewHolder;
        }

    }

    /**
     * Keeps the given list by reference and redraws every row. Any ad row stays in place, since
     * nativeAd is not touched here.
     */
    public void setEntries(List<DiaryEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one entry row. Layout params, typeface and colors are applied once here,
     * and onBindViewHolder() only sets content and visibility.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout mainLayout, contentHolder;
        LinearLayout textHolder, photosLayout;
        ImageView moodImage, image1, image2, image3, image4, dotsImage;
        TextView timeText, titleText, bodyText;

        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.entry_list_item_main);
            mainLayout.setLayoutParams(sizer.getListHeaderParams());
            contentHolder = itemView.findViewById(R.id.entry_list_item_content_holder);
            contentHolder.setLayoutParams(sizer.getContentParams());
            textHolder = itemView.findViewById(R.id.entry_list_item_text_holder);
            textHolder.setLayoutParams(sizer.getMainParams());
            moodImage = itemView.findViewById(R.id.entry_list_item_mood_image);
            moodImage.setLayoutParams(sizer.getLeftCircleParams());
            timeText = itemView.findViewById(R.id.entry_list_item_time_text);
            timeText.setLayoutParams(sizer.getBottomLeftParams());
            timeText.setGravity(Gravity.CENTER);
            timeText.setTypeface(typeface);
            timeText.setTextColor(textColor);
            titleText = itemView.findViewById(R.id.entry_list_item_title);
            titleText.setLayoutParams(sizer.getHeaderParams());
            titleText.setTypeface(typeface);
            titleText.setTextColor(textColor);
            bodyText = itemView.findViewById(R.id.entry_list_item_text);
            bodyText.setLayoutParams(sizer.getSecondRowParams());
            // The body preview keeps the RGB of textColor with alpha fixed at 120 of 255, about 47
            // percent opacity, so it looks lighter than the title.
            int red = Color.red(textColor);
            int green = Color.green(textColor);
            int blue = Color.blue(textColor);
            bodyText.setTypeface(typeface);
            bodyText.setTextColor(Color.argb(120, red ,green, blue));
            photosLayout = itemView.findViewById(R.id.entry_list_item_photos);
            photosLayout.setLayoutParams(sizer.getFirstRowParams());
            image1 = itemView.findViewById(R.id.entry_list_item_image_1);
            image1.setLayoutParams(sizer.getRowIconParams());
            image2 = itemView.findViewById(R.id.entry_list_item_image_2);
            image2.setLayoutParams(sizer.getRowIconParams());
            image3 = itemView.findViewById(R.id.entry_list_item_image_3);
            image3.setLayoutParams(sizer.getRowIconParams());
            image4 = itemView.findViewById(R.id.entry_list_item_image_4);
            image4.setLayoutParams(sizer.getRowIconParams());
            dotsImage = itemView.findViewById(R.id.entry_list_item_image_dots);
            dotsImage.setLayoutParams(sizer.getRowIconParams());
            // The dots marker is tinted with the same text color as the labels.
            dotsImage.setColorFilter(textColor);

            itemView.setOnClickListener(this);
        }


        /**
         * Turns the tapped row back into an entry the same way onBindViewHolder() does. With an ad
         * and adIndex 1, a tap on row 3 selects entries.get(2), and rows before the ad use their
         * position unchanged.
         */
        @Override
        public void onClick(View v) {
            if(nativeAd != null && getAdapterPosition() > adIndex) {
                entryListener.onEntrySelected(entries.get(getAdapterPosition() - 1));
            } else {
                entryListener.onEntrySelected(entries.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Wraps the inflated ad layout, whose root view is itself the UnifiedNativeAdView.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        UnifiedNativeAdView adView;


        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = (UnifiedNativeAdView) itemView;
        }

        /**
         * Binds one native ad to the layout. When vc.hasVideoContent() is true, the MediaView is
         * registered and the main image hidden. Otherwise the main image is registered and filled
         * from the first item of ad.getImages().
         */
        public void bindAd(UnifiedNativeAd ad) {

            VideoController vc = ad.getVideoController();
            // The callback only forwards onVideoEnd to the base class, so the end of a video
            // triggers no action of its own.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            final MediaView mediaView = adView.findViewById(R.id.mediaView);
            final ImageView mainImage = adView.findViewById(R.id.imgMainImage);

            if(vc.hasVideoContent()) {
                adView.setMediaView(mediaView);
                mainImage.setVisibility(View.GONE);
            } else {
                adView.setImageView(mainImage);
                mediaView.setVisibility(View.GONE);
                try {
                    // get(0) can throw when ad.getImages() is empty.
                    // The error is only logged.
                    mainImage.setImageDrawable(ad.getImages().get(0).getDrawable());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The headline, body and call-to-action views are registered with the ad view first,
            // so getHeadlineView() and the other getters below return them when they are filled.
            adView.setHeadlineView(adView.findViewById(R.id.txtTittle));
            adView.setBodyView(adView.findViewById(R.id.txtBody));
            adView.setCallToActionView(adView.findViewById(R.id.btnCTA));

            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getHeadlineView()).setTextColor(textColor);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((TextView) adView.getBodyView()).setTextColor(textColor);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            ((Button) adView.getCallToActionView()).setTextColor(textColor);

            // setNativeAd comes last, after every asset view has been registered and filled, which
            // is the order the Mobile Ads SDK expects when it attaches the ad to those views.
            adView.setNativeAd(ad);

        }
    }
}

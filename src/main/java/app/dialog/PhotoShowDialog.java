/*
 * Shows the media files of a path list one at a time in a full-screen dialog, with buttons to step
 * between them, save a copy, delete with a confirmation popup, and play audio. onCreate sizes and
 * wires the views from LayoutSizer measurements, then onShow and each step call showMedia for the
 * file at index. Images load through Glide. Files whose MIME type contains video/3gpp get a play
 * button and a circular progress indicator driven by a MediaPlayer and a self-reposting Handler.
 * Deletion is not done here: the choice and index go to the DeleteListener, and the dialog
 * dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.Direction;

import com.tpc.diamond.lock.secret.diary.R;

import app.util.AppUtils;
import app.util.LayoutSizer;
import app.util.MediaFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static java.lang.Math.floor;

public class PhotoShowDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnShowListener{
    /**
     * Button views stay null until onCreate runs, so setPaths checks them before use.
     */
    private ImageView photoView, closeButton, deleteButton, saveButton, nextButton, previousButton, audioButton;
    private Context context;
    private ArrayList<String> paths;
    /**
     * Position in paths of the file on screen; it must lie between 0 and paths.size() - 1 for
     * showMedia and the save, delete and audio actions.
     */
    private int index;
    private Typeface typeface;
    private DeleteListener listener;
    private RelativeLayout popupHolder;
    private TextView yesButton, noButton;
    private TextView popupText;
    /**
     * True while the delete confirmation popup is visible; it changes what onBackPressed does, and
     * delete and close stop being clickable meanwhile.
     */
    private boolean confirmingDelete;
    int color;
    private LayoutSizer screenSizer;
    RelativeLayout audioHolder;
    private CircleProgressView audioIndicator;
    /**
     * Non-null only between a successful startAudio and the next stopAudio; playing tracks the
     * same span.
     */
    private MediaPlayer mediaPlayer = null;
    private boolean playing = false;
    /**
     * Length of the playing file in milliseconds as MediaPlayer reports it, also used as the
     * indicator's maximum; progress counts up towards it.
     */
    private int duration = 0;
    private int progress = 0;
    private Handler progressHandler = new Handler(new ProgressHandler());
    private String mimeType;

    /**
     * Pushes the display into the shared LayoutSizer here, so the centered and title sizes read in
     * onCreate match this screen.
     */
    public PhotoShowDialog(Context context, DeleteListener listener, Typeface typeface, int color, Display display){
        super(context);
        this.context = context;
        this.listener = listener;
        index = 0;
        screenSizer = LayoutSizer.getInstance();
        screenSizer.updateLayout(display);
        this.typeface = typeface;
        this.color = color;
    }

    /**
     * Both media views are hidden first, so a file that is neither an image nor video/3gpp leaves
     * nothing shown. The MIME type is kept in a field and looked up again on each call from the
     * path at index.
     */
    private void showMedia(){
        photoView.setVisibility(View.GONE);
        audioHolder.setVisibility(View.GONE);
        mimeType = AppUtils.getMimeType(getContext(), Uri.fromFile(new File(paths.get(index))));
        if (mimeType.contains("image/") && photoView != null) {
            // Clears the previous bitmap so the last image is not shown while Glide loads the new
            // one.
            photoView.setImageResource(0);
            com.bumptech.glide.Glide.with(context).asBitmap().load(Uri.fromFile(new File(paths.get(index))).toString()).into(photoView);
            photoView.setVisibility(View.VISIBLE);
        }else{
            if (mimeType.contains("video/3gpp") && audioHolder != null) {
                audioHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new MediaPlayer per play, prepares it synchronously, resets progress and sets the
     * indicator maximum to the duration before starting. If setDataSource or prepare throws
     * IOException, the player is released and set back to null, and playing stays false, so the
     * button keeps its play icon.
     */
    private void startAudio(String filePath) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            progress = 0;
            Log.v("AUDIO_TEST", "duration: " + duration);
            audioIndicator.setMaxValue(duration);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    progressHandler.sendEmptyMessage(1); //send first handling of progress, that will be repeated in delays
                }
            });
            // When the track ends on its own, stopAudio resets the icon and indicator and frees
            // the player just as a manual stop does.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopAudio();
                }
            });
            mediaPlayer.start();
            playing = true;
            audioButton.setImageResource(R.drawable.vector_ic_pause);
        } catch (IOException e) {
            Log.e("AUDIO_TEST", "prepare() failed");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shared teardown for every path that stops sound: the play icon and a zero indicator come
     * back, pending tick messages are removed so the progress loop ends, and the player is
     * released. Callers check playing first, because mediaPlayer is null once this has run.
     */
    private void stopAudio() {
        audioButton.setImageResource(R.drawable.vector_ic_play);
        audioIndicator.setValue(0);
        progressHandler.removeMessages(1);
        mediaPlayer.release();
        mediaPlayer = null;
        playing = false;
    }

    /**
     * May run before or after onCreate. It only hides navigation buttons that already exist and
     * never shows them again; onShow recomputes both buttons from the index. For example, a list
     * of one path with index 0 hides both buttons.
     */
    public void setPaths(ArrayList<String> paths, int index){
        this.paths = paths;
        this.index = index;
        if (previousButton != null && index == 0) {
            previousButton.setVisibility(View.GONE);
        }
        if (nextButton != null && index == paths.size() - 1) {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // With no confirmation open, this stops audio, clears the image and closes the dialog;
        // with the popup open it only hides the popup and re-enables delete and close, leaving the
        // dialog up.
        if (!this.confirmingDelete) {
            if (playing) stopAudio();
            photoView.setImageResource(0);
            dismiss();
            super.onBackPressed();
        } else {
            popupHolder.setVisibility(View.GONE);
            confirmingDelete = false;
            deleteButton.setClickable(true);
            closeButton.setClickable(true);
        }
    }

    /**
     * Each message adds one hundredth of the duration to progress and reposts message 1 after that
     * many milliseconds, so the indicator takes about 100 steps over the track. For a 5000 ms
     * track, each tick adds 50 and waits 50 ms. stopAudio's removeMessages(1) is what ends this
     * loop.
     */
    class ProgressHandler implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            progress += duration/100;
            Log.v("AUDIO_TEST", "songProgress: " + progress);
            audioIndicator.setValue(progress);
            progressHandler.sendEmptyMessageDelayed(1, duration/100);
            return true;
        }
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()){
            case R.id.entry_item_photo_show_close:
                // Stopping here means onBackPressed finds playing false and does not stop the
                // player a second time.
                if (playing) stopAudio();
                this.onBackPressed();
                break;
            case R.id.entry_item_photo_show_delete:
                // A second tap while the popup is open is ignored. Delete and close are made
                // unclickable so only yes, no or back can end the confirmation.
                if (!this.confirmingDelete) {
                    popupHolder.setVisibility(View.VISIBLE);
                    confirmingDelete = true;
                    deleteButton.setClickable(false);
                    closeButton.setClickable(false);
                }
                break;
            case R.id.entry_item_photo_show_save:
                try {
                    // Copies the current file into the pictures location under the app name. On
                    // IOException the trace is printed and no toast appears.
                    MediaFiles.copyToPictures(context, paths.get(index), context.getString(R.string.app_name));
                    Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.text_saved), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.entry_item_photo_next:
                if (playing) stopAudio();
                // Steps forward only when a later file exists, then hides next on reaching the
                // last index; previous is shown again because moving forward always leaves an
                // earlier file.
                if (index < paths.size() - 1) {
                    index++;
                    previousButton.setVisibility(View.VISIBLE);
                    showMedia();
                }
                if (index == paths.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                }
                break;
            case R.id.entry_item_photo_previous:
                if (playing) stopAudio();
                // Mirror of the next case: steps back only above 0, re-shows next, and hides
                // previous at index 0.
                if (index > 0) {
                    index--;
                    nextButton.setVisibility(View.VISIBLE);
                    showMedia();
                }
                if (index == 0) {
                    previousButton.setVisibility(View.GONE);
                }
                break;
            case R.id.yes_no_dialog_btn_no:
                if (playing) stopAudio();
                // The listener gets -1 as the index with false. confirmingDelete is still true
                // here, so onBackPressed only closes the popup and the viewer stays open.
                listener.onDelete(false, -1);
                this.onBackPressed();
                break;
            case R.id.yes_no_dialog_btn_yes:
                if (playing) stopAudio();
                // The listener receives the index of the file on screen and does the deletion
                // itself. The popup state is then reset before dismiss, so a later show of this
                // dialog starts without a pending confirmation.
                listener.onDelete(true, index);
                Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.text_deleted), Toast.LENGTH_SHORT).show();
                photoView.setImageResource(0);
                popupHolder.setVisibility(View.GONE);
                confirmingDelete = false;
                deleteButton.setClickable(true);
                closeButton.setClickable(true);
                dismiss();
                break;
            case R.id.media_zoom_audio_button:
                // One button toggles playback; stopAudio runs only while playing, because the
                // player is null otherwise.
                if (playing)
                    stopAudio();
                else
                    startAudio(paths.get(index));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_show);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception npe){
            npe.printStackTrace();
        }
        // Full-screen window with a transparent background, so the rounded holder below sets the
        // visible frame.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        photoView = (ImageView) findViewById(R.id.entry_item_photo_show_image);
        photoView.setLayoutParams(screenSizer.getCenteredParams());

        RelativeLayout zoomDialogHolder= (RelativeLayout) findViewById(R.id.zoom_dialog_holder);
        // The content holder takes the centered size from LayoutSizer and is centered in the
        // window, the same size given to photoView.
        RelativeLayout.LayoutParams zoomHolderParams = new RelativeLayout.LayoutParams(screenSizer.getCenteredParams().width, screenSizer.getCenteredParams().height);
        zoomHolderParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        zoomDialogHolder.setLayoutParams(zoomHolderParams);
        zoomDialogHolder.setBackgroundResource(R.drawable.rounded_corners_white);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(screenSizer.getLeftTitleParams().width, screenSizer.getLeftTitleParams().height);

        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // Left margin is a quarter of the button width; a width of 80 gives a margin of 20. Close
        // below mirrors this on the right.
        deleteParams.setMargins((int) Math.floor((float) deleteParams.width/4), 0, 0, 0);
        deleteParams.addRule(RelativeLayout.ALIGN_TOP, R.id.entry_item_photo_show_image);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(screenSizer.getLeftTitleParams().width, screenSizer.getLeftTitleParams().height);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.setMargins(0, 0, (int) Math.floor((float) closeParams.width/4), 0);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.entry_item_photo_show_image);
        closeButton = (ImageView) findViewById(R.id.entry_item_photo_show_close);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(this);
        closeButton.setColorFilter(color);
        deleteButton = (ImageView) findViewById(R.id.entry_item_photo_show_delete);
        deleteButton.setLayoutParams(deleteParams);
        deleteButton.setOnClickListener(this);
        deleteButton.setColorFilter(color);

        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(screenSizer.getLeftTitleParams().width, screenSizer.getLeftTitleParams().height);
        saveParams.setMargins(0, 0, (int) Math.floor((float) saveParams.width/4), 0);
        saveParams.addRule(RelativeLayout.ALIGN_TOP, R.id.entry_item_photo_show_image);
        // Save sits just right of delete and is aligned to the top of the image along with it.
        saveParams.addRule(RelativeLayout.RIGHT_OF, R.id.entry_item_photo_show_delete);
        saveButton = (ImageView) findViewById(R.id.entry_item_photo_show_save);
        saveButton.setLayoutParams(saveParams);
        saveButton.setOnClickListener(this);
        saveButton.setColorFilter(color);

        // Previous and next are twice the title button size in both directions and centered
        // vertically on the left and right edges.
        RelativeLayout.LayoutParams prevParams = new RelativeLayout.LayoutParams(2*screenSizer.getLeftTitleParams().width, 2*screenSizer.getLeftTitleParams().height);
        prevParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        prevParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        previousButton = (ImageView) findViewById(R.id.entry_item_photo_previous);
        previousButton.setLayoutParams(prevParams);
        previousButton.setOnClickListener(this);
        previousButton.setColorFilter(color);

        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(2*screenSizer.getLeftTitleParams().width, 2*screenSizer.getLeftTitleParams().height);
        nextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        nextButton = (ImageView) findViewById(R.id.entry_item_photo_next);
        nextButton.setLayoutParams(nextParams);
        nextButton.setOnClickListener(this);
        nextButton.setColorFilter(color);

        // The confirmation popup is 80% of the centered width wide and half that width tall; a
        // width of 600 gives 480 by 300.
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams((int) floor(screenSizer.getCenteredParams().width*0.8f),
                (int) floor(screenSizer.getCenteredParams().width/2f));
        confirmParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        popupHolder = (RelativeLayout) findViewById(R.id.yes_no_dialog_popup_holder);
        popupHolder.setLayoutParams(confirmParams);
        popupHolder.setVisibility(View.GONE);
        this.confirmingDelete = false;
        // onShow is registered so that each show, not only the first create, resets the popup and
        // refreshes the media and navigation.
        setOnShowListener(this);
        popupText = (TextView) findViewById(R.id.yes_no_dialog_popup_text);
        popupText.setTypeface(typeface);
        popupText.setTextColor(color);
        popupText.setText(AppUtils.getLocalizedString(context ,R.string.delete_photo_text));
        noButton = (TextView) findViewById(R.id.yes_no_dialog_btn_no);
        noButton.setOnClickListener(this);
        noButton.setTextColor(color);
        noButton.setTypeface(typeface);
        noButton.setText(AppUtils.getLocalizedString(context ,R.string.text_no));
        yesButton = (TextView) findViewById(R.id.yes_no_dialog_btn_yes);
        yesButton.setOnClickListener(this);
        yesButton.setTextColor(color);
        yesButton.setTypeface(typeface);
        yesButton.setText(AppUtils.getLocalizedString(context ,R.string.text_yes));

        audioHolder = (RelativeLayout) findViewById(R.id.media_zoom_audio_holder);
        audioIndicator = (CircleProgressView) findViewById(R.id.media_zoom_audio_indicator);
        // The indicator takes half of the centered width and height; audioButton reuses this same
        // params object, so it is the same size and centered over the ring.
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams((int) floor(screenSizer.getCenteredParams().width*0.5f),
                (int) floor(screenSizer.getCenteredParams().height*0.5f));
        indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        audioIndicator.setLayoutParams(indicatorParams);
        // Bar width follows 7% of the centered width, rim width 7% of its height.
        audioIndicator.setBarWidth((int) floor(screenSizer.getCenteredParams().width*0.07f));
        audioIndicator.setRimWidth((int) floor(screenSizer.getCenteredParams().height*0.07f));
        audioIndicator.setDirection(Direction.CW);
        audioIndicator.setFillCircleColor(Color.TRANSPARENT);
        int red = Color.red(color), green = Color.green(color), blue = Color.blue(color);
        // Rim uses the theme color's RGB at alpha 100 out of 255, a faded track under the solid
        // bar.
        audioIndicator.setRimColor(Color.argb(100, red, green, blue));
        audioIndicator.setBarColor(color);
        audioIndicator.setInnerContourSize(0);
        audioIndicator.setOuterContourSize(0);
        audioButton = (ImageView) findViewById(R.id.media_zoom_audio_button);
        audioButton.setLayoutParams(indicatorParams);
        audioButton.setImageResource(R.drawable.vector_ic_play);
        audioButton.setOnClickListener(this);
        audioButton.setColorFilter(color);
        audioHolder.setVisibility(View.GONE);
        // Needs paths to be set before the dialog is first created, since it reads
        // paths.get(index).
        showMedia();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        popupHolder.setVisibility(View.GONE);
        confirmingDelete =  false;
        showMedia();
        if (previousButton != null && index == 0) {
            previousButton.setVisibility(View.GONE);
        }else{
            previousButton.setVisibility(View.VISIBLE);
        }
        if (nextButton != null && index == paths.size() - 1) {
            nextButton.setVisibility(View.GONE);
        }else{
            nextButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called with true and the index on a confirmed delete, or false and -1 when the user
     * declines.
     */
    public interface DeleteListener{
        void onDelete(boolean confirmed, int index);
    }
}

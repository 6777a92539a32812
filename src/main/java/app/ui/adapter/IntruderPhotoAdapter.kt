/*
 * Shows a list of photos read from file paths, each drawn in a square card whose side follows the
 * screen width, and reports taps by position. setPhotoPaths swaps in the list and redraws.
 * onCreateViewHolder inflates the item, and the holder sizes its card once when it is built.
 * onBindViewHolder then loads the file for that position through Glide, and a tap on an item sends
 * the holder's adapter position to photoClickListener.
 */
package app.ui.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.tpc.diamond.lock.secret.diary.R
import diary.callback.ResultCallback
import java.io.File
import kotlin.math.floor

class IntruderPhotoAdapter(private val context: Context, private val photoClickListener: ResultCallback) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Starts empty, so the item count is 0 until setPhotoPaths is called.
     */
    private var photoPaths: ArrayList<String> = ArrayList()

    override fun getItemCount(): Int {
        return photoPaths.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates a PhotoViewHolder.
        val photoViewHolder: PhotoViewHolder = holder as PhotoViewHolder
        Glide.with(context).asBitmap()
            .load(Uri.fromFile(File(photoPaths[position])).toString())
            .into(photoViewHolder.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.layout_intruder_photo_item, parent, false)
        return PhotoViewHolder(view)
    }

    fun setPhotoPaths(photoPathsArray: ArrayList<String>) {
        // Keeps the caller's list object rather than a copy, so later edits to that list show up
        // only after another notify.
        this.photoPaths = photoPathsArray
        notifyDataSetChanged()
    }

    inner class PhotoViewHolder(itemView: View) : ViewHolder(itemView), View.OnClickListener {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.intruder_photo)!!
        private val cardView: CardView = itemView.findViewById<CardView>(R.id.intruder_photo_holder)!!

        init {
            itemView.setOnClickListener(this)
            val displayMetrics = DisplayMetrics()
            // The context passed to the adapter must be an Activity, or this cast throws when a
            // holder is built.
            val windowManager = (context as Activity).windowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // The side is the screen width divided by 2.5, rounded down: a 1080 px wide screen
            // gives a 432 px square card.
            val dim = floor((displayMetrics.widthPixels / 2.5f).toDouble()).toInt()
            val cardViewLayoutParams = RelativeLayout.LayoutParams(dim, dim)
            cardViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            cardView.layoutParams = cardViewLayoutParams
        }

        override fun onClick(view: View) {
            // This can be RecyclerView.NO_POSITION (-1) if the item was removed before the tap was
            // handled.
            photoClickListener.onResult(getAdapterPosition())
        }
    }
}

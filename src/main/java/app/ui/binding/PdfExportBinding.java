/*
 * Wraps the activity_p_d_f_export layout in references to its child views, each typed by widget.
 * inflate builds the tree and passes its root to bind. bind finds each child by id in turn and
 * throws at the first one that is absent. The constructor runs only after every lookup has
 * returned a view, so no field of a built instance is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;

public final class PdfExportBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout contentHolder;

  public final RelativeLayout paperOverlay;

  public final ImageView pdfBackButton;

  public final TextView pdfExportWithPictures;

  public final TextView pdfExportWithoutPictures;

  public final RelativeLayout pdfHeader;

  public final TextView pdfTitle;

  /**
   * Refers to the same view as rootView; bind passes the cast root for both.
   */
  public final RelativeLayout rootView_;

  /**
   * BannerHolder, entryHolder and paperView are looked up and required by bind but are not stored
   * in any field.
   */
  private PdfExportBinding(RelativeLayout rootView,
      RelativeLayout BannerHolder, RelativeLayout rootView_,
      RelativeLayout contentHolder, RelativeLayout entryHolder,
      RelativeLayout paperOverlay, RelativeLayout paperView,
      ImageView pdfBackButton, TextView pdfExportWithPictures,
      TextView pdfExportWithoutPictures, RelativeLayout pdfHeader,
      TextView pdfTitle) {
    this.rootView = rootView;
    this.contentHolder = contentHolder;
    this.paperOverlay = paperOverlay;
    this.pdfBackButton = pdfBackButton;
    this.pdfExportWithPictures = pdfExportWithPictures;
    this.pdfExportWithoutPictures = pdfExportWithoutPictures;
    this.pdfHeader = pdfHeader;
    this.pdfTitle = pdfTitle;
    this.rootView_ = rootView_;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PdfExportBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches the tree; addView is called afterwards only when attachToParent is
   * true, and parent must then be non-null. This keeps the bound root as the inflated view, not
   * the parent.
   */
  public static PdfExportBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_p_d_f_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already added to parent before bind checks its children.
    return bind(root);
  }

  public static PdfExportBinding bind(View rootView) {
    // Every required child must be present; otherwise the missing id is reported.
    int id;
    // Each null result breaks here with id set to the view that failed. Falling through to the
    // return means all lookups succeeded.
    missingId: {
      id = R.id.BannerHolder;
      RelativeLayout BannerHolder = (RelativeLayout) rootView.findViewById(id);
      if (BannerHolder == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, after BannerHolder has been
      // found.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.content_holder;
      RelativeLayout contentHolder = (RelativeLayout) rootView.findViewById(id);
      if (contentHolder == null) {
        break missingId;
      }

      id = R.id.entry_holder;
      RelativeLayout entryHolder = (RelativeLayout) rootView.findViewById(id);
      if (entryHolder == null) {
        break missingId;
      }

      id = R.id.paper_overlay;
      RelativeLayout paperOverlay = (RelativeLayout) rootView.findViewById(id);
      if (paperOverlay == null) {
        break missingId;
      }

      id = R.id.paper_view;
      RelativeLayout paperView = (RelativeLayout) rootView.findViewById(id);
      if (paperView == null) {
        break missingId;
      }

      id = R.id.pdf_back_button;
      ImageView pdfBackButton = (ImageView) rootView.findViewById(id);
      if (pdfBackButton == null) {
        break missingId;
      }

      id = R.id.pdf_export_with_pictures;
      TextView pdfExportWithPictures = (TextView) rootView.findViewById(id);
      if (pdfExportWithPictures == null) {
        break missingId;
      }

      id = R.id.pdf_export_without_pictures;
      TextView pdfExportWithoutPictures = (TextView) rootView.findViewById(id);
      if (pdfExportWithoutPictures == null) {
        break missingId;
      }

      id = R.id.pdf_header;
      RelativeLayout pdfHeader = (RelativeLayout) rootView.findViewById(id);
      if (pdfHeader == null) {
        break missingId;
      }

      id = R.id.pdf_title;
      TextView pdfTitle = (TextView) rootView.findViewById(id);
      if (pdfTitle == null) {
        break missingId;
      }

      return new PdfExportBinding((RelativeLayout) rootView, BannerHolder, rootView_, contentHolder,
          entryHolder, paperOverlay, paperView, pdfBackButton, pdfExportWithPictures,
          pdfExportWithoutPictures, pdfHeader, pdfTitle);
    }
    // For example, if pdf_title is absent, id still holds R.id.pdf_title, so the message ends with
    // id/pdf_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

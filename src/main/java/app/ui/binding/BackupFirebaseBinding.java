/*
 * Turns the activity_backup_firebase layout into an object holding its child views, each typed by
 * widget. inflate builds the view tree from that layout and may add it to a parent. It then passes
 * the root to bind, which looks up each child by id in a fixed order. bind stops at the first
 * child that is absent and throws a NullPointerException naming that id. The private constructor
 * is called only after every lookup succeeds, so a built instance never holds a null view field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;

public final class BackupFirebaseBinding {
  private final RelativeLayout rootView;

  public final TextView backupTitle;

  public final LinearLayout btnsHolder;

  public final RelativeLayout calendarHeader;

  public final ImageView entryBackButton;

  public final LinearLayout entryContentHolder;

  public final RelativeLayout entryPaperOverlay;

  public final TextView firebaseBackup;

  public final TextView firebaseDeleteAccount;

  public final TextView firebaseLogin;

  public final TextView firebaseLogout;

  public final TextView firebaseRestore;

  public final TextView firebaseWelcome;

  /**
   * Same object as rootView, exposed as a public field; bind passes the one cast root for both.
   */
  public final RelativeLayout rootView_;

  /**
   * Receives every view that bind looked up, but BannerHolder, entryHolder and entryPaperView have
   * no field; bind still requires them to exist.
   */
  private BackupFirebaseBinding(RelativeLayout rootView,
      RelativeLayout BannerHolder, RelativeLayout rootView_,
      TextView backupTitle, LinearLayout btnsHolder,
      RelativeLayout calendarHeader, ImageView entryBackButton,
      LinearLayout entryContentHolder, RelativeLayout entryHolder,
      RelativeLayout entryPaperOverlay, RelativeLayout entryPaperView,
      TextView firebaseBackup, TextView firebaseDeleteAccount,
      TextView firebaseLogin, TextView firebaseLogout,
      TextView firebaseRestore, TextView firebaseWelcome) {
    this.rootView = rootView;
    this.backupTitle = backupTitle;
    this.btnsHolder = btnsHolder;
    this.calendarHeader = calendarHeader;
    this.entryBackButton = entryBackButton;
    this.entryContentHolder = entryContentHolder;
    this.entryPaperOverlay = entryPaperOverlay;
    this.firebaseBackup = firebaseBackup;
    this.firebaseDeleteAccount = firebaseDeleteAccount;
    this.firebaseLogin = firebaseLogin;
    this.firebaseLogout = firebaseLogout;
    this.firebaseRestore = firebaseRestore;
    this.firebaseWelcome = firebaseWelcome;
    this.rootView_ = rootView_;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static BackupFirebaseBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false and then calls addView itself. The returned binding
   * therefore always wraps the inflated root, never the parent. parent must be non-null whenever
   * attachToParent is true.
   */
  public static BackupFirebaseBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_backup_firebase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * findViewById searches the given view and its descendants, so any view whose subtree holds all
   * the required ids can be bound.
   */
  public static BackupFirebaseBinding bind(View rootView) {
    // Every required child must be present; otherwise the missing id is reported.
    int id;
    // A failed lookup breaks out of this labeled block while id still holds the id just searched,
    // which lets the code after the block name the missing view. Reaching the return inside the
    // block means every lookup succeeded.
    missingId: {
      id = R.id.BannerHolder;
      RelativeLayout BannerHolder = (RelativeLayout) rootView.findViewById(id);
      if (BannerHolder == null) {
        break missingId;
      }

      // The root needs no lookup. This cast throws ClassCastException if the root is not a
      // RelativeLayout, and it runs before any later child is searched.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.backup_title;
      TextView backupTitle = (TextView) rootView.findViewById(id);
      if (backupTitle == null) {
        break missingId;
      }

      id = R.id.btns_holder;
      LinearLayout btnsHolder = (LinearLayout) rootView.findViewById(id);
      if (btnsHolder == null) {
        break missingId;
      }

      id = R.id.calendar_header;
      RelativeLayout calendarHeader = (RelativeLayout) rootView.findViewById(id);
      if (calendarHeader == null) {
        break missingId;
      }

      id = R.id.entry_back_button;
      ImageView entryBackButton = (ImageView) rootView.findViewById(id);
      if (entryBackButton == null) {
        break missingId;
      }

      id = R.id.entry_content_holder;
      LinearLayout entryContentHolder = (LinearLayout) rootView.findViewById(id);
      if (entryContentHolder == null) {
        break missingId;
      }

      id = R.id.entry_holder;
      RelativeLayout entryHolder = (RelativeLayout) rootView.findViewById(id);
      if (entryHolder == null) {
        break missingId;
      }

      id = R.id.entry_paper_overlay;
      RelativeLayout entryPaperOverlay = (RelativeLayout) rootView.findViewById(id);
      if (entryPaperOverlay == null) {
        break missingId;
      }

      id = R.id.entry_paper_view;
      RelativeLayout entryPaperView = (RelativeLayout) rootView.findViewById(id);
      if (entryPaperView == null) {
        break missingId;
      }

      id = R.id.firebase_backup;
      TextView firebaseBackup = (TextView) rootView.findViewById(id);
      if (firebaseBackup == null) {
        break missingId;
      }

      id = R.id.firebase_delete_account;
      TextView firebaseDeleteAccount = (TextView) rootView.findViewById(id);
      if (firebaseDeleteAccount == null) {
        break missingId;
      }

      id = R.id.firebase_login;
      TextView firebaseLogin = (TextView) rootView.findViewById(id);
      if (firebaseLogin == null) {
        break missingId;
      }

      id = R.id.firebase_logout;
      TextView firebaseLogout = (TextView) rootView.findViewById(id);
      if (firebaseLogout == null) {
        break missingId;
      }

      id = R.id.firebase_restore;
      TextView firebaseRestore = (TextView) rootView.findViewById(id);
      if (firebaseRestore == null) {
        break missingId;
      }

      id = R.id.firebase_welcome;
      TextView firebaseWelcome = (TextView) rootView.findViewById(id);
      if (firebaseWelcome == null) {
        break missingId;
      }

      return new BackupFirebaseBinding((RelativeLayout) rootView, BannerHolder, rootView_,
          backupTitle, btnsHolder, calendarHeader, entryBackButton, entryContentHolder, entryHolder,
          entryPaperOverlay, entryPaperView, firebaseBackup, firebaseDeleteAccount, firebaseLogin,
          firebaseLogout, firebaseRestore, firebaseWelcome);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so if firebase_login is absent the message ends in
    // id/firebase_login.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a binding with only some
    // of its views found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

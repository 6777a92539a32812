/*
 * Binds the dialog_shop layout to typed fields. inflate creates the tree and passes the root to
 * bind. bind searches for each child id in order and throws a NullPointerException naming the
 * first one that is absent. The fields come in three parallel groups, inapp1, inapp2 and inapp3,
 * each with a Done image and Get and Text labels, plus the title, description, buy and close
 * views. A binding is constructed only after every lookup succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;

public final class ShopDialogBinding {
  /**
   * No public field refers to the root; getRoot is the only way to reach it.
   */
  private final RelativeLayout rootView;

  public final TextView btnBuy;

  public final ImageView inapp1Done;

  public final TextView inapp1Get;

  public final TextView inapp1Text;

  public final ImageView inapp2Done;

  public final TextView inapp2Get;

  public final TextView inapp2Text;

  public final ImageView inapp3Done;

  public final TextView inapp3Get;

  public final TextView inapp3Text;

  public final TextView inappDescription;

  public final TextView inappTitle;

  public final ImageView shopClose;

  /**
   * inapp1Holder, inapp2Holder, inapp3Holder and shopHolder are passed in but not stored; they
   * matter only because bind refuses to build without them.
   */
  private ShopDialogBinding(RelativeLayout rootView, TextView btnBuy,
      ImageView inapp1Done, TextView inapp1Get,
      RelativeLayout inapp1Holder, TextView inapp1Text,
      ImageView inapp2Done, TextView inapp2Get,
      RelativeLayout inapp2Holder, TextView inapp2Text,
      ImageView inapp3Done, TextView inapp3Get,
      RelativeLayout inapp3Holder, TextView inapp3Text,
      TextView inappDescription, TextView inappTitle,
      ImageView shopClose, RelativeLayout shopHolder) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.inapp1Done = inapp1Done;
    this.inapp1Get = inapp1Get;
    this.inapp1Text = inapp1Text;
    this.inapp2Done = inapp2Done;
    this.inapp2Get = inapp2Get;
    this.inapp2Text = inapp2Text;
    this.inapp3Done = inapp3Done;
    this.inapp3Get = inapp3Get;
    this.inapp3Text = inapp3Text;
    this.inappDescription = inappDescription;
    this.inappTitle = inappTitle;
    this.shopClose = shopClose;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ShopDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached. When attachToParent is true, the root is added to parent with
   * addView, which requires a non-null parent. The binding always wraps the inflated root.
   */
  public static ShopDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after the optional addView, so a missing child throws while the root stays attached.
    return bind(root);
  }

  public static ShopDialogBinding bind(View rootView) {
    // Every required child must be present; otherwise the missing id is reported.
    int id;
    // Before each lookup, id is set to the id being searched. A null result breaks to the code
    // after this block, which reads id to name the view that failed.
    missingId: {
      id = R.id.btn_buy;
      TextView btnBuy = (TextView) rootView.findViewById(id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.inapp_1_done;
      ImageView inapp1Done = (ImageView) rootView.findViewById(id);
      if (inapp1Done == null) {
        break missingId;
      }

      id = R.id.inapp_1_get;
      TextView inapp1Get = (TextView) rootView.findViewById(id);
      if (inapp1Get == null) {
        break missingId;
      }

      // The holder lookups for each group are checked like the others, so an absent inapp_1_holder
      // fails bind even though no field keeps it.
      id = R.id.inapp_1_holder;
      RelativeLayout inapp1Holder = (RelativeLayout) rootView.findViewById(id);
      if (inapp1Holder == null) {
        break missingId;
      }

      id = R.id.inapp_1_text;
      TextView inapp1Text = (TextView) rootView.findViewById(id);
      if (inapp1Text == null) {
        break missingId;
      }

      id = R.id.inapp_2_done;
      ImageView inapp2Done = (ImageView) rootView.findViewById(id);
      if (inapp2Done == null) {
        break missingId;
      }

      id = R.id.inapp_2_get;
      TextView inapp2Get = (TextView) rootView.findViewById(id);
      if (inapp2Get == null) {
        break missingId;
      }

      id = R.id.inapp_2_holder;
      RelativeLayout inapp2Holder = (RelativeLayout) rootView.findViewById(id);
      if (inapp2Holder == null) {
        break missingId;
      }

      id = R.id.inapp_2_text;
      TextView inapp2Text = (TextView) rootView.findViewById(id);
      if (inapp2Text == null) {
        break missingId;
      }

      id = R.id.inapp_3_done;
      ImageView inapp3Done = (ImageView) rootView.findViewById(id);
      if (inapp3Done == null) {
        break missingId;
      }

      id = R.id.inapp_3_get;
      TextView inapp3Get = (TextView) rootView.findViewById(id);
      if (inapp3Get == null) {
        break missingId;
      }

      id = R.id.inapp_3_holder;
      RelativeLayout inapp3Holder = (RelativeLayout) rootView.findViewById(id);
      if (inapp3Holder == null) {
        break missingId;
      }

      id = R.id.inapp_3_text;
      TextView inapp3Text = (TextView) rootView.findViewById(id);
      if (inapp3Text == null) {
        break missingId;
      }

      id = R.id.inapp_description;
      TextView inappDescription = (TextView) rootView.findViewById(id);
      if (inappDescription == null) {
        break missingId;
      }

      id = R.id.inapp_title;
      TextView inappTitle = (TextView) rootView.findViewById(id);
      if (inappTitle == null) {
        break missingId;
      }

      id = R.id.shop_close;
      ImageView shopClose = (ImageView) rootView.findViewById(id);
      if (shopClose == null) {
        break missingId;
      }

      id = R.id.shop_holder;
      RelativeLayout shopHolder = (RelativeLayout) rootView.findViewById(id);
      if (shopHolder == null) {
        break missingId;
      }

      // The root is cast only here, after every child has been found. A root that is not a
      // RelativeLayout passes all the lookups and then fails with ClassCastException.
      return new ShopDialogBinding((RelativeLayout) rootView, btnBuy, inapp1Done, inapp1Get,
          inapp1Holder, inapp1Text, inapp2Done, inapp2Get, inapp2Holder, inapp2Text, inapp3Done,
          inapp3Get, inapp3Holder, inapp3Text, inappDescription, inappTitle, shopClose, shopHolder);
    }
    // If shop_close is absent, id holds R.id.shop_close. getResourceName gives its
    // package:type/entry form, so the message ends in id/shop_close.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get either a complete binding or this exception, never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Shows a list of promoted apps loaded in the background, with a banner ad and an interstitial ad
 * on leaving. onCreate sets up the views, asks the ad manager for a banner with this activity as
 * its status listener, and starts the load task. The task builds PromoContent off the main thread
 * and, on success, hands its parallel name, icon, link and description lists to the adapter.
 * Tapping an item opens the link at the same position. The back key or the back button tries to
 * show an interstitial for the Back zone and finishes either at once when none is shown or when
 * onClosed reports that zone.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.tpc.diamond.lock.secret.diary.R;

import app.util.AdManager;
import app.util.AppUtils;
import diary.base.app.promo.PromoAdapter;
import diary.base.app.promo.PromoContent;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends Activity implements View.OnClickListener, PromoAdapter.OnItemClickListener, AdManager.AdClosedListener, AdManager.BannerStatusListener {
    RecyclerView promoRecycler;
    ImageView backButton;
    TextView emptyText;
    AdView adView;
    RelativeLayout bannerHolder;

    /**
     * position indexes appLinks, which was passed to the adapter together with the names, so the
     * tapped row and the opened link share one index; a missing handler for the VIEW intent only
     * shows a toast.
     */
    @Override
    public void onItemClick(View view, int position) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(promoContent.appLinks.get(position)));

        Log.v("LINK_TEST", promoContent.appLinks.get(position));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            Toast.makeText(getApplicationContext(),
                    "Error while starting Google Play Store, please try again later!",
                    Toast.LENGTH_SHORT).show();

        }
    }

    PromoAdapter promoAdapter;

    /**
     * Assigned by PromoLoadTask on the worker thread and read on the main thread by onPostExecute
     * and onItemClick.
     */
    PromoContent promoContent;

    void initViews() {
        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.emptyListText);
        emptyText.setText(AppUtils.getLocalizedString(this, R.string.promo_list_failed));
        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(layoutManager);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());
        // Both start hidden; PromoLoadTask decides which one shows.
        promoRecycler.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A false return means no interstitial was shown, so the activity finishes now; otherwise
        // finishing waits for onClosed with the same zone.
        if(!AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back),this)){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.promo_back_button) {
            onBackPressed();
        }
    }

    class PromoLoadTask extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(Integer... params) {
            // Any exception from load turns into -1, which onPostExecute shows as the failure
            // text; 1 means the content loaded.
            promoContent = new PromoContent(PromoWall.this);
            try {
                promoContent.load();

            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    ex.getMessage();
                } else if (ex instanceof NullPointerException || ex instanceof IOException || ex instanceof MalformedURLException) {
                } else {
                }
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A loaded result also needs non-null names and descriptions before the adapter is
            // built; otherwise the views keep the state onPreExecute set.
            if (result == 1) {

                if (promoContent != null && promoContent.appDescriptions != null && promoContent.appNames != null) {
                    try {
                        promoAdapter = new PromoAdapter(getApplicationContext(), PromoWall.this, promoContent.appNames,
                                promoContent.appIcons, promoContent.appLinks, promoContent.appDescriptions);
                        promoRecycler.setAdapter(promoAdapter);
                        emptyText.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);

                    } catch (Exception ex) {
                        if (ex.getMessage() != null) {
                            ex.getMessage();
                        } else if (ex instanceof NullPointerException || ex instanceof IOException || ex instanceof MalformedURLException) {

                        } else {

                        }
                    }
                }
            }

            else{
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyText.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }
            // The dialog is dismissed for every result; if dismissing throws, the activity
            // finishes instead.
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            } catch (Throwable e) {
                PromoWall.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            promoRecycler.setVisibility(View.VISIBLE);
            // A non-cancelable, indeterminate dialog blocks input until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(PromoWall.this, 0);
            progressDialog.setMessage("Loading application list...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
        initViews();


        // The banner is not attached here; onStatus adds it to the holder once it receives true.
        adView = AdManager.getInstance().createBannerAd(this, this);

        new PromoLoadTask().execute();

    }

    @Override
    protected void onDestroy() {
        // The banner follows the activity's destroy, pause and resume, and each call is skipped
        // when no banner was created.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStatus(boolean status) {
        if (status && adView != null && bannerHolder != null) {
            // Clearing the holder first keeps a repeated true status from adding the same view
            // again, since a view can have only one parent.
            bannerHolder.removeAllViews();
            bannerHolder.addView(adView);
            bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClosed(int zone) {
        // Only closing the Back-zone interstitial finishes the activity; other zones leave it
        // open.
        if(zone==getResources().getInteger(R.integer.Back)){
            finish();
        }
    }
}

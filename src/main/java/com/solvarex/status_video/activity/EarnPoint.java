/*
 * Fetches a list of title and point pairs from the server once when the screen opens and shows it
 * in a RecyclerView. onCreate sets up the toolbar, hides all content and, if the network is
 * available, calls loadPointsDetails. That method posts an encoded points_details request and
 * turns each entry of the reply's data array into a PointDetail. The list is shown through
 * EarnPointAdapter with a fall-down layout animation. The "no data" text appears instead when the
 * array is empty or the reply carries a status key.
 */
package com.solvarex.status_video.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import status.app.core.adapter.EarnPointAdapter;
import status.app.core.item.PointDetail;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.solvarex.status_video.R;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.RequestEncryptor;
import com.solvarex.status_video.util.SessionManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnPoint extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private ProgressBar progressBar;
    /**
     * Filled only by loadPointsDetails, which clears it before each request, so the entries come
     * from a single reply.
     */
    private List<PointDetail> pointDetailList;
    private EarnPointAdapter pointDetailAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout mainLayout;
    private LayoutAnimationController layoutAnimation;
    private MaterialTextView noDataText;
    private SessionManager sessionManager;
    private LinearLayout rootLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_point);

        //init session manager...
        sessionManager = new SessionManager(this);
        sessionManager.setup();

        pointDetailList = new ArrayList<>();
        layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        toolbar = findViewById(R.id.toolbar_ep);
        toolbar.setTitle(getResources().getString(R.string.earn_point));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        rootLayout = findViewById(R.id.linearLayout_ep);
        sessionManager.prepareLayout(rootLayout);
        mainLayout = findViewById(R.id.rel_main_ep);
        progressBar = findViewById(R.id.progressbar_ep);
        noDataText = findViewById(R.id.textView_ep);
        recyclerView = findViewById(R.id.recyclerView_ep);
        // Progress, "no data" text and content all start hidden; loadPointsDetails shows the
        // progress bar, and the reply decides which of the other two appears.
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //check internet connection...
        if (sessionManager.isNetworkAvailable()) {
            loadPointsDetails();
        } else {
            sessionManager.showMessage(getResources().getString(R.string.internet_connection));
        }
    }

    private void loadPointsDetails() {
        // Clearing first means a repeated call would replace the entries rather than append to
        // them.
        pointDetailList.clear();
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // The same encoded request shape as the other screens, carrying only method_name
        // points_details.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new RequestEncryptor(this));

        jsObj.addProperty("method_name", "points_details");

        params.put("data", RequestEncryptor.encode(jsObj.toString()));

        client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);

                try {
                    JSONObject obj = new JSONObject(res);
                    // An error reply shows only its message and the "no data" text; the status
                    // value is read and discarded, and the main layout stays hidden.
                    if (obj.has(ApiConstants.statusKey)) {
                        obj.getString("status_video");
                        String msg = obj.getString("message");
                        sessionManager.showMessage(msg);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray mainArray = obj.getJSONArray(ApiConstants.dataKey);
                        // Each entry needs string-readable "title" and "point" keys. A missing key
                        // throws JSONException mid-loop, leaving earlier entries in the list with
                        // no adapter set.
                        for (int i = 0; i < mainArray.length(); i++) {
                            JSONObject dataObj = mainArray.getJSONObject(i);
                            String title = dataObj.getString("title");
                            String point = dataObj.getString("point");

                            pointDetailList.add(new PointDetail(title, point));
                        }
                        // For an empty array, only the "no data" text is shown, but the main
                        // layout below is still made visible.
                        if (pointDetailList.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                            pointDetailAdapter = new EarnPointAdapter(EarnPoint.this, pointDetailList);
                            recyclerView.setAdapter(pointDetailAdapter);
                            // The layout animation is set after the adapter, so the rows play the
                            // fall-down animation on their first layout.
                            recyclerView.setLayoutAnimation(layoutAnimation);
                        }
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
                }
                // Reached after every onSuccess path, including a JSON error, so the progress bar
                // never stays on after a reply.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                sessionManager.showMessage(getResources().getString(R.string.failed_try_again));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }
}

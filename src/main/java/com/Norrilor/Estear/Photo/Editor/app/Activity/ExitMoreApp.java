/*
 * Shows a screen of other apps in a three-column grid, fetched as JSON from a configurable URL,
 * with Yes and No choices. onCreate fetches the list only when AppUtils reports a network. The
 * Volley response fills appList and only then attaches the adapter, so the grid stays empty with
 * no network or on any failure. Tapping an app opens its Play Store page; Yes closes this screen,
 * No opens SplashActivity and closes it, and the back key is ignored.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.ItemSpacingDecoration;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaItem;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.adapter.MoreAppsAdapter;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {
    public MoreAppsAdapter adapter;
    TextView yesButton;
    TextView noButton;
    private RecyclerView recyclerView;
    /**
     * Filled by the response and given to the adapter, so an adapter position indexes the same
     * entry here.
     */
    private ArrayList<IdeaItem> appList;
    private Activity activity;

    /**
     * An empty body without super means back does nothing; the screen closes only through Yes or
     * No.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Half of inline_padding on the left and right only: for 16 px that is 8 px on each side
        // and none at top or bottom.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        if (AppUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends a GET (method 0) to the "more_apps_url" config value, falling back to the built-in
     * URL, and parses the reply into appList.
     */
    private void loadMoreApps() {
        appList = new ArrayList<>();
        StringRequest strReq = new StringRequest(0, AppUtils.getConfig(activity, "more_apps_url", "https://apps.example/moreapps/list.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jSonRootObject = new JSONObject(response);
                    // optJSONArray returns null when the key is missing or not an array; length()
                    // then throws, the catch prints it, and no list is shown.
                    JSONArray jsonArray = jSonRootObject.optJSONArray("WildPhotoEditor");

                    System.out.println("jsonArray -->  " + jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jSonobject = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing key, so every element of
                        // the array becomes an item.
                        appList.add(new IdeaItem(jSonobject.optString("name"),
                                jSonobject.optString("logo"),
                                jSonobject.optString("package"),
                                jSonobject.optString("image")));
                    }
                    showAppList();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };
        // 60 second timeout, one retry, backoff multiplier 1.0, so the retry also waits up to 60
        // seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // A new request queue is created on each call.
        Volley.newRequestQueue(activity).add(strReq);
    }

    private void showAppList() {
        // The adapter is built only after a parsed response, wrapping the same list the click
        // handler reads.
        adapter = new MoreAppsAdapter(activity, appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Builds the Play Store details link from the tapped item's package name and opens it with
        // ACTION_VIEW.
        String package_name = appList.get(position).getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                // No opens SplashActivity and closes this screen.
                Intent in1 = new Intent(this.getApplicationContext(), SplashActivity.class);
                startActivity(in1);
                finish();
                break;
        }
    }
}

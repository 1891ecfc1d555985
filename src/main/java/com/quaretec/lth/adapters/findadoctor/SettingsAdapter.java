/*
 * Shows the settings list from an icon array and a name array and handles taps on it. Row 0
 * carries a toggle for health tips whose state is kept in AppPreferences under
 * "health_tips_status", default true. Changing the toggle saves the new value and, when the
 * network is available, posts it to the server with a progress dialog shown until a reply or error
 * arrives. Taps on rows 1 to 4 open the app's store page, a share chooser, or the terms and
 * privacy pages in WebViewActivity. Because the preference is saved before the request, it keeps
 * the new value when there is no network or the request fails.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.WebViewActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.MyViewHolder> {
    private String TAG = "SETTINGS";
    /**
     * Created once in the constructor and reused by every status request. It is not cancelable, so
     * it stays up until a Volley callback hides it.
     */
    private ProgressDialog mProgressDialog = null;


    Context mContext;
     TypedArray settingsIconList;
     int[] settingsIconIds;
     String[] settingsNameList;



    public SettingsAdapter(Context mContext) {
        this.mContext = mContext;
        settingsIconList = mContext.getResources().obtainTypedArray(R.array.settings_icons);
        settingsIconIds = new int[settingsIconList.length()];
        for (int i = 0; i < settingsIconIds.length; i++) {
            settingsIconIds[i] = settingsIconList.getResourceId(i, -1);
        }
        // The ids are copied out first because the typed array must not be read after recycle().
        settingsIconList.recycle();
        settingsNameList = mContext.getResources().getStringArray(R.array.settings_names);

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_listitem, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the first row shows the toggle; the others hide it with GONE so it takes no space.
        // Rows are reused, so the visibility is set again on every bind.
        if(position==0){
            holder.toggle.setVisibility(View.VISIBLE);

            // Setting the checked state here can fire the change listener, but that listener acts
            // only when the new state differs from the stored one, so a bind that matches the
            // preference sends no request.
            if( AppPreferences.getInstance(mContext).getBoolean("health_tips_status",true)){
                holder.toggle.setChecked(true);
            }
            else{
                holder.toggle.setChecked(false);

            }
        }
        else{
            holder.toggle.setVisibility(View.GONE);
        }
        holder.tvsettingsName.setText(settingsNameList[position]);
        // The stored id is -1 when the entry is not a resource.
        holder.ivsettingsIcon.setImageResource(settingsIconIds[position]);

    }

    @Override
    public int getItemCount() {
        return settingsNameList.length;
    }


    /**
     * Non-static so its listeners can reach mContext and statusUpdate in the adapter. Both the row
     * and the toggle use this holder as their click listener.
     */
    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
                          CardView cv;
                        TextView tvsettingsName;
                        ImageView ivsettingsIcon;
        ToggleButton toggle;


        public MyViewHolder(View itemView) {
            super(itemView);
             tvsettingsName = (TextView) itemView.findViewById(R.id.tv_setting_name);
             ivsettingsIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            toggle = (ToggleButton) itemView.findViewById(R.id.toggle);
            itemView.setOnClickListener(this);
            toggle.setOnClickListener(this);

            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each branch checks the stored value first, so only a real change is saved
                    // and sent: switching on while stored false sends flag "1", and switching off
                    // while stored true sends flag "0".
                    if(isChecked){
                        if( !AppPreferences.getInstance(mContext).getBoolean("health_tips_status",true)){

                            AppPreferences.getInstance(mContext).putBoolean("health_tips_status", true);
                            HashMap<String, String> params = new HashMap<>();
                            // When no user id is stored, the default -1 is sent as the text "-1".
                            params.put("userId", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
                            params.put("flag", "1");
                            Log.d("params", String.valueOf(params));
                            if (Utility.isNetworkAvailable(mContext)) {
                                statusUpdate(params);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
                            }
                        }

                    }else{
                        if( AppPreferences.getInstance(mContext).getBoolean("health_tips_status",true)){

                            AppPreferences.getInstance(mContext).putBoolean("health_tips_status", false);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("userId", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
                            params.put("flag", "0");
                            Log.d("params", String.valueOf(params));
                            if (Utility.isNetworkAvailable(mContext)) {
                                statusUpdate(params);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }
            });

        }





        @Override
        public void onClick(View v) {
            // Toggle clicks are ignored here, since the checked-change listener handles them.
            if(v.getId()!=toggle.getId()){
                // The tapped row's position picks the action; position 0, the toggle row, and any
                // other position do nothing on a row tap.
                switch (getAdapterPosition()) {
                    case 1:
                        // Opens the store page built from this app's own package name in whatever
                        // app handles the link.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                        break;
                    case 2:
                        // Shares a fixed store link as plain text, with a subject line, through
                        // the system chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.quaretec.lth&hl=en");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Please use this App");
                        mContext.startActivity(Intent.createChooser(intent, "Share"));
                        break;
                    case 3:
                        // The terms and privacy pages load bundled HTML assets in WebViewActivity,
                        // which takes the "title" and "url" extras.
                        Intent settingsIntent = new Intent(mContext, WebViewActivity.class);
                        settingsIntent.putExtra("title", mContext.getResources().getString(R.string.terms_and_conditions));
                        settingsIntent.putExtra("url", "file:///android_asset/settingsTnC.html");
                        mContext.startActivity(settingsIntent);
                        break;
                    case 4:
                        Intent privacyIntent = new Intent(mContext, WebViewActivity.class);
                        privacyIntent.putExtra("title", mContext.getResources().getString(R.string.privacy_policy));
                        privacyIntent.putExtra("url", "file:///android_asset/settingsPP.html");
                        mContext.startActivity(privacyIntent);
                        break;
                }}
        }
    }

    // Sends the health tips status to the server
    private void statusUpdate(HashMap<String, String> params) {
        // The dialog is shown before the request is queued, and both listeners hide it, which is
        // what makes the screen usable again.
        showProgressDialog();
        // The params map becomes the JSON body, for example {"userId":"12","flag":"1"}; the reply
        // is only logged.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.UPDATE_HEALTH_TIPS_STATUS, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.d(TAG, "Update status Response :" + response.toString());

            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Request.Priority getPriority() {
                // High priority lets the queue dispatch this request ahead of normal-priority
                // ones.
                return Priority.HIGH;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers ask for a JSON reply and carry the fixed Authorization value from
                // Const.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    private void showProgressDialog() {
        mProgressDialog.show();
        }

    private void hideProgressDialog() {
        // hide() keeps the dialog instance, so the next status request can show it again.
        mProgressDialog.hide();
        }
}

/*
 * Sends one GET at creation and, in the callback, rebuilds the shared item list and a parallel
 * list of display strings, showing the latter in a plain ListView. Only one request is made, so
 * the response tag is not checked.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import common.Constants;
import common.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.ItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home's Recipes tile: loads the items of the Recipes item group into SatvrasApp.receipeitemDataList
 * and lists them.
 */
public class ActivityRecipes extends BaseFragmentActivity implements RetroFitResponse {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fields and filters are JSON arrays inside the query string. They ask only for the
        // name and description of items whose item_group equals Recipes.
        String recipesRelativeURL = "/api/resource/Item?fields=[\"name\",\"description\"]&filters=[[\"item_group\",\"=\",\"Recipes\"]]";
        // The parameter map is empty because everything is already in the URL; the reply comes
        // back through onRetrofitResponse.
        callWB(Constants.BASE_URL, recipesRelativeURL, this, new HashMap<String, String>(), "getRecipes", this, true, false, true, "GET");
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            // The reply must look like {"data":[{...},...]}. A missing key or field throws into
            // the catch, which only prints the error.
            JSONArray dataArray = new JSONObject(String.valueOf(mRes)).getJSONArray("data");
            // Cleared before refilling, so a repeated load does not add duplicates to the shared
            // list.
            SatvrasApp.receipeitemDataList.clear();
            List<String> recipes = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                ItemModel item = new ItemModel();
                item.setName(dataArray.getJSONObject(i).getString("name"));
                item.setDescription(dataArray.getJSONObject(i).getString("description"));
                SatvrasApp.receipeitemDataList.add(item);
                // Each row shows the name, then the description on a second line. The order
                // matches the shared list, so row i is item i there.
                recipes.add(item.getName() + "\n" + item.getDescription());
            }
            ListView lvFoodList = (ListView) findViewById(R.id.lvFoodList);
            lvFoodList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, recipes));
            // The no-record text appears only when the data array was empty.
            findViewById(R.id.tvNoRecord).setVisibility(recipes.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
        // A failed request only toasts; the list and the view stay as they were.
        Toast.show(this, getString(R.string.message_unable_to_connect));
    }
}

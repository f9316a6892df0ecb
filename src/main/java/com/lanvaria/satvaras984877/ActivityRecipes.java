package com.lanvaria.satvaras984877;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import model.ItemModel;

/**
 * Home's Recipes tile: lists the recipe items held in SatvrasApp.receipeitemDataList.
 */
public class ActivityRecipes extends AppCompatActivity {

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

        List<String> recipes = new ArrayList<>();
        for (ItemModel item : SatvrasApp.receipeitemDataList) {
            recipes.add(item.getName() + "\n" + item.getDescription());
        }
        ListView lvFoodList = (ListView) findViewById(R.id.lvFoodList);
        lvFoodList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, recipes));
        findViewById(R.id.tvNoRecord).setVisibility(recipes.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

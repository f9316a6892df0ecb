/*
 * Shows a list of PersonModel entries as rows built from custom_customer, each with a name, a
 * mobile number and an optional address. Tapping a row stores that person's mobile number in
 * SessionManager, opens ActivityNewBalanceTransfer and closes the hosting activity. The chosen
 * number reaches the next screen through that shared session value, not through the Intent.
 */
package model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.satvaras984877.ActivityNewBalanceTransfer;
import com.lanvaria.satvaras984877.R;

import common.SessionManager;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder>
        {
    Context c;
    private LayoutInflater inflater;
    List<PersonModel> data;
     /**
      * Not assigned in this class, so every holder is built with its default of 0.
      */
     int flag;

    public CustomerAdapter(Context c, List<PersonModel> data) {
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        this.data = data;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.custom_customer, parent, false);
        MyViewHolder holder = new MyViewHolder(v, flag);

        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return (data != null ? data.size() : 0);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PersonModel model = data.get(position);

        Log.e("CUSTLIST -Sizeeww-", "" + data.size());
        holder.tvName.setText(model.getName());
        holder.tvMo.setText(model.getMobileNo());
        // The address is hidden when it is null and also when it holds the literal text "null" in
        // any letter case. VISIBLE is set again in the else branch because a recycled holder may
        // still be GONE from an earlier row.
        if (model.getAddress() == null) {
            holder.tvAddress.setVisibility(View.GONE);
        } else if (model.getAddress().equalsIgnoreCase("null")) {
            holder.tvAddress.setVisibility(View.GONE);
        } else {
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvAddress.setText(model.getAddress());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(c, ActivityNewBalanceTransfer.class);

                // The number is stored before the activity starts so the new screen can read it
                // from SessionManager. The cast below requires c to be an Activity; with any other
                // Context it throws ClassCastException.
                SessionManager.setMobileNumberTo(model.getMobileNo());
                c.startActivity(intent);
               ((Activity)c).finish();
            }
        });

    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvMo, tvAddress;

        public MyViewHolder(View itemView, int ctype) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvMo = (TextView) itemView.findViewById(R.id.tvMo);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
        }
    }
}

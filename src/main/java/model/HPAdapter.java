/*
 * Renders PersonModel entries into rows from custom_hp, each with a name, a mobile number and an
 * address shown only when present. Selecting a row writes its mobile number to SessionManager,
 * starts ActivityNewBalanceTransfer and finishes the hosting activity. The chosen person reaches
 * that screen only through the stored session value.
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

public class HPAdapter extends RecyclerView.Adapter<HPAdapter.MyViewHolder>
        {
    Context c;
    private LayoutInflater inflater;
    List<PersonModel> data;
    /**
     * Never set in this class, so holders always receive 0 from onCreateViewHolder.
     */
    int flag;

    public HPAdapter(Context c, List<PersonModel> data) {
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        this.data = data;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.custom_hp, parent, false);
        MyViewHolder holder = new MyViewHolder(v, flag);

        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list yields a count of 0, so no row is bound and data.get is never reached.
        return (data != null ? data.size() : 0);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PersonModel model = data.get(position);

        Log.e("CUSTLIST -Sizeeww-", "" + data.size());
        holder.tvName.setText(model.getName());
        holder.tvMo.setText(model.getMobileNo());
        // Both a real null and the text "null" in any letter case hide the address. Setting
        // VISIBLE in the final branch is needed because a reused holder can still carry GONE.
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

                // The session write comes before startActivity so the new screen finds the number
                // already stored. The cast on the next call throws unless c is an Activity.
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

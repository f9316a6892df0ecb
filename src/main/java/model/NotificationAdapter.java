/*
 * Feeds a RecyclerView with one custom_notification row per NotificationModel. onCreateViewHolder
 * inflates a row, and its holder looks up the row's three text views once. onBindViewHolder then
 * copies the date, subject and detail of the model at each position into those views. The list is
 * stored as given, without a copy, so the caller must notify the adapter after changing it.
 */
package model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.satvaras984877.R;

import java.util.List;

/**
 * One custom_notification row per notification: its date, subject and detail.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    Context c;
    private LayoutInflater inflater;
    List<NotificationModel> data;

    public NotificationAdapter(Context c, List<NotificationModel> data) {
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params without
        // adding the row; the RecyclerView attaches it itself.
        View v = inflater.inflate(R.layout.custom_notification, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown instead of failing.
        return (data != null ? data.size() : 0);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationModel model = data.get(position);
        holder.tvDate.setText(model.getDate());
        holder.tvSubject.setText(model.getSubject());
        holder.tvDetail.setText(model.getDetail());
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvSubject, tvDetail;

        /**
         * Finding the views once per holder avoids a lookup on every bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
            tvDetail = (TextView) itemView.findViewById(R.id.tvDetail);
        }
    }
}

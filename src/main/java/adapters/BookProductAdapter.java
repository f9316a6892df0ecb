/*
 * Lists booked product orders in a RecyclerView, one custom_book_product row per BookOilModel
 * entry. onCreateViewHolder inflates a row and wraps it in MyViewHolder, which looks up the row's
 * text views once. onBindViewHolder then fills those views from the list item at the given
 * position. The list is kept by reference, so changes to it appear only after the adapter is
 * notified.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.satvaras984877.R;

import java.util.List;

import model.BookOilModel;

public class BookProductAdapter extends RecyclerView.Adapter<BookProductAdapter.MyViewHolder> {

    Context context;
    List<BookOilModel> data;
    int flag;
    private LayoutInflater inflater;

    public BookProductAdapter(Context context, List<BookOilModel> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // lets the row's XML layout params apply.
        View view = inflater.inflate(R.layout.custom_book_product, parent, false);
        MyViewHolder holder = new MyViewHolder(view, flag);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        BookOilModel current = data.get(position);

        Log.e("CUSTLIST -Sizeeww-", "" + data.size());

        holder.tvName.setText(current.getName());
        // The amount is shown after a currency symbol and a space.
        holder.tvPrice.setText("\u20b9 " + current.getAmount());
        holder.tvOrderDate.setText(current.getOrderDate());
        holder.tvOrderID.setText(current.getOrderNumber());

        // Both branches set visibility because holders are reused across rows, so a row would
        // otherwise keep the Book Now state of the row it last showed.
        if(current.getOrderDate().equalsIgnoreCase(""))
        {
            holder.tvBookNow.setVisibility(View.GONE);
        }else {
            holder.tvBookNow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows.
        return (data != null) ? data.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvPrice, tvOrderDate, tvOrderID;
        TextView tvBookNow;

        public MyViewHolder(View itemView, final int flag) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvOrderDate = (TextView) itemView.findViewById(R.id.tvOrderDate);
            tvOrderID = (TextView) itemView.findViewById(R.id.tvOrderID);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvBookNow = (TextView) itemView.findViewById(R.id.tvBookNow);
        }
    }
}

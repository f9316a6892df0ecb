/*
 * Lists the follow-up options shown after an order is placed, one row per AfterOrderProceedModel,
 * and each row shows only its name. The option id decides the tap action at bind time. Ids "2005"
 * and "1711" open ActivityCustomOrderAfterOrderProceed directly, while any other id posts the id
 * with the current sales order number to the server. Each path reads the static
 * ActivityListAfterOrderProceed.SalesOrderNumber when the row is tapped, and both direct launches
 * pass the constructor's delivery date on as "orderDate".
 */
package model;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.satvaras984877.ActivityCustomOrderAfterOrderProceed;
import com.lanvaria.satvaras984877.ActivityListAfterOrderProceed;
import com.lanvaria.satvaras984877.R;

import common.Constants;
import common.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAfterOrderProceedAdapter extends RecyclerView.Adapter<ListAfterOrderProceedAdapter.MyViewHolder>
        implements View.OnClickListener,Constants, RetroFitResponse{
    Context c;
    private LayoutInflater inflater;
    List<AfterOrderProceedModel> data;
     int flag;
     /**
      * Supplied once by the constructor and forwarded unchanged as the "orderDate" extra on every
      * screen this adapter opens.
      */
     String deliveryDate;

    public ListAfterOrderProceedAdapter(Context c, List<AfterOrderProceedModel> data,String deliveryDate) {
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        this.data = data;
        this.deliveryDate = deliveryDate;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.custom_list_after_orderproceed, parent, false);
        MyViewHolder holder = new MyViewHolder(v, flag);

        return holder;
    }

    @Override
    public int getItemCount() {
        return (data != null ? data.size() : 0);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AfterOrderProceedModel model = data.get(position);
        // A listener is set in every branch, so a recycled holder never keeps the action of the
        // row it showed before. getId must not be null here, or equals throws
        // NullPointerException.
        if(model.getId().equals("2005")){
            //2005 for Custom Order
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("custom--1-","1");
                    Intent intent=new Intent(c, ActivityCustomOrderAfterOrderProceed.class);
                    intent.putExtra("from","Custom Order");
                    intent.putExtra("orderDate",deliveryDate);
                    // SalesOrderNumber is read when the row is tapped, not when it is bound, so
                    // the value current at tap time is the one passed on.
                    intent.putExtra("SalesOrderNumber",ActivityListAfterOrderProceed.SalesOrderNumber);
                    c.startActivity(intent);
                }
            });
        }else if(model.getId().equals("1711")){
            //1711 for Between Dates
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("custom--1-","2");
                    // The between flag is reset to "false" in SessionManager before the screen
                    // opens, so that screen starts from this state.
                    SessionManager.setBetween("false");
                    Intent intent=new Intent(c, ActivityCustomOrderAfterOrderProceed.class);
                    intent.putExtra("from","Between Date");
                    intent.putExtra("orderDate",deliveryDate);
                    intent.putExtra("SalesOrderNumber",ActivityListAfterOrderProceed.SalesOrderNumber);
                    c.startActivity(intent);
                }
            });
        }else{
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("custom--1-","3---"+ActivityListAfterOrderProceed.SalesOrderNumber);
                    HashMap<String, String> hmap = new HashMap<String, String>();
                    hmap.put("option_id", model.getId());
                    hmap.put("sales_order_id", ActivityListAfterOrderProceed.SalesOrderNumber);

                    // The reply goes to c cast as RetroFitResponse, tagged "repeatNoOrder". The
                    // hosting Context must implement that interface, or the tap throws
                    // ClassCastException.
                    BaseFragmentActivity.callWB(Constants.BASE_URL,
                            "/api/method/frappe.core.doctype.user.user_satvaras.make_order_from_option",
                            c, hmap, "repeatNoOrder",
                            (RetroFitResponse) c, true, false, true, "POST");

                }
            });
        }


        // The name is set after the branch, so every row shows its label whichever action it
        // received.
        holder.tvName.setText(model.getName());

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        // A null response is ignored. Otherwise the whole body is turned into text with
        // String.valueOf and parsed as one JSON object.
        if (mRes != null) {

            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                Log.e("jjjj-ll--", jsonObject.toString());
                if(responseTag.equals("repeatNoOrder")) {

                    // Each element of "message" must carry a "delivery_date". A missing key or a
                    // non-array raises JSONException, which the catch prints, and no screen is
                    // opened. For a reply with two entries, DataArray holds their two dates in
                    // order.
                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                    ArrayList<String> arrayList = new ArrayList<String>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        arrayList.add(jsonArray.getJSONObject(i).getString("delivery_date"));

                    }
                    Intent intent=new Intent(c, ActivityCustomOrderAfterOrderProceed.class);
                    intent.putExtra("from","other");
                    intent.putExtra("orderDate",deliveryDate);
                    intent.putExtra("SalesOrderNumber",ActivityListAfterOrderProceed.SalesOrderNumber);
                    intent.putStringArrayListExtra("DataArray",arrayList);
                    c.startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvMo, tvAddress;

        public MyViewHolder(View itemView, int ctype) {
            super(itemView);

            // Only the name view is looked up, from rowName, so tvMo and tvAddress stay null in
            // these holders.
            tvName = (TextView) itemView.findViewById(R.id.rowName);
        }
    }
}

/*
 * Fetches the wallet entries that other users shared in and shows them in a list, with a "no
 * record" label when there are none. onViewCreated binds the views, builds a Wallet report query
 * and posts it through BaseFragmentActivity.callWB, passing this fragment as the RetroFitResponse.
 * onRetrofitResponse turns the reply's parallel "keys" and "values" arrays into one map per row in
 * dataList. LogListAdapter then renders each map as a date line and a "You got" line.
 */
package fragments;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaria.satvaras984877.R;

import common.Constants;
import common.Logg;
import common.Toast;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSharedIn extends Fragment implements Constants , RetroFitResponse {
    /**
     * Log tag taken from the runtime class name, used for the response dump in onRetrofitResponse.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TextView tvNoRecord;
    private ListView lvLogList;

    /**
     * Column names from the reply, in reply order, so that index k of every value row pairs with
     * allKeys.get(k).
     */
    private List<String> allKeys;
    /**
     * One map per result row, keyed by column name; LogListAdapter reads this same list.
     */
    private List<HashMap<String, String>> dataList;
    private LogListAdapter logListAdapter;

    private BaseFragmentActivity mActivity;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FragmentSharedIn() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments Bundle rather than constructor fields, because the
     * framework rebuilds fragments through the empty constructor and only the arguments survive
     * that.
     */
    public static FragmentSharedIn newInstance(String param1, String param2) {
        FragmentSharedIn fragment = new FragmentSharedIn();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created with the plain constructor instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shared_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be a BaseFragmentActivity or this cast throws ClassCastException;
        // mActivity is later used as the adapter context and for the toast.
        mActivity = (BaseFragmentActivity) getActivity();
        tvNoRecord = (TextView) getView().findViewById(R.id.tvNoRecord);
        lvLogList = (ListView)getView().findViewById(R.id.lvLogList);
        // Both lists are created here, so they must exist before the web call below can deliver a
        // response into them.
        allKeys = new ArrayList<>();
        dataList = new ArrayList<>();


        // Query string for the report call: it asks for ten Wallet columns and excludes rows whose
        // payment_type is "Payment", "Share Wallet Out" or "Reward". It returns at most 30 rows
        // starting at offset 0.
        String valueLogOrderUrl = "?fields=["+"\""+"`tabWallet`.`transaction_date`"+"\","+"\""+"`tabWallet`.`payable_amount`"+"\""+","+
                "\""+"`tabWallet`.`wallet_balance`"+"\""+","+
                "\""+"`tabWallet`.`payment_type`"+"\""+","+
                "\""+"`tabWallet`.`share_from_number`"+"\""+","+
                "\""+"`tabWallet`.`share_from_name`"+"\""+","+
                "\""+"`tabWallet`.`share_to_number`"+"\""+","+
                "\""+"`tabWallet`.`share_to_name`"+"\""+","+
                "\""+"`tabWallet`.`payment_method`"+"\""+","+
                "\""+"`tabWallet`.`docstatus`"+"\""+"]&filters=[[\"Wallet\",\"payment_type\",\"!=\",\"Payment\"],[\"Wallet\",\"payment_type\",\"!=\",\"Share Wallet Out\"],[\"Wallet\",\"payment_type\",\"!=\",\"Reward\"]]"+
                "&limit_page_length=30"+
                "&with_comment_count=true"+
                "&doctype=Wallet"+
                "&cmd=frappe.desk.reportview.get"+
                "&limit_start=0"
                ;

        // The "logOrder" tag is the value onRetrofitResponse switches on, and passing this routes
        // the reply back to this fragment.
        BaseFragmentActivity.callWB(Constants.BASE_URL,valueLogOrderUrl,getActivity(),new HashMap<String, String>(),"logOrder",this,true,false,true,"POST");

    }

    /**
     * Forwards to mListener only when it is non-null; onDetach resets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes!=null)
            {
                Logg.e(TAG,"response Log SharedIn ===> "+mRes.toString());

                switch (responseTag)
                {
                    case "logOrder":
                        JSONObject jObj = new JSONObject(String.valueOf(mRes));
                        if (jObj.has("message")) {
                            JSONObject jsonData = jObj.getJSONObject("message");
                            JSONArray jsonArrayKeys = jsonData.getJSONArray("keys");
                            JSONArray jsonArrayValues = jsonData.getJSONArray("values");

                            // For example, keys ["transaction_date","payable_amount"] are stored
                            // at indexes 0 and 1.
                            for (int i = 0; i < jsonArrayKeys.length();i++)
                            {
                                allKeys.add(i,jsonArrayKeys.getString(i));
                            }
                            for (int j = 0; j < jsonArrayValues.length();j++)
                            {
                                // With those keys, the row ["d1","150.0"] becomes the map
                                // {transaction_date=d1, payable_amount=150.0}. A row longer than
                                // allKeys makes allKeys.get throw, and the catch below takes the
                                // exception.
                                JSONArray valueArray = jsonArrayValues.getJSONArray(j);
                                HashMap<String,String> dataMap = new HashMap<>();
                                for (int k = 0; k < valueArray.length();k++)
                                {
                                    dataMap.put(allKeys.get(k),valueArray.getString(k));
                                }
                                dataList.add(dataMap);
                            }
                            // A fresh adapter is set each time, over the same dataList instance.
                            if (dataList.size()> 0)
                            {
                                tvNoRecord.setVisibility(View.GONE);
                                lvLogList.setVisibility(View.VISIBLE);
                                logListAdapter = new LogListAdapter(mActivity,dataList);
                                lvLogList.setAdapter(logListAdapter);
                            }
                            else {
                                tvNoRecord.setVisibility(View.VISIBLE);
                                lvLogList.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
            else {
                // A null reply only produces a toast; the views keep their current visibility.
                Toast.show(mActivity,getString(R.string.message_please_try_again));
            }
        }
        catch (Exception exp)
        {
            // JSON errors, such as a missing "keys" array, end here after the stack trace is
            // printed, with the list left as it was.
            exp.printStackTrace();
        }
    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }

    /**
     * Adapter over the fragment's dataList that renders each row into R.layout.raw_log_item.
     */
    public class LogListAdapter extends BaseAdapter {

        private Context context;
        private List<HashMap<String,String>> dataList;
        private LayoutInflater layoutInflater;

        public LogListAdapter(Context context, List<HashMap<String, String>> dataList) {
            this.context = context;
            this.dataList = dataList;

            // The inflater comes from the context passed in, here the host activity.
            layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id, since the rows carry no id of their own.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // View holder type declared in FragmentRecharge; only its tvTransactionDate and tvInfo
            // fields are used here.
            FragmentRecharge.Cell cell;

            // A new row view is inflated only when none is recycled; reused views already carry
            // their holder in the tag.
            if (view == null) {
                cell = new FragmentRecharge.Cell();
                view = layoutInflater.inflate(R.layout.raw_log_item, null);
                cell.tvTransactionDate = (TextView) view.findViewById(R.id.tvTransactionDate);
                cell.tvInfo = (TextView) view.findViewById(R.id.tvInfo);

                view.setTag(cell);
            } else {
                cell = (FragmentRecharge.Cell) view.getTag();
            }

            HashMap<String,String> eachData = dataList.get(position);

            // String.valueOf turns a missing date into the text "null" instead of throwing.
            cell.tvTransactionDate.setText(String.valueOf(eachData.get("transaction_date")));
            // Chooses one of four text forms by which of share_from_name and share_from_number
            // pass Utils.checkString, with the both-present case tested first.
            if (Utils.checkString(eachData.get("share_from_name")) && Utils.checkString(eachData.get("share_from_number")))
            {
                // The amount is cut to a whole number: "150.75" parses to 150.75f and the cast
                // gives 150, so the line reads "You got: Rs 150 from:Name (number)". A missing
                // payable_amount makes Float.parseFloat throw.
                cell.tvInfo.setText("You got: Rs "+(int)Float.parseFloat(eachData.get("payable_amount"))+" from:"+eachData.get("share_from_name")+" ("+eachData.get("share_from_number")+")");
            }
            else if (Utils.checkString(eachData.get("share_from_name")))
            {
                cell.tvInfo.setText("You got: Rs "+(int)Float.parseFloat(eachData.get("payable_amount"))+" ("+eachData.get("share_from_name")+")");
            }
            else if (Utils.checkString(eachData.get("share_from_number")))
            {
                cell.tvInfo.setText("You got: Rs "+(int)Float.parseFloat(eachData.get("payable_amount"))+" from: ("+eachData.get("share_from_number")+")");
            }
            else
            {
                cell.tvInfo.setText("You got: Rs "+(int)Float.parseFloat(eachData.get("payable_amount")));
            }


            return view;
        }
    }
}

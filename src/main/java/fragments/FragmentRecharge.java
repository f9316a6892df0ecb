/*
 * Fetches up to 30 Wallet entries, except those whose payment_type is Reward, Share Wallet Out or
 * Share Wallet In, and lists each as a transaction date and a whole-rupee recharge amount.
 * onViewCreated finds the views, creates empty key and row lists, and sends the request through
 * BaseFragmentActivity.callWB with this fragment as the callback. onRetrofitResponse fills one map
 * per row from the reply's keys and values arrays, then hands that shared list to LogListAdapter.
 * The nested Cell also serves as the row holder for the adapters in FragmentOrders and
 * FragmentReward.
 */
package fragments;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanvaria.satvaras984877.R;

import common.Constants;
import common.Logg;
import common.Toast;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.InterfaceCallBackAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRecharge extends Fragment implements Constants, RetroFitResponse {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView tvNoRecord;
    private BaseFragmentActivity mActivity;
    private ListView lvLogList;
    /**
     * Column names in the order the reply lists them; position j labels entry j of each value row.
     */
    private List<String> allKeys;
    /**
     * Parsed rows as column-to-string maps; the adapter is given this exact list, not a copy.
     */
    private List<HashMap<String, String>> dataList;
    private LogListAdapter logListAdapter;
    private String TAG = this.getClass().getSimpleName();

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FragmentRecharge() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentRecharge.
     */
    public static FragmentRecharge newInstance(String param1, String param2) {
        FragmentRecharge fragment = new FragmentRecharge();
        // Parameters travel in the arguments Bundle because that Bundle survives the framework
        // recreating the fragment through its empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments set, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a BaseFragmentActivity, or this cast throws. Both lists are created
        // before the request goes out because the response handler appends to them.
        mActivity = (BaseFragmentActivity) getActivity();
        tvNoRecord = (TextView) getView().findViewById (R.id.tvNoRecord);
        lvLogList = (ListView) getView().findViewById(R.id.lvLogList);
        allKeys = new ArrayList<>();
        dataList = new ArrayList<>();

        // Selects six Wallet columns, including transaction_date and payable_amount, which the
        // adapter displays. The three != filters on payment_type are ANDed, so all three types are
        // excluded. Paging is offset 0 with at most 30 rows.
        String param = "?fields=[\"`tabWallet`.`transaction_date`\",\"`tabWallet`.`payable_amount`\",\"`tabWallet`.`wallet_balance`\",\"`tabWallet`.`payment_type`\",\"`tabWallet`.`payment_method`\",\"`tabWallet`.`docstatus`\"]&with_comment_count=true&filters=[[\"Wallet\",\"payment_type\",\"!=\",\"Reward\"],[\"Wallet\",\"payment_type\",\"!=\",\"Share Wallet Out\"],[\"Wallet\",\"payment_type\",\"!=\",\"Share Wallet In\"]]&doctype=Wallet&limit_start=0&limit_page_length=30&cmd=frappe.desk.reportview.get";
        // The same "logOrder" tag as the other log fragments. onRetrofitResponse here only parses
        // replies that carry this tag.
        BaseFragmentActivity.callWB(Constants.BASE_URL, param, getActivity(), new HashMap<String,String>(), "logOrder", FragmentRecharge.this, true, false, true, "POST");

    }

    public void onButtonPressed(Uri uri) {
        // Nothing is forwarded unless a listener is present; onDetach resets it to null.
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

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            // Only a null body shows the retry toast; the response code plays no part.
            if (mRes != null) {
                Logg.e(TAG, "response Log Recharge ===> " + mRes.toString());
               if (responseTag.equals("logOrder")) {

                   // String.valueOf(mRes) uses the object's toString, which must be the JSON text.
                   JSONObject jsonObject = new JSONObject(String.valueOf(mRes));

                   // Without a message object the reply is ignored and no visibility changes.
                   if (jsonObject.has("message")) {
                       JSONObject objMain = jsonObject.getJSONObject("message");
                       JSONArray keyArray = objMain.getJSONArray("keys");
                       JSONArray valueArray = objMain.getJSONArray("values");
                       for (int i = 0; i < keyArray.length(); i++) {
                            // The keys are inserted at their own index, so allKeys mirrors the
                            // reply's column order.
                            allKeys.add(i, keyArray.getString(i));
                       }
                       // Each value row becomes one map. For example, keys [transaction_date,
                       // payable_amount] and row ["T", 500] give {transaction_date="T",
                       // payable_amount="500"}. If a row has more entries than there are keys,
                       // allKeys.get throws, and the catch below handles it.
                       for (int i=0;i<valueArray.length();i++) {
                           JSONArray jsArr = valueArray.getJSONArray(i);
                           HashMap<String, String> hmp = new HashMap<>();
                           for (int j = 0; j < jsArr.length(); j++) {
                               hmp.put(allKeys.get(j), jsArr.getString(j));
                           }
                           dataList.add(hmp);
                       }

                       // Rows present: hide the no-record text and attach a new adapter. No rows:
                       // show the text and hide the list.
                       if (dataList.size() > 0) {
                            tvNoRecord.setVisibility(View.GONE);
                            lvLogList.setVisibility(View.VISIBLE);
                            logListAdapter = new LogListAdapter(mActivity, dataList);
                            lvLogList.setAdapter(logListAdapter);
                       } else {
                            tvNoRecord.setVisibility(View.VISIBLE);
                            lvLogList.setVisibility(View.GONE);

                       }

                   }
               }
            } else {
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            // Failures during parsing are printed and otherwise dropped.
            e.printStackTrace();
        }
    }

    /**
     * Error callbacks are received but produce no visible change.
     */
    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {

    }
    /**
     * Shows a dialog titled with the app name, the not-enough-balance message and an OK label.
     * Whichever action the callback reports, POSITIVE or NEGATIVE, the dialog is dismissed; any
     * other action leaves it open.
     */
    private void showMessageForNotEnoughBalance() {
        Utils.showBasicWithAction(mActivity, getString(R.string.app_name), getString(R.string.message_not_enough_balance), getString(R.string.lbl_ok), null, new InterfaceCallBackAction() {
            @Override
            public void onClick(@NonNull DialogAction which, @NonNull MaterialDialog dialog) {
                if (which.equals(DialogAction.POSITIVE)) {
                    dialog.dismiss();
                } else if (which.equals(DialogAction.NEGATIVE)) {
                    dialog.dismiss();

                }
            }
        });
    }

    /**
     * Maps each wallet row to a raw_log_item view that shows the date and the recharge amount.
     */
    public class LogListAdapter extends BaseAdapter {
        private List<HashMap<String, String>> dataList;
        private Context context;
        private LayoutInflater layoutInflater;

        public LogListAdapter(Context context, List<HashMap<String, String>> dataList) {
            this.context = context;
            this.dataList = dataList;
            layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Returns BaseAdapter's default of one view type, since all rows share the same
            // layout.
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            Cell cell = null;
            // No recycled view is available, so inflate a row and cache its two TextViews in a
            // Cell stored as the view's tag. Otherwise the cached Cell is read back from that tag.
            if (convertView == null) {
                cell = new Cell();
                convertView = layoutInflater.inflate(R.layout.raw_log_item, null);
                cell.tvTransactionDate    = (TextView) convertView.findViewById(R.id.tvTransactionDate);
                cell.tvInfo    = (TextView) convertView.findViewById(R.id.tvInfo);
                convertView.setTag(cell);
            } else {
                cell = (Cell) vi.getTag();
            }

            HashMap<String, String> dataMap = dataList.get(position);
            // A row without transaction_date shows the literal text "null".
            cell.tvTransactionDate.setText(String.valueOf(dataMap.get("transaction_date")));
            // Truncates toward zero, so a payable_amount of "499.99" shows as Rs 499. A missing or
            // non-numeric payable_amount makes parseFloat throw during row binding.
            cell.tvInfo.setText("You recharged: Rs " + (int) Float.parseFloat(dataMap.get("payable_amount")));
            return convertView;
        }

    }

    /**
     * View holder for raw_log_item rows. The adapters in FragmentOrders and FragmentReward also
     * use it, so renaming or removing its fields affects all three.
     */
    static class Cell {
        public TextView tvInfo, tvTransactionDate;
    }

    /**
     * Callback for forwarding interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Lists the customer's saved addresses and hands the tapped one back to the activity that opened
 * this screen. Creating the activity wires its views and starts a GET profile request through
 * callWB, and the reply arrives in onRetrofitResponse under the tag "getProfile". That reply
 * rebuilds the shared SatvrasApp.addressList in place, copies primary-address fields into
 * SessionManager, and feeds the list to AddressListAdapter. The back arrow returns RESULT_OK with
 * "from" set to "exit", and a row tap returns "from" set to "submit" along with the chosen
 * AddressModel. When the add-address screen comes back with "submit", the profile is fetched again
 * so the new entry appears.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.RetroFitResponse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.Constants;
import common.Logg;
import common.SessionManager;
import common.Toast;
import common.Utils;

import java.util.HashMap;
import java.util.List;

import model.AddressModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySetPreviewAddress extends BaseFragmentActivity implements View.OnClickListener, Constants, RetroFitResponse {

    /**
     * Log tag, taken from the runtime class name so log lines show which screen wrote them.
     */
    private String TAG = getClass().getSimpleName();
    private ImageView ivBack;
    private TextView tvAddNewAddress;
    private ListView lvAddressList;
    /**
     * Points at this same instance, so the inner adapter and its click listeners can set the
     * result and finish the activity.
     */
    private ActivitySetPreviewAddress mActivity;
    /**
     * Stays null until the first non-empty profile reply arrives, and later replies reuse it
     * rather than building a new adapter.
     */
    private AddressListAdapter addressListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        // Hides the status bar for this screen; it is set after the layout has been inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();

    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvAddNewAddress = (TextView) findViewById(R.id.tvAddNewAddress);
        lvAddressList = (ListView) findViewById(R.id.lvAddressList);

        ivBack.setOnClickListener(this);
        tvAddNewAddress.setOnClickListener(this);

        // The request is started only after the list view has been found, because the reply
        // handler writes into lvAddressList.
        callGetProfileWS();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                Intent intent = new Intent();
                // The caller tells this path apart from a row selection by the "from" extra, which
                // is "exit" here and "submit" on a row tap.
                intent.putExtra("from", "exit");
                setResult(RESULT_OK, intent);
                mActivity.finish();
                break;
            case R.id.tvAddNewAddress:
                Intent intentAddNewAddress = new Intent(mActivity, ActivityAddNewAddress.class);
                // request code 30: adding a new address
                startActivityForResult(intentAddNewAddress, ADD_NEW_ADDRESS);
                break;
        }
    }

    @Override
    public void onRetrofitResponse(int responseCode, Object mRes, String responseTag) {
        try {
            if (mRes != null) {
                Logg.e(TAG, "response ===> " + mRes.toString());
                // The reply is turned into text and parsed as JSON; text that is not valid JSON
                // throws, and the catch below only prints the stack trace.
                JSONObject jsonObject = new JSONObject(String.valueOf(mRes));
                if (responseTag.equals("setPrimaryAddress")) {
                    Logg.e(TAG, "W_SET_PRIMARY_ADDRESS response ===> " + jsonObject.toString());
                    // Success is recognised only by this exact server message, ignoring case; any
                    // other message shows the retry toast instead of refreshing.
                    if (jsonObject.getString("message").equalsIgnoreCase("Profile Updated SuccessFully")) {
                        callGetProfileWS();

                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                } else if (responseTag.equals("getProfile")) {
                    Logg.e(TAG, "W_GET_PROFILE response ===> " + jsonObject.toString());
                    if (jsonObject.has("message")) {
                        JSONArray messageArray = jsonObject.getJSONArray("message");
                        // The shared list is cleared and refilled in place rather than replaced,
                        // because the adapter keeps a reference to this same list object.
                        SatvrasApp.addressList.clear();
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject messageObject = messageArray.getJSONObject(i);
                            String customerAddress = messageObject.optString("name");
                            String pincode = messageObject.optString("pincode");
                            String addressOne = messageObject.optString("address_line1");
                            String addressTwo = messageObject.optString("address_line2");
                            String area = messageObject.optString("area");
                            String city = messageObject.optString("city");
                            String country = messageObject.optString("country");
                            String state = messageObject.optString("state");
                            // optInt yields 0 when the field is missing or not numeric, so such an
                            // entry is treated as not primary.
                            int isPrimaryAddress = messageObject.optInt("is_primary_address");
                            String gender = messageObject.optString("gender");
                            String maritalStatus = messageObject.optString("marital_status");
                            String linkCode = messageObject.optString("link_code");

                            // When more than one entry is flagged primary, each one overwrites the
                            // session fields in turn, so the last flagged entry is what remains
                            // stored.
                            if (isPrimaryAddress == 1) {
                                SessionManager.setCustomerAddress(customerAddress);
                                SessionManager.setAddressOne(addressOne);
                                SessionManager.setAddressTwo(addressTwo);
                                SessionManager.setArea(area);
                                SessionManager.setCity(city);
                                SessionManager.setPincode(pincode);
                                SessionManager.setGender(gender);
                                SessionManager.setMaritalStatus(maritalStatus);
                            }
                            AddressModel addressModel = new AddressModel();
                            addressModel.setName(customerAddress);
                            addressModel.setAddressLine1(addressOne);
                            addressModel.setAddressLine2(addressTwo);
                            addressModel.setArea(area);
                            addressModel.setCity(city);
                            addressModel.setCountry(country);
                            addressModel.setPincode(pincode);
                            addressModel.setState(state);
                            addressModel.setIsPrimaryAddress(isPrimaryAddress);
                            addressModel.setLink_code(linkCode);

                            SatvrasApp.addressList.add(addressModel);
                        }
                        // When the server returns an empty array, the list view is neither given
                        // an adapter nor notified, so whatever it showed before stays on screen.
                        if (SatvrasApp.addressList.size() > 0) {
                            if (addressListAdapter == null) {
                                addressListAdapter = new AddressListAdapter(mActivity, SatvrasApp.addressList);
                                lvAddressList.setAdapter(addressListAdapter);
                            } else {
                                addressListAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.show(mActivity, getString(R.string.message_please_try_again));
                    }
                }
            } else {
                Toast.show(mActivity, getString(R.string.message_please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRetrofitError(int Code, String mError, String responseTag) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logg.e(TAG, "resultCode ==> " + resultCode);
        // Cancelled or failed results are ignored; only RESULT_OK from the add-address request can
        // trigger a reload.
        if (resultCode == RESULT_OK) {
            Logg.e(TAG, "1");
            if (requestCode == ADD_NEW_ADDRESS) {
                Logg.e(TAG, "2");
                String from = data.getStringExtra("from");
                Logg.e(TAG, "from ===>" + from);
                // A "submit" result means an address was saved, so the list is fetched again; any
                // other value leaves the list as it is.
                if (from.equalsIgnoreCase("submit")) {
                    callGetProfileWS();
                }
            }
        }
    }

    private void callGetProfileWS() {
        HashMap<String, String> mParams = new HashMap<>();
        // Sends an empty parameter map as a GET request; the "getProfile" tag is what routes the
        // reply to the matching branch in onRetrofitResponse.
        callWB(Constants.BASE_URL, "/api/method/frappe.core.doctype.user.user_satvaras.getprofile3", mActivity, mParams, "getProfile", this, true, false, true, "GET");
    }

    /**
     * View holder attached to each row as its tag, so recycled rows skip the findViewById lookups.
     */
    static class Cell {
        public ImageView ivAddress;
        public TextView tvAddress;
        public RelativeLayout rlRoot;

    }

    /**
     * Adapter that renders each AddressModel as multi-line text and turns a row tap into the
     * activity's result.
     */
    public class AddressListAdapter extends BaseAdapter {

        private List<AddressModel> dataList;
        private Context context;
        private LayoutInflater layoutInflater;

        public AddressListAdapter(Context context, List<AddressModel> dataList) {
            this.context = context;
            // The list is stored by reference, so changes made to SatvrasApp.addressList show up
            // after notifyDataSetChanged without building a new adapter.
            this.dataList = dataList;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.dataList.size();
        }

        public Object getItem(int position) {
            return this.dataList.get(position);
        }

        /**
         * The row position doubles as the item id, since the models carry no stable id here.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the default single view type, so every recycled convertView carries a Cell tag.
         */
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Cell cell;
            if (convertView == null) {
                cell = new Cell();
                convertView = this.layoutInflater.inflate(R.layout.raw_address_item, null);
                cell.ivAddress = (ImageView) convertView.findViewById(R.id.ivAddress);
                cell.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                cell.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rlRoot);
                convertView.setTag(cell);
            } else {
                cell = (Cell) convertView.getTag();
            }
            // The icon is hidden on every bind, including recycled rows, so no row ever shows it.
            cell.ivAddress.setVisibility(View.GONE);
            final AddressModel data = dataList.get(position);
            int isPrimaryAddress = data.getIsPrimaryAddress();
            String addressLine1 = data.getAddressLine1();
            String addressLine2 = data.getAddressLine2();
            String area = data.getArea();
            String city = data.getCity();
            String pincode = data.getPincode();
            String fulAddress = "";
            if (isPrimaryAddress == 1) {
                fulAddress = getString(R.string.lbl_primary_address);
            }
            if (Utils.checkString(addressLine1)) {
                if (Utils.checkString(fulAddress)) {
                    fulAddress = fulAddress + getString(R.string.new_line) + addressLine1;
                } else {
                    fulAddress = addressLine1;
                }
            }
            if (Utils.checkString(addressLine2)) {
                if (Utils.checkString(fulAddress)) {
                    fulAddress = fulAddress + getString(R.string.new_line) + data.getAddressLine2();
                } else {
                    fulAddress = data.getAddressLine2();
                }
            }
            if (Utils.checkString(area)) {
                if (Utils.checkString(fulAddress)) {
                    fulAddress = fulAddress + getString(R.string.new_line) + area;
                } else {
                    fulAddress = area;
                }
            }
            if (Utils.checkString(city)) {
                if (Utils.checkString(fulAddress)) {
                    fulAddress = fulAddress + getString(R.string.new_line) + city;
                } else {
                    fulAddress = city;
                }
            }
            if (Utils.checkString(pincode)) {
                if (Utils.checkString(fulAddress)) {
                    fulAddress = fulAddress + getString(R.string.new_line) + pincode;
                } else {
                    fulAddress = pincode;
                }
            }
            cell.tvAddress.setText(fulAddress);
            cell.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link code is stored in the session before finishing, so the selection is
                    // kept even if the caller ignores the returned extras.
                    SessionManager.setCode(data.getLink_code());
                    Intent intentSubmit = new Intent();
                    intentSubmit.putExtra("from", "submit");
                    // The whole model goes back under "data", next to "from" set to "submit",
                    // which is the same signal this screen itself checks for in onActivityResult.
                    intentSubmit.putExtra("data", data);
                    mActivity.setResult(RESULT_OK, intentSubmit);
                    mActivity.finish();
                }
            });
            return convertView;
        }
    }

}

/*
 * Binds a list of OrderDialogData into RecyclerView rows, and each row shows one of four sections
 * (regular, gift, trial kit, mango) picked by the item's type. Name and quantity are
 * comma-separated strings. Each entry after the first becomes one line of text and, when a
 * catalogue item in SatvrasApp.itemDataList has the same name, one image-and-count row. Taps on a
 * row's icons go back to the caller through the five listener interfaces given to the constructor,
 * together with the row's adapter position. The repeat icon instead starts
 * ActivityListAfterOrderProceed directly. The holder wires its icon listeners once, when it is
 * created, and onBindViewHolder clears and refills the row's content on every bind.
 */
package model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.satvaras984877.ActivityListAfterOrderProceed;
import com.lanvaria.satvaras984877.R;
import com.lanvaria.satvaras984877.SatvrasApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.Utils;

import fragments.OrderDialogFragment;

import java.util.List;

public class OrderDialogAdapter extends RecyclerView.Adapter<OrderDialogAdapter.MyViewHolder> {
    /**
     * Context used to inflate product rows and to start the repeat-order activity; addViewToHSV
     * and the repeat click both depend on it.
     */
    Context c;
    /**
     * The caller's list is stored by reference, so items are read by position at bind time; a null
     * list gives zero rows in getItemCount.
     */
    List<OrderDialogData> data;
    FragmentManager fragmentManager;
    private LayoutInflater inflater;
    /**
     * None of the five listeners is null-checked, so each must be non-null before its icon is
     * tapped or the click throws a NullPointerException.
     */
    public CrossImageAdapterListener onCrossClickListener;
    public EditImageAdapterListener oneditClickListener;
    public CommonImageAdapterListener onCommonClickListener;
    public CommonTrialImageAdapterListener onCommonTrialClickListener;
    public CommonMangoImageAdapterListener onCommonMangoClickListener;

    int flag;

    /**
     * Each listener interface receives the tapped view and the holder's adapter position at the
     * moment of the tap.
     */
    public interface CrossImageAdapterListener {

        void iconImageViewOnClick(View v, int position);
    }

    public interface EditImageAdapterListener {

        void iconEditImageViewOnClick(View v, int position);
    }

    public interface CommonImageAdapterListener {

        void iconCommonImageViewOnClick(View v, int position);
    }
    public interface CommonTrialImageAdapterListener {

        void iconCommonTrialImageViewOnClick(View v, int position);
    }
    public interface CommonMangoImageAdapterListener {

        void iconCommonMangoImageViewOnClick(View v, int position);
    }


    /**
     * The listener parameters map one to one onto the public fields; the inflater is built once
     * here and reused for every row layout.
     */
    public OrderDialogAdapter(Context ctx, List<OrderDialogData> data, FragmentManager fragmentManager, CrossImageAdapterListener listener, EditImageAdapterListener oneditClickListener, CommonImageAdapterListener onCommonClickListener, CommonTrialImageAdapterListener onCommonTrialClickListener, CommonMangoImageAdapterListener onCommonMangoClickListener) {
        this.c = ctx;
        this.data = data;
        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(ctx);
        this.onCrossClickListener = listener;
        this.oneditClickListener = oneditClickListener;
        this.onCommonClickListener = onCommonClickListener;
        this.onCommonTrialClickListener = onCommonTrialClickListener;
        this.onCommonMangoClickListener = onCommonMangoClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_order_dialog, parent, false);
        MyViewHolder holder = new MyViewHolder(view,flag);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        OrderDialogData model = data.get(position);
        // addViewToHSV only appends, so all four image strips are emptied first; without this a
        // recycled holder would pile up rows from earlier bindings.
        holder.llProductImages.removeAllViews();
        holder.llProductImagesGift.removeAllViews();
        holder.llProductImagesTrial.removeAllViews();
        holder.llProductImagesMango.removeAllViews();

        // getType() must not be null. A type other than "Regular Order", "Gift", "Trial Kit" or
        // "Mango" changes no visibility, so a recycled holder keeps the sections it showed before.
        if (data.get(position).getType().equals("Regular Order")) {

            // Only the regular section stays visible, so a holder that last showed a gift, trial
            // or mango order hides those sections.
            holder.typeTrial.setVisibility(View.GONE);
            holder.typeRegular.setVisibility(View.VISIBLE);
            holder.typeGift.setVisibility(View.GONE);
            holder.typeMango.setVisibility(View.GONE);
            holder.tvAddress.setText("Address: " + model.getAddress());
            holder.tvTime.setText("Time: " + model.getTime());
            holder.tvType.setText("Type: " + model.getType());
            // qty must have at least as many entries as names, or qty[i] throws
            // ArrayIndexOutOfBoundsException. For names ",A,B" and quantities ",2,1" the loop adds
            // rows for A and B, and nmqty becomes "2 A\n1 B\n".
            String[] names = model.getName().split(",");
            String[] qty = model.getQuantity().split(",");
            String nmqty = "";
            // names and quantities are read from index 1 on
            for(int i=1;i<names.length;i=i+1) {
                // Adds an image row only when the name matches a catalogue item, so the text list
                // can hold more entries than the image strip.
                addViewToHSV(names[i],qty[i],holder.llProductImages);
                nmqty = nmqty + qty[i] + " " + names[i]+"\n";
                Log.e("kkuu-h-", nmqty);
            }
            // The text is replaced instead of appended, so a recycled holder shows only this
            // item's lines.
            holder.tvNameQtyRegular.setText(nmqty);

        }
        else if(data.get(position).getType().equals("Gift")) {
            // Same steps as the regular branch, but written into the gift section's views.
            holder.typeGift.setVisibility(View.VISIBLE);
            holder.typeMango.setVisibility(View.GONE);
            holder.typeTrial.setVisibility(View.GONE);
            holder.typeRegular.setVisibility(View.GONE);
            holder.tvAddressGift.setText("Address: " + model.getAddress());
            holder.tvTimeGift.setText("Time: " + model.getTime());
            holder.tvTypeGift.setText("Type: "+ model.getType());
            String[] names = model.getName().split(",");
            String[] qty = model.getQuantity().split(",");
            String nmqty = "";
            for(int i=1;i<names.length;i=i+1) {
                addViewToHSV(names[i],qty[i],holder.llProductImagesGift);
                nmqty = nmqty + qty[i] + " " + names[i]+"\n";
                Log.e("kkuu-h-", nmqty);
            }
            holder.tvNameQtyGift.setText(nmqty);

        }
        else if(data.get(position).getType().equals("Trial Kit") || data.get(position).getType().equals("Mango")) {
            // One branch serves both types, and this flag picks the trial or the mango view for
            // each step, so the two sections never show at the same time.
            boolean trial = model.getType().equals("Trial Kit");
            holder.typeTrial.setVisibility(trial ? View.VISIBLE : View.GONE);
            holder.typeMango.setVisibility(trial ? View.GONE : View.VISIBLE);
            holder.typeGift.setVisibility(View.GONE);
            holder.typeRegular.setVisibility(View.GONE);
            (trial ? holder.tvAddressTrial : holder.tvAddressMango).setText("Address: " + model.getAddress());
            (trial ? holder.tvTimeTrial : holder.tvTimeMango).setText("Time: " + model.getTime());
            (trial ? holder.tvTypeTrial : holder.tvTypeMango).setText("Type: "+ model.getType());
            String[] names = model.getName().split(",");
            String[] qty = model.getQuantity().split(",");
            String nmqty = "";
            for(int i=1;i<names.length;i=i+1) {
                // Quantity lines end up in tvNameQtyTrial for trial kits and in tvMangoName for
                // mango orders.
                addViewToHSV(names[i],qty[i],trial ? holder.llProductImagesTrial : holder.llProductImagesMango);
                nmqty = nmqty + qty[i] + " " + names[i]+"\n";
            }
            (trial ? holder.tvNameQtyTrial : holder.tvMangoName).setText(nmqty);
        }
        // A new listener is set on every bind and replaces the old one, so a recycled holder never
        // keeps a click handler from an earlier bind.
        holder.repeatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRepeatOrder = new Intent(c, ActivityListAfterOrderProceed.class);

                intentRepeatOrder.putExtra("orderDate", Utils.getTomorrowDate());
                // The sales order number is read from a static field of OrderDialogFragment, not
                // from this row's model, so every row sends the same value.
                intentRepeatOrder.putExtra("SalesOrderNumber", OrderDialogFragment.SalesOrderNumber);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when c is not an Activity
                // context. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // instance of the target in its task.
                intentRepeatOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentRepeatOrder.addCategory(Intent.CATEGORY_LAUNCHER);
                c.startActivity(intentRepeatOrder);
            }


        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds no rows and never calls data.get.
        return (data != null ? data.size() : 0);
    }

    /**
     * Replaces whatever is in container id with mFragment, and records the change under tag on the
     * back stack only when addToStack is true. commit() runs later on the main thread and throws
     * IllegalStateException if called after the host has saved its state.
     */
    public void replaceFragment(Fragment mFragment, int id, String tag, boolean addToStack) {
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        mTransaction.replace(id, mFragment);
        if (addToStack)
            mTransaction.addToBackStack(tag);
        mTransaction.commit();
    }

    /**
     * Inflates one image-and-quantity row for the first matching catalogue item and appends it to
     * parentLay. It never removes rows that are already there.
     */
    private void addViewToHSV(String item_code, String qty, LinearLayout parentLay) {
        // With a null parent, the layout params from the root of the inflated XML are dropped, and
        // parentLay.addView gives the view default LinearLayout params.
        View rawProductView = LayoutInflater.from(c).inflate(R.layout.raw_product_image_with_quantity, null);
        ImageView ivProductImage = (ImageView) rawProductView.findViewById(R.id.ivProductImage);
        TextView tvProductCount = (TextView) rawProductView.findViewById(R.id.tvProductCount);
        // The count is shown exactly as it came from the split quantity string, with no parsing.
        tvProductCount.setText(String.valueOf(qty));
        Log.e("key-log----1-",item_code);
        Log.e("key-log----2-",String.valueOf(qty));
        // The list is shared app-wide through SatvrasApp. If it is empty, nothing is added and
        // only the text line shows the item.
        if(SatvrasApp.itemDataList.size()>0) {
            for(int i=0;i<SatvrasApp.itemDataList.size();i++){
                ItemModel itemModel = SatvrasApp.itemDataList.get(i);
                // Names match without regard to case, and the break below stops at the first
                // match, so duplicate catalogue names after the first are ignored.
                if(itemModel.getName().equalsIgnoreCase(item_code)){
                    String imgurl = itemModel.getImages();
                    // The image URL must contain a dot, or lastIndexOf returns -1 and substring
                    // throws. For "p/juice.png", format is ".png", splitUrlName is "p/juice", and
                    // the loaded URL is "p/juiceico.png".
                    int dotposition = imgurl.lastIndexOf(".");
                    String format = imgurl.substring(dotposition, imgurl.length());
                    // String.split treats format as a regular expression, so its dot matches any
                    // character; element 0 is the text before the first match.
                    String splitUrlName = imgurl.split(format)[0];
                    // icon variant of the product image: "<name>ico<extension>"
                    Log.e("path-prod-22---", splitUrlName + "ico" + format);
                    // ImageLoader loads into ivProductImage in the background with the app-wide
                    // display options; none of the callbacks below act on the result.
                    ImageLoader.getInstance().displayImage(splitUrlName + "ico" + format, ivProductImage, SatvrasApp.commonOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    // The row is attached only after a catalogue match, so an item that has no
                    // match never leaves an empty image slot.
                    parentLay.addView(rawProductView);
                    break;
               }
            }
        }
    }


    /**
     * Holds lookups for every section's views in the shared custom_order_dialog layout. This lets
     * one holder type show any of the four order types.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, tvProductCount, tvNameQtyRegular, tvNameQtyGift, tvNameQtyTrial,tvTypeTrial,tvAddressTrial,tvTimeTrial,tvBalanceQty,tvBalanceName,tvHeartQty,tvHeartName,tvEnergyName,tvEnergyQty,tvPowerQty,tvPowerName,tvWheatgrassName,tvWheatgrassQty,tvBalanceQtyGift,tvBalanceNameGift,tvHeartQtyGift,tvHeartNameGift,tvEnergyNameGift,tvEnergyQtyGift,tvPowerQtyGift,tvPowerNameGift,tvWheatGrassNameGift,tvWheatGrassQtyGift,tvBalanceQtyRegular,tvBalanceNameRegular,tvHeartQtyRegular,tvHeartNameRegular,tvEnergyNameRegular,tvEnergyQtyRegular,tvPowerQtyRegular,tvPowerNameRegular,tvWheatGrassNameRegular,tvWheatGrassQtyRegular,tvTypeGift,tvAddressGift,tvTimeGift;
        LinearLayout llProductImagesGift, llProductImages, llProductImagesTrial, llProductImagesMango;
        TextView tvTypeMango,tvAddressMango,tvTimeMango,tvMangoName,tvMangoQty;
        TextView tvType,tvAddress,tvTime;
        LinearLayout typeRegular,typeTrial,typeMango,typeGift;
        ImageView editImg,dltImg,repeatImg,calendarImg,calendarImg1,callImg,callImg1,callImgMango,calendarImgMango;

        /**
         * Icon listeners are attached once, here, not in onBindViewHolder, so each one reads the
         * position when tapped instead of when bound.
         */
        public MyViewHolder(View itemView,int  flag) {
            super(itemView);
            tvNameQtyRegular=itemView.findViewById(R.id.tvNameQtyRegular);
            tvNameQtyGift=itemView.findViewById(R.id.tvNameQtyGift);
            tvNameQtyTrial=itemView.findViewById(R.id.tvNameQtyTrial);
            tvTypeTrial=itemView.findViewById(R.id.tvTypeTrial);
            tvAddressTrial=itemView.findViewById(R.id.tvAddressTrial);
            tvTimeTrial=itemView.findViewById(R.id.tvTimeTrial);
            tvBalanceQty=itemView.findViewById(R.id.tvBalanceQtyTrial);
            tvBalanceName=itemView.findViewById(R.id.tvBalanceNameTrial);
            tvHeartQty=itemView.findViewById(R.id.tvHeartQtyTrial);
            tvHeartName=itemView.findViewById(R.id.tvHeartNameTrial);
            tvEnergyName=itemView.findViewById(R.id.tvEnergyNameTrial);
            tvEnergyQty=itemView.findViewById(R.id.tvEnergyQtyTrial);
            tvPowerQty=itemView.findViewById(R.id.tvPowerQtyTrial);
            tvPowerName=itemView.findViewById(R.id.tvPowerNameTrial);
            tvWheatgrassName=itemView.findViewById(R.id.tvWheatGrassNameTrial);
            tvWheatgrassQty=itemView.findViewById(R.id.tvWheatGrassQtyTrial);
            tvBalanceQtyGift=itemView.findViewById(R.id.tvBalanceQtyGift);
            tvBalanceNameGift=itemView.findViewById(R.id.tvBalanceNameGift);
            tvHeartQtyGift=itemView.findViewById(R.id.tvHeartQtyGift);
            tvHeartNameGift=itemView.findViewById(R.id.tvHeartNameGift);
            tvEnergyNameGift=itemView.findViewById(R.id.tvEnergyNameGift);
            tvEnergyQtyGift=itemView.findViewById(R.id.tvEnergyQtyGift);
            tvPowerQtyGift=itemView.findViewById(R.id.tvPowerQtyGift);
            tvPowerNameGift=itemView.findViewById(R.id.tvPowerNameGift);
            tvWheatGrassNameGift=itemView.findViewById(R.id.tvWheatGrassNameGift);
            tvWheatGrassQtyGift=itemView.findViewById(R.id.tvWheatGrassQtyGift);

            tvBalanceQtyRegular=itemView.findViewById(R.id.tvBalanceQtyRegular);
            tvBalanceNameRegular=itemView.findViewById(R.id.tvBalanceNameRegular);
            tvHeartQtyRegular=itemView.findViewById(R.id.tvHeartQtyRegular);
            tvHeartNameRegular=itemView.findViewById(R.id.tvHeartNameRegular);
            tvEnergyNameRegular=itemView.findViewById(R.id.tvEnergyNameRegular);
            tvEnergyQtyRegular=itemView.findViewById(R.id.tvEnergyQtyRegular);
            tvPowerQtyRegular=itemView.findViewById(R.id.tvPowerQtyRegular);
            tvPowerNameRegular=itemView.findViewById(R.id.tvPowerNameRegular);
            tvWheatGrassNameRegular=itemView.findViewById(R.id.tvWheatGrassNameRegular);
            tvWheatGrassQtyRegular=itemView.findViewById(R.id.tvWheatGrassQtyRegular);

            tvTypeGift=itemView.findViewById(R.id.tvTypeGift);
            tvAddressGift=itemView.findViewById(R.id.tvAddressGift);
            tvTimeGift=itemView.findViewById(R.id.tvTimeGift);
            llProductImagesGift = itemView.findViewById(R.id.llProductImagesGift);
            llProductImages = itemView.findViewById(R.id.llProductImages);
            llProductImagesTrial = itemView.findViewById(R.id.llProductImagesTrial);
            llProductImagesMango = itemView.findViewById(R.id.llProductImagesMango);
            tvTypeMango=itemView.findViewById(R.id.tvTypeMango);
            tvAddressMango=itemView.findViewById(R.id.tvAddressMango);
            tvTimeMango=itemView.findViewById(R.id.tvTimeMango);
            tvMangoName=itemView.findViewById(R.id.tvMangoName);
            tvMangoQty=itemView.findViewById(R.id.tvMangoQty);
            tvType=itemView.findViewById(R.id.tvType);
            tvAddress=itemView.findViewById(R.id.tvAddress);
            tvTime=itemView.findViewById(R.id.tvTime);
            typeRegular=itemView.findViewById(R.id.typeRegular);
            typeTrial=itemView.findViewById(R.id.typeTrial);
            typeMango=itemView.findViewById(R.id.typeMango);
            typeGift=itemView.findViewById(R.id.typeGift);
            editImg=itemView.findViewById(R.id.editImg);
            dltImg=itemView.findViewById(R.id.dltImg);
            repeatImg=itemView.findViewById(R.id.repeatImg);
            calendarImg=(ImageView) itemView.findViewById(R.id.calendarImg);
            calendarImg1=(ImageView) itemView.findViewById(R.id.calendarImg1);
            callImg=(ImageView) itemView.findViewById(R.id.callImg);
            callImg1=(ImageView) itemView.findViewById(R.id.callImg1);
            callImgMango=(ImageView) itemView.findViewById(R.id.callImgMango);
            calendarImgMango=(ImageView) itemView.findViewById(R.id.calendarImgMango);
            // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION (-1)
            // while a layout update is pending; the listener gets that value unchanged.
            dltImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCrossClickListener.iconImageViewOnClick(v,getAdapterPosition());
                }
            });
            editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oneditClickListener.iconEditImageViewOnClick(v,getAdapterPosition());
                }
            });
            // The calendar and call icons of one section share the same listener, so the receiver
            // must tell them apart by the view it is given.
            calendarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommonClickListener.iconCommonImageViewOnClick(v,getAdapterPosition());
                }
            });
            // Icons with the 1 suffix report through the trial listener, and the mango icons below
            // report through the mango listener.
            calendarImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommonTrialClickListener.iconCommonTrialImageViewOnClick(v,getAdapterPosition());
                }
            });
            callImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommonClickListener.iconCommonImageViewOnClick(v,getAdapterPosition());
                }
            });
            callImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommonTrialClickListener.iconCommonTrialImageViewOnClick(v,getAdapterPosition());
                }
            });
            callImgMango.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommonMangoClickListener.iconCommonMangoImageViewOnClick(v,getAdapterPosition());
                }
            });
            calendarImgMango.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommonMangoClickListener.iconCommonMangoImageViewOnClick(v,getAdapterPosition());
                }
            });

        }
    }



}

/*
 * Builder collects the titles and flags, packs them into the fragment's arguments, hands the
 * listener straight to the new fragment and adds it at once. onCreateView builds the whole view in
 * code from those arguments and the theme's ActionSheet attributes: a full-screen dim layer and a
 * bottom panel of rows, both animated in. The cancel button and a touch outside set mCancelled
 * before dismiss reads it, so the listener learns how the sheet closed.
 */
package customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.satvaras984877.R;

/**
 * A sheet of options that slides up from the bottom of the screen, over the activity's content.
 * The first title given to {@link Builder#setOtherButtonTitles(String...)} is the sheet's heading:
 * it is shown on top and cannot be clicked. Each other title is a button whose click reports its
 * index in that array (1, 2, ...). A cancel button sits below them. The listener decides when the
 * sheet goes away by calling {@link #dismiss()}.
 */
public class ActionSheet extends Fragment {

    /**
     * Argument keys shared by Builder.show, which writes them, and onCreateView, which reads them.
     */
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_OTHER_TITLE_COLOR = "other_title_color";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    private ActionSheetListener mListener;
    /**
     * Set by the cancel button and by a touch outside, and read in dismiss. An option click leaves
     * it false.
     */
    private boolean mCancelled;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        String cancelTitle = args.getString(ARG_CANCEL_TITLE);
        String[] otherTitles = args.getStringArray(ARG_OTHER_TITLES);
        int otherTitleColorRes = args.getInt(ARG_OTHER_TITLE_COLOR);
        boolean cancelableOnTouchOutside = args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE);

        // Reads the ActionSheet styleable from the activity's theme. Each attribute falls back to
        // the default given here, for example white buttons with blue text.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
        int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.TRANSPARENT);
        int buttonBackground = a.getColor(R.styleable.ActionSheet_actionSheetButtonBackground, Color.WHITE);
        int titleTextColor = a.getColor(R.styleable.ActionSheet_actionSheetTitleTextColor, Color.GRAY);
        int buttonTextColor = a.getColor(R.styleable.ActionSheet_actionSheetButtonTextColor, Color.BLUE);
        // The 18sp default is converted to pixels, so every later setTextSize call uses
        // COMPLEX_UNIT_PX.
        float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, sp(18));
        a.recycle();
        // 0 means no colour was set (the Builder field defaults to 0), so the options then use the
        // theme's button text colour.
        int otherTextColor = otherTitleColorRes != 0 ? ContextCompat.getColor(context, otherTitleColorRes) : buttonTextColor;

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View dim = new View(context);
        // Translucent black, drawn over the whole activity behind the panel.
        dim.setBackgroundColor(0x88000000);
        root.addView(dim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only with this flag does a touch on the dim layer cancel and remove the sheet.
        if (cancelableOnTouchOutside) {
            dim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelled = true;
                    dismiss();
                }
            });
        }

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(background);
        // Clickable so that taps on the panel's padding and gaps are consumed and never reach the
        // dim layer, which could cancel the sheet.
        panel.setClickable(true);
        int margin = dp(8);
        panel.setPadding(margin, margin, margin, margin);
        // Gravity.BOTTOM pins the wrap-content panel to the bottom of the full-screen root.
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        for (int i = 0; i < otherTitles.length; i++) {
            TextView row = createRow(context, otherTitles[i], buttonBackground, textSize);
            // Index 0 is the heading: title colour, text at 0.8 of the size (18sp becomes 14.4sp),
            // and no listener.
            if (i == 0) {
                row.setTextColor(titleTextColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.8f);
            } else {
                row.setTextColor(otherTextColor);
                // Copied into a final local for the anonymous listener. The value is the position
                // in the titles array, so the first option reports 1.
                final int index = i;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This does not dismiss the sheet, and mCancelled stays false, so a later
                        // dismiss reports a choice.
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                });
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 1dp gaps between rows let the panel background show through as thin dividers.
            params.topMargin = i == 0 ? 0 : dp(1);
            panel.addView(row, params);
        }

        TextView cancel = createRow(context, cancelTitle, buttonBackground, textSize);
        cancel.setTextColor(buttonTextColor);
        // Cancel reports one past the last option, which equals the array length. For example,
        // titles {heading, A, B} give 3.
        final int cancelIndex = otherTitles.length;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the listener runs, so a dismiss called from inside
                // onCancelButtonClick reports a cancel.
                mCancelled = true;
                mListener.onCancelButtonClick(ActionSheet.this, cancelIndex);
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A larger 8dp gap sets the cancel button apart from the group above.
        cancelParams.topMargin = margin;
        panel.addView(cancel, cancelParams);

        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(200);
        dim.startAnimation(fadeIn);
        // A from-Y of 1 relative to itself starts the panel one panel-height lower, below its
        // resting place at the bottom, and slides it up over 200 ms while the dim layer fades in.
        TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slideUp.setDuration(200);
        panel.startAnimation(slideUp);
        return root;
    }

    private TextView createRow(Context context, String title, int background, float textSize) {
        TextView row = new TextView(context);
        row.setText(title);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(background);
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Keeps each row at least 48dp tall, however short its text.
        row.setMinHeight(dp(48));
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        return row;
    }

    private int dp(int value) {
        // Rounds the dp conversion to whole pixels. It uses getResources, so the fragment must be
        // attached.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Removes the sheet from the screen and tells the listener, with whether it was cancelled
     * (the cancel button or a touch outside) rather than closed after a choice.
     */
    public void dismiss() {
        // commitNow removes the fragment synchronously, so the listener is told only after the
        // sheet is gone.
        getFragmentManager().beginTransaction().remove(this).commitNow();
        mListener.onDismiss(this, mCancelled);
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onCancelButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {

        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private int mOtherButtonTitleColor;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        /**
         * @param titles the heading first, then the options
         */
        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        /**
         * @param colorRes colour resource of the options' text
         */
        public Builder setOtherButtonTitleColors(int colorRes) {
            // Stored as a resource id and resolved to a colour in onCreateView.
            mOtherButtonTitleColor = colorRes;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Adds the sheet over the activity's content (android.R.id.content) at once.
         */
        public ActionSheet show() {
            // Everything except the listener travels in the arguments.
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putInt(ARG_OTHER_TITLE_COLOR, mOtherButtonTitleColor);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            // The listener is set as a plain field because it cannot be put into a Bundle.
            actionSheet.mListener = mListener;
            // Added over android.R.id.content without a back stack entry, so removing it is left
            // to dismiss.
            mFragmentManager.beginTransaction().add(android.R.id.content, actionSheet).commitNow();
            return actionSheet;
        }
    }
}

/*
 * Stand-in for the smart-app-rate rating dialog (com.codemybrainsout.ratingdialog), which no
 * registry reachable here serves. Own code, written from the app's calls: the dialog shows on the
 * builder's session (launch count, kept in preferences; session 1 shows every time, "Never" stops
 * the others). A rating at or above the threshold opens the store URL; a lower one turns the dialog
 * into a feedback form whose submit hands the rating and the text to the form listener.
 */
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class RatingDialog extends Dialog {
    private static final String PREFS = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";

    private final Builder builder;
    private float rating;

    public RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout ratingPanel = column(context);
        if (builder.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(builder.icon);
            ratingPanel.addView(icon);
        }
        TextView title = text(context, builder.title, builder.titleTextColor);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingPanel.addView(title);
        ratingPanel.addView(ratingBar, wrap);
        // The negative button's label is fixed to "Never" here, while the library's builder lets
        // negativeButtonText set it.
        Button never = button(context, "Never", builder.negativeButtonTextColor);
        Button later = button(context, builder.positiveButtonText, builder.positiveButtonTextColor);
        ratingPanel.addView(row(context, never, later));

        LinearLayout formPanel = column(context);
        formPanel.setVisibility(View.GONE);
        EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        if (builder.typeface != null) feedback.setTypeface(builder.typeface);
        formPanel.addView(text(context, builder.formTitle, builder.titleTextColor));
        formPanel.addView(feedback);
        Button cancel = button(context, builder.formCancelText, builder.negativeButtonTextColor);
        Button submit = button(context, builder.formSubmitText, builder.positiveButtonTextColor);
        formPanel.addView(row(context, cancel, submit));

        LinearLayout root = column(context);
        root.setPadding(padding, padding, padding, padding);
        root.addView(ratingPanel);
        root.addView(formPanel);
        setContentView(root);

        later.setOnClickListener(v -> dismiss());
        never.setOnClickListener(v -> {
            preferences().edit().putBoolean(SHOW_NEVER, true).apply();
            dismiss();
        });
        ratingBar.setOnRatingBarChangeListener((bar, value, fromUser) -> {
            rating = value;
            if (value >= builder.threshold) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
                dismiss();
            } else {
                ratingPanel.setVisibility(View.GONE);
                formPanel.setVisibility(View.VISIBLE);
            }
        });
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            String text = feedback.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                feedback.setError(builder.formHint);
                return;
            }
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(rating, text);
            }
            dismiss();
        });
    }

    /** Shows only when this launch is the builder's session. */
    @Override
    public void show() {
        if (sessionMatches()) {
            super.show();
        }
    }

    private boolean sessionMatches() {
        if (builder.session == 1) {
            return true;
        }
        SharedPreferences preferences = preferences();
        if (preferences.getBoolean(SHOW_NEVER, false)) {
            return false;
        }
        int count = preferences.getInt(SESSION_COUNT, 0) + 1;
        boolean matches = count >= builder.session;
        preferences.edit().putInt(SESSION_COUNT, matches ? 0 : count).apply();
        return matches;
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        return layout;
    }

    private static LinearLayout row(Context context, View... views) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.END);
        for (View view : views) {
            layout.addView(view);
        }
        return layout;
    }

    private TextView text(Context context, String value, int colorRes) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(context, colorRes));
        if (builder.typeface != null) view.setTypeface(builder.typeface);
        return view;
    }

    private Button button(Context context, String value, int colorRes) {
        Button view = new Button(context, null, android.R.attr.borderlessButtonStyle);
        view.setText(value);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(context, colorRes));
        if (builder.typeface != null) view.setTypeface(builder.typeface);
        return view;
    }

    /** Colour arguments are colour resource ids. */
    public static class Builder {
        private final Context context;
        private Drawable icon;
        private String title, positiveButtonText, formTitle, formHint, formSubmitText, formCancelText, playstoreUrl;
        private int titleTextColor, positiveButtonTextColor, negativeButtonTextColor, ratingBarColor;
        private int session = 1;
        private float threshold = 3;
        private Typeface typeface;
        private RatingDialogFormListener formListener;

        public interface RatingDialogFormListener {
            void onFormSubmitted(float rating, String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}

// Stand-in for the AppRater dialog library (com.kila.apprater_dialog, not served here): the StarBuilder the app
// calls. It counts launches and the days since the first launch in SharedPreferences and, once both thresholds
// are met, shows a dialog with stars and Rate / Later / Never buttons. Not the real library.
package com.kila.apprater_dialog.lars;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class AppRater {

    private static final String PREFERENCES = "apprater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static class StarBuilder {

        private final Context context;
        private final String packageName;
        private int minimumNumberOfStars;
        private String email;
        private int daysToWait;
        private int timesToLaunch;
        private int timesToLaunchInterval;
        private String title;
        private String message;
        private String notNowButton;
        private String neverButton;
        private String rateButton;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        /**
         * Fills in the default texts; the text setters called after it replace them.
         */
        public StarBuilder showDefault() {
            title = "Rate this app";
            message = "If you enjoy this app, please take a moment to rate it.";
            notNowButton = "Later";
            neverButton = "Never";
            rateButton = "Rate";
            return this;
        }

        /**
         * A rating below this sends the feedback mail instead of opening the store.
         */
        public StarBuilder minimumNumberOfStars(int minimumNumberOfStars) {
            this.minimumNumberOfStars = minimumNumberOfStars;
            return this;
        }

        public StarBuilder email(String email) {
            this.email = email;
            return this;
        }

        public StarBuilder daysToWait(int daysToWait) {
            this.daysToWait = daysToWait;
            return this;
        }

        public StarBuilder timesToLaunch(int timesToLaunch) {
            this.timesToLaunch = timesToLaunch;
            return this;
        }

        /**
         * After "Later", the dialog comes back after this many more launches.
         */
        public StarBuilder timesToLaunchInterval(int timesToLaunchInterval) {
            this.timesToLaunchInterval = timesToLaunchInterval;
            return this;
        }

        public StarBuilder title(String title) {
            this.title = title;
            return this;
        }

        public StarBuilder message(String message) {
            this.message = message;
            return this;
        }

        public StarBuilder notNowButton(String notNowButton) {
            this.notNowButton = notNowButton;
            return this;
        }

        /**
         * An empty text leaves the Never button out.
         */
        public StarBuilder neverButton(String neverButton) {
            this.neverButton = neverButton;
            return this;
        }

        public StarBuilder rateButton(String rateButton) {
            this.rateButton = rateButton;
            return this;
        }

        /**
         * Counts this launch and shows the dialog when the launch count and the days since the first
         * launch have both reached their thresholds, unless it was answered for good before.
         */
        public void appLaunched() {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
                return;
            }
            long launchCount = preferences.getLong(KEY_LAUNCH_COUNT, 0) + 1;
            long firstLaunchTime = preferences.getLong(KEY_FIRST_LAUNCH_TIME, 0);
            if (firstLaunchTime == 0) {
                firstLaunchTime = System.currentTimeMillis();
            }
            preferences.edit()
                    .putLong(KEY_LAUNCH_COUNT, launchCount)
                    .putLong(KEY_FIRST_LAUNCH_TIME, firstLaunchTime)
                    .apply();
            if (launchCount >= timesToLaunch
                    && System.currentTimeMillis() >= firstLaunchTime + daysToWait * DAY_MILLIS) {
                showDialog(preferences);
            }
        }

        private void showDialog(final SharedPreferences preferences) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, 0);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
            final RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            layout.addView(ratingBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton(rateButton, (dialog, which) -> {
                        dontShowAgain(preferences);
                        if (ratingBar.getRating() >= minimumNumberOfStars) {
                            openStore();
                        } else {
                            sendFeedback();
                        }
                    })
                    .setNeutralButton(notNowButton, (dialog, which) -> later(preferences))
                    .setOnCancelListener(dialog -> later(preferences));
            if (!TextUtils.isEmpty(neverButton)) {
                builder.setNegativeButton(neverButton, (dialog, which) -> dontShowAgain(preferences));
            }
            builder.show();
        }

        private void later(SharedPreferences preferences) {
            preferences.edit().putLong(KEY_LAUNCH_COUNT, timesToLaunch - timesToLaunchInterval).apply();
        }

        private void dontShowAgain(SharedPreferences preferences) {
            preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
        }

        private void openStore() {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        private void sendFeedback() {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No mail app: the rating is dropped.
            }
        }
    }
}

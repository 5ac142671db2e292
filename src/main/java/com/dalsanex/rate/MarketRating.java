/*
 * Counts app launches in the default shared preferences and, on every APP_LAUNCH-th launch, shows
 * a dialog that offers to open the app's market page. Each constructor reads the stored count,
 * stores it plus one and then calls showDialog, so creating an instance is itself the launch
 * event. The opt-out flag saved by the positive button makes showDialog return early on all later
 * launches.
 */
package com.dalsanex.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

public class MarketRating {
    private final static String LAUNCH_COUNT = "launchCount";
    /**
     * Static, so the second constructor changes the interval for every instance created afterwards
     * in the process.
     */
    private static int APP_LAUNCH = 5;
    private final SharedPreferences prefs;
    Resources r;
    private int launchCount;
    private final Context context;

    public MarketRating(Context ctx) {
        this.context = ctx;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        r = this.context.getResources();
        // A missing key reads as 0, so the first launch stores 1.
        launchCount = launchCount() + 1;

        launchCount(launchCount);
        showDialog();
    }

    public MarketRating(Context ctx, int launchCount) {
        this.context = ctx;
        // Must be positive: with zero the modulo in showDialog throws ArithmeticException.
        APP_LAUNCH = launchCount;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        r = this.context.getResources();
        this.launchCount = launchCount() + 1;

        launchCount(this.launchCount);
        showDialog();
    }

    public int launchCount() {
        return prefs.getInt(LAUNCH_COUNT, 0);
    }

    public boolean launchCount(int count) {
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putInt(LAUNCH_COUNT, count).commit();
    }

    public long lastDialogShown() {
        return prefs.getLong("marketRatingLastDialogShown", 0L);
    }

    public boolean lastDialogShown(Long time) {
        return prefs.edit().putLong("marketRatingLastDialogShown", time).commit();
    }

    public boolean hasUserRequestedNotToDisturb() {
        return prefs.getBoolean("marketRatingHasRequestedNotToDisturb", false);
    }

    public boolean hasUserRequestedNotToDisturb(boolean request) {
        return prefs.edit().putBoolean("marketRatingHasRequestedNotToDisturb", request).commit();
    }

    public void showDialog() {
        if (hasUserRequestedNotToDisturb()) {
            return;
        }

        // With the default of 5, counts 5, 10 and 15 show the dialog, while count 7 does not.
        if (launchCount % APP_LAUNCH == 0) {
            final CheckBox check = new CheckBox(context);
            check.setText("Больше не показывать");
            check.setChecked(false);
            new AlertDialog.Builder(context)
                    .setMessage(r.getString(R.string.marketRatingMessage))
                    .setView(check)
                    .setTitle("Понравилось?")
                    .setPositiveButton("Хорошо", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The opt-out is saved only when the positive button is pressed; the
                            // negative button ignores the checkbox.
                            if (check.isChecked()) {
                                hasUserRequestedNotToDisturb(true);
                            }
                            // The market-scheme URI is built from the package name, and the
                            // chooser lets the user pick which installed app handles it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                            context.startActivity(Intent.createChooser(i, "Поехали"));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Позже", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

}

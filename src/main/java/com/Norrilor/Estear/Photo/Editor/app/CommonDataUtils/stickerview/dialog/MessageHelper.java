/*
 * Builds toasts and AlertDialogs from the given context. Every dialog is created on the context
 * returned by AppUtils.getDialogContext, while intents and finish() use the original context. The
 * button handlers open the app settings screen, open the store listing or finish the activity, and
 * the dialog closes after any button press.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;

/**
 * Toasts and the app's alert dialogs.
 */
public class MessageHelper {

    /**
     * Log tag taken from the runtime class's simple name, used by openStorePage.
     */
    private String tag = getClass().getSimpleName();

    public void showMessage(Context ctx, String message) {
        // A short toast, which must be made on a thread with a Looper.
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(Context ctx, String title, String message) {
        // There is only an OK button and it has no listener, so pressing it just closes the
        // dialog.
        new AlertDialog.Builder(AppUtils.getDialogContext(ctx))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Explains why storage is needed and opens this app's settings page to allow it. */
    public void showPermissionDialog(final Context ctx) {
        new AlertDialog.Builder(AppUtils.getDialogContext(ctx))
                .setTitle("Permission required")
                .setMessage("Storage permission is needed to open and save your photos. Please allow it in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package: URI that names this app's package makes the settings app open
                        // this app's details page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", ctx.getPackageName(), null));
                        try {
                            // On a device without that settings screen the failure is only logged,
                            // and the dialog still closes.
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.logException(e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Offers the new version's store page. Type 2 is a forced update: no "Later" button, and
     * back or a touch outside does not dismiss it.
     */
    public void showUpdateDialog(final Context ctx, int type, String message) {
        // Any other type, including 1 and 0, gives the optional dialog.
        final boolean forced = type == 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(ctx))
                .setTitle("Update available")
                .setMessage(message)
                .setCancelable(!forced)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store is opened from the original context, not from the dialog
                        // context.
                        openStorePage(ctx);
                    }
                });
        // The Later button is added only in the optional case; it has no listener, so it just
        // closes the dialog.
        if (!forced) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }

    /** An alert with OK; finishOnOk closes the activity when OK is pressed. */
    public void showAlert(final Context ctx, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(AppUtils.getDialogContext(ctx))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity finishes only when the context itself is an Activity; with
                        // any other context, OK just closes the dialog. A cancelable alert closed
                        // with back never finishes the activity.
                        if (finishOnOk && ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                })
                .show();
    }

    private void openStorePage(Context ctx) {
        Logger.log(tag, "update:" + ctx.getPackageName());
        try {
            // The market: scheme is handled by an installed store app. If none is found, the
            // ActivityNotFoundException branch opens the web listing for the same package.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
        }
    }
}

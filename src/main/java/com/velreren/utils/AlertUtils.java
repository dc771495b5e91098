/*
 * Builds, shows and restyles Android AlertDialogs. Every showAlert variant builds its dialog with
 * AlertDialog.Builder only when the context is not a finishing Activity. It then passes the dialog
 * to show, which displays it, clears the icon and calls setBackground to restyle the framework
 * views it finds by their android ids. The two static fields hold the button background and title
 * color shared by every later dialog, so they must be set before a dialog is shown to take effect.
 * showLoading is a separate styling path for progress and loading dialogs.
 */
package com.velreren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.publicLib.R;

public final class AlertUtils {

    /**
     * Resource ids that setBackground applies to every dialog. A value of 0 means unset:
     * setBackground then replaces it with its default and writes that back, so the default stays
     * until a caller assigns another id. Both are plain static fields shared by all callers.
     */
    public static int buttonBgResId, titleColorId;

    /**
     * Shows the dialog, then styles it one of two ways. If a visible button1 exists, only that
     * button gets the solid background and white 18sp text. Otherwise the message, the content and
     * custom panels and, for a ProgressDialog, the number and percent labels are restyled. Any
     * exception is swallowed and the same dialog is returned either way.
     */
    public static final AlertDialog showLoading(AlertDialog ad) {
        try {
            // The framework builds the dialog's views when it is first shown, so the lookups below
            // would find nothing before this call.
            ad.show();
            Resources res = ad.getContext().getResources();
            // getIdentifier looks the name up among the platform's own ids. A name the platform
            // lacks gives 0 and the lookup finds nothing, which is why every view here is
            // null-checked.
            Button button = (Button) ad.findViewById(res.getIdentifier("button1", "id", "android"));
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.setBackgroundResource(R.drawable.bg_btn_zhs_solid_padding_selector);
                button.setTextColor(res.getColor(R.color.white));
                button.setTextSize(18);
            } else {
                TextView txtMsg = (TextView) ad.findViewById(res.getIdentifier("message", "id",
                        "android"));
                if (txtMsg != null && txtMsg.getVisibility() == View.VISIBLE) {
                    txtMsg.setTextColor(res.getColor(R.color.white));
                }

                View contentPanel = ad.findViewById(res.getIdentifier("contentPanel", "id",
                        "android"));
                View customPanel = ad.findViewById(res.getIdentifier("customPanel", "id",
                        "android"));
                // When both panels are visible, the upper one gets top corners and the lower one
                // bottom corners, so together they read as one rounded card. When only one is
                // visible, or only one exists, it gets the fully rounded shape. If both exist but
                // neither is visible, nothing changes.
                if (contentPanel != null && customPanel != null) {
                    if (contentPanel.getVisibility() == View.VISIBLE
                            && customPanel.getVisibility() == View.VISIBLE) {
                        contentPanel.setBackgroundResource(R.drawable.shape_gray_corners_top);
                        customPanel.setBackgroundResource(R.drawable.shape_gray_corners_bottom);
                    } else if (contentPanel.getVisibility() == View.VISIBLE) {
                        contentPanel.setBackgroundResource(R.drawable.shape_gray_c10);
                    } else if (customPanel.getVisibility() == View.VISIBLE) {
                        customPanel.setBackgroundResource(R.drawable.shape_gray_c10);
                    }
                } else if (contentPanel != null) {
                    contentPanel.setBackgroundResource(R.drawable.shape_gray_c10);
                } else if (customPanel != null) {
                    customPanel.setBackgroundResource(R.drawable.shape_gray_c10);
                }
                // The progress labels are looked up only for a ProgressDialog and turned white to
                // match the white message text.
                if (ad instanceof ProgressDialog) {
                    TextView txtProgressNumber = (TextView) ad.findViewById(res.getIdentifier(
                            "progress_number", "id", "android"));
                    TextView txtProgressPercent = (TextView) ad.findViewById(res.getIdentifier(
                            "progress_percent", "id", "android"));
                    if (txtProgressNumber != null) {
                        txtProgressNumber.setTextColor(Color.WHITE);
                    }
                    if (txtProgressPercent != null) {
                        txtProgressPercent.setTextColor(Color.WHITE);
                    }
                }
            }
        } catch (Exception e) {
        }
        return ad;
    }

    /**
     * Display path used by every showAlert. The dialog must be shown before setIcon(0) and
     * setBackground, because the views they change exist only after show. An exception is printed
     * and the dialog is still returned.
     */
    public static final AlertDialog show(AlertDialog ad) {
        try {
            ad.show();
            ad.setIcon(0);
            setBackground(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Restyles a dialog that is already shown. It hides the title divider and icon, colors and
     * centers the title, and centers a message that fits on one line. Every visible button gets
     * the shared background and white 18sp text. The whole body is wrapped, so any failure leaves
     * the remaining views as they were.
     */
    public static void setBackground(final AlertDialog ad) {
        try {
            Resources res = ad.getContext().getResources();
            // Resolves the shared title color before use; a caller who never set it gets
            // main_color, which is also stored back into the field.
            titleColorId = titleColorId == 0 ? R.color.main_color : titleColorId;
            View titleDivider = ad.findViewById(res.getIdentifier("titleDivider", "id", "android"));
            if (titleDivider != null && titleDivider.getVisibility() == View.VISIBLE) {
                titleDivider.setBackgroundColor(res.getColor(R.color.white));
                titleDivider.setVisibility(View.GONE);
            }
            ImageView iconView = (ImageView) ad.findViewById(res.getIdentifier("icon", "id",
                    "android"));
            if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                iconView.setVisibility(View.GONE);
            }
            TextView title = (TextView) ad.findViewById(res.getIdentifier("alertTitle", "id",
                    "android"));
            if (title != null && title.getVisibility() == View.VISIBLE) {
                title.setTextColor(res.getColor(titleColorId));
                title.setGravity(Gravity.CENTER);
            }
            final TextView message = (TextView) ad.findViewById(res.getIdentifier("message", "id",
                    "android"));
            if (message != null && message.getVisibility() == View.VISIBLE) {
                // The line count is known only after the message has been laid out, so the check
                // runs in a posted Runnable. A one-line message is centered, while longer text
                // keeps the framework's alignment.
                message.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message.getLineCount() <= 1) {
                            message.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    }
                });

            }
            // button1, button2 and button3 are the framework ids behind the positive, negative and
            // neutral buttons; an absent or hidden button is left untouched.
            Button button1 = (Button) ad.findViewById(res.getIdentifier("button1", "id", "android"));
            Button button2 = (Button) ad.findViewById(res.getIdentifier("button2", "id", "android"));
            Button button3 = (Button) ad.findViewById(res.getIdentifier("button3", "id", "android"));

            // Same default-and-store rule as titleColorId, with the solid selector as the default.
            buttonBgResId = buttonBgResId == 0 ? R.drawable.bg_btn_zhs_solid_padding_selector
                    : buttonBgResId;

            if (button1 != null && button1.getVisibility() == View.VISIBLE) {
                button1.setBackgroundResource(buttonBgResId);
                button1.setTextColor(res.getColor(R.color.white));
                button1.setTextSize(18);
            }

            if (button2 != null && button2.getVisibility() == View.VISIBLE) {
                button2.setBackgroundResource(buttonBgResId);
                button2.setTextColor(res.getColor(R.color.white));
                button2.setTextSize(18);
            }
            if (button3 != null && button3.getVisibility() == View.VISIBLE) {
                button3.setBackgroundResource(buttonBgResId);
                button3.setTextColor(res.getColor(R.color.white));
                button3.setTextSize(18);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Message and title are given as strings; the single OK button only cancels the dialog.
     */
    public static AlertDialog showAlert(Context context, String msg, String title) {
        AlertDialog aler = null;
        // A context that is not an Activity always passes this check. A finishing Activity makes
        // the method return null without building anything, so callers must allow for a null
        // result; every overload below keeps this rule.
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * Same as the string version, except that the title is a string resource id.
     */
    public static AlertDialog showAlert(Context context, String msg, int title) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    public static AlertDialog showAlert(Context context, int msg, int title) {
        return showAlert(context, msg, title, true);
    }

    /**
     * With isToShowNow false, the dialog is built but not shown. The caller should later pass it
     * to show to get the same styling, because calling the dialog's own show skips setBackground.
     */
    public static AlertDialog showAlert(Context context, int msg, int title, boolean isToShowNow) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            aler = builder.create();
            if (isToShowNow) {
                show(aler);
            }
        }
        return aler;
    }

    /**
     * The caller's listener serves the OK button, which sits in the negative slot, so it receives
     * which = DialogInterface.BUTTON_NEGATIVE (-2). A null listener leaves a button that only
     * closes the dialog.
     */
    public static AlertDialog showAlert(Context context, int msg, int title, OnClickListener l) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, l);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * negativeText is the string resource id for the single button's label, and l receives which =
     * -2.
     */
    public static AlertDialog showAlert(Context context, int msg, int title, int negativeText,
            OnClickListener l) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(negativeText, l);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    public static AlertDialog showAlert(Context context, String msg, int title, int negativeText,
            OnClickListener l) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(negativeText, l);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    public static AlertDialog showAlert(Context context, String msg, String title,
            OnClickListener l) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, l);
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

    /**
     * Shows a custom view with one OK button. After show, the dialog is set not to close on a
     * touch outside; the other overloads leave that at the framework default.
     */
    public static AlertDialog showAlert(Context context, String title, View view,
            OnClickListener l) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            builder.setNegativeButton(R.string.ok, l);
            aler = builder.create();
            show(aler);
            aler.setCanceledOnTouchOutside(false);
        }
        return aler;
    }

    /**
     * The ok label goes to the negative slot and cancel to the positive one, so lOk receives which
     * = -2 and lCancel receives -1. A null label leaves that button out.
     */
    public static AlertDialog showAlert(Context context, String title, View view, String ok,
            String cancel, OnClickListener lOk, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            if (ok != null) {
                builder.setNegativeButton(ok, lOk);
            }
            if (cancel != null) {
                builder.setPositiveButton(cancel, lCancel);
            }
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

    /**
     * Up to three buttons: ok in the negative slot (which = -2), neutral (-3) and cancel in the
     * positive slot (-1). Each null label omits its button, so with all three null the dialog
     * closes only by Back or an outside touch.
     */
    public static AlertDialog showAlert(Context context, String msg, String title, String ok,
            String neutral, String cancel, OnClickListener lOk, OnClickListener lNeutral,
            OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);

            if (ok != null) {
                builder.setNegativeButton(ok, lOk);
            }
            if (neutral != null) {
                builder.setNeutralButton(neutral, lNeutral);
            }
            if (cancel != null) {
                builder.setPositiveButton(cancel, lCancel);
            }
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

    /**
     * A custom view with one button whose label is the literal ok string; l receives which = -2.
     */
    public static AlertDialog showAlert(Context context, String title, String ok, View view,
            OnClickListener l) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            builder.setNegativeButton(ok, l);
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

    /**
     * A custom view with no buttons, so the dialog closes only by being cancelled or dismissed in
     * code.
     */
    public static AlertDialog showAlert(Context context, String title, View view) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

    /**
     * Shows both a message and a custom view, with OK and Cancel buttons. Cancelling by Back or an
     * outside touch also calls lCancel, but with which = 0, so the listener can tell that from the
     * Cancel button, which passes -1.
     */
    public static AlertDialog showAlert(Context context, String title, String msg, View view,
            OnClickListener lOk, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setView(view);
            builder.setNegativeButton(R.string.ok, lOk);
            builder.setPositiveButton(R.string.cancel, lCancel);
            builder.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // lCancel may be null, in which case cancelling just closes the dialog. The
                    // inner class reads the enclosing parameter, so reassigning that parameter in
                    // the method would not compile.
                    if (lCancel != null) {
                        lCancel.onClick(dialog, 0);
                    }
                }
            });
            aler = builder.create();
            show(aler);

        }
        return aler;
    }

    /**
     * No buttons: the only way out is cancelling, which calls lCancel if one is given.
     */
    public static AlertDialog showAlert(Context context, String title, View view,
            OnCancelListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setTitle(title);
            builder.setView(view);
            builder.setOnCancelListener(lCancel);
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

    /**
     * The resource-id form of the OK/Cancel pair: lOk gets -2 and lCancel gets -1.
     */
    public static AlertDialog showAlert(Context context, int msg, int title, OnClickListener lOk,
            OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, lOk);
            builder.setPositiveButton(R.string.cancel, lCancel);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * yes and no are literal labels: yes goes to the negative slot with lOk, and no goes to the
     * positive slot with lCancel.
     */
    public static AlertDialog showAlert(Context context, String msg, String title, String yes,
            String no, OnClickListener lOk, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(yes, lOk);
            builder.setPositiveButton(no, lCancel);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * The string form of the OK/Cancel pair, using the default ok and cancel labels.
     */
    public static AlertDialog showAlert(Context context, String msg, String title,
            OnClickListener lOk, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(R.string.ok, lOk);
            builder.setPositiveButton(R.string.cancel, lCancel);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * okId and cancelId are string resource ids for the two labels, which fill the negative and
     * positive slots.
     */
    public static AlertDialog showAlert(Context context, String msg, String title, int okId,
            OnClickListener lOk, int cancelId, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(okId, lOk);
            builder.setPositiveButton(cancelId, lCancel);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * Every argument here is a resource id: the message, the title and both button labels.
     */
    public static AlertDialog showAlert(Context context, int msg, int title, int yes,
            OnClickListener lOk, int no, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(yes, lOk);
            builder.setPositiveButton(no, lCancel);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * Same as above, except that the message is a literal string.
     */
    public static AlertDialog showAlert(Context context, String msg, int title, int yes,
            OnClickListener lOk, int no, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton(yes, lOk);
            builder.setPositiveButton(no, lCancel);
            aler = builder.create();
            show(aler);
        }

        return aler;
    }

    /**
     * A multi-choice list with two buttons; a title or msg of 0 leaves that part out. items and
     * checkedItems are matched by index, and ml is told of each toggle while the dialog stays
     * open. yes and no are label resource ids for the negative and positive slots.
     */
    public static AlertDialog showMultiChoiceAlert(Context context, int msg, int title,
            String[] items, boolean[] checkedItems, OnMultiChoiceClickListener ml, int yes,
            OnClickListener lOk, int no, OnClickListener lCancel) {
        AlertDialog aler = null;
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            Builder builder = new Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            if (title != 0) {
                builder.setTitle(title);
            }
            if (msg != 0) {
                // A dialog message would take the list's place, so it shows as a view under it.
                TextView tvMsg = new TextView(context);
                tvMsg.setText(msg);
                builder.setView(tvMsg);
            }
            builder.setMultiChoiceItems(items, checkedItems, ml);
            builder.setNegativeButton(yes, lOk);
            builder.setPositiveButton(no, lCancel);
            aler = builder.create();
            show(aler);
        }
        return aler;
    }

}

/*
 * Builds and shows modal alert, confirm and prompt dialogs on an Android activity and routes
 * button presses back to the caller. Each show method first resolves an Activity from the given
 * context. If there is none, or it is finishing or destroyed, the method logs and returns.
 * Otherwise it builds an AlertDialog through createAlertDialog, attaches buttons whose listeners
 * pass through IndexClickListener, turns off all-caps button text with disableAllCaps, and shows
 * the dialog. The Js variants and alertOrConfirm report to a ResultCallback with the raw
 * AlertDialog button constant. The Api variants turn a press or cancel into a JSON result on a
 * JsCallback through sendButtonResult.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;

import com.evdavex.UiStrings;
import com.evdavex.common.app.ActivityUtil;
import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.uzmodule.params.JsCallback;

public class DialogUtils {
    /**
     * Passed as a button listener when a press needs no handling; AlertDialog still dismisses on
     * the click, but no callback runs.
     */
    public static final DialogInterface.OnClickListener noListener = null;

    /**
     * 禁用全部大写功能
     */
    public static AlertDialog disableAllCaps(AlertDialog dialog) {
        // Below API level 21, or for a null dialog, the dialog is returned untouched.
        if (dialog != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getButton returns null until the dialog has been created, so create() must run first
            // or none of the buttons would be found; Dialog.create() itself only exists from API
            // 21, which the version check above guarantees.
            dialog.create();

            // Buttons that were never set come back null and are skipped, so dialogs with one or
            // two buttons pass through unchanged.
            Button targetButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (targetButton != null) {
                targetButton.setAllCaps(false);
            }
            targetButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (targetButton != null) {
                targetButton.setAllCaps(false);
            }
            targetButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (targetButton != null) {
                targetButton.setAllCaps(false);
            }
        }
        return dialog;
    }

    /**
     * index is the pressed button's AlertDialog constant (BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2,
     * BUTTON_NEUTRAL -3); result carries the input text for prompts and is null otherwise.
     */
    public interface ResultCallback {
        void onResult(int index, String result);
    }

    /**
     * Settings read by createDialog, showForceFinishConfirm and alertOrConfirm; setters return
     * this for chaining. cancelable defaults to false, and alertOrConfirm adds no positive or
     * negative button when its text is null.
     */
    public static class DialogOptions {
        private String title;
        private String message;
        private boolean cancelable = false;
        private String positiveText;
        private String negativeText;

        public DialogOptions(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public DialogOptions setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogOptions setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogOptions setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public DialogOptions setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }
    }

    /**
     * Narrows OnClickListener to the which value, which for dialog buttons is the BUTTON_*
     * constant; showApiConfirm and showApiPrompt rely on that to fetch the pressed button again
     * with getButton.
     */
    private abstract static class IndexClickListener implements DialogInterface.OnClickListener {
        abstract void onIndexClick(int index);

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onIndexClick(which);
        }
    }

    private static AlertDialog createDialog(Context context, DialogOptions options) {
        // Null title or message are replaced by empty strings before the dialog is built.
        String title = options.title != null ? options.title : "";
        String message = options.message != null ? options.message : "";
        return createAlertDialog(context, title, message, options.cancelable);
    }

    public static AlertDialog createAlertDialog(Context context,
                                                String title, String msg, boolean cancelable) {
        // Every dialog built here uses the device default light alert theme, whatever the
        // activity's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        return builder.create();
    }

    public static DialogOptions newOptions(String title, String message) {
        return new DialogOptions(title, message);
    }

    /**
     * Shows a single button labelled options.positiveText; with the default non-cancelable options
     * the user can only leave by pressing it, which reports -1 to the callback.
     */
    public static void showForceFinishConfirm(Context context, DialogOptions options,
                                              final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        // A dialog cannot be shown on a finishing or destroyed activity, so the method logs and
        // returns without showing anything or calling the callback.
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("forceFinishConfirm but Context not a Activity or Activity not valid.");
            return;
        }

        AlertDialog dialog = createDialog(activity, options);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.positiveText,
                new IndexClickListener() {
                    @Override
                    void onIndexClick(int index) {
                        if (callback != null) {
                            callback.onResult(index, null);
                        }
                    }
                });

        dialog = disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Cancelable OK/Cancel confirm: only OK reaches the callback, with -1; Cancel or the back key
     * just dismiss it, and no callback runs.
     */
    public static void showFinishConfirm(Context context, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("finishConfirm but Context not a Activity or Activity not valid.");
            return;
        }

        AlertDialog dialog = createAlertDialog(activity, UiStrings.FINISH_TITLE,
                UiStrings.FINISH_MESSAGE, true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.CANCEL, noListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.OK, new IndexClickListener() {
            @Override
            void onIndexClick(int index) {
                if (callback != null) {
                    callback.onResult(index, null);
                }
            }
        });

        dialog = disableAllCaps(dialog);
        dialog.show();
    }


    /**
     * Non-cancelable dialog with a single OK button; the callback gets -1 and a null result.
     */
    public static void showJsAlert(Context context, String message, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("showJsAlert but Context not a Activity or Activity not valid.");
            return;
        }

        AlertDialog dialog = createAlertDialog(activity, UiStrings.ALERT_TITLE, message, false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, UiStrings.OK,
                new IndexClickListener() {
                    @Override
                    void onIndexClick(int index) {
                        if (callback != null) {
                            callback.onResult(index, null);
                        }
                    }
                });

        dialog = disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Untitled prompt with an EditText preloaded with defaultValue, whose text is selected on
     * focus. OK and Cancel share one listener, so the callback gets -1 or -2 together with the
     * field's current text, even on Cancel; the caller tells them apart by index.
     */
    public static void showJsPrompt(Context context, String message, String defaultValue, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("showJsPrompt but Context not a Activity or Activity not valid.");
            return;
        }

        final AlertDialog dialog = createAlertDialog(activity, null, message, false);
        final EditText input = new EditText(context);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        input.setSelectAllOnFocus(true);
        dialog.setView(input);

        IndexClickListener onClickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int index) {
                if (callback != null) {
                    callback.onResult(index, input.getText().toString());
                }
            }
        };

        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                UiStrings.OK, onClickListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                UiStrings.CANCEL, onClickListener);

        // disableAllCaps returns the same instance it is given, so its result need not be
        // reassigned here.
        disableAllCaps(dialog);
        dialog.show();
    }


    /**
     * Reports buttonIndex 0 on cancel and 1 for its single button. That button is labelled
     * call.buttons[0], so call.buttons needs at least one entry.
     */
    public static void showApiAlert(final JsCallback call) {
        Activity activity = ActivityUtil.getActivity(call.getContext());
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("showApiAlert but Context not a Activity or Activity not valid.");
            return;
        }

        AlertDialog dialog = createAlertDialog(activity, call.title,
                call.message, false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendButtonResult(call, 0, null);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, call.buttons[0],
                new IndexClickListener() {
                    @Override
                    void onIndexClick(int index) {
                        sendButtonResult(call, 1, null);
                    }
                });

        dialog = disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Returns the shown dialog so the caller can dismiss it later, or null when no usable activity
     * exists. Buttons are added only for non-null texts, so with neither text set the dialog has
     * no buttons; presses report -1 or -2.
     */
    public static AlertDialog alertOrConfirm(Context context, DialogOptions options,
                                             final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("alertOrConfirm but Context not a Activity or Activity not valid.");
            return null;
        }

        AlertDialog dialog = createDialog(activity, options);
        IndexClickListener onClickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int index) {
                if (callback != null) {
                    callback.onResult(index, null);
                }
            }
        };

        if (options.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    options.positiveText, onClickListener);
        }

        if (options.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    options.negativeText, onClickListener);
        }

        dialog = disableAllCaps(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * Non-cancelable OK/Cancel confirm with the fixed confirm title; the callback gets -1 for OK
     * and -2 for Cancel.
     */
    public static void showJsConfirm(Context context, String message, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("showJsConfirm but Context not a Activity or Activity not valid.");
            return;
        }

        AlertDialog dialog = createAlertDialog(activity, UiStrings.CONFIRM_TITLE, message, false);
        IndexClickListener onClickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int index) {
                if (callback != null) {
                    callback.onResult(index, null);
                }
            }
        };

        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                UiStrings.OK, onClickListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                UiStrings.CANCEL, onClickListener);

        dialog = disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Cancelable; a cancel reports buttonIndex 0. call.buttons[0] becomes the negative button, [1]
     * the neutral one and an optional [2] the positive one, so call.buttons needs at least two
     * entries.
     */
    public static void showApiConfirm(final JsCallback call) {
        Activity activity = ActivityUtil.getActivity(call.getContext());
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("showApiConfirm but Context not a Activity or Activity not valid.");
            return;
        }

        final AlertDialog dialog = createAlertDialog(activity, call.title,
                call.message, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendButtonResult(call, 0, null);
            }
        });

        IndexClickListener onClickListener = new IndexClickListener() {


            @Override
            void onIndexClick(int index) {
                // The pressed button's label is read back and mapped through call.indexOfButton.
                // For example, pressing the neutral button (index -3) reads the text of buttons[1]
                // and reports whatever index indexOfButton returns for it, so two buttons with the
                // same label report the same index.
                String label = dialog.getButton(index).getText().toString();
                sendButtonResult(call, call.indexOfButton(label), null);
            }
        };

        String[] buttons = call.buttons;
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                buttons[0], onClickListener);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                buttons[1], onClickListener);
        if (buttons.length >= 3) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    buttons[2], onClickListener);
        }

        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Builds {"buttonIndex": n} and, only when call.type is 2, adds "text", with null turned into
     * ""; the resulting JSONObject goes to call.success.
     */
    private static void sendButtonResult(JsCallback call, int buttonIndex, String text) {
        JsonParams obj = new JsonParams()
                .putInt("buttonIndex", buttonIndex);
        if (call.type == 2) {
            obj = obj.putValue("text", text == null ? "" : text);
        }
        call.success(obj.toJson(), true);
    }

    /**
     * Uses the same button layout and label lookup as showApiConfirm, plus an EditText set from
     * call.inputType and call.defaultText. A press reports the field's current text; a cancel
     * reports 0 and, for type 2, an empty text.
     */
    public static void showApiPrompt(final JsCallback call) {
        Activity activity = ActivityUtil.getActivity(call.getContext());
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            LogConfig.e("showApiPrompt but Context not a Activity or Activity not valid.");
            return;
        }

        final AlertDialog dialog = createAlertDialog(activity, call.title,
                call.message, true);
        final EditText input = new EditText(call.getContext());
        input.setInputType(call.inputType);
        input.setSelectAllOnFocus(true);
        if (call.defaultText != null) {
            input.setText(call.defaultText);
        }
        dialog.setView(input);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendButtonResult(call, 0, null);
            }
        });

        IndexClickListener onClickListener = new IndexClickListener() {

            @Override
            void onIndexClick(int index) {
                String label = dialog.getButton(index).getText().toString();
                sendButtonResult(call, call.indexOfButton(label), input.getText().toString());
            }

        };

        String[] buttons = call.buttons;
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                buttons[0], onClickListener);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                buttons[1], onClickListener);
        if (buttons.length >= 3) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    buttons[2], onClickListener);
        }

        disableAllCaps(dialog);
        dialog.show();
    }


}

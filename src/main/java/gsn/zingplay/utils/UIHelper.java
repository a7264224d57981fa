/*
 * Shows modal alert dialogs on ZingPlayActivity.instance and reports the pressed button as a JSON
 * string {"type":…,"button":…} through HandleHelper.stopHandler under the "dialog" key. Each
 * public method posts its work with runOnUiThread, so it can be called off the UI thread, but the
 * activity instance must already be set. Positive buttons report 0 and negative buttons report 1,
 * and the back key and outside touches are blocked.
 */
package gsn.zingplay.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import gsn.game.ZingPlayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UIHelper {

    public static native void nativeOnDialogResponse(int type, int button);

    // Reports the pressed dialog button back to the game
    private static void sendDialogResult(int type, int button) {
        // Builds the payload; for example, type 3 with the negative button gives
        // {"type":3,"button":1}. A JSONException is only printed, and the object is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("button", button);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HandleHelper.stopHandler("dialog", obj.toString());
    }

    // Swallows the back key so the dialog can only be closed by its buttons
    private static DialogInterface.OnKeyListener blockBackKey() {
        return new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes events for the back key only, so other keys keep their
                // normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };
    }

    /**
     * The type is copied unchanged into the result; the positive button reports 0 and the negative
     * button reports 1.
     */
    public static void showYesNoDialog(final String title, final String message, final String okTxt, final String cancelTxt, final int type) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ZingPlayActivity.instance);
                builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDialogResult(type, 0);
                    }
                });
                builder.setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDialogResult(type, 1);
                    }
                });
                builder.setOnKeyListener(blockBackKey());
                builder.setTitle(title);
                builder.setMessage(message);

                AlertDialog dialog = builder.create();
                // With the back key blocked as well, the buttons are the only way to dismiss the
                // dialog, and each of them sends a result.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public static void showNoNetwork() {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ZingPlayActivity.instance);
                builder.setPositiveButton("Thử lại", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The type is fixed at 1 for both buttons; with a connection this sends
                        // {"type":1,"button":0}, the same payload that sendDialogResult(1, 0)
                        // builds.
                        boolean network = NetworkUtility.checkNetworkAvaiable() == 1;
                        if (network) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("type", 1);
                                obj.put("button", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HandleHelper.stopHandler("dialog", obj.toString());
                        } else {
                            // The pressed button has already closed this dialog, so a fresh one is
                            // posted; the prompt keeps returning until a connection appears or the
                            // negative button is chosen.
                            showNoNetwork();
                        }
                    }
                });
                builder.setNegativeButton("Thoát", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDialogResult(1, 1);
                    }
                });
                builder.setOnKeyListener(blockBackKey());
                builder.setTitle("Thông báo");
                builder.setMessage("Bạn cần có kết nối mạng");

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }


    /**
     * This is the single-button form of showYesNoDialog: the only way out is the positive button,
     * which reports button 0 with the given type.
     */
    public static void showOkDialog(final String title, final String message, final String okTxt, final int type) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ZingPlayActivity.instance);
                builder.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDialogResult(type, 0);
                    }
                });
                builder.setOnKeyListener(blockBackKey());
                builder.setTitle(title);
                builder.setMessage(message);

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }
}

/*
 * Shows a dialog of three language choices and reports the choice through NotificationCallback.
 * OkCallBack receives AppConstants.Ar, En or Hi, and the close icon triggers CancelCallBack. Each
 * showPopup call builds a new Dialog and replaces the stored one.
 */
package com.welvevia.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevia.R;

public class LanguagePopup {
    Context ctx;
    NotificationCallback callback;
    Dialog dialog;
    String dialogTitle;

    /**
     * The callback may be null; every handler checks it before calling, so in that case a tap just
     * closes the dialog.
     */
    public LanguagePopup(Context ctx, String dialogTitle, NotificationCallback callBack){
        this.ctx = ctx;
        this.dialogTitle=dialogTitle;
        this.callback = callBack;
    }

    public void showPopup(){
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_language);
        // Back closes the dialog without calling either callback, and touches outside it are
        // ignored. Only the close icon reports a cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView head = (TextView) dialog.findViewById(R.id.head);
        head.setText(dialogTitle);
        TextView arabicLang = (TextView) dialog.findViewById(R.id.arabic_Language);
        TextView englishLang = (TextView) dialog.findViewById(R.id.english_Language);
        TextView hindiLang = (TextView) dialog.findViewById(R.id.hindi_Language);
        final ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);

        arabicLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every handler dismisses the dialog first and then reports, so the callback
                // always runs after the dialog has closed.
                dialog.dismiss();
                if(callback!=null){
                    callback.OkCallBack(AppConstants.Ar);
                }
            }
        });
        englishLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(callback!=null){
                    callback.OkCallBack(AppConstants.En);
                }
            }
        });
        hindiLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(callback!=null){
                    callback.OkCallBack(AppConstants.Hi);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(callback!=null){
                    callback.CancelCallBack();
                }
            }
        });

        dialog.show();
    }

    public interface NotificationCallback {

        /**
         * lang is one of the AppConstants strings "en", "ar" or "hi".
         */
        void OkCallBack(String lang);

        void CancelCallBack();
    }
}

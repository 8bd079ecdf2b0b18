/*
 * Builds a dialog describing one process. The Builder collects a ProcessInfo and three click
 * listeners, and create inflates the layout, fills the icon, name and memory size, wires each
 * listener to its view, and returns the dialog with that layout as content. The caller must show
 * the result, and clicks do not dismiss it unless a listener does.
 */
package com.brinedor.speed.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.test.R;

public class ProcessDialog extends Dialog{

    public ProcessDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private String titleText = "";
        private String messageText = "";
        private int textColor = 0xff000000;
        private int textSize = 16;
        private Context context;
        private ProcessInfo processInfo;
        private DialogInterface.OnClickListener addListener;
        private DialogInterface.OnClickListener cleanListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setProcessInfo(ProcessInfo processInfo){
            this.processInfo = processInfo;
            return this;
        }


        public Builder setAddListener(DialogInterface.OnClickListener listener) {
            this.addListener = listener;
            return this;
        }

        public Builder setCleanListener(DialogInterface.OnClickListener listener) {
            this.cleanListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ProcessDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so the click handlers below can capture it and pass it to the listeners.
            final ProcessDialog dialog = new ProcessDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_process_white, null);
            // Without a ProcessInfo, the icon, name and size keep the layout's defaults.
            if(processInfo != null){
                ImageView imageView = (ImageView)layout.findViewById(R.id.iv_dialog_process);
                imageView.setImageDrawable(processInfo.getAppIcon());
                String appName = processInfo.getAppName();
                // Names longer than 18 characters are cut to their first 18, so a 25-character
                // name keeps characters 0 to 17.
                if(appName.length() > 18){
                    appName = processInfo.getAppName().substring(0,18);
                }
                ((TextView)layout.findViewById(R.id.tv_dialog_process_name)).setText(appName);
                ((TextView)layout.findViewById(R.id.tv_dialog_process_size)).setText(" "+Formatter.formatFileSize(context, processInfo.getMemSize()));
            }


            // Each listener is attached only if set; an unset one leaves its view without a click
            // handler.
            if (addListener != null) {
                ((TextView) layout.findViewById(R.id.tv_dialog_add_process_list))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Add and clean both report BUTTON_POSITIVE, so a listener shared
                                // by both cannot tell them apart by the which value; cancel
                                // reports BUTTON_NEGATIVE.
                                addListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            if (cleanListener != null) {
                ((Button) layout.findViewById(R.id.bt_dialog_process_clean)).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                cleanListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);

                            }
                        });
            }
            if (cancelListener != null) {
                ((Button) layout.findViewById(R.id.bt_dialog_process_cancel)).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                cancelListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);

                            }
                        });
            }
            // Called after all wiring on the same layout object, so the handlers stay attached.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

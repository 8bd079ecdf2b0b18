/*
 * A plain Dialog with a nested Builder that records a positive and a negative click listener and
 * returns itself from each setter for chaining. cancelable starts false and textRes starts at 0.
 */
package com.brinedor.speed.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class FiveRateDialog extends Dialog{

    public FiveRateDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        boolean cancelable = false;
        int textRes = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(int res, DialogInterface.OnClickListener onClickListener) {
            this.positiveListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(int res, DialogInterface.OnClickListener onClickListener) {
            this.negativeListener = onClickListener;
            return this;
        }


    }
}

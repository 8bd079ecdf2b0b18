/*
 * An ImageView that holds an on/off flag and shows the harass_on or harass_off drawable to match
 * it; the flag starts true, but no drawable is set until setSwitchStatus is called.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.widget.ImageView;

import com.brinedor.speed.test.R;

public class SwitchImageView extends ImageView {

    private boolean switchStatus = true;

    public SwitchImageView(Context context) {
        super(context);
    }
    // read switch status
    public boolean getSwitchStatus() {
        return switchStatus;
    }

    // Set switch status
    public void setSwitchStatus(boolean status) {
        switchStatus = status;
        if (switchStatus){
            this.setImageResource(R.drawable.harass_on);
        }else{
            this.setImageResource(R.drawable.harass_off);
        }
    }
}

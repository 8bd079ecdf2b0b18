package com.brinedor.speed.view.tips;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's tip dialogs: a support DialogFragment, shown with show(FragmentManager, String).
 */
public class BaseTipDialogFragment extends DialogFragment {
}

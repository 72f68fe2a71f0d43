/*
 * Listens for supplicant state changes and turns them into one completed-or-failed callback for
 * subclasses. Flags set by earlier broadcasts (ASSOCIATING, ASSOCIATED) decide whether a later
 * INACTIVE or COMPLETED state is reported. The flags persist across broadcasts, so one instance
 * can report more than once.
 */
package co.rentenor.base.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.util.Log;

public abstract class AssociationBroadcastReceiver extends BroadcastReceiver {

    private boolean isAssociated = false;
    private boolean isAssociating = false;
    private boolean isConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        assert state != null;
        Log.d("WIFI状态", String.format("  %s  %s", state.toString(), this));

        // INACTIVE reports false only after ASSOCIATING was seen. COMPLETED reports true only
        // after ASSOCIATED or ASSOCIATING, so a COMPLETED seen without either is ignored.
        if (state == SupplicantState.ASSOCIATING) {
            isAssociating = true;
        } else if (state == SupplicantState.INACTIVE) {
            if (isAssociating) {
                onAssociationCompleted(false);
            }
        } else if (state == SupplicantState.ASSOCIATED) {
            isAssociated = true;
        } else if (state == SupplicantState.COMPLETED) {
            if (isAssociated || isAssociating) {
                isConnected = true;
                onAssociationCompleted(isConnected);
            }
        }
    }

    public abstract void onAssociationCompleted(boolean isAssociated);

}

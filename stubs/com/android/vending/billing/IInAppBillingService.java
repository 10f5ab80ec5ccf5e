/*
 * Stand-in for the interface of Google Play's in-app billing service, which is not rebuilt here.
 * It holds only the members that this app calls: Stub.asInterface, used by GlobalData's
 * ServiceConnection, and getBuyIntent, used by PaymentActivity. asInterface hands back a local
 * service (such as InAppBillingServiceStandIn); a binder of another process is not spoken to.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Returns a Bundle with RESPONSE_CODE (0 on success) and, on success, BUY_INTENT, a
     * PendingIntent that runs the purchase flow and reports its outcome as an activity result.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that holds no local billing service. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

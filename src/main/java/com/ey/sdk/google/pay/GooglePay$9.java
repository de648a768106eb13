package com.ey.sdk.google.pay;

import com.ey.sdk.google.pay.data.model.SubscriptionRecord;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class GooglePay$9 extends TypeToken<Collection<SubscriptionRecord>> {
    public GooglePay$9() {
    }
}

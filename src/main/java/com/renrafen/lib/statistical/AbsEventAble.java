/*
 * Defines what StatisticalManager calls on each statistics sink: sending named events with
 * optional parameters, stopping, and logging purchases.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * A statistics sink. Once statisticalStopped is set, the sink sends no more events.
 */
public abstract class AbsEventAble {
    /**
     * This starts false. Subclasses set it in stopStatistical and check it before sending.
     */
    protected boolean statisticalStopped = false;

    public abstract void onSendEvent(Context context, String name, String value, Map<String, String> maps);

    public abstract void stopStatistical(Context context);

    public abstract void logPurchase(Context context, BigDecimal logicalAmount, Currency currency);
}

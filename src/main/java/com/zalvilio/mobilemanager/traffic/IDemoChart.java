/*
 * Contract for a chart entry: it reports a name and a description and builds the Intent that opens
 * it from a given Context.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.Context;
import android.content.Intent;

/**
 * @ClassName: IDemoChart
 * @Description: 描述图表信息的接口，描述图表信息
 *
 */

public interface IDemoChart {

    public static final String DESC="desc";
    public static final String NAME="name";

    public Intent execute(Context ctx);

    public String getDesc();

    public String getName();
}

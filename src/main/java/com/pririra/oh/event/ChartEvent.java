/*
 * Event that pairs a chart request with the Drawable produced for it. A listener can use the
 * request to tell which of its pending charts the image belongs to.
 */
package com.pririra.oh.event;

import android.graphics.drawable.Drawable;

import com.pririra.oh.model.QuoteChartRequest;

public class ChartEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private final Drawable image;
    private final QuoteChartRequest request;

    public ChartEvent(Object source, QuoteChartRequest request, Drawable image) {
        super(source);
        this.request = request;
        this.image = image;
    }

    public QuoteChartRequest getRequest() {
        return request;
    }

    public Drawable getImage() {
        return image;
    }

}

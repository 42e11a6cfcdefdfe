/*
 * Describes one chart image request as immutable public fields and turns it into a query URL. The
 * constructor stores symbol, style, days, realtime, width, height and scale as given. For each of
 * the ten styling strings it keeps the caller's value unless that value is null or empty, in which
 * case it reads the default from Configuration.getInstance(). getUrl then joins the fixed prefix
 * with every field as name=value pairs.
 */
package com.pririra.oh.model;

import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.StringUtils;

public class QuoteChartRequest {
    /**
     * Ends in "?", so getUrl appends the first parameter with no separator of its own.
     */
    private static final String URL_PREFIX = "http://research.example/omnichart/ChartApi/Chart/?";
    public final String symbol;
    public final String style;
    public final int days;
    public final boolean realtime;
    public final int width;
    public final int height;
    public final int scale;
    public final String chartBackground;
    public final String marker;
    public final String gradientStart;
    public final String gradientEnd;
    public final String grid;
    public final String axisLabels;
    public final String xAxisBackground;
    public final String yAxisBackground;
    public final String previousClose;
    public final String yearSplit;
    
    /**
     * Defaults are read only here; because the fields are final, a later change to Configuration
     * does not affect a request already built.
     */
    public QuoteChartRequest(String symbol, String style, int days, boolean realtime, int width, int height, int scale,
            String chartBackground, String marker, String gradientStart, String gradientEnd, String grid, String axisLabels,
            String xAxisBackground, String yAxisBackground, String previousClose, String yearSplit) {
        this.symbol = symbol;
        this.style = style;
        this.days = days;
        this.realtime = realtime;
        this.width = width;
        this.height = height;
        this.scale = scale;
        // An empty string counts as absent just like null, so a caller cannot request an empty
        // styling value.
        if (StringUtils.isNullOrEmpty(chartBackground)) {
            this.chartBackground = Configuration.getInstance().getChartBackground();
        } else {
            this.chartBackground = chartBackground;
        }
        if (StringUtils.isNullOrEmpty(marker)) {
            this.marker = Configuration.getInstance().getMarker();
        } else {
            this.marker = marker;
        }
        if (StringUtils.isNullOrEmpty(gradientStart)) {
            this.gradientStart = Configuration.getInstance().getGradientStart();
        } else {
            this.gradientStart = gradientStart;
        }
        if (StringUtils.isNullOrEmpty(gradientEnd)) {
            this.gradientEnd = Configuration.getInstance().getGradientEnd();
        } else {
            this.gradientEnd = gradientEnd;
        }
        if (StringUtils.isNullOrEmpty(grid)) {
            this.grid = Configuration.getInstance().getGrid();
        } else {
            this.grid = grid;
        }
        if (StringUtils.isNullOrEmpty(axisLabels)) {
            this.axisLabels = Configuration.getInstance().getAxisLabels();
        } else {
            this.axisLabels = axisLabels;
        }
        if (StringUtils.isNullOrEmpty(xAxisBackground)) {
            this.xAxisBackground = Configuration.getInstance().getXAxisBackground();
        } else {
            this.xAxisBackground = xAxisBackground;
        }
        if (StringUtils.isNullOrEmpty(yAxisBackground)) {
            this.yAxisBackground = Configuration.getInstance().getYAxisBackground();
        } else {
            this.yAxisBackground = yAxisBackground;
        }
        if (StringUtils.isNullOrEmpty(previousClose)) {
            this.previousClose = Configuration.getInstance().getPreviousClose();
        } else {
            this.previousClose = previousClose;
        }
        if (StringUtils.isNullOrEmpty(yearSplit)) {
            this.yearSplit = Configuration.getInstance().getYearSplit();
        } else {
            this.yearSplit = yearSplit;
        }
    }
    
    /**
     * Values are concatenated without any URL escaping, so they must already be valid in a query
     * string. Ints and booleans print in Java form, e.g. realtime true gives "&realtime=true", and
     * a null symbol or style prints as "null".
     */
    public String getUrl() {
        return URL_PREFIX + "symbol=" + symbol + "&style=" + style + "&days=" + days + "&realtime=" + realtime + "&width=" + width + "&height=" + height + "&scale=" + scale + "&ChartBackground=" + chartBackground + "&Marker="
                + marker + "&GradientStart=" + gradientStart + "&GradientEnd=" + gradientEnd + "&Grid=" + grid + "&AxisLabels=" + axisLabels + "&XAxisBackground=" + xAxisBackground + "&YAxisBackground=" + yAxisBackground + "&PreviousClose="
                + previousClose + "&YearSplit=" + yearSplit;
    }
}

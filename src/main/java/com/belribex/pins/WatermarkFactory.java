/*
 * Builds the list of Watermark elements for a numbered watermark style, filling each element's
 * text, image, font, size, gravity, margins and padding. buildWatermarks is the only public entry;
 * it routes the style number to one private builder, and each builder creates fresh elements and
 * returns them in a new list in the order they are added. Styles 8 and 9 read location and
 * temperature from AppSettings through the passed context. Date and time styles format the moment
 * of the call, so the text is fixed when the list is built.
 */
package com.belribex.pins;

import android.content.Context;
import android.view.Gravity;

import com.cameras.pintucam.R;
import com.belribex.pins.entity.Watermark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has only static members and keeps no state between calls, so concurrent calls do not share any
 * list or element.
 */
public final class WatermarkFactory {

    /**
     * Returns a new list for styles 1 to 6 and 8 to 12; every other value, including 7 and 0,
     * reaches the default branch and yields null, so callers must handle null. Only some styles
     * use each argument: ctx only for 8 and 9, imgPath only for 4 and 5, txtBgColor only for 6.
     */
    public static List<Watermark> buildWatermarks(Context ctx, int style, String text, String imgPath, int txtBgColor) {
        switch (style) {
            case 1:
                return buildTextWatermark(text);
            case 2:
                return buildDatedTextWatermarks(text);
            case 3:
                return buildIconDateWatermarks(text);
            case 4:
                return buildAvatarWatermarks(text, imgPath);
            case 5:
                return buildImageWatermarks(text, imgPath);
            case 6:
                return buildTextWithBackground(text, txtBgColor);
            case 8:
                return buildLocationWatermarks(ctx);
            case 9:
                return buildWeatherWatermarks(ctx);
            case 10:
                return buildTimeWatermarks();
            case 11:
                return buildDateYearWatermarks();
            case 12:
                return buildHourWatermarks();
            default:
                return null;
        }
    }

    /**
     * One text element laid out centred with start-aligned text; text is passed through as given.
     */
    private static List<Watermark> buildTextWatermark(String text) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(0);
        wm.setTxtMaxWidth(100);
        wm.setText(text);
        wm.setTextSize(14.5f);
        wm.setMaxLines(-1);
        wm.setLayoutGravity(Gravity.CENTER);
        wm.setTextGravity(Gravity.START);
        wms.add(wm);

        return wms;
    }

    /**
     * Two elements: the caller's text aligned to the end with a bottom margin, then an upper-cased
     * date line placed at the end and bottom.
     */
    private static List<Watermark> buildDatedTextWatermarks(String text) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(0);
        wm.setTxtMaxWidth(100);
        wm.setText(text);
        wm.setTextSize(14.5f);
        wm.setMaxLines(-1);
        wm.setLayoutGravity(Gravity.END);
        wm.setTextGravity(Gravity.START);
        wm.setBottomMargin(16.5f);
        wms.add(wm);

        Date now = new Date();

        // Locale.ENGLISH keeps month abbreviations English whatever the device locale; toUpperCase
        // then turns an abbreviation such as "Mar" into "MAR".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd.yyyy", Locale.ENGLISH);
        String dateTxt = sdf.format(now).toUpperCase();

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setText(dateTxt);
        wm0.setFontType("fonts/DINCond-Medium.otf");
        wm0.setTextSize(12.5f);
        wm0.setLayoutGravity(Gravity.END | Gravity.BOTTOM);
        wms.add(wm0);

        return wms;
    }

    /**
     * An image element from a drawable resource, then the caller's text and a short date, both
     * centred horizontally and pushed down by different top margins (22 then 43) so they stack
     * below each other.
     */
    private static List<Watermark> buildIconDateWatermarks(String text) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(1);
        wm.setImgWidth(80);
        wm.setImgHeight(80);
        wm.setImgResId(R.drawable.fm);
        wms.add(wm);

        Watermark wm2 = new Watermark();
        wm2.setType(0);
        wm2.setTxtWidth(50);
        wm2.setText(text);
        wm2.setTextSize(14.5f);
        wm2.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wm2.setTopMargin(22f);
        wms.add(wm2);

        Date now = new Date();
        // Pattern "M.dd" writes the month without padding and the day with two digits, so the
        // fifth day of March gives "3.05".
        SimpleDateFormat sdf = new SimpleDateFormat("M.dd", Locale.ENGLISH);
        String dateStr = sdf.format(now);

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setText(dateStr);
        wm0.setTextSize(10);
        wm0.setFontType("fonts/DINCond-Medium.otf");
        wm0.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wm0.setTopMargin(43f);
        wms.add(wm0);

        return wms;
    }

    /**
     * Circular image element plus centred text below it at a top margin of 67.5, just under the
     * 60-high image.
     */
    private static List<Watermark> buildAvatarWatermarks(String text, String imgPath) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(1);
        wm.setImgWidth(60);
        wm.setImgHeight(60);
        wm.setImgResId(R.drawable.fo);
        // Both a resource id and the caller's path are set on the same element; how they are
        // weighed is up to Watermark's consumer.
        wm.setImgPath(imgPath);
        wm.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wm.setCircle(true);
        wms.add(wm);

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setTxtMaxWidth(100);
        wm0.setText(text);
        wm0.setTextSize(15.0f);
        wm0.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wm0.setTopMargin(67.5f);
        wms.add(wm0);

        return wms;
    }

    /**
     * Same layout as the avatar style, but with a different drawable and without setCircle.
     */
    private static List<Watermark> buildImageWatermarks(String text, String imgPath) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(1);
        wm.setImgWidth(60);
        wm.setImgHeight(60);
        wm.setImgResId(R.drawable.fq);
        wm.setImgPath(imgPath);
        wm.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wms.add(wm);

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setTxtMaxWidth(100);
        wm0.setText(text);
        wm0.setTextSize(15.0f);
        wm0.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wm0.setTopMargin(67.5f);
        wms.add(wm0);

        return wms;
    }

    /**
     * One end-aligned text element whose background colour comes from txtBgColor, with 8.5
     * horizontal and 2 vertical padding around the text.
     */
    private static List<Watermark> buildTextWithBackground(String text, int txtBgColor) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(0);
        wm.setText(text);
        wm.setTextSize(14.5f);
        wm.setTextBgColor(txtBgColor);
        wm.setLayoutGravity(Gravity.END);
        wm.setLeftPadding(8.5f);
        wm.setTopPadding(2);
        wm.setRightPadding(8.5f);
        wm.setBottomPadding(2);
        wms.add(wm);

        return wms;
    }

    /**
     * A small image element with the stored location text centred below it.
     */
    private static List<Watermark> buildLocationWatermarks(Context ctx) {
        List<Watermark> wms = new ArrayList<>();

        Watermark wm = new Watermark();
        wm.setType(1);
        wm.setImgWidth(25);
        wm.setImgHeight(31);
        wm.setImgResId(R.drawable.fn);
        wm.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wms.add(wm);

        // The object getInstance returns is not kept; only the static getLocation is read after
        // it.
        AppSettings.getInstance(ctx);
        String locationStr = AppSettings.getLocation();
        // Without a stored location the text shows "LOCATING..." instead of null.
        if (locationStr == null) {
            locationStr = "LOCATING...";
        }

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setText(locationStr);
        wm0.setTextSize(16.0f);
        wm0.setFontType("fonts/DINCond-Medium.otf");
        wm0.setLayoutGravity(Gravity.CENTER_HORIZONTAL);
        wm0.setTopMargin(32f);
        wms.add(wm0);
        return wms;
    }

    /**
     * Builds a temperature, a unit, a shortened location and the current month name; the unit
     * element is only added when a temperature is stored.
     */
    private static List<Watermark> buildWeatherWatermarks(Context ctx) {
        List<Watermark> wms = new ArrayList<>();
        boolean hasTemp = false;
        AppSettings.getInstance(ctx);
        String temperature = AppSettings.getTemperature();
        // hasTemp records the null check before temperature is replaced, since after the
        // replacement it is no longer null.
        if (temperature != null) {
            hasTemp = true;
        }
        // A single space stands in for a missing temperature so the text element still gets a
        // non-null string.
        if (temperature == null) {
            temperature = " ";
        }

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setText(temperature);
        wm0.setTextSize(50.6f);
        wm0.setFontType("fonts/DINCond-Medium.otf");

        Watermark wm1 = new Watermark();
        wm1.setType(0);
        wm1.setText("°C");
        wm1.setTextSize(12.3f);
        wm1.setFontType("fonts/DINCond-Medium.otf");
        // Left margin 38 offsets the unit to the right of the large temperature text.
        wm1.setLeftMargin(38f);
        wm1.setTopMargin(10f);

        AppSettings.getInstance(ctx);
        String locationStr = AppSettings.getLocation();
        if (locationStr == null) {
            locationStr = "LOCATING...";
        } else {
            // The location is cut from its first space onward, keeping the space: "NEW YORK"
            // becomes " YORK"; a location with no space is kept whole.
            int spaceIdx = locationStr.indexOf(" ");
            if (spaceIdx >= 0 && spaceIdx < locationStr.length()) {
                locationStr = locationStr.substring(spaceIdx);
            }
        }
        Watermark wm2 = new Watermark();
        wm2.setType(0);
        wm2.setText(locationStr);
        wm2.setTextSize(18.0f);
        wm2.setFontType("fonts/DINCond-Medium.otf");
        wm2.setTopMargin(52);

        // "MMMM" with Locale.ENGLISH gives the full English month name, such as "March".
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        String monthStr = sdf.format(now);

        Watermark wm3 = new Watermark();
        wm3.setType(0);
        wm3.setText(monthStr);
        wm3.setTextSize(13.5f);
        wm3.setFontType("fonts/DINCond-Medium.otf");
        wm3.setTopMargin(71.5f);

        // Add order is temperature, optional unit, location, month, so the list holds four
        // elements with a temperature and three without.
        wms.add(wm0);
        if (hasTemp) {
            wms.add(wm1);
        }
        wms.add(wm2);
        wms.add(wm3);

        return wms;
    }

    /**
     * Two end-aligned elements: a 24-hour time and an upper-cased month and day, both taken from
     * one Date so they match.
     */
    private static List<Watermark> buildTimeWatermarks() {
        List<Watermark> wms = new ArrayList<>();

        Date now = new Date();
        // HH is the 24-hour clock, so quarter past two in the afternoon gives "14:15".
        SimpleDateFormat sdf0 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String hour = sdf0.format(now);
        // "MMM.dd" then toUpperCase turns the fifth of March into "MAR.05".
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM.dd", Locale.ENGLISH);
        String dateStr = sdf1.format(now).toUpperCase();

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setText(hour);
        wm0.setTextSize(33.0f);
        wm0.setFontType("fonts/DINCond-Medium.otf");
        wm0.setLayoutGravity(Gravity.END);

        Watermark wm1 = new Watermark();
        wm1.setType(0);
        wm1.setText(dateStr);
        wm1.setTextSize(11.0f);
        wm1.setFontType("fonts/DINCond-Medium.otf");
        wm1.setTopMargin(35);
        wm1.setLayoutGravity(Gravity.END | Gravity.BOTTOM);

        wms.add(wm0);
        wms.add(wm1);

        return wms;
    }

    /**
     * A large upper-cased month and day, with the four-digit year below at top margin 30 and
     * gravity end and bottom.
     */
    private static List<Watermark> buildDateYearWatermarks() {
        List<Watermark> wms = new ArrayList<>();

        Date now = new Date();
        SimpleDateFormat sdf0 = new SimpleDateFormat("MMM.dd", Locale.ENGLISH);
        String dayStr = sdf0.format(now).toUpperCase();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        String yearStr = sdf1.format(now);

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setText(dayStr);
        wm0.setTextSize(28);
        wm0.setFontType("fonts/DINCond-Medium.otf");

        Watermark wm1 = new Watermark();
        wm1.setType(0);
        wm1.setText(yearStr);
        wm1.setTextSize(23);
        wm1.setFontType("fonts/DINCond-Medium.otf");
        wm1.setTopMargin(30);
        wm1.setLayoutGravity(Gravity.END | Gravity.BOTTOM);

        wms.add(wm0);
        wms.add(wm1);
        return wms;
    }

    /**
     * A large hour-and-minute number, the upper-cased month and day below it, and a small AM/PM
     * marker, all from one Date.
     */
    private static List<Watermark> buildHourWatermarks() {
        List<Watermark> wms = new ArrayList<>();

        Date now = new Date();
        // "HHmm" has no separator, so 14:07 gives "1407".
        SimpleDateFormat sdf0 = new SimpleDateFormat("HHmm", Locale.ENGLISH);
        String hourStr = sdf0.format(now);
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM.dd", Locale.ENGLISH);
        String dateStr = sdf1.format(now).toUpperCase();
        // "a" gives the AM/PM marker, English under Locale.ENGLISH, while the digits above stay on
        // the 24-hour clock, so 14:07 shows "1407" with "PM".
        SimpleDateFormat sdf2 = new SimpleDateFormat("a", Locale.ENGLISH);
        String meridiemStr = sdf2.format(now);

        Watermark wm0 = new Watermark();
        wm0.setType(0);
        wm0.setTxtWidth(40);
        wm0.setText(hourStr);
        wm0.setTextSize(35);
        // The hour text has a fixed width of 40 and a limit of two lines, unlike the single-line
        // date elements.
        wm0.setMaxLines(2);
        wm0.setFontType("fonts/Gobold Regular.ttf");
        wm0.setLayoutGravity(Gravity.CENTER_HORIZONTAL);

        Watermark wm1 = new Watermark();
        wm1.setType(0);
        wm1.setText(dateStr);
        wm1.setTextSize(11);
        wm1.setFontType("fonts/DINCond-Medium.otf");
        wm1.setTopMargin(87);
        wm1.setLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        Watermark wm2 = new Watermark();
        wm2.setType(0);
        wm2.setText(meridiemStr);
        wm2.setTextSize(6);
        wm2.setFontType("fonts/DINCond-Medium.otf");
        // The left and top margins place the marker as a small 6-size label beside the large hour
        // digits.
        wm2.setLeftMargin(45);
        wm2.setTopMargin(5);

        wms.add(wm0);
        wms.add(wm1);
        wms.add(wm2);
        return wms;
    }
}

/*
 * Static helpers for Android views: finding views by ID with unchecked generic casts, toggling
 * visibility, rendering HTML into a TextView with drawable resources as inline images, attaching
 * views to an activity's decor view, orientation checks, soft keyboard control, compact number
 * labels and tier medal icons. The helpers share no state, and each call works only on the
 * arguments it is given. Every fromHtml overload ends in the gravity-taking version, which does
 * the parsing, so image handling is defined in one place.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanravo.R;

public final class ViewUtils {

    //region Public Util Methods

    ViewUtils() {
        // Creating an instance fails at runtime, so the class can only be used through its static
        // members.
        throw new RuntimeException("ViewUtils is intended to be used statically");
    }

    /**
     * Convenience method as findViewById is used so often
     */
    public static <T extends View> T byId(Activity activity, int id) {
        // The cast is unchecked because of erasure, so a wrong view type fails with
        // ClassCastException where the caller assigns the result, not here. A missing ID yields
        // null.
        return (T) activity.findViewById(id);
    }

    /**
     * Convenience method as findViewById is used so often
     */
    public static <T extends View> T byId(final View v, int id) {
        return (T) v.findViewById(id);
    }

    /**
     * show or hide a view
     */
    public static void show(View view, boolean show) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        int visibility = show ? View.VISIBLE : View.GONE;

        // A null view is ignored, so callers can pass byId results without checking them.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static <T extends View> T byIdWithClick(Activity parent, int res, View.OnClickListener onClick) {
        T foundView = byId(parent, res);
        // When the ID is not found, null is returned and no listener is registered.
        if (foundView != null) {
            foundView.setOnClickListener(onClick);
        }
        return foundView;
    }

    public static <T extends View> T byIdWithClick(View parent, int res, View.OnClickListener onClick) {
        T foundView = byId(parent, res);
        if (foundView != null) {
            foundView.setClickable(true);
            foundView.setOnClickListener(onClick);
        }
        return foundView;
    }

    /**
     * Basic method for displaying Html in a textview
     */
    public static void fromHtml(final TextView view, String string) {
        // Image gravity defaults to TOP for bitmap images.
        fromHtml(view, string, Gravity.TOP);
    }

    /**
     * Basic method for displaying Html in a textview. Accepts String.format arguments.
     */
    public static void fromHtml(final TextView view, String string, Integer... args) {
        // The Integer array is cast to Object[] so that its elements, not the array itself, become
        // the format arguments. For example, "%d of %d" with 2 and 5 gives "2 of 5". The formatted
        // string then goes to the two-argument overload, which applies TOP gravity.
        fromHtml(view, String.format(string, (Object[]) args));
    }

    /**
     * Basic method for displaying Html in a textview. Accepts String.format arguments.
     */
    public static void fromHtml(final TextView view, int stringResId, Integer... args) {
        // Formats the string resource with args through Context.getString, then follows the same
        // path as the String overload.
        fromHtml(view, view.getContext().getString(stringResId, args));
    }

    /**
     * Basic method for displaying Html in a textview, with the added ability to control alignment of the image
     */
    public static void fromHtml(final TextView view, final String string, final int aGravity) {
        // The image getter reads each img source as an integer drawable resource ID, so the HTML
        // must put a numeric ID in src, not a file name or URL.
        Spanned parsedSpanned = Html.fromHtml(string, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                try {
                    int sourceId = Integer.parseInt(source);
                    d = view.getContext().getResources().getDrawable(sourceId);
                    // Only bitmap drawables take a gravity; other drawable types keep their own
                    // placement.
                    if (d instanceof BitmapDrawable) {
                        BitmapDrawable bmD = (BitmapDrawable) d;
                        bmD.setGravity(aGravity);
                    }
                    // The font descent is added to the image height so the image lines up with the
                    // text. When there is no paint, nothing is added.
                    int offset = view.getPaint() != null ? view.getPaint().getFontMetricsInt().descent : 0;

                    // Example: a 24x24 drawable with a descent of 5 gets bounds 0,0 to 24,29.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() + offset);
                } catch (Resources.NotFoundException e) {
                    ContraUtils.log(getClass().getSimpleName(), "e", e, "Image not found. Check the ID.");
                } catch (NumberFormatException e) {
                    ContraUtils.log(getClass().getSimpleName(), "e", e, "Source string not a valid resource ID.");
                }
                // d is still null here when the source is not a number or the resource is missing;
                // the error has already been logged.
                return d;
            }
        }, null);
        view.setText(parsedSpanned);
    }

    /**
     * Adds a view to the activity's decor view
     */
    public static void addToDecorView(Activity parent, View view) {
        if (parent == null || view == null) return;

        View rootView = parent.getWindow().getDecorView();
        // The view is added as the last child of the window's root, so it draws above the
        // activity's content.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(view);
        }
    }

    /**
     * Remove a view from the activity's decor view
     *
     * @see #addToDecorView(Activity, View)
     */
    public static void removeFromDecorView(Activity parent, View view) {
        if (parent == null || view == null) return;

        View rootView = parent.getWindow().getDecorView();
        // To detach a view, pass the same instance that was given to addToDecorView.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeView(view);
        }
    }

    /**
     * Convenience method to determine if a View is currently in portrait mode
     */
    public static boolean isPortrait(View view) {
        return isPortrait(view.getContext());
    }

    /**
     * Convenience method to determine if a particular {@link Context} is currently in portrait mode
     */
    public static boolean isPortrait(Context context) {
        // Only ORIENTATION_PORTRAIT counts; landscape or undefined returns false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Attempts to show keyboard over view
     */
    public static void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as one the user did not ask for directly, so the system
        // may decline it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Attempts to hide keyboard over view
     */
    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the view's window token, so any view attached to that window will
        // do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Limits any decimal representation to 3 significant digits. <p>
     * <p>
     * Example inputs/outputs:<br>
     * : 3000000 -> "3M"<p>
     * : 3100000 -> "3.1M"<p>
     */
    public static String roundDown3SigFigs(double num) {
        String str;
        String letter = "";// K, M, B or T for thousands, millions, billions, trillions
        double n = num;
        // Values below 1000, negatives included, print as whole numbers with no suffix.
        if (n < 1000) {
            str = String.format("%.0f", n);
        } else if (n < 10000) {                                    // 1.15 -> 1.15K
            // Each band divides and then floors, so extra digits are dropped, not rounded. For
            // example, 1159 becomes floor(115.9) = 115, then /100 = 1.15, giving "1.15K".
            str = String.format("%.2f", Math.floor(n / 10.0) / 100.0);
            letter = "K";
        } else if (n < 100000) {                                // Ex: 11.5 -> 11.5K
            // Example: 45678 becomes floor(456.78) = 456, then /10 = 45.6, giving "45.6K".
            str = String.format("%.1f", Math.floor(n / 100.0) / 10.0);
            letter = "K";
        } else if (n < 1000000) {                            // Ex: 115 -> 115K
            str = String.format("%.0f", Math.floor(n / 1000.0));
            letter = "K";
        } else if (n < 10000000) {                            // Ex: 1.15 -> 1.15M
            str = String.format("%.2f", Math.floor(n / 10000.0) / 100.0);
            letter = "M";
        } else if (n < 100000000) {                            // Ex: 11.5 -> 11.5M
            str = String.format("%.1f", Math.floor(n / 100000.0) / 10.0);
            letter = "M";
        } else if (n < 1000000000) {                        // Ex: 115 -> 115M
            str = String.format("%.0f", Math.floor(n / 1000000.0));
            letter = "M";
        } else if (n < 10000000000.0) {                        // Ex: 1.15 -> 1.15B
            str = String.format("%.2f", Math.floor(n / 10000000.0) / 100.0);
            letter = "B";
        } else if (n < 100000000000.0) {                    // Ex: 11.5 -> 11.5B
            str = String.format("%.1f", Math.floor(n / 100000000.0) / 10.0);
            letter = "B";
        } else if (n < 1000000000000.0) {                    // Ex: 115 -> 115B
            str = String.format("%.0f", Math.floor(n / 1000000000.0));
            letter = "B";
        } else {
            // Values of a trillion and up use two decimals with T. For example, 1.5e12 gives
            // floor(150)/100 = 1.5, formatted as "1.50" and then trimmed to "1.5T".
            str = String.format("%.2f", Math.floor(n / 10000000000.0) / 100.0);
            letter = "T";
        }

        // Trailing zeros are cut by fixed position, which depends on the band shapes above: ".00"
        // only comes after a single integer digit, and ".0" only after two.
        if (str.contains(".")) {
            if (str.endsWith(".00")) {
                // Example: 3000000 gives "3.00", which is cut to "3", ending as "3M".
                str = str.substring(0, 1);
            } else if (str.endsWith(".0")) {
                str = str.substring(0, 2);
            } else if (str.endsWith("0")) {
                // Example: 3100000 gives "3.10", which is cut to "3.1", ending as "3.1M".
                str = str.substring(0, 3);
            }
        }
        str += letter;
        return str;
    }

    public static void placeholderToast(Context context, String message) {
    }

    //endregion

    public static int getTierImage(int tier) {
        int res;
        switch (tier) {
            // The default falls through into case 1, so any tier without its own case, such as 5
            // or 0, gets the single-tier medal.
            default:
            case 1:
                res = R.drawable.ic_1x_tier_medal;
                break;
            case 2:
                res = R.drawable.ic_2x_tier_medal;
                break;
            case 3:
                res = R.drawable.ic_3x_tier_medal;
                break;
            case 4:
                res = R.drawable.ic_4x_tier_medal;
                break;
            case 6:
                res = R.drawable.ic_6x_tier_medal;
                break;
        }
        return res;
    }

    /**
     * Before and after callbacks are empty stubs, so a subclass only needs to implement
     * onTextChanged, which stays abstract.
     */
    public abstract static class TextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

}

/*
 * Builds the editable rows of an order ticket from the shared default order held by
 * ApplicationDelegate. generateEditSections tests the order with the canAdd predicates and returns
 * a list of section codes, which is the adapter's data; getView maps each code to a builder that
 * inflates a new row and writes the user's edits straight back into the order. Each builder checks
 * the order again and returns a blank View, with a log, when its row no longer fits the order. A
 * price-type change calls notifyDataSetChanged, which recomputes the codes so rows appear or
 * vanish with the new type.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.BaseActivity;
import com.pririra.oh.model.HorizontalSpinnerListener;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.utils.NumberUtils;
import com.pririra.oh.views.HorizontalSpinnerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TicketEditSectionAdapter extends ArrayAdapter<Integer> {
    private static final String TAG = TicketEditSectionAdapter.class.getSimpleName();
    /**
     * Section codes; the row order comes from the order of the checks in generateEditSections, not
     * from these values.
     */
    private static final int PRICE_TYPE = 1;
    private static final int PRICE = 2;
    private static final int STOP_PRICE = 3;
    private static final int DURATION = 4;
    private static final int EXCHANGE = 5;
    private static final int SPREADS = 6;
    private static final int ALL_NONE = 7;
    /**
     * Recomputed in place by notifyDataSetChanged and notifyDataSetInvalidated; getCount and
     * getItem read it instead of ArrayAdapter's own list.
     */
    private List<Integer> types = new ArrayList<Integer>();
    private final Activity activity;
    private final ListView listview;

    public TicketEditSectionAdapter(Activity activity, ListView listView) {
        // ArrayAdapter gets an empty list because count and items come from types.
        super(activity, R.layout.simple_spinner_item, Collections.<Integer>emptyList());
        this.types = generateEditSections();
        this.activity = activity;
        this.listview = listView;
    }

    public int getCount() {
        return types.size();
    }

    public Integer getItem(int position) {
        return types.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public synchronized View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        View view = null;
        // A position past the current codes, possible while the list still holds an old count,
        // gets a blank view.
        if (types.size() <= position) {
            view = new View(activity);
        } else {
            Integer type = types.get(position);
            if (type != null) {
                switch (type) {
                    case PRICE_TYPE:
                        view = getPriceTypeView(request, inflater);
                        break;
                    case PRICE:
                        view = getPriceView(request, inflater, position);
                        break;
                    case STOP_PRICE:
                        view = getStopPriceView(request, inflater, position);
                        break;
                    case DURATION:
                        view = getDurationView(request, inflater);
                        break;
                    case EXCHANGE:
                        view = getExchangeView(request, inflater);
                        break;
                    case SPREADS:
                        view = getSpreadsView(request, inflater, position);
                        break;
                    case ALL_NONE:
                        view = getAllNoneView(request, inflater);
                        break;
                    default:
                        // Every code needs a case here; an unhandled one fails at display time.
                        throw new RuntimeException("Unknown view for " + type + " at " + position);
                }//  Needs to be implemented if a new view is added to the Edit Section.
            } else {
                throw new RuntimeException("Unknown type for " + position);
            }
        }
        return view;
    }

    private View getPriceTypeView(final OrderCreateRequest request,
                                  final LayoutInflater inflater) {
        ViewGroup container;
        // types is only recomputed on notify, so the order may have changed since; a row that no
        // longer fits is replaced by a blank view.
        if (request.isModifyRequest()) {
            Log.e(TAG, "Bad State Error for getPriceTypeView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        }
        container = (ViewGroup) inflater.inflate(R.layout.horizontal_spinner, null, true);
        List<String> priceTypes = request.uiHelper.getPriceTypes();
        int selected = -1;
        String selectedType = request.uiHelper.getPriceTypeValue();
        // Finds the current price type by a case-insensitive match; no match leaves -1 for the
        // spinner.
        for (int i = 0; i < priceTypes.size(); i++) {
            if (priceTypes.get(i).equalsIgnoreCase(selectedType)) {
                selected = i;
                break;
            }
        }
        HorizontalSpinnerView spinnerView = HorizontalSpinnerView.newInstance("Price Type:", priceTypes, selected, new HorizontalSpinnerListener() {
            public void selectedSpinnerObject(Object object, int i) {
                // The change test is case-sensitive, unlike the initial match. The notify is
                // needed because the price type decides whether the price and stop price rows
                // exist and which durations apply: switching to "stop_limit" adds a stop price row
                // after the price row.
                if (!request.uiHelper.getPriceTypeValue().equals(object)) {
                    request.uiHelper.setPriceTypeByValue((String) object);
                    TicketEditSectionAdapter.this.notifyDataSetChanged();
                }
            }
        });
        spinnerView.initialize(inflater, container);
        return container;
    }

    private View getAllNoneView(final OrderCreateRequest request,
                                        final LayoutInflater inflater) {
        final View chkBoxView;
        // Shown only for a new order with at least one leg, matching canAddAllNoneView.
        if (request.isModifyRequest() || (request.getLegs().size() == 0)) {
            Log.e(TAG, "Bad State Error for getAllNoneView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        }
        chkBoxView = inflater.inflate(R.layout.edit_checkbox, null, true);
        final TextView textView = (TextView) chkBoxView.findViewById(R.id.radioLabel);
        final CheckBox checkbox = (CheckBox) chkBoxView.findViewById(R.id.checkbox);
        textView.setText("All or None");
        checkbox.setChecked(request.isAllOrNone());
        // Each toggle writes straight into the order; nothing is re-laid out.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                request.setAllOrNone(checked);
            }
        });
        return chkBoxView;
    }

    private View getSpreadsView(final OrderCreateRequest request,
                                        final LayoutInflater inflater, final int position) {
        final View fieldView;
        if (request.isModifyRequest() || (!request.isSpread())) {
            Log.e(TAG, "Bad State Error for getSpreadsView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        }
        fieldView = inflater.inflate(R.layout.edit_field, null, true);
        final TextView label = (TextView) fieldView.findViewById(R.id.label);
        final EditText field = (EditText) fieldView.findViewById(R.id.field);
        final TextView fieldPrefix = (TextView) fieldView.findViewById(R.id.fieldPrefix);
        fieldPrefix.setText("");
        // Whole numbers only; the count is parsed on each text change through setupFieldListener.
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setText(String.valueOf(request.getNumSpreads()));
        label.setText("Num Spreads:");
        setupFieldListener(request, field, position, new Runnable() {
            public void run() {
                request.setNumSpreads(NumberUtils.parseInt(field.getText().toString().trim()));
            }
        });
        return fieldView;
    }

    /**
     * Wires a field so that Enter hides the soft keyboard and Space is swallowed, and so that each
     * text change runs the given update. The activity must be a BaseActivity, or the cast on Enter
     * throws.
     */
    private void setupFieldListener(final OrderCreateRequest request, final EditText field, final int position, final Runnable runnable) {
        field.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Returning true consumes the key, so Enter and Space never reach the field.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    //Hide the keyboard
                    ((BaseActivity) activity).hideKeyboard(field, true);
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                } else if (i == KeyEvent.KEYCODE_SPACE) {
                    return true;
                }
                return false;
            }
        });

        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-blank edit is parsed at once, so the order tracks each keystroke;
                // blank text skips the update and the order keeps the last value. Deleting "12.50"
                // one character at a time writes 12.5, 12.5, 12 and 1, then stops, leaving 1.
                if (field.getEditableText().toString().trim().length() != 0) { // skip empty input
                    runnable.run();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private View getExchangeView(final OrderCreateRequest request,
                                         final LayoutInflater inflater) {
        final View container;
        // Shown only for an order of exactly one option leg and no stock legs.
        if (request.isModifyRequest() || (!(request.numOptions() == 1 && request.numStocks() == 0))) {
            Log.e(TAG, "Bad State Error for getExchangeView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        }
        container = inflater.inflate(R.layout.horizontal_spinner, null, true);
        int selected = -1;
        List<String> exchanges = request.uiHelper.getExchanges();
        String selectedExchange = request.getExchange();
        for (int i = 0; i < exchanges.size(); i++) {
            if (exchanges.get(i).equalsIgnoreCase(selectedExchange)) {
                selected = i;
                break;
            }
        }
        HorizontalSpinnerView spinnerView = HorizontalSpinnerView.newInstance("Exchange:", exchanges, selected, new HorizontalSpinnerListener() {
            public void selectedSpinnerObject(Object object, int i) {
                // The exchange is set with no notify, as no other row depends on it.
                request.setExchange((String) object);
            }
        });
        spinnerView.initialize(inflater, container);
        return container;
    }

    private View getDurationView(final OrderCreateRequest request,
                                         final LayoutInflater inflater) {
        // Durations depend on the current price type, so an empty list means no duration row.
        List<String> durations = request.uiHelper.getDurationForPriceType();
        final View container;
        if (request.isModifyRequest() || (durations.size() == 0)) {
            Log.e(TAG, "Bad State Error for getDurationView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        }
        container = inflater.inflate(R.layout.horizontal_spinner, null, true);
        int selected = -1;
        String selectedDuration = request.uiHelper.getDurationValue();
        for (int i = 0; i < durations.size(); i++) {
            if (durations.get(i).equalsIgnoreCase(selectedDuration)) {
                selected = i;
                break;
            }
        }
        HorizontalSpinnerView spinnerView = HorizontalSpinnerView.newInstance("Durations:", durations, selected, new HorizontalSpinnerListener() {
            public void selectedSpinnerObject(Object object, int i) {
                // Only a different value is written; there is no notify, as no row's presence
                // depends on the duration.
                if (!object.equals(request.uiHelper.getDurationValue())) {
                    request.uiHelper.setDurationByValue((String) object);
                }
            }
        });
        spinnerView.initialize(inflater, container);
        return container;
    }

    private View getStopPriceView(final OrderCreateRequest request,
                                          final LayoutInflater inflater, final int position) {
        ViewGroup container;
        String priceType = request.getPriceType();
        // Only "stop_limit" orders carry a stop price; other types get a blank view.
        if (!"stop_limit".equalsIgnoreCase(priceType)) {
            Log.e(TAG, "Bad State Error for getStopPriceView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        } else {
            container = (ViewGroup) inflater.inflate(R.layout.edit_field, null, true);
            final TextView label = (TextView) container.findViewById(R.id.label);
            final EditText field = (EditText) container.findViewById(R.id.field);
            final TextView fieldPrefix = (TextView) container.findViewById(R.id.fieldPrefix);
            fieldPrefix.setText("/");
            // Shown with two decimals and a point, whatever the locale, so 12.5 becomes "12.50".
            field.setText(String.format(Locale.US, "%.2f", request.getStopPrice()));
            field.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Digits with a decimal point and no sign, so negative prices cannot be typed.
            field.setKeyListener(DigitsKeyListener.getInstance(false, true));
            label.setText("Stop Price:");
            setupFieldListener(request, field, position, new Runnable() {
                public void run() {
                    request.setStopPrice(NumberUtils.parseDouble(field.getText().toString().trim()));
                }
            });

            return container;
        }
    }

    private View getPriceView(final OrderCreateRequest request,
                                      final LayoutInflater inflater, final int position) {
        String priceType = request.getPriceType();
        // These price types have no price to enter, mirroring canAddPriceView.
        if ("moc".equalsIgnoreCase(priceType) ||
                "moo".equalsIgnoreCase(priceType) ||
                "market".equalsIgnoreCase(priceType) ||
                "limit_zero".equalsIgnoreCase(priceType)) {
            Log.e(TAG, "Bad State Error for getPriceView types " + types + ", legs " + request.getLegs().size() + ", options " + request.numOptions() + ", stocks " + request.numStocks() + " -- " + request);
            return new View(activity);
        }
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.edit_field, null, true);
        final TextView label = (TextView) container.findViewById(R.id.label);
        final EditText field = (EditText) container.findViewById(R.id.field);
        TextView fieldPrefix = (TextView) container.findViewById(R.id.fieldPrefix);
        fieldPrefix.setText("$");
        field.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setKeyListener(DigitsKeyListener.getInstance(false, true));
        label.setText("Price:");
        // A nonzero user price wins over the order's own price; with a user price of 0 and a price
        // of 101.234 the field shows "101.23".
        if (request.getUserPrice() != 0.0) {
            field.setText(String.format(Locale.US, "%.2f", request.getUserPrice()));
        } else {
            field.setText(String.format(Locale.US, "%.2f", request.getPrice()));
        }
        setupFieldListener(request, field, position, new Runnable() {
            public void run() {
                double parsedNum = NumberUtils.parseDouble(field.getText().toString().trim());
                // Both are set, so the typed value survives and is shown again the next time this
                // row is built.
                request.setPrice(parsedNum);
                request.setUserPrice(parsedNum);
            }
        });

        return container;
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        // types must be refilled before super notifies, because the list reads getCount and
        // getItem right after.
        types.clear();
        types.addAll(generateEditSections());
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        types.clear();
        types.addAll(generateEditSections());
        super.notifyDataSetInvalidated();
    }

    /**
     * Reads the default order afresh and lists the codes its state allows, in row order. A new
     * stop_limit order with one option leg, no stocks, no spread and some durations gives
     * PRICE_TYPE, PRICE, STOP_PRICE, DURATION, EXCHANGE, ALL_NONE. For a modify request only PRICE
     * and STOP_PRICE can appear, as only their checks ignore isModifyRequest.
     */
    private static List<Integer> generateEditSections() {
        final List<Integer> types = new ArrayList<Integer>();
        final OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        List<String> durations = request.uiHelper.getDurationForPriceType();
        if (canAddPriceTypeView(request)) {
            types.add(PRICE_TYPE);
        }
        if (canAddPriceView(request)) {
            types.add(PRICE);
        }
        if (canAddStopPriceView(request)) {
            types.add(STOP_PRICE);
        }
        if (canAddDurationView(request, durations)) {
            types.add(DURATION);
        }
        if (canAddExchangeView(request)) {
            types.add(EXCHANGE);
        }
        if (canAddSpreadsView(request)) {
            types.add(SPREADS);
        }
        if (canAddAllNoneView(request)) {
            types.add(ALL_NONE);
        }
        return types;
    }

    /**
     * Needs a price type that takes a price and at least one leg.
     */
    private static boolean canAddPriceView(final OrderCreateRequest request) {
        String priceType = request.getPriceType();
        return !("moc".equalsIgnoreCase(priceType) ||
                "moo".equalsIgnoreCase(priceType) ||
                "market".equalsIgnoreCase(priceType) ||
                "limit_zero".equalsIgnoreCase(priceType)) &&
                request.getLegs().size() > 0;
    }

    private static boolean canAddStopPriceView(final OrderCreateRequest request) {
        String priceType = request.getPriceType();
        return ("stop_limit".equalsIgnoreCase(priceType) && request.getLegs().size() > 0);
    }

    private static boolean canAddAllNoneView(final OrderCreateRequest request) {
        return !request.isModifyRequest() && request.getLegs().size() > 0;
    }

    /**
     * Unlike most checks, this one does not look at the number of legs, only at isSpread.
     */
    private static boolean canAddSpreadsView(final OrderCreateRequest request) {
        return !request.isModifyRequest() && request.isSpread();
    }

    private static boolean canAddExchangeView(final OrderCreateRequest request) {
        return !request.isModifyRequest() && (request.numOptions() == 1 && request.numStocks() == 0);
    }

    /**
     * durations is passed in so getDurationForPriceType runs once per rebuild.
     */
    private static boolean canAddDurationView(final OrderCreateRequest request, List<String> durations) {
        return !request.isModifyRequest() && durations.size() > 0 && request.getLegs().size() > 0;
    }

    private static boolean canAddPriceTypeView(final OrderCreateRequest request) {
        return !request.isModifyRequest() && request.getLegs().size() > 0;
    }
}

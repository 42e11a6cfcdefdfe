/*
 * Binds one option-chain row (a strike label plus call and put bid/ask buttons) to an
 * OptionChainQuote and to the application's default order. The constructor wires each button to a
 * trade type, but clicks do nothing until configure has stored a quote. configure first recomputes
 * the four buy/sell flags from the default order's legs. setRotationElements then reads those
 * flags to pick text colors and background levels, and fills the buttons with the figures chosen
 * by the rotate status. A click adds or removes a leg in the default order, but the buttons' look
 * is only set by configure.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.LevelListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.SecurityDefinition;
import com.pririra.oh.model.SecurityDefinitionUnderlying;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.utils.StringUtils;
import com.pririra.oh.xml.AccessDeniedException;

import java.text.NumberFormat;
import java.util.Locale;

public class OptionChainView {

	/**
	 * Null until the first configure call; onButtonClicked checks it to ignore early clicks.
	 */
	private OptionChainQuote optionChainQuote;
	private Quote quote;

	/**
	 * The ordinal is used directly as the LevelListDrawable level (Transparent 0, Buy 1, Sell 2,
	 * Clicked 3), so reordering the constants changes which background each state shows.
	 */
	private enum ButtonBackground {Transparent,Buy,Sell,Clicked}

	private final View rowView;
	private final ViewGroup callAskButton;
	private final ViewGroup callBidButton;
	private final ViewGroup putAskButton;
	private final ViewGroup putBidButton;

    private final TextView series;
	private final Activity activity;

	private static final String TAG = OptionChainView.class.getSimpleName();

	/**
	 * Written only by updateBidAskStates and read by setRotationElements, so they reflect the
	 * default order as of the last configure call.
	 */
	boolean isSellCall;
	boolean isSellPut;
	boolean isBuyCall;
	boolean isBuyPut;

	/**
	 * rowView must contain the four button ids and the series id. Ask buttons map to buy trades
	 * and bid buttons to sell trades. Each listener casts its view to ViewGroup.
	 */
	public OptionChainView(final Activity activity, View rowView) {
        this.activity = activity;
		this.rowView = rowView;
		this.callAskButton = (ViewGroup)rowView.findViewById(R.id.callAskButton);
		this.callBidButton = (ViewGroup)rowView.findViewById(R.id.callBidButton);
		this.putAskButton = (ViewGroup)rowView.findViewById(R.id.putAskButton);
		this.putBidButton = (ViewGroup)rowView.findViewById(R.id.putBidButton);
        this.series = (TextView)rowView.findViewById(R.id.series);

        this.callAskButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonClicked(activity, (ViewGroup) v, TradeType.BUY_CALL);
			}
        });
        this.callBidButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButtonClicked(activity, (ViewGroup) v, TradeType.SELL_CALL);
            }
        });
        this.putAskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButtonClicked(activity, (ViewGroup) v, TradeType.BUY_PUT);
            }
        });
        this.putBidButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButtonClicked(activity, (ViewGroup) v, TradeType.SELL_PUT);
            }
        });
	}

    /**
     * Resolves the call or put security key from the trade type and looks up an existing leg for
     * it in the default order. A leg with the same trade type is deleted, so a second click on the
     * same button toggles it off. In every other case, including an existing leg for that key with
     * a different trade type, the request goes to addLegToDefaultOrderWithTradeType.
     */
    private void onButtonClicked(Activity activity, ViewGroup button, TradeType type) {
        if(optionChainQuote != null) {

            OrderCreateRequest order = ApplicationDelegate.getInstance().getDefaultOrder();
            OrderCreateLeg leg = null;

            String typeKey = null;

            if ( type == TradeType.BUY_CALL || type == TradeType.SELL_CALL )
                typeKey = optionChainQuote.getCallKey();
            else if ( type == TradeType.BUY_PUT || type == TradeType.SELL_PUT )
                typeKey = optionChainQuote.getPutKey();
            // typeKey stays null for a trade type other than the four handled ones, and then no
            // lookup is made and the add branch runs.
            if ( typeKey != null )
                leg = order.findLegBySecurityKey(typeKey);

            // Clicking the same side again removes the leg; otherwise a new leg is added
            if(leg != null && leg.getTradeType() == type) {
                ApplicationDelegate.getInstance().deleteLeg(leg, null, null);
            } else {
                ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(activity, type, quote, optionChainQuote, null);
            }
        }
    }
	
	/**
	 * Both arguments are stored so later clicks use this row's data. The deliverables listener
	 * below captures the optionChainQuote argument of this call.
	 */
	public void configure(Quote quote, OptionChainQuote optionChainQuote, OptionChainActivity.ChainRotateStatus rotateStatus) {

		this.optionChainQuote = optionChainQuote;
		this.quote = quote;

		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMinimumFractionDigits(2);
		
		// Must run before setRotationElements, which reads the flags this sets.
		updateBidAskStates(optionChainQuote);
		setRotationElements(quote, rotateStatus);

        int atTheMoneyRowColor = Color.argb(255, 39, 64, 77);
        int notAtTheMoneyRowColor = Color.argb(255, 0, 0, 0);
        int rowColor;
        // Only the value 1 gets the at-the-money color; every other value gets black. The
        // background is set on every call so a row configured earlier for another strike drops its
        // highlight.
        switch (optionChainQuote.getPutAtMoney()) {
            case 1:
                rowColor = atTheMoneyRowColor;
                break;
            case 2:
                rowColor = notAtTheMoneyRowColor;
                break;
            default:
                rowColor = notAtTheMoneyRowColor;
                break;
        }

        rowView.setBackgroundColor(rowColor);

        // Chooses two decimals only when the second decimal digit is non-zero. For example, 42.25
        // gives 0.25 × 100 = 25, and 25 % 10 = 5 > 0, so the label is "42.25". For 42.5, 50 % 10 =
        // 0, so the label is "42.5". For 42.0 the label is "42.0".
        if((optionChainQuote.getStrikeString() - (int)optionChainQuote.getStrikeString()) * 100.0 % 10.0 > 0) {
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
        } else {
            nf.setMinimumFractionDigits(1);
            nf.setMaximumFractionDigits(1);
        }

        String series = optionChainQuote.getSeries();
        // A "*" at index 0 does not count, and a null series gets the plain label.
        if((series != null) && (optionChainQuote.getSeries().indexOf("*") > 0)) {
            this.series.setText(nf.format(optionChainQuote.getStrikeString()) + " *");
            this.series.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        // Requests the security definition by the put key. Errors reported through
                        // failed and exceptions thrown by the call itself both go to handleError
                        // with the same message.
                        OHService.getInstance().securityDefinition(optionChainQuote.getPutKey(), new ServiceBlock<SecurityDefinition>() {

                            public void succeeded(SecurityDefinition definition) {
                                // The message is the series, a blank line, a cash line, then one
                                // "symbol, tab, tab, count Shares" line per underlying, shown in a
                                // dialog with one Done button.
                                StringBuffer sb = new StringBuffer();
                                sb.append(optionChainQuote.getSeries());
                                sb.append("\n\n");
                                sb.append("Cash\t\t$");
                                sb.append(definition.getCash());
                                sb.append("\n");
                                for(int x = 0 ; x < definition.getUnderlyings().size() ; x++) {
                                    SecurityDefinitionUnderlying sdu = definition.getUnderlyings().get(x);
                                    sb.append(sdu.getSymbol());
                                    sb.append("\t\t");
                                    sb.append(sdu.getSpc());
                                    sb.append(" Shares\n");
                                }
                                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
                                        .setTitle("Deliverables").setMessage(sb).setNeutralButton("Done", null).show();
                            }

                            public void failed(Exception e) {
                                handleError("Unable to retrieve deliverables.", e);
                            }
                        });
                    } catch(Exception e) {
                        handleError("Unable to retrieve deliverables.", e);
                    }

                }
            });
        } else {
            // A row reused from a marked strike drops that strike's deliverables listener.
            this.series.setText(nf.format(this.optionChainQuote.getStrikeString()));
            this.series.setOnClickListener(null);
        }

	}

    /**
     * An AccessDeniedException shows no dialog. It records OptionChainActivity as the last
     * activity and starts it. Any other error is shown in an error dialog and logged under this
     * class's tag.
     */
    private void handleError(String message, Exception e) {
        if(e instanceof AccessDeniedException) {
            ApplicationDelegate.getInstance().setLastActivity(OptionChainActivity.class);
            Intent intent = new Intent(activity, OptionChainActivity.class);
            activity.startActivity(intent);
        } else {
            ErrorUtils.errorDialog(activity, message, e).show();
            Log.e(TAG, message, e);
        }
    }
	
	/**
	 * All four flags are cleared first so a leg removed since the last configure no longer shows
	 * as selected. Each flag is set by the found leg's trade type, whichever key found it. So a
	 * leg found by the put key with a BUY_CALL type still sets isBuyCall.
	 */
	private void updateBidAskStates(OptionChainQuote optionChainQuote) {
		OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
		
		isSellCall = false;
		isBuyCall = false;
		
		isSellPut = false;
		isBuyPut = false;
		
		// First pass checks the put leg, second pass the call leg
		OrderCreateLeg leg = request.findLegBySecurityKey(optionChainQuote.getPutKey());
		for(int x = 0 ; x < 2 ; x++) {

			if(leg != null) {
				switch(leg.getTradeType()) {
                    case BUY_PUT:
                        isBuyPut = true;
                        break;
                    case SELL_PUT:
                        isSellPut = true;
                        break;
                    case BUY_CALL:
                        isBuyCall = true;
                        break;
                    case SELL_CALL:
                        isSellCall = true;
                        break;
                    default:
                        break;
				}
			}
			// Moves to the call leg for the second pass. It runs again after the second pass, but
			// that result is not used.
			leg = request.findLegBySecurityKey(optionChainQuote.getCallKey());
		}
	}
	
	/**
	 * color1 is for the main line: the selection color when that side is chosen, otherwise blue.
	 * color2 is for the secondary line: the selection color or the default chain color. Ask
	 * buttons take the Buy background and bid buttons the Sell background when selected.
	 * rotateStatus then picks which figures go in the buttons. A null rotateStatus throws
	 * NullPointerException at the switch.
	 */
	private void setRotationElements(Quote quote, OptionChainActivity.ChainRotateStatus rotateStatus) {
	
		int callAskColor1;
		
		if(isBuyCall) {
			callAskColor1 = ColorUtils.getOHSelTextColor();
		} else {
			callAskColor1 = ColorUtils.getOHBlueTextColor();
		}
			
		int callAskColor2;
	
			
		if(isBuyCall) {
			callAskColor2 = ColorUtils.getOHSelTextColor();
		} else {
			callAskColor2 = ColorUtils.getDefChainColor();
		}
				
		int callBidColor1;
		
		if(isSellCall) {
			callBidColor1 = ColorUtils.getOHSelTextColor();
		} else {
			callBidColor1 = ColorUtils.getOHBlueTextColor();
		}
			
		int callBidColor2;
		
			
		if(isSellCall) {
			callBidColor2 = ColorUtils.getOHSelTextColor();
		} else {
			callBidColor2 = ColorUtils.getDefChainColor();
		}
		
		int putAskColor1;
		
		if(isBuyPut) {
			putAskColor1 = ColorUtils.getOHSelTextColor();
		} else {
			putAskColor1 = ColorUtils.getOHBlueTextColor();
		}
			
		int putAskColor2;
			
		if(isBuyPut) {
			putAskColor2 = ColorUtils.getOHSelTextColor();
		} else {
			putAskColor2 = ColorUtils.getDefChainColor();
		}
		
		int putBidColor1;
		
		if(isSellPut) {
			putBidColor1 = ColorUtils.getOHSelTextColor();
		} else {
			putBidColor1 = ColorUtils.getOHBlueTextColor();
		}
		
		int putBidColor2;
		
		if(isSellPut) {
			putBidColor2 = ColorUtils.getOHSelTextColor();
		} else {
			putBidColor2 = ColorUtils.getDefChainColor();
		}
		
	
		// Locale.US keeps '.' as the decimal point and ',' as grouping whatever the device locale,
		// so 1234.5 in the two-digit format is "1,234.50".
		NumberFormat threeDigitFormat = NumberFormat.getInstance(Locale.US);
		threeDigitFormat.setMinimumFractionDigits(3);
        threeDigitFormat.setMaximumFractionDigits(3);
		
		NumberFormat twoDigitFormat = NumberFormat.getInstance(Locale.US);
		twoDigitFormat.setMinimumFractionDigits(2);
        twoDigitFormat.setMaximumFractionDigits(2);
		
		NumberFormat oneDigitFormat = NumberFormat.getInstance(Locale.US);
		oneDigitFormat.setMinimumFractionDigits(1);
        oneDigitFormat.setMaximumFractionDigits(1);
		
		NumberFormat wholeFormat = NumberFormat.getInstance(Locale.US);
		wholeFormat.setMinimumFractionDigits(0);
        wholeFormat.setMaximumFractionDigits(0);

        ButtonBackground callAskState;
		if(isBuyCall) {
            callAskState = ButtonBackground.Buy;
        } else {
            callAskState = ButtonBackground.Transparent;
        }

        ButtonBackground callBidState;
		if(isSellCall) {
            callBidState = ButtonBackground.Sell;
		} else {
            callBidState = ButtonBackground.Transparent;
        }

        ButtonBackground putAskState;
		if(isBuyPut) {
            putAskState = ButtonBackground.Buy;
        } else {
            putAskState = ButtonBackground.Transparent;
        }

        ButtonBackground putBidState;
		if(isSellPut) {
            putBidState = ButtonBackground.Sell;
		} else {
            putBidState = ButtonBackground.Transparent;
        }

		switch(rotateStatus) {
			// The only mode that fills the second line, with the bid or ask size. The other modes
			// pass null, which hides that line.
			case BID_ASK: {

                String callBidText = twoDigitFormat.format(optionChainQuote.getCallBid());
                String callBidText2 = wholeFormat.format(optionChainQuote.getCallBidSize());
                setButtonContents(callBidButton, callBidColor1, callBidColor2, callBidText, callBidText2, callBidState);

                String callAskText = twoDigitFormat.format(optionChainQuote.getCallAsk());
                String callAskText2 = wholeFormat.format(optionChainQuote.getCallAskSize());
                setButtonContents(callAskButton, callAskColor1, callAskColor2, callAskText, callAskText2, callAskState);

                String putBidText = twoDigitFormat.format(optionChainQuote.getPutBid());
                String putBidText2 = wholeFormat.format(optionChainQuote.getPutBidSize());
                setButtonContents(putBidButton, putBidColor1, putBidColor2, putBidText, putBidText2, putBidState);

                String putAskText = twoDigitFormat.format(optionChainQuote.getPutAsk());
                String putAskText2 = wholeFormat.format(optionChainQuote.getPutAskSize());
                setButtonContents(putAskButton, putAskColor1, putAskColor2, putAskText, putAskText2, putAskState);
                break;
            }
			// Bid buttons show the position count for the option key. Ask buttons show the price
			// change in one color for both lines. A selected side keeps the selection color, zero
			// keeps blue, negative is red and positive is green. For example, -0.35 shows "-0.35"
			// in red.
			case POS_CHG: {
                String callBidText = wholeFormat.format(quote.positionCountForOptionKey(optionChainQuote.getCallKey()));
                setButtonContents(callBidButton, callBidColor1, callBidColor2, callBidText, null, callBidState);

                int txtColor;

                if(isBuyCall) {
                    txtColor = callAskColor1;
                } else if (optionChainQuote.getCallChange() == 0.0) {
                        txtColor = callAskColor1;
                } else if (optionChainQuote.getCallChange() < 0.0) {
                        txtColor = ColorUtils.getDefRedColor();
                } else {
                        txtColor = Color.argb(255, 41, 147, 38);
                }

                String callAskText = twoDigitFormat.format(optionChainQuote.getCallChange());
                setButtonContents(callAskButton, txtColor, txtColor, callAskText, null, callAskState);

                String putBidText = wholeFormat.format(quote.positionCountForOptionKey(optionChainQuote.getPutKey()));
                setButtonContents(putBidButton, putBidColor1, putBidColor2, putBidText, null, putBidState);

                if(isBuyPut) {
                    txtColor = putAskColor1;
                } else if (optionChainQuote.getPutChange() == 0.0) {
                        txtColor = putAskColor1;
                } else if (optionChainQuote.getPutChange() < 0.0) {
                        txtColor = ColorUtils.getDefRedColor();
                } else {
                        txtColor = Color.argb(255, 41, 147, 38);
                }

                String putAskText = twoDigitFormat.format(optionChainQuote.getPutChange());
                setButtonContents(putAskButton, txtColor, txtColor, putAskText, null, putAskState);
                break;
            }
			case OPEN_INT_VOL: {
                String callBidText = wholeFormat.format(optionChainQuote.getCallOpenInterest());
                setButtonContents(callBidButton, callBidColor1, callBidColor2, callBidText, null, callBidState);

                String callAskText = wholeFormat.format(optionChainQuote.getCallVolume());
                setButtonContents(callAskButton, callAskColor1, callAskColor2, callAskText, null, callAskState);

                String putBidText = wholeFormat.format(optionChainQuote.getPutOpenInterest());
                setButtonContents(putBidButton, putBidColor1, putBidColor2, putBidText, null, putBidState);

                String putAskText = wholeFormat.format(optionChainQuote.getPutVolume());
                setButtonContents(putAskButton, putAskColor1, putAskColor2, putAskText, null, putAskState);
                break;
            }
			case LAST_IMP_VOL: {
                // Mark is the bid/ask midpoint. For example, bid 1.20 and ask 1.30 give 1.25.
                // callMark is reused below for the put mark.
                double callMark = (optionChainQuote.getCallBid() + optionChainQuote.getCallAsk()) / 2.0;
                setButtonContents(callBidButton, callBidColor1, callBidColor2, twoDigitFormat.format(callMark), null, callBidState);


                // Implied volatility is shown with one decimal.
                String callAskText = oneDigitFormat.format(optionChainQuote.getCallIv());
                setButtonContents(callAskButton, callAskColor1, callAskColor2, callAskText, null, callAskState);

                callMark = (optionChainQuote.getPutBid() + optionChainQuote.getPutAsk()) / 2.0;
                setButtonContents(putBidButton, putBidColor1, putBidColor2, twoDigitFormat.format(callMark), null, putBidState);

                String putAskText = oneDigitFormat.format(optionChainQuote.getPutIv());
                setButtonContents(putAskButton, putAskColor1, putAskColor2, putAskText, null, putAskState);

                break;
            }
			case DELTA_GAMMA: {

                // Delta is shown ×100 as a whole number, so 0.456 becomes 45.6 and shows as "46".
                // The == 0.0 test is also true for -0.0 and replaces it with 0.0, so the label
                // never reads "-0".
                double valueToUse = (optionChainQuote.getCallDelta() == 0.0) ? 0.0 : optionChainQuote.getCallDelta() * 100.0;
                String callBidtext = wholeFormat.format(valueToUse);
                setButtonContents(callBidButton, callBidColor1, callBidColor2, callBidtext, null, callBidState);

                // Gamma is shown ×100 with one decimal, so 0.0234 becomes 2.34 and shows as "2.3".
                // The zero test has the same negative-zero effect as for delta.
                double gammaToUse = (optionChainQuote.getCallGamma() == 0.0) ? 0.0 : optionChainQuote.getCallGamma() * 100.0;
                String callAskText = oneDigitFormat.format(gammaToUse);
                setButtonContents(callAskButton, callAskColor1, callAskColor2, callAskText, null, callAskState);

                valueToUse = (optionChainQuote.getPutDelta() == 0.0) ? 0.0 : optionChainQuote.getPutDelta() * 100.0;
                String putBidText = wholeFormat.format(valueToUse);
                setButtonContents(putBidButton, putBidColor1, putBidColor2, putBidText, null, putBidState);

                gammaToUse = (optionChainQuote.getPutGamma() == 0.0) ? 0.0 : optionChainQuote.getPutGamma() * 100.0;
                String putAskText = oneDigitFormat.format(gammaToUse);
                setButtonContents(putAskButton, putAskColor1, putAskColor2, putAskText, null, putAskState);
                break;
            }
			// Any other rotate status shows theta on the bid buttons and vega on the ask buttons,
			// each with three decimals.
			default: {
                String callBidText = threeDigitFormat.format(optionChainQuote.getCallTheta());
                setButtonContents(callBidButton, callBidColor1, callBidColor2, callBidText, null, callBidState);

                String callAskText = threeDigitFormat.format(optionChainQuote.getCallVega());
                setButtonContents(callAskButton, callAskColor1, callAskColor2, callAskText, null, callAskState);

                String putBidText = threeDigitFormat.format(optionChainQuote.getPutTheta());
                setButtonContents(putBidButton, putBidColor1, putBidColor2, putBidText, null, putBidState);

                String putAskText = threeDigitFormat.format(optionChainQuote.getPutVega());
                setButtonContents(putAskButton, putAskColor1, putAskColor2, putAskText, null, putAskState);
                break;
           }

		}
	
	}

    /**
     * The main line is bold only for the Buy or Sell state; the second line is never bold. A null
     * or empty text hides its line.
     */
    private void setButtonContents(ViewGroup button, int color1, int color2, String text1, String text2, ButtonBackground state) {
        boolean isSelected = state == ButtonBackground.Buy || state == ButtonBackground.Sell;
        setButtonText(button, R.id.buttonText1, text1, color1, isSelected);
        setButtonText(button, R.id.buttonText2, text2, color2, false);
        setButtonBackground(button, state);
    }

    private void setButtonBackground(ViewGroup button, ButtonBackground state) {
        // Assumes the button's background is a LevelListDrawable; any other drawable throws
        // ClassCastException here.
        LevelListDrawable listDrawable = (LevelListDrawable) button.getBackground();
        listDrawable.setLevel(state.ordinal());
    }
	
	/**
	 * A missing text view is ignored. Empty or null text sets it to GONE rather than blank, so a
	 * line used in one mode disappears in modes that do not fill it. Color, text and typeface are
	 * applied only when the text is shown.
	 */
	private void setButtonText(ViewGroup button, int textId,
										   String text,
										   int color,
										   boolean boldText) {
		TextView textView = (TextView)button.findViewById(textId);
		if(textView != null) {
			if(StringUtils.isNullOrEmpty(text)) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				textView.setTextColor(color);
				textView.setText(text);
				textView.setTypeface(null, boldText ? Typeface.BOLD : Typeface.NORMAL);
			}
		}
	}
	
}

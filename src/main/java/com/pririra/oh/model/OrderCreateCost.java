/*
 * Prices an order request from the quotes on its legs, giving per-unit bid and ask values, a limit
 * price, a total dollar cost and a confirmation message. A single leg uses its own instrument's
 * quote, while several legs are netted, with sells against buys. The netting is per spread when
 * every leg is an option of one quantity; otherwise it is weighted by quantity and divided by the
 * quantities' greatest common divisor. State lives only in the wrapped request, which several
 * methods write back into (price, user price, price type, leg position types) when doPrice or
 * force is set, so later reads of the price depend on which calls ran first.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class OrderCreateCost implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every method reads this request, and the pricing methods also mutate it.
	 */
	private final OrderCreateRequest request;

	OrderCreateCost(OrderCreateRequest request) {
		this.request = request;
	}

    /**
     * Strips the sign from marketAskCost, which is negative for a credit; a sell call bid of 2.00
     * against a buy call ask of 1.50 at equal quantity nets -0.50 and is returned as 0.50.
     */
    public double marketAskValue(boolean doPrice) {
    	return Math.abs(marketAskCost(doPrice));
    }

	/**
	 * Return current market values
	 */
	public double marketBidValue(boolean doPrice) {
		// A single leg yields that instrument's bid whatever its side, so buy and sell legs price
		// alike here.
		double cost = 0;
		if (request.getLegs().size() == 1) {
			for (OrderCreateLeg leg : request.getLegs()) {
				if (leg.tradeType == TradeType.BUY_CALL) {
					cost = 1 * leg.optionChainQuote.getCallBid();
				} else if (leg.tradeType == TradeType.BUY_PUT) {
					cost = 1 * leg.optionChainQuote.getPutBid();
				} else if (leg.tradeType == TradeType.SELL_CALL) {
					cost = 1 * leg.optionChainQuote.getCallBid();
				} else if (leg.tradeType == TradeType.SELL_PUT) {
					cost = 1 * leg.optionChainQuote.getPutBid();
				} else if (leg.tradeType == TradeType.SELL_STOCK) {
					cost = 1 * request.getQuote().getBid();
				} else if (leg.tradeType == TradeType.BUY_STOCK) {
					cost = 1 * request.getQuote().getBid();
				}
			}
		} else {
			// One-element array used as an out parameter, set by allOptionsSameQuantity.
			boolean[] allOptionsAndSameQty = new boolean[] {false};
			allOptionsSameQuantity(allOptionsAndSameQty);

			for (OrderCreateLeg leg : request.getLegs()) {
				// With all-option legs of equal quantity each leg counts once, giving a per-spread
				// price; otherwise quantities weight the legs and the sum is divided by their gcd
				// afterwards.
				int qty = allOptionsAndSameQty[0] ? 1 : leg.quantity;
				// Signs are the reverse of marketAskCost: sells add their bid and buys subtract
				// their ask.
				if (leg.tradeType == TradeType.SELL_CALL) {
					double uprice = leg.optionChainQuote.getCallBid()
							* qty;
					cost = cost + uprice;
				} else if (leg.tradeType == TradeType.SELL_PUT) {
					double uprice = (leg.optionChainQuote.getPutBid())
							* qty;
					cost = cost + uprice;
				} else if (leg.tradeType == TradeType.BUY_CALL) {
					double uprice = leg.optionChainQuote.getCallAsk()
							* qty;
					cost = cost - uprice;
				} else if (leg.tradeType == TradeType.BUY_PUT) {
					double uprice = leg.optionChainQuote.getPutAsk()
							* qty;
					cost = cost - uprice;
				} else if (leg.tradeType == TradeType.BUY_STOCK) {
					// Stock legs contribute one share's quote regardless of leg quantity, although
					// their quantity still enters the gcd.
					cost = cost - 1 * request.getQuote().getAsk();
				} else if (leg.tradeType == TradeType.SELL_STOCK) {
					cost = cost + 1 * request.getQuote().getBid();
				}
			}
			
			// Example: buy call ask 1.00 qty 2 and sell call bid 0.40 qty 4 give -2.00 + 1.60 =
			// -0.40, the gcd is 2, so -0.20 is returned as 0.20.
			if (!allOptionsAndSameQty[0]) {
			    int gcdQty = gcdQuantity();
			    cost = cost / gcdQty;
			}
		}

		// Market orders store the unsigned value as the request price, but only when doPrice asks
		// for it.
		if (request.isMarketOrder() && doPrice) {
			request.setPrice(Math.abs(cost));
		}
		return Math.abs(cost);
	}

	/**
	 * Chooses among three cases. A limit_zero type forces a zero price, market orders or a missing
	 * user price derive the price from quotes, and otherwise the user's own price is used.
	 */
	public double calcLimitPrice(boolean doPrice) {
        double cost;
        if ("limit_zero".equals(request.getPriceType())) {
            // An existing price is carried into the user price once before being zeroed, so it is
            // not lost and a later user price is not overwritten.
            if ((request.getUserPrice() == 0) && (request.getPrice() != 0)) {
                request.setUserPrice(request.getPrice());
            }

            request.setPrice(0);
            cost = request.getPrice();
        } else if (request.isMarketOrder() || (request.getUserPrice() == 0)) {
            double bid = Math.abs(marketBidValue(doPrice));
            double ask = Math.abs(marketAskValue(doPrice));
            double min = Math.min(bid, ask);
            double max = Math.max(bid, ask);
            double d = min + ((max - min) / 2);

            // Buyers are priced at the ask side and sellers at the bid side; the two calls above
            // may already have set the request price for market orders.
            if (request.isBuy()) {
                cost = marketAskValue(doPrice);
            } else {
                cost = marketBidValue(doPrice);
            }

            // For limit orders a derived price replaces the stored one only on spreads or when
            // none is set, so a single-leg price already present is kept.
            if (!request.isMarketOrder() && doPrice && ((request.getLegs().size() > 1) || (request.getPrice() == 0))) {
                request.setPrice(Math.abs(cost));
            }

            // Each leg gets its position type from the request, keyed by side, the option key (or
            // stock) and quantity.
            for (OrderCreateLeg leg : request.getLegs()) {
                if (leg.tradeType == TradeType.SELL_CALL) {
                    leg.posType = request.getOptionPositionType("sell", leg.optionChainQuote.getCallKey(), leg.quantity);
                } else if (leg.tradeType == TradeType.SELL_PUT) {
                    leg.posType = request.getOptionPositionType("sell", leg.optionChainQuote.getPutKey(), leg.quantity);
                } else if (leg.tradeType == TradeType.BUY_CALL) {
                    leg.posType = request.getOptionPositionType("buy", leg.optionChainQuote.getCallKey(), leg.quantity);
                } else if (leg.tradeType == TradeType.BUY_PUT) {
                    leg.posType = request.getOptionPositionType("buy", leg.optionChainQuote.getPutKey(), leg.quantity);
                } else if (leg.tradeType == TradeType.BUY_STOCK) {
                    leg.posType = request.getStockPositionType("buy", leg.quantity);
                } else if (leg.tradeType == TradeType.SELL_STOCK) {
                    leg.posType = request.getStockPositionType("sell", leg.quantity);
                }
            }
        } else {
            request.setPrice(request.getUserPrice());
            cost = request.getUserPrice();
        }

        return cost;
    }

	/**
	 * Sets the price and, when forced, the priceType
	 */
	public void doThePrice(boolean force) {
		// Forcing sets net_debit or net_credit for spreads. For single legs it sets limit only
		// when the type is null or lacks "limit", so limit_zero survives.
		if (force) {
			if ((request.getLegs() != null) && (request.getLegs().size() > 1)) {
				if (request.isBuy()) {
					request.setPriceType("net_debit");
				} else {
					request.setPriceType("net_credit");
				}
			} else if ((null == request.getPriceType()) || (request.getPriceType().indexOf("limit") == -1)) {
				// not a spread AND priceType blank or none limit... set plain
				// ole limit
				request.setPriceType("limit");
			}
		}

		// we only set price on spreads (legs > 1) or forced.
		if (((request.getLegs() != null) && (request.getLegs().size() > 1)) || force) {
			if (request.isBuy()) {
	            if (request.isMarketOrder()) {
	                request.setPrice(marketAskValue(true));
	            } else {
	                request.setPrice(calcLimitPrice(true));
	            }
	        } else {
	            if (request.isMarketOrder()) { 
	                request.setPrice(marketBidValue(true));
	            } else {
	                request.setPrice(calcLimitPrice(true));
	            }
			}
		}
	}

	/**
	 * message to use when asking user for confirmation on cost
	 */
	public String costMessage(AccountMargin accountMargin) {
		StringBuilder msg = new StringBuilder();
		// Passing false keeps totalCost from writing the price, so building the message leaves the
		// request's price unchanged.
		double cost = totalCost(false);

		if (request.getLegs().size() > 1) {
			boolean[] allOptionsAndSameQty = new boolean[] {false};
			int opQty = allOptionsSameQuantity(allOptionsAndSameQty);

			// The spread total is per spread, so the common leg quantity scales it; a price of
			// 0.50 with multiplier 100 and one spread gives 50, which five contracts per leg make
			// 250.
			if (allOptionsAndSameQty[0]) {
  			    cost = cost * opQty;
			}
		}

		double commission = 0;
		// Commission and fees count only when the margin data is present and the amount is
		// nonzero; only positive amounts appear in the text.
		if (accountMargin != null) {
			if (accountMargin.getCommission() != 0) {
				commission = accountMargin.getCommission();
			}
		}

		double fees = 0;
		StringBuilder feeBuffer = new StringBuilder();
		if (accountMargin != null) {
			if (accountMargin.getDIRECTED_ORDER() != 0) {
				fees += accountMargin.getDIRECTED_ORDER();
				feeBuffer.append("DIRECTED_ORDER ");
			}
			if (accountMargin.getPENNY_STOCK() != 0) {
				fees += accountMargin.getPENNY_STOCK();
				feeBuffer.append("PENNY_STOCK ");
			}
			if (accountMargin.getINDEX() != 0) {
				fees += accountMargin.getINDEX();
				feeBuffer.append("INDEX ");
			}
		}

		boolean buy = request.isBuy();

		// Amounts are formatted as US currency regardless of the default locale.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
		String strCost = nf.format(cost);
		
		// Spending applies to a net debit, to a limit_zero sale, or to any buy not marked
		// net_credit; everything else is treated as receiving.
		if ("net_debit".equalsIgnoreCase(request.getPriceType()) ||
		        (!buy && "limit_zero".equalsIgnoreCase(request.getPriceType())) ||
		        (buy && !"net_credit".equalsIgnoreCase(request.getPriceType()))) {
			msg.append("You spend " + strCost);
			if (commission > 0) {
				msg.append("(+) Commission  " + nf.format(commission));
			}
			
			if (fees > 0) {
				msg.append("(+) Fees  " + nf.format(fees));
			}
			
			if (commission > 0 || fees > 0) {
				msg.append("(=) Spending a total of  " + nf.format(fees + commission + cost));
			}
		} else {
    		msg.append("You receive " + strCost);
   			if (commission > 0) {
    			msg.append("(-) Commission  " + nf.format(commission));
 			}
			
			if (fees > 0) {
				msg.append("(-) Fees  " + nf.format(fees));
			}
			
			if (commission > 0 || fees > 0) {
				msg.append("(=) Receiving a total of  " + nf.format(cost - (fees + commission)));
			}
		}

		return msg.toString();
	}

	//Calculating total price of the spread
	public double totalCost(boolean doPrice) {
		double cost = 0;
		if ("limit_zero".equalsIgnoreCase(request.getPriceType())) {
			cost = 0;
		} else {
			boolean market = request.isMarketOrder();

			if (request.getLegs().size() == 1) {
				for (OrderCreateLeg leg : request.getLegs()) {
					double uprice;
					if (leg.tradeType == TradeType.BUY_STOCK || leg.tradeType == TradeType.SELL_STOCK) {
						if (market) {
							// Market stock orders use the ask for buys and the bid for sells, and
							// may store it as the price; limit orders use the stored price
							// instead.
							uprice = leg.tradeType == TradeType.BUY_STOCK ? request.getQuote().getAsk() : request.getQuote().getBid();

							if (doPrice) {
								request.setPrice(uprice);
							}
						} else {
							uprice = request.getPrice();
						}
						// Stock has no multiplier; 100 shares at 20.00 with two spreads gives
						// 4000.
						cost = cost + (leg.quantity * uprice * request.getNumSpreads());
					} else if (leg.tradeType == TradeType.BUY_CALL) {
						if (market) {
							uprice = leg.optionChainQuote.getCallAsk();
						} else {
							uprice = request.getPrice();
						}
						cost = cost + (leg.multiplier * uprice * leg.quantity *
								request.getNumSpreads());
					} else if (leg.tradeType == TradeType.BUY_PUT) {
						if (market) {
							uprice = leg.optionChainQuote.getPutAsk();
						} else {
							uprice = request.getPrice();
						}
						cost = cost + (leg.multiplier * uprice * leg.quantity *
								request.getNumSpreads());
					} else if (leg.tradeType == TradeType.SELL_CALL) {
						if (market) {
							uprice = leg.optionChainQuote.getCallBid();
						} else {
							uprice = request.getPrice();
						}
						cost = cost + (leg.multiplier * uprice * leg.quantity *
								request.getNumSpreads());
					} else if (leg.tradeType == TradeType.SELL_PUT) {
						if (market) {
							uprice = leg.optionChainQuote.getPutBid();
						} else {
							uprice = request.getPrice();
						}
						cost = cost + (leg.multiplier * uprice * leg.quantity *
								request.getNumSpreads());
					}
				}
			} else {
				double multiplier = 1;
				// The multiplier comes from the last option leg in the list; with no option legs
				// it stays 1.
				for (OrderCreateLeg leg : request.getLegs()) {
					if (leg.tradeType == TradeType.BUY_CALL || leg.tradeType == TradeType.BUY_PUT || leg.tradeType == TradeType.SELL_CALL || leg.tradeType == TradeType.SELL_PUT) {
						multiplier = leg.multiplier;
					}
				}
				if (market) {
					double marketBid = marketBidValue(doPrice);
					double marketAsk = marketAskValue(doPrice);
					if (request.isBuy()) {
						// Market spreads use the current per-unit net value, limit spreads use the
						// stored price, and both branches are then scaled the same way.
						cost = marketAsk * multiplier * request.getNumSpreads();
					} else {
						cost = marketBid * multiplier * request.getNumSpreads();
					}
				} else {
					if (request.isBuy()) {
						cost = request.getPrice() * multiplier * request.getNumSpreads();
					} else {
						cost = request.getPrice() * multiplier * request.getNumSpreads();
					}
				}
			}
		}
		return cost;
	}

	/**
	 * Signed per-unit cost, positive when buying costs money. A single leg yields its instrument's
	 * ask; several legs add buy asks and subtract sell bids, the mirror of marketBidValue.
	 */
	double marketAskCost(boolean doPrice) {
		double cost = 0;
		if (request.getLegs().size() == 1) {
			for (OrderCreateLeg leg : request.getLegs()) {
				if (leg.tradeType == TradeType.BUY_CALL) {
					cost = 1 * leg.optionChainQuote.getCallAsk();
				} else if (leg.tradeType == TradeType.BUY_PUT) {
					cost = 1 * leg.optionChainQuote.getPutAsk();
				} else if (leg.tradeType == TradeType.SELL_CALL) {
					cost = 1 * leg.optionChainQuote.getCallAsk();
				} else if (leg.tradeType == TradeType.SELL_PUT) {
					cost = 1 * leg.optionChainQuote.getPutAsk();
				} else if (leg.tradeType == TradeType.SELL_STOCK) {
					cost = 1 * request.getQuote().getAsk();
				} else if (leg.tradeType == TradeType.BUY_STOCK) {
					cost = 1 * request.getQuote().getAsk();
				}
			}
		} else {
			boolean[] allOptionsAndSameQty = new boolean[] {false};
			allOptionsSameQuantity(allOptionsAndSameQty);

			for (OrderCreateLeg leg : request.getLegs()) {
				int qty = allOptionsAndSameQty[0] ? 1 : leg.quantity;
				if (leg.tradeType == TradeType.BUY_CALL) {
					double uprice = leg.optionChainQuote.getCallAsk()
							* qty;
					cost = cost + uprice;
				} else if (leg.tradeType == TradeType.BUY_PUT) {
					double uprice = leg.optionChainQuote.getPutAsk()
							* qty;
					cost = cost + uprice;
				} else if (leg.tradeType == TradeType.SELL_CALL) {
					double uprice = leg.optionChainQuote.getCallBid()
							* qty;
					cost = cost - uprice;
				} else if (leg.tradeType == TradeType.SELL_PUT) {
					double uprice = leg.optionChainQuote.getPutBid()
							* qty;
					cost = cost - uprice;
				} else if (leg.tradeType == TradeType.SELL_STOCK) {
					cost = cost - 1 * request.getQuote().getBid();
				} else if (leg.tradeType == TradeType.BUY_STOCK) {
					cost = cost + 1 * request.getQuote().getAsk();
				}
			}

        // The same weighting rule as in marketBidValue applies, so the two values stay comparable
        // for calcLimitPrice.
        if (!allOptionsAndSameQty[0]) {
            int gcdQty = gcdQuantity();
            cost = cost / gcdQty;
        }
		}

		// Stores the unsigned cost as the price for market orders while returning the signed
		// value.
		if (request.isMarketOrder() && doPrice) {
			request.setPrice(Math.abs(cost));
		}
		return cost;
	}

    /**
     * Returns the first option leg's quantity, or -1 when there is none. The flag is true only if
     * no leg is stock and all option quantities match; an empty leg list leaves it true.
     */
    private int allOptionsSameQuantity(boolean[] allOptionsAndSameQty) {
        boolean allOptions;
        int opQty = -1;
        boolean sameQty;
        allOptions = true;
        sameQty = true;

        for (OrderCreateLeg leg : request.getLegs()) {
            if ((leg.tradeType == TradeType.BUY_CALL) || (leg.tradeType == TradeType.BUY_PUT) || (leg.tradeType == TradeType.SELL_CALL) || (leg.tradeType == TradeType.SELL_PUT)) {
                if (opQty == -1) {
                    opQty = leg.quantity;
                } else if (opQty != leg.quantity) {
                    sameQty = false;
                }
            } else {
                allOptions = false;
            }
        }
        allOptionsAndSameQty[0] = (allOptions && sameQty);
        return opQty;
    }

    private int gcdQuantity() {
        // Zero is returned for a null or empty list, where no divisor exists.
        if ((request.getLegs() == null) || (request.getLegs().size() == 0)) {
            return 0;
        }

        OrderCreateLeg leg = request.getLegs().get(0);
        int qty = leg.quantity;

        // Folds the gcd across the quantities; 2, 4 and 6 give 2, and a single leg gives its own
        // quantity.
        for (int i = 1; i < request.getLegs().size(); i++) {
            leg = request.getLegs().get(i);

            qty = gcdForNumber(qty, leg.quantity);
        }

        return qty;
    }

    /**
     * Euclid's algorithm on absolute values: gcd(12, 18) steps through (18,12), (12,6), (6,0) to
     * 6, and a zero argument returns the other value.
     */
    private int gcdForNumber(int p, int q) {
        int a = Math.abs(p);
        int b = Math.abs(q);
        int temp;
        while (b != 0) {
            temp = b;
            b = a % b;
            a = temp;
        }
        return a;
    }

}

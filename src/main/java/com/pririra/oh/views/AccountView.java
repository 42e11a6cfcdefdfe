/*
 * Binds an account's title and cash figures to text views found in an AuthenticatedActivity's
 * layout. The constructor looks up every view once and keeps it in a final field, so it has to run
 * after the activity's content view is set. The two configure overloads then write into those
 * views and can be called again as new data arrives. A long press on the title bar hands control
 * to the activity's doSwitchAccount. buildAccountLabel is static, so it can label an account
 * without an instance.
 */
package com.pririra.oh.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.activity.AuthenticatedActivity;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountCash;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.StringUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class AccountView  {

	private final AuthenticatedActivity m_activity;
	private final TextView accountTitle;

	private final TextView cashBalanceTV;
	private final TextView availableToWithdrawTV;
	private final TextView stockBuyingPowerTV;
	private final TextView optionBuyingPowerTV;
	private final TextView dayTradingBuyPowerTV;
	private final TextView accountValueTV;
	private final TextView marginEquityTV;
	private final TextView pendingOrdersTV;
	private final TextView accountValueDailyChangeTV;
	private final TextView accountValueMonthToDateTV;
	private final TextView accountValueYearToDateTV;

	public AccountView(AuthenticatedActivity ctx) {
		m_activity = ctx;

		// The title bar may be missing from the layout, so it is null-checked here and again in
		// configure(Account).
		accountTitle = (TextView) ctx.findViewById(R.id.account_title_bar);
		if (accountTitle != null) {
			accountTitle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The activity's result is returned as-is, which tells Android whether the
					// long press was consumed.
					return m_activity.doSwitchAccount();
				}
			});
		}

		// configure(AccountCash) uses these views without null checks, so the layout is expected
		// to contain all of them.
		cashBalanceTV = (TextView)ctx.findViewById(R.id.cashBalanceTV);
		availableToWithdrawTV = (TextView)ctx.findViewById(R.id.availableToWithdrawTV);
		stockBuyingPowerTV = (TextView)ctx.findViewById(R.id.stockBuyingPowerTV);
		optionBuyingPowerTV = (TextView)ctx.findViewById(R.id.optionBuyingPowerTV);
		dayTradingBuyPowerTV = (TextView)ctx.findViewById(R.id.dayTradingBuyPowerTV);
		accountValueTV = (TextView)ctx.findViewById(R.id.accountValueTV);
		marginEquityTV = (TextView)ctx.findViewById(R.id.marginEquityTV);
		pendingOrdersTV = (TextView)ctx.findViewById(R.id.pendingOrdersTV);
		accountValueDailyChangeTV = (TextView)ctx.findViewById(R.id.accountValueDailyChangeTV);
		accountValueMonthToDateTV = (TextView)ctx.findViewById(R.id.accountValueMonthToDateTV);
		accountValueYearToDateTV = (TextView)ctx.findViewById(R.id.accountValueYearToDateTV);
	}


	public void configure(Account account) {
		if (accountTitle != null) {
			// A null account hides the bar with GONE, so it takes no space, instead of showing a
			// blank title.
			if (account == null) {
				accountTitle.setVisibility(View.GONE);
			} else {
				accountTitle.setVisibility(View.VISIBLE);
				accountTitle.setText(buildAccountLabel(m_activity, account));
			}
		}
	}


	public void configure(AccountCash cash) {
		// The locale is fixed to US, so amounts always use a dollar sign and comma grouping
		// whatever the device locale is. For example, 1234.5 becomes $1,234.50.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
		cashBalanceTV.setText(nf.format(cash.getCashBalance()));
		availableToWithdrawTV.setText(nf.format(cash.getAvailableToWithdraw()));
		stockBuyingPowerTV.setText(nf.format(cash.getStockBuyingPower()));
		optionBuyingPowerTV.setText(nf.format(cash.getOptionBuyingPower()));
		dayTradingBuyPowerTV.setText(nf.format(cash.getDayTradingBuyPower()));
		accountValueTV.setText(nf.format(cash.getAccountValue()));
		pendingOrdersTV.setText(nf.format(cash.getPendingOrders()));
		marginEquityTV.setText(nf.format(cash.getMarginEquity()));
		// Each of the three change figures is first tinted by ColorUtils from its raw value and
		// then formatted like the balances.
		ColorUtils.setHighLowColor(accountValueDailyChangeTV, cash.getAccountValueDailyChange());
		accountValueDailyChangeTV.setText(nf.format(cash.getAccountValueDailyChange()));
		ColorUtils.setHighLowColor(accountValueMonthToDateTV, cash.getAccountValueMonthToDate());
		accountValueMonthToDateTV.setText(nf.format(cash.getAccountValueMonthToDate()));
		ColorUtils.setHighLowColor(accountValueYearToDateTV, cash.getAccountValueYearToDate());
		accountValueYearToDateTV.setText(nf.format(cash.getAccountValueYearToDate()));
	}


	/**
	 * The account's own name is preferred. A null or empty name falls back to the localized format
	 * string, filled with the account type and the id as text. The account itself must be
	 * non-null.
	 */
	public static String buildAccountLabel(Context context, Account account) {
		String label = account.getAccountName();
		if (StringUtils.isNullOrEmpty(label)) {
			label = String.format(context.getString(R.string.label_account_list_format),
					account.getAccountType(), String.valueOf(account.getAccountId()));
		}
		return label;
	}

}

/*
 * Sends broker requests as background HTTP calls and hands each parsed result back through a
 * ServiceBlock on the thread of a shared Handler. Most public methods read the current account
 * from ApplicationDelegate, build a request body with a parser class, and pass it to submitPost or
 * submitGet. Those run post or get on a five-thread pool, then call an inner ServiceBlock<String>
 * that parses the reply and reports through a RequestInfo, which logs timing, fires global events
 * on failure and posts the caller's callback. Login has to come first: it chains into
 * accountInfos, which sets the current account that nearly every other call needs, and calls made
 * without one fail at once with AccessDeniedException. Successful replies also update shared state
 * such as Configuration symbols, the DAOs, the default order and the last margin, and fire events
 * through EventDispatcher.
 */
package com.pririra.oh.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.dao.OrdersDao;
import com.pririra.oh.dao.PositionsDao;
import com.pririra.oh.event.AccountCashEvent;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.AccountsEvent;
import com.pririra.oh.event.ChartEvent;
import com.pririra.oh.event.ErrorEvent;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.LoginEvent;
import com.pririra.oh.event.LogoutEvent;
import com.pririra.oh.event.OptionChainsEvent;
import com.pririra.oh.event.OrderLifecycleEvent;
import com.pririra.oh.event.OrdersEvent;
import com.pririra.oh.event.PositionsEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.event.WatchListEvent;
import com.pririra.oh.event.WatchListsEvent;
import com.pririra.oh.json.AccountMarginParser;
import com.pririra.oh.json.CompanyInfoParser;
import com.pririra.oh.json.OptionChainParser;
import com.pririra.oh.json.OrderParser;
import com.pririra.oh.json.ViewSeriesParser;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountCash;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.Commission;
import com.pririra.oh.model.CompanyInfo;
import com.pririra.oh.model.DeleteWatchlistResponse;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.Order;
import com.pririra.oh.model.OrderCancelResponse;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.OrderCreateResponse;
import com.pririra.oh.model.OrderHistoryRequest;
import com.pririra.oh.model.OrderHistoryResponse;
import com.pririra.oh.model.Position;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.QuoteChartRequest;
import com.pririra.oh.model.SecurityDefinition;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.WatchItem;
import com.pririra.oh.model.WatchList;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.StringUtils;
import com.pririra.oh.xml.AccessDeniedException;
import com.pririra.oh.xml.AccountCashParser;
import com.pririra.oh.xml.AccountInfoParser;
import com.pririra.oh.xml.CommissionParser;
import com.pririra.oh.xml.KeepAliveParser;
import com.pririra.oh.xml.LoginAccountParser;
import com.pririra.oh.xml.LogoutAccountParser;
import com.pririra.oh.xml.PositionParser;
import com.pririra.oh.xml.QuoteParser;
import com.pririra.oh.xml.SecurityDefinitionParser;
import com.pririra.oh.xml.WatchListParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * Singleton facade over the broker endpoints; its static pool, Handler and client are shared by
 * every call.
 */
public class OHService {
    /**
     * Base host used only by lookupUrl, which appends the company lookup path and query.
     */
    private static final String URL = "https://iphone.broker.example";
    private static final String XML_URL_FOR_JSON = "https://iphone.broker.example/m";
    /**
     * POST target for XML request bodies and also for the option chain bodies; post matches on
     * this exact constant reference to choose XML headers.
     */
    private static final String XML_URL = "https://iphone.broker.example/m";
    /**
     * POST target for JSON bodies such as orders, margin, commission and series; post matches on
     * this exact constant reference to choose JSON headers.
     */
    private static final String JSON_URL = "https://iphone.broker.example/j";

    /**
     * Carries one public call from start to finish: its name for logs and ErrorEvent, its start
     * time, and the caller's block. Every result reaches the caller only through ended or failed.
     */
    static class RequestInfo<T> {
        private final String method;
        /**
         * Taken in the constructor, so the logged time covers building the request body as well as
         * the network round trip.
         */
        private final long started;
        final ServiceBlock<T> block;

        public RequestInfo(String method, ServiceBlock<T> block) {
            this.method = method;
            this.started = System.currentTimeMillis();
            this.block = block;
        }

        /**
         * Logs the elapsed milliseconds and posts the success to the handler, so the caller's
         * block runs on the Handler's thread and not on the pool thread that parsed the reply.
         */
        void ended(final T obj) {
            long finished = System.currentTimeMillis();
            long elapsed = finished - started;
            Log.i(TAG, "ended " + method + " in " + elapsed);
            // A null block means fire-and-forget; createOrder and cancelOrder rely on this when
            // they refresh orders and positions with null blocks.
            if (block != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestInfo.this.block.succeeded(obj);
                    }
                });
            }
        }

        /**
         * Treats an AccessDeniedException as a lost session: the current account and account list
         * are cleared and a LogoutEvent is fired. Any other exception fires an ErrorEvent tagged
         * with the method name. In both cases the caller's failure callback follows.
         */
        void failed(final Exception e) {
            long finished = System.currentTimeMillis();
            long elapsed = finished - started;
            Log.i(TAG, "ended " + method + " in " + elapsed);
            // The check is on the exception's type only, so an AccessDeniedException raised by a
            // parser leads to a logout just as the missing-account check does.
            if (e instanceof AccessDeniedException) {
                ApplicationDelegate.getInstance().setCurrentAccount(null);
                ApplicationDelegate.getInstance().setAllAccounts(null);
                EventDispatcher.getInstance().fireEvent(
                        LogoutEvent.class.getSimpleName(),
                        new LogoutEvent(this, ApplicationDelegate.getInstance().getCurrentAccount()));
            } else {
                EventDispatcher.getInstance().fireEvent(
                        ErrorEvent.class.getSimpleName(),
                        new ErrorEvent(this, method, e));
            }
            // The global event is fired before the caller's failure is posted, so listeners have
            // seen the logout or error by the time the caller's block runs.
            if (block != null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestInfo.this.block.failed(e);
                    }
                });
            }
        }
    }

    /**
     * Created lazily by getInstance; the class keeps no per-instance state besides this reference.
     */
    private static OHService INSTANCE = null;

    private static String TAG = OHService.class.getSimpleName();
    /**
     * Statuses 500 through 599 inclusive; processHttpResponse throws ServiceException for these
     * and for any other status that is not 200.
     */
    private static final int HTTP_UNAVAILABLE_START = 500;
    private static final int HTTP_UNAVAILABLE_END = 599;
    private static final int HTTP_OK = 200;
    /**
     * Both limits are 120 seconds (120 * 1000 ms): one for opening the connection and one for each
     * wait on socket data.
     */
    private static final int CONNECTION_TIMEOUT = 120 * 1000;
    private static final int SOCKET_TIMEOUT = 120 * 1000;

    /**
     * Held weakly, so after the collector clears it getClient builds a new client with a new
     * connection manager.
     */
    private static WeakReference<HttpClient> httpClient;
    /**
     * Five threads run every request; any further calls queue behind them. The delayed refresh
     * queued by createOrder and cancelOrder also sleeps on one of these threads. shutdown sets
     * this field to null, and no method creates it again.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Created when the class loads and bound to that thread's Looper; every RequestInfo posts the
     * caller's callbacks here.
     */
    private static Handler handler = new Handler();

    private OHService() {

    }

    /**
     * Synchronized so that two threads asking at once cannot each create an instance.
     */
    public static synchronized OHService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OHService();
        }
        return INSTANCE;
    }

    /**
     * The returned Future tracks only the credentials post. Once it succeeds, the reply is parsed
     * into an auth account and passed to accountInfos. The caller's block hears about login only
     * after that second call finishes.
     */
    public Future<String> login(final String username, final String password, final ServiceBlock<Account> block) throws IOException {
        final RequestInfo<Account> info = new RequestInfo<Account>("login", block);

        final String xml = LoginAccountParser.requestXml(username, password);
        return submitPost(XML_URL, xml, new ServiceBlock<String>() {
            @Override
            public void succeeded(String rsp) {
                try {
                    // If this parse yields null, accountInfos fails at once with
                    // AccessDeniedException, which clears the accounts, fires a LogoutEvent and
                    // fails this login.
                    final Account authAccount = LoginAccountParser.parseResponseXml(rsp);
                    accountInfos(authAccount, new ServiceBlock<List<Account>>() {
                        @Override
                        public void succeeded(List<Account> accounts) {
                            // Gives each account from the info reply the auth token, the three
                            // exchange flags and the delayed-quote flag from the login reply, so
                            // later requests built from the current account carry the token.
                            for (Account act : accounts) {
                                act.setNasdaq(authAccount.isNasdaq());
                                act.setNyse(authAccount.isNyse());
                                act.setOpera(authAccount.isOpera());
                                act.setAuthToken(authAccount.getAuthToken());
                                act.setDelayedQuotes(authAccount.isDelayedQuotes());
                            }

                            // Login always reports the first account, even when accountInfos chose
                            // another one as current from the saved last account. A reply without
                            // accounts fails the login.
                            if (accounts.isEmpty()) {
                                info.failed(new Exception("No accounts found"));
                                return;
                            }
                            Account first = accounts.get(0);
                            // The caller hears of success before the LoginEvent fires.
                            info.ended(first);
                            try {
                                // A LoginEvent goes out only when the first account has all three
                                // flags isNyse, isNasdaq and isOpera set. Without them the caller
                                // still gets the account, but listeners hear nothing.
                                if (first.isNyse() && first.isNasdaq() && first.isOpera()) {
                                    EventDispatcher.getInstance().fireEvent(LoginEvent.class.getSimpleName(), new LoginEvent(this, first));
                                }

                            } catch (Exception e) {
                                // A listener's exception is only logged, so it cannot turn a
                                // finished login into a failure report.
                                Log.e(TAG, "Failed to fire event", e);
                            }
                        }

                        @Override
                        public void failed(Exception e) {
                            // A failed accountInfos call fails the whole login, including the
                            // automatic logout when access was denied.
                            info.failed(e);
                        }
                    });
                } catch (Exception e) {
                    // Catches parse errors and also an IOException thrown while accountInfos
                    // submits its request.
                    info.failed(e);
                }
            }

            @Override
            public void failed(Exception e) {
                info.failed(e);
            }
        });
    }

    /**
     * Sends a logout for the current account. On success the caller's block is posted first, then
     * the LogoutEvent fires, and only then is the shared account state cleared, so listeners can
     * still read the accounts when the event arrives.
     */
    public Future<String> logout(final ServiceBlock<Account> block) throws IOException {
        final RequestInfo<Account> info = new RequestInfo<Account>("logout", block);

        String xml = LogoutAccountParser.requestXml(ApplicationDelegate.getInstance().getCurrentAccount());
        return submitPost(XML_URL, xml, new ServiceBlock<String>() {
            @Override
            public void succeeded(String rsp) {
                try {
                    Account account = LogoutAccountParser.parseResponseXml(rsp);
                    info.ended(account);
                    EventDispatcher.getInstance().fireEvent(LogoutEvent.class.getSimpleName(), new LogoutEvent(this, account));
                    // Accounts are cleared only on a successful reply; a network failure leaves
                    // them in place unless the error was an AccessDeniedException.
                    ApplicationDelegate.getInstance().setAllAccounts(null);
                    ApplicationDelegate.getInstance().setCurrentAccount(null);
                } catch (Exception e) {
                    info.failed(e);
                }
            }

            @Override
            public void failed(Exception e) {
                info.failed(e);
            }
        });
    }

    /**
     * Fetches every account reachable with the auth account's credentials and makes one of them
     * current. A null auth account fails at once and returns a DefaultFuture that already reports
     * done, so nothing is sent.
     */
    public Future<String> accountInfos(Account authAccount, final ServiceBlock<List<Account>> block) throws IOException {
        final RequestInfo<List<Account>> info = new RequestInfo<List<Account>>("accountInfos", block);
        if (authAccount == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = AccountInfoParser.requestXml(authAccount);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        List<Account> accounts = AccountInfoParser.parseResponseXml(rsp);
                        // The list is stored even when it is empty, replacing any earlier list.
                        ApplicationDelegate.getInstance().setAllAccounts(accounts);
                        // The current account is the one whose id equals the saved last account,
                        // else the first one. For example, with ids 11, 22 and 33 and a saved id
                        // of 22, account 22 becomes current; with a saved id of 99, account 11
                        // does.
                        if (accounts.size() > 0) {
                            Account current = accounts.get(0);
                            long defAct = Configuration.getInstance().getLastAccount();
                            for (Account act : accounts) {
                                if (defAct == act.getAccountId()) {
                                    current = act;
                                    break;
                                }
                            }
                            ApplicationDelegate.getInstance().setCurrentAccount(current);
                            // Both events fire only for a non-empty list. An empty list still
                            // reaches the caller through ended, and login turns it into a failure.
                            EventDispatcher.getInstance().fireEvent(AccountsEvent.class.getSimpleName(), new AccountsEvent(this, accounts));
                            EventDispatcher.getInstance().fireEvent(AccountSelectionEvent.class.getSimpleName(), new AccountSelectionEvent(this, current));
                        }
                        info.ended(accounts);
                    } catch (AccessDeniedException e) {
                        // Both catches report the same way; RequestInfo.failed tells an
                        // AccessDeniedException apart by itself.
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });

        }
    }

    /**
     * Quotes one symbol for the current account. A null or empty symbol falls back to the last
     * symbol saved in Configuration.
     */
    public Future<String> quote(final String symbol, final ServiceBlock<Quote> block) throws IOException {
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();

        final RequestInfo<Quote> info = new RequestInfo<Quote>("quote", block);
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = QuoteParser.requestXml(account, StringUtils.isNullOrEmpty(symbol) ? Configuration.getInstance().getLastSymbol() : symbol);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        Quote quote = QuoteParser.parseResponseXml(rsp);
                        // Set the default order object
                        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
                        // The shared default order takes this quote and its symbol only while it
                        // has no quote yet. Later quote replies leave it alone.
                        if (request.getQuote() == null) {
                            request.setQuote(quote);
                            request.setSymbol(quote.getSymbol());
                        }
                        // The symbol is saved as last and last good only when the caller passed a
                        // non-empty symbol. A fallback request leaves both unchanged.
                        if (quote != null && !StringUtils.isNullOrEmpty(symbol)) {
                            Configuration.getInstance().setLastSymbol(symbol);
                            Configuration.getInstance().setLastGoodSymbol(symbol);
                        }
                        info.ended(quote);
                        // The QuotesEvent fires after the caller's success has been posted.
                        EventDispatcher.getInstance().fireEvent(QuotesEvent.class.getSimpleName(), new QuotesEvent(this, quote));
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        // A "Symbol not found" reply restores the last symbol to the last good
                        // one. For example, if getSeriesInfos stored "XYZQ" as last symbol and
                        // quote("") then asks for XYZQ and the server rejects it, the last symbol
                        // reverts to the last good one, so the next fallback quote asks for a
                        // symbol that has worked before.
                        if (e.getMessage().contains("Symbol not found")) {
                            Configuration.getInstance().setLastSymbol(Configuration.getInstance().getLastGoodSymbol());
                        }
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Searches companies by name through a plain GET whose reply is JSON. The name is trimmed
     * before encoding, so a null name throws NullPointerException on the calling thread before
     * anything is queued.
     */
    public Future<String> lookupCompany(final String name, final ServiceBlock<List<CompanyInfo>> block) throws IOException {
        final RequestInfo<List<CompanyInfo>> info = new RequestInfo<List<CompanyInfo>>("lookupCompany", block);
        String url = lookupUrl(name.trim());
        // No account or token is sent. The lookup goes through the shared HttpClient, so the
        // 120-second timeouts apply.
        return submitGet(url, new ServiceBlock<String>() {
            @Override
            public void succeeded(String rsp) {
                Log.i(TAG, "*************lookupCompany(" + name + ") got " + rsp);
                try {
                    List<CompanyInfo> list = parseLookupCompanies(rsp);
                    info.ended(list);
                } catch (Exception e) {
                    info.failed(e);
                }
            }

            @Override
            public void failed(Exception e) {
                info.failed(e);
            }
        });
    }

    /**
     * Blocking version: it runs the GET on the calling thread and throws failures to the caller
     * directly. Because no RequestInfo is used, failures fire no ErrorEvent and no LogoutEvent.
     * Unlike the async version, it does not trim the name.
     */
    public List<CompanyInfo> lookupCompany(final String name) throws IOException, JSONException {
        String rsp = get(lookupUrl(name));
        Log.i(TAG, "*************lookupCompany(" + name + ") got " + rsp);
        return parseLookupCompanies(rsp);
    }

    /**
     * Shared by both lookup versions, so they parse replies the same way.
     */
    private List<CompanyInfo> parseLookupCompanies(String rsp) throws IOException, JSONException {
        return CompanyInfoParser.parseResponseJson(rsp);
    }

    /**
     * Sends a keep-alive for the current account and passes the raw reply string to the caller
     * without parsing it and without firing any event.
     */
    public Future<String> alive(final ServiceBlock<String> block) throws IOException {
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();

        final RequestInfo<String> info = new RequestInfo<String>("alive", block);
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = KeepAliveParser.requestXml(account);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {

                        info.ended(rsp);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Downloads a chart image from the request's own URL with no account check. The image is
     * decoded to a Bitmap, re-encoded as JPEG at quality 50, and wrapped as a Drawable. On success
     * the request is saved in ApplicationDelegate as the last chart request.
     */
    public Future<String> chart(final QuoteChartRequest request, final ServiceBlock<Drawable> block) throws IOException {

        final RequestInfo<Drawable> info = new RequestInfo<Drawable>("chart", block);

        final String url = request.getUrl();
        Log.d(TAG, "chart url:" + url);
        // Uses URL.getContent and not the shared HttpClient, so the 120-second timeout parameters
        // do not govern this download.
        return submitInputGet(url, new ServiceBlock<InputStream>() {
            @Override
            public void succeeded(InputStream rsp) {

                try {
                    // BitmapFactory.decodeStream returns null for data it cannot decode. The
                    // compress call below then throws, and the catch reports the failure.
                    Bitmap bitmap = BitmapFactory.decodeStream(rsp);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    Drawable d = Drawable.createFromStream(new ByteArrayInputStream(bos.toByteArray()), "wsdl");
                    info.ended(d);
                    EventDispatcher.getInstance().fireEvent(ChartEvent.class.getSimpleName(), new ChartEvent(this, request, d));
                    // Saved only after the event has fired, so a failed download keeps the
                    // previous chart request.
                    ApplicationDelegate.getInstance().setQuoteChartRequest(request);
                } catch (Exception e) {
                    info.failed(e);
                } finally {
                    // The stream from getContent is closed here whether decoding worked or not.
                    // submitInputGet leaves closing to its block.
                    closeStream(rsp);
                }
            }

            @Override
            public void failed(Exception e) {
                info.failed(e);
            }
        });
    }

    /**
     * Opens the URL on a pool thread and hands the raw stream to the block, which then owns it and
     * must close it. The Future's value is always null.
     */
    private Future<String> submitInputGet(final String url, final ServiceBlock<InputStream> block) {
        return executorService.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {

                try {
                    URL address = new URL(url);
                    InputStream is = (InputStream) address.getContent();
                    block.succeeded(is);
                } catch (Exception e) {
                    block.failed(e);
                }
                return null;
            }
        });
    }

    /**
     * Asks for the option series of a symbol using a chain request built from the Configuration
     * display defaults, with the other fields fixed at 0L and false. It fires no event.
     */
    public Future<String> getSeriesInfos(final String symbol, final ServiceBlock<List<SeriesInfo>> block)
            throws IOException {
        final RequestInfo<List<SeriesInfo>> reqInfo = new RequestInfo<List<SeriesInfo>>("getSeriesInfos", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            reqInfo.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        }

        ChainRequest parameterObject = new ChainRequest(
                symbol,
                0L,
                Configuration.getInstance().getDefaultStrikesDisplay(),
                Configuration.getInstance().getDefaultNonStandardsDisplay(),
                Configuration.getInstance().getDefaultWeekliesDisplay(),
                Configuration.getInstance().getDefaultQuarterliesDisplay(),
                false,
                false);
        String xml = OptionChainParser.requestJson(account, parameterObject);
        return submitPost(XML_URL, xml, new ServiceBlock<String>() {

            @Override
            public void succeeded(String rsp) {
                try {
                    List<SeriesInfo> allSeries = OptionChainParser.parseResponseJsonForSeries(rsp);
                    // Any non-empty reply saves the symbol as the last symbol. Unlike quote, it
                    // leaves the last good symbol alone.
                    if (allSeries.size() > 0) {
                        Configuration.getInstance().setLastSymbol(symbol);
                    }
                    reqInfo.ended(allSeries);

                } catch (AccessDeniedException e) {
                    reqInfo.failed(e);
                } catch (Exception e) {
                    reqInfo.failed(e);
                }
            }

            @Override
            public void failed(Exception e) {
                reqInfo.failed(e);
            }
        });
    }

    /**
     * Fetches an option chain for the given request. A reply with no option quotes is reported as
     * a failure naming the symbol, and no OptionChainsEvent fires for it.
     */
    public Future<String> chain(final ChainRequest parameterObject, final ServiceBlock<OptionChain> block) throws IOException {

        final RequestInfo<OptionChain> info = new RequestInfo<OptionChain>("chain", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = OptionChainParser.requestJson(account, parameterObject);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        OptionChain chain = OptionChainParser.parseResponseJson(rsp);
                        if (chain.getOptionQuotes().size() == 0) {
                            info.failed(new Exception("Options chain not found for " + parameterObject.symbol));

                        } else {
                            info.ended(chain);
                            EventDispatcher.getInstance().fireEvent(
                                    OptionChainsEvent.class.getSimpleName(),
                                    new OptionChainsEvent(this, chain));
                        }

                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        // Same recovery as in quote: a "Symbol not found" reply resets the last
                        // symbol to the last good one before the failure is reported.
                        if (e.getMessage().contains("Symbol not found")) {
                            Configuration.getInstance().setLastSymbol(Configuration.getInstance().getLastGoodSymbol());
                        }
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Fetches the current account's cash balances and reports them to the caller and through an
     * AccountCashEvent.
     */
    public Future<String> cash(final ServiceBlock<AccountCash> block) throws IOException {

        final RequestInfo<AccountCash> info = new RequestInfo<AccountCash>("cash", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = AccountCashParser.requestXml(account);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        AccountCash accountCash = AccountCashParser.parseResponseXml(rsp);
                        info.ended(accountCash);
                        EventDispatcher.getInstance().fireEvent(
                                AccountCashEvent.class.getSimpleName(),
                                new AccountCashEvent(this, accountCash));
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Fetches order history for the current account. Page-0 requests carry the stored orders
     * timestamp, and the reply's timestamp is stored for the next page-0 call. Every page's orders
     * are tagged with the account, saved to OrdersDao and fired in an OrdersEvent.
     */
    public Future<String> ordersHistory(final OrderHistoryRequest request, final ServiceBlock<OrderHistoryResponse> block) throws IOException {
        final RequestInfo<OrderHistoryResponse> info = new RequestInfo<OrderHistoryResponse>("orderHistory", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            // Only page 0 takes part in the timestamp exchange; later pages are sent with whatever
            // timestamp the request already holds.
            if (request.getPage() == 0) {
                request.setTimestamp(ApplicationDelegate.getInstance().getOrdersTimestamp());
            }

            String xml = OrderParser.orderHistoryRequestJson(request);
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        OrderHistoryResponse resp = OrderParser.parseOrderHistoryResponseJson(rsp);
                        if (request.getPage() == 0) {
                            // When the server reports updated records, the stored timestamp is
                            // cleared and the same request is sent again. That repeat sets a null
                            // timestamp at its start. This reply still goes on to save and report
                            // its own orders, so the caller's block hears both this reply and the
                            // repeat's.
                            if (resp.isUpdated_records()) {
                                ApplicationDelegate.getInstance().setOrdersTimestamp(null);
                                ordersHistory(request, block);
                            } else {
                                ApplicationDelegate.getInstance().setOrdersTimestamp(resp.getTimestamp());
                            }
                        }

                        // Each order is stamped with the current account's getAccount value and id
                        // before saving, so the saved rows belong to the account that made the
                        // request.
                        for (Order order : resp.getOrders()) {
                            order.setAccount(account.getAccount());
                            order.setAccountId(account.getAccountId());
                        }
                        // Orders are saved before the caller and the listeners hear about them, so
                        // code that reacts to the event can read them from OrdersDao.
                        OrdersDao.getInstance().save(resp.getOrders());
                        info.ended(resp);
                        EventDispatcher.getInstance().fireEvent(
                                OrdersEvent.class.getSimpleName(),
                                new OrdersEvent(this, resp.getOrders()));
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Fetches full details for one order. The result is wrapped in a one-element list so that it
     * travels in the same OrdersEvent as history. Unlike history, it is not saved to OrdersDao.
     */
    public Future<String> ordersDetails(final Order order, final ServiceBlock<Order> block) throws IOException {
        final RequestInfo<Order> info = new RequestInfo<Order>("ordersDetails", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = OrderParser.orderDetailsRequestJson(account, order);
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        Order resp = OrderParser.parseOrderDetailsResponseJson(rsp);
                        info.ended(resp);

                        List<Order> orders = new ArrayList<Order>();
                        orders.add(resp);
                        EventDispatcher.getInstance().fireEvent(
                                OrdersEvent.class.getSimpleName(),
                                new OrdersEvent(this, orders));
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Requests the commission for a symbol on the current account; the parsed result goes only to
     * the caller, with no event.
     */
    public Future<String> commission(final String symbol, final ServiceBlock<Commission> block) throws IOException {
        final RequestInfo<Commission> info = new RequestInfo<Commission>("commission", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = CommissionParser.requestXml(account, symbol);
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        Commission resp = CommissionParser.parseResponseXml(rsp);
                        info.ended(resp);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Requests the series of a symbol through ViewSeriesParser; the list goes only to the caller,
     * with no event and no change to Configuration.
     */
    public Future<String> viewSeries(final String symbol, final ServiceBlock<List<SeriesInfo>> block) throws IOException {
        final RequestInfo<List<SeriesInfo>> info = new RequestInfo<List<SeriesInfo>>("viewSeries", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = ViewSeriesParser.requestJson(account, symbol);
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        List<SeriesInfo> resp = ViewSeriesParser.parseResponseJson(rsp);
                        info.ended(resp);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Requests the margin impact of the shared default order. The result is cached in
     * ApplicationDelegate as the last margin before the caller hears of it.
     */
    public Future<String> accountMargin(final ServiceBlock<AccountMargin> block) throws IOException {
        final RequestInfo<AccountMargin> info = new RequestInfo<AccountMargin>("accountMargin", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            // The body is built from the default order as it stands when this line runs; later
            // edits to the order do not change this request.
            String xml = AccountMarginParser.requestJson(account, ApplicationDelegate.getInstance().getDefaultOrder());
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        AccountMargin resp = AccountMarginParser.parseResponseJson(rsp);
                        ApplicationDelegate.getInstance().setLastAccountMargin(resp);
                        info.ended(resp);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Places the shared default order. On success it fires an OrderLifecycleEvent "new" with that
     * order and no existing order. It then queues a background refresh of order history and
     * positions.
     */
    public Future<String> createOrder(final ServiceBlock<OrderCreateResponse> block) throws IOException {
        final RequestInfo<OrderCreateResponse> info = new RequestInfo<OrderCreateResponse>("createOrder", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = OrderParser.orderCreateRequestJson(account, ApplicationDelegate.getInstance().getDefaultOrder());
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        OrderCreateResponse resp = OrderParser.parseOrderCreateResponseJson(rsp);
                        info.ended(resp);
                        EventDispatcher.getInstance().fireEvent(
                                OrderLifecycleEvent.class.getSimpleName(),
                                new OrderLifecycleEvent(this, "new", ApplicationDelegate.getInstance().getDefaultOrder(), null));
                        // After a 2000 ms pause on a pool thread, this refresh reloads page-0
                        // history with the captured account's token and id, and reloads positions
                        // for whatever account is current then. Both use null blocks, so their
                        // results reach the app only through OrdersDao, PositionsDao and their
                        // events. Any exception in the refresh is dropped.
                        OHService.executorService.submit(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                try {
                                    Thread.sleep(2000L);
                                    OrderHistoryRequest request = new OrderHistoryRequest(
                                            account.getAuthToken(),
                                            account.getAccountId());
                                    ordersHistory(request, null);
                                    positions(null);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        });
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Cancels the given order. On success it fires an OrderLifecycleEvent "cancel" that carries
     * both the default order and the cancelled one. It then queues the same delayed refresh of
     * history and positions as createOrder.
     */
    public Future<String> cancelOrder(final Order order, final ServiceBlock<OrderCancelResponse> block) throws IOException {
        final RequestInfo<OrderCancelResponse> info = new RequestInfo<OrderCancelResponse>("cancelOrder", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = OrderParser.orderCancelRequestJson(account, order);
            return submitPost(JSON_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        OrderCancelResponse resp = OrderParser.parseOrderCancelResponseJson(rsp);
                        info.ended(resp);
                        EventDispatcher.getInstance().fireEvent(
                                OrderLifecycleEvent.class.getSimpleName(),
                                new OrderLifecycleEvent(this, "cancel", ApplicationDelegate.getInstance().getDefaultOrder(), order));
                        OHService.executorService.submit(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                try {
                                    Thread.sleep(2000L);
                                    OrderHistoryRequest request = new OrderHistoryRequest(
                                            account.getAuthToken(),
                                            account.getAccountId());
                                    ordersHistory(request, null);
                                    positions(null);
                                } catch (Exception e) {
                                }
                                return null;
                            }
                        });
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Looks up a security definition by key for the current account; the result goes only to the
     * caller, with no event.
     */
    public Future<String> securityDefinition(final String key, final ServiceBlock<SecurityDefinition> block) throws IOException {
        final RequestInfo<SecurityDefinition> info = new RequestInfo<SecurityDefinition>("securityDefinition", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = SecurityDefinitionParser.requestXml(account, key);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        SecurityDefinition def = SecurityDefinitionParser.parseResponseXml(rsp);
                        info.ended(def);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Fetches the current account's positions. They are saved to PositionsDao before the caller
     * and PositionsEvent listeners hear of them, so the two see the same data. createOrder and
     * cancelOrder also call this with a null block.
     */
    public Future<String> positions(final ServiceBlock<List<Position>> block) throws IOException {
        final RequestInfo<List<Position>> info = new RequestInfo<List<Position>>("positions", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = PositionParser.requestXml(account);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        List<Position> resp = PositionParser.parseResponseXml(rsp);
                        PositionsDao.getInstance().save(resp);
                        info.ended(resp);
                        EventDispatcher.getInstance().fireEvent(
                                PositionsEvent.class.getSimpleName(),
                                new PositionsEvent(this, resp));
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Lists the current account's watch lists and reports them to the caller and through a
     * WatchListsEvent.
     */
    public Future<String> listWatchlists(final ServiceBlock<List<WatchList>> block) throws IOException {
        final RequestInfo<List<WatchList>> info = new RequestInfo<List<WatchList>>("listWatchlists", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = WatchListParser.listRequestXml(account);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        List<WatchList> resp = WatchListParser.parseListResponseXml(rsp);
                        info.ended(resp);
                        EventDispatcher.getInstance().fireEvent(
                                WatchListsEvent.class.getSimpleName(),
                                new WatchListsEvent(this, resp));
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Creates a watch list with the given name; the parsed new list goes only to the caller.
     */
    public Future<String> createWatchlist(final String name, final ServiceBlock<WatchList> block) throws IOException {
        final RequestInfo<WatchList> info = new RequestInfo<WatchList>("createWatchlist", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = WatchListParser.createRequestXmlWithAccount(account, name);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        WatchList w = WatchListParser.parseCreateResponseXml(rsp);
                        info.ended(w);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Adds a symbol to a watch list; the server's updated list goes only to the caller, with no
     * event.
     */
    public Future<String> addToWatchList(final String symbol, final WatchList list, final ServiceBlock<WatchList> block) throws IOException {
        final RequestInfo<WatchList> info = new RequestInfo<WatchList>("addToWatchList", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = WatchListParser.addRequestXml(account, symbol, list);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        WatchList w = WatchListParser.parseAddResponseXml(rsp);
                        info.ended(w);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Removes a symbol from a watch list; the server's updated list goes only to the caller, with
     * no event.
     */
    public Future<String> removeFromWatchList(final String symbol, final WatchList list, final ServiceBlock<WatchList> block) throws IOException {
        final RequestInfo<WatchList> info = new RequestInfo<WatchList>("removeFromWatchList", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = WatchListParser.removeRequestXml(account, symbol, list);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        WatchList w = WatchListParser.parseRemoveResponseXml(rsp);
                        info.ended(w);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Deletes a watch list and returns the parsed delete response to the caller; no event fires
     * and no shared state changes.
     */
    public Future<String> deleteWatchlist(final WatchList list, final ServiceBlock<DeleteWatchlistResponse> block) throws IOException {
        final RequestInfo<DeleteWatchlistResponse> info = new RequestInfo<DeleteWatchlistResponse>("deleteWatchlist", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = WatchListParser.deleteWatchlistRequestXml(account, list);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        DeleteWatchlistResponse w = WatchListParser.parseDeleteWatchlistResponseXml(rsp);
                        info.ended(w);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Quotes every item in a watch list. The quoted items go into a new WatchList that copies the
     * list's id and name, and that new list goes to the caller and the event. The list that was
     * passed in, without these items, is stored as the last watch list.
     */
    public Future<String> quoteForWatchlist(final WatchList list, final ServiceBlock<WatchList> block) throws IOException {
        final RequestInfo<WatchList> info = new RequestInfo<WatchList>("quoteForWatchlist", block);
        final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
        if (account == null) {
            info.failed(new AccessDeniedException("username/password is invalid"));
            return new DefaultFuture<String>();
        } else {
            String xml = WatchListParser.quotesRequestXml(account, list);
            return submitPost(XML_URL, xml, new ServiceBlock<String>() {
                @Override
                public void succeeded(String rsp) {
                    try {
                        List<WatchItem> items = WatchListParser.parseQuotesResponseXml(rsp);
                        WatchList w = new WatchList(list.getId(), list.getName());
                        w.setWatchItems(items);
                        Log.d(TAG, "*********Got watchitem " + rsp + "\n" + w);
                        info.ended(w);
                        EventDispatcher.getInstance().fireEvent(
                                WatchListEvent.class.getSimpleName(),
                                new WatchListEvent(this, w));
                        ApplicationDelegate.getInstance().setLastWatchList(list);
                    } catch (AccessDeniedException e) {
                        info.failed(e);
                    } catch (Exception e) {
                        info.failed(e);
                    }
                }

                @Override
                public void failed(Exception e) {
                    info.failed(e);
                }
            });
        }
    }

    /**
     * Builds the parameters used by getClient, so both limits apply to every get and post.
     */
    private static HttpParams getTimeoutHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        return httpParameters;
    }

    /**
     * Synchronized so that concurrent pool threads share one client while the weak reference still
     * holds it. Only the https scheme on port 443 is registered with the connection manager.
     */
    private static synchronized HttpClient getClient() {
        HttpClient client;

        if (httpClient != null && httpClient.get() != null) {
            client = httpClient.get();
        } else {
            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            // https configure
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));

            // This sets the verifier process-wide for HttpsURLConnection, so it also applies to
            // the URL.getContent download in submitInputGet whenever a chart URL is https.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            // Set the time out for initial connection
            HttpClient baseClient = new DefaultHttpClient(getTimeoutHttpParams());
            HttpParams params = baseClient.getParams();
            // The thread-safe manager lets the five pool threads run requests on this one client
            // at the same time.
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry),
                    params);
            httpClient = new WeakReference<HttpClient>(client);
        }

        return client;
    }

    /**
     * Turns a response into its body text. Any status other than 200 throws ServiceException with
     * the status line and code: for example, 503 and 404 both throw, while 200 returns the body. A
     * 200 with no entity returns null, which the callers' parsers then receive.
     */
    private String processHttpResponse(final HttpResponse response) throws IOException {
        String entityContent = null;
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode >= HTTP_UNAVAILABLE_START && statusCode <= HTTP_UNAVAILABLE_END) {
            throw new ServiceException(response.getStatusLine().toString(), statusCode);
        } else if (statusCode != HTTP_OK) {
            throw new ServiceException(response.getStatusLine().toString(), statusCode);
        } else {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream contentStream = entity.getContent();
                try {
                    entityContent = convertStreamToString(contentStream);
                } finally {
                    contentStream.close();
                }
            }
        }
        return entityContent;
    }

    /**
     * Closes quietly: a failure is only logged, so cleanup in a finally block cannot replace the
     * real outcome.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                Log.w(TAG, "Close stream exception", e);
            }
        }
    }

    /**
     * Reads line by line into a 16 KB buffered reader and adds "\n" after each line. So "a\r\nb"
     * comes back as "a\nb\n", and a non-empty body always ends with a newline. The reader uses the
     * platform default charset, and the input is closed here once reading ends.
     */
    private static String convertStreamToString(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input), 16384);
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            closeStream(input);
        }
        return sb.toString();
    }

    /**
     * Runs a GET through the shared client and returns the body. Every failure is rethrown as an
     * IOException: an unknown host becomes "Network unreachable" with no cause, another
     * IOException becomes "Network unreachable" with the original as its cause, and anything else
     * keeps its message and cause.
     */
    private String get(final String url) throws IOException {
        Log.d(TAG, url);
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = getClient().execute(httpGet);
            return processHttpResponse(response);
        } catch (UnknownHostException e) {
            throw new IOException("Network unreachable");
        } catch (IOException e) {
            IOException ioException = new IOException("Network unreachable");
            ioException.initCause(e);
            throw ioException;
        } catch (Exception e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * Queues the GET on the pool. The block is called on the pool thread with the body, or with
     * the exception, and the Future then holds the body or null. RequestInfo moves the caller's
     * callbacks on to the handler.
     */
    private Future<String> submitGet(final String url, final ServiceBlock<String> block) throws IOException {
        return executorService.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String response = null;
                try {
                    response = OHService.this.get(url);
                    block.succeeded(response);
                } catch (Exception e) {
                    block.failed(e);
                    response = null;
                }
                return response;
            }
        });
    }

    /**
     * Posts the body through the shared client. Its failures are mapped to IOException the same
     * way as in get, and each case is also logged.
     */
    private String post(final String url, final String data) throws IOException {
        Log.d(TAG, url);
        try {
            HttpPost httpPost = new HttpPost(url);
            StringEntity se = new StringEntity(data);
            // The content type is chosen by reference, not by comparing the text. Passing the
            // XML_URL or JSON_URL constant gets the matching headers; any other string object is
            // sent with neither.
            if (url == XML_URL) {
                se.setContentType("text/xml");
                httpPost.setHeader("Content-Type", "application/xml;charset=UTF-8");
            } else if (url == JSON_URL || url == XML_URL) {
                se.setContentType("text/json");
                httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            }
            httpPost.setEntity(se);
            HttpResponse response = getClient().execute(httpPost);
            return processHttpResponse(response);
        } catch (UnknownHostException e) {
            Log.e(TAG, "Failed to lookup server " + e);
            throw new IOException("Network unreachable");
        } catch (IOException e) {
            Log.e(TAG, "Failed to connect to server " + e);
            IOException ioException = new IOException("Network unreachable");
            ioException.initCause(e);
            throw ioException;
        } catch (Exception e) {
            Log.e(TAG, "Failed to connect to server " + e);
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * Queues the POST on the pool and calls the block on that pool thread. Any exception from post
     * or from the block's own success handling goes to block.failed, and the Future then holds
     * null instead of the body.
     */
    private Future<String> submitPost(final String url, final String data, final ServiceBlock<String> block) throws IOException {
        return executorService.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String response = null;
                try {
                    response = OHService.this.post(url, data);
                    Log.d(TAG, "Post request to " + url + " returned");
                    block.succeeded(response);
                } catch (Exception e) {
                    block.failed(e);
                    response = null;
                }
                return response;
            }
        });
    }

    /**
     * Returned when a call fails before any request is sent. It reports done and cancelled, and
     * both get methods return null at once, so a caller waiting on it never blocks.
     */
    private static class DefaultFuture<T> implements Future<T> {

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return true;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public boolean isDone() {
            return true;
        }
    }

    /**
     * Builds the lookup URL with the query encoded as UTF-8 form data, so "AT&T" becomes "AT%26T"
     * and a space becomes "+". String.valueOf turns a null name into the text "null".
     */
    private String lookupUrl(String symbol) {
        try {
            return URL + "/quoteLookup?query=" + URLEncoder.encode(String.valueOf(symbol), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return URL + "/quoteLookup?query=" + symbol;
        }
    }

    /**
     * Stops the pool from taking new tasks while queued ones still run. The static field is then
     * set to null, and no method in this class creates a new pool.
     */
    public synchronized void shutdown() {
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }
}

/*
 * Connects the game to Google Play Billing and adapts it to the PurchaseManager base class. The
 * constructor calls init, which builds one BillingClient and starts connecting. When setup
 * finishes, connectionListener runs updateAfterConnection on the UI thread: it queries product
 * details, queries owned in-app purchases and replays any purchase requested before the client
 * existed. Product queries report into productUpdates as a JSON array string plus a message and
 * code, and each entry point has a timeout. A buy takes a slot in activeTransactionCount, looks up
 * the product and launches the billing flow; results arrive in processPurchases, which sorts items
 * into purchases, pending or failed lists and gives the slot back.
 */
package com.evromex.utils;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evromex.rumblestars.SmashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own listener for purchase updates, purchase query results and consume results,
 * so it passes itself wherever the billing client asks for a callback.
 */
public class PurchaseManagerGoogle
        extends PurchaseManager
        implements PurchasesUpdatedListener, PurchasesResponseListener, ConsumeResponseListener {

    private static final String TAG  = "PurchaseManagerGoogle";

    // Error codes reported through productUpdates and failed purchases.
    private static final int ERROR_CODE_FAILED_TO_BIND  = -100;
    /**
     * Works together with ERROR_CODE_FAILED_TO_BIND in updateDetailsImplementation, which uses
     * this code when serviceConnected is true and the bind code when it is false.
     */
    private static final int ERROR_CODE_NO_CONNECTION   = -101;
    /**
     * Shared by the product list timeout and the per-purchase timeout.
     */
    private static final int ERROR_CODE_QUERY_TIMEOUT   = -102;
    /**
     * Reported by listAvailableSKUs when no SKUs are registered or there is no client.
     */
    private static final int ERROR_CODE_NO_PRODUCTS     = -103;

    // Properties
    private boolean                     billingAvailable;
    /**
     * Set true only by a setup result of OK and reset to false by init.
     */
    private boolean                     paymentsAvailable;
    /**
     * Cleared on disconnect; arePaymentsAvailableImplementation then reads false even though
     * paymentsAvailable stays true.
     */
    private boolean                     serviceConnected;
    /**
     * Holds the product asked for while billingClient was still null; updateAfterConnection
     * replays it and then clears it, and an empty string means nothing is queued. A later request
     * overwrites an earlier one.
     */
    private String                      purchaseRequested = "";
    /**
     * Names the product in cancel and failure entries, because those results carry no purchase.
     * With overlapping buys, only the latest product ID is kept.
     */
    private String                      pendingPurchaseSku = "";
    /**
     * Created once by init and null until then; every query method checks it first.
     */
    private BillingClient               billingClient;
    private String                      accountID;

    /**
     * Replaced as a whole by each successful product list response and read by
     * getProductDetailsImplementation.
     */
    private List<ProductDetails>        productDetailsCache;

    // Timeouts for the purchase flow and the product list query, so that every
    // entry point eventually reports back even if the callback is never invoked.
    private static final long PRODUCT_QUERY_TIMEOUT_MS  = 60_000L;
    /**
     * Exposed only through GetPurchaseRequestCode.
     */
    private static final int PURCHASE_REQUEST_CODE = 10000004;
    private static final long PURCHASE_QUERY_TIMEOUT_MS = 60_000L;

    /**
     * Counts product list generations. A pending timeout acts only if no arm or disarm has
     * happened since it was armed.
     */
    private volatile int                productQuerySerial;

    // Connection Listener
    private final BillingClientStateListener connectionListener = new BillingClientStateListener()
    {
        // Disconnected
        @Override
        public void onBillingServiceDisconnected()
        {
            if(!isGooglePlayConfig())
                return;

            // Only the connected flag changes here. Reconnection comes from automatic service
            // reconnection or from a later init call.
            serviceConnected = false;
        }

        // Setup complete
        @Override
        public void onBillingSetupFinished(BillingResult billingResult)
        {
            if(!isGooglePlayConfig())
                return;

            int responseCode = billingResult.getResponseCode();

            // A non-OK setup leaves the flags as they were. updateAfterConnection still runs on
            // the UI thread, so the queued purchase and the queries are always tried once setup
            // reports back.
            if(responseCode == BillingResponseCode.OK)
            {
                serviceConnected    = true;
                paymentsAvailable   = true;
            }

            // Run on the main thread
            SmashActivity.getInstance().runOnUiThread(() -> runAfterConnection());
        }

        private void runAfterConnection()
        {
            updateAfterConnection();
        }
    };

    // Constructor
    public PurchaseManagerGoogle(SmashActivity gameApp, String iapKey)
    {
        // The base class keeps gameApp, which is later used to build the client and to launch
        // billing flows.
        super(gameApp);

        if(!isGooglePlayConfig())
            return;

        // Starts the connection right away, so the first results come through connectionListener.
        init();
    }

    // Emit a failed-product entry and release the active-transaction lock.
    private void abortPurchase(String productID, String extraID, int errorCode)
    {
        // Used on every path where a buy ends without a purchase update callback, so the
        // transaction slot taken by buyProductImplementation is still released.
        BillingProductFailed failed = new BillingProductFailed();
        failed.setProductId(productID);
        failed.setExtraId(extraID);
        failed.setErrorCode(errorCode);
        billingProductFailedList.add(failed);
        // The count is clamped at zero, so an extra release cannot push it negative.
        synchronized(this) { activeTransactionCount = Math.max(activeTransactionCount - 1, 0); }
    }

    // Implementation of Google billing support
    // PurchasesResponseListener - Query purchases results
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
    {
        // Restored purchases: passing false means the transaction count is left alone and errors
        // other than a user cancel are not reported.
        processPurchases(billingResult, purchases, false);
    }

    // PurchasesUpdatedListener - Purchases update action.  Used to handle deferred purchases via processPurchases method
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList)
    {
        // Live purchase results: passing true reports failures and releases one transaction slot.
        processPurchases(billingResult, purchaseList, true);
    }

    /**
     * Walks every product of every purchase. Purchased items go to purchases, pending items go to
     * billingProductPendingList, and anything else is recorded in billingProductFailedList.
     */
    public void processPurchases(BillingResult billingResult, List<Purchase> purchaseList, boolean purchaseUpdated)
    {
        if(!isGooglePlayConfig())
            return;

        int response = billingResult.getResponseCode();

        if(response == BillingResponseCode.OK)
        {
            // A null list with an OK result is treated as no purchases.
            if(purchaseList == null)
                purchaseList = Collections.emptyList();

            for(Purchase purchaseItem : purchaseList)
            {
                // Purchases without a signature are skipped entirely and reported in no list.
                String signature = purchaseItem.getSignature() != null ? purchaseItem.getSignature() : "";

                for(String nxtProduct : purchaseItem.getProducts())
                {
                    // An entry is prepared for each product, but it is added only when the item is
                    // unusable or in an unexpected state. It carries the OK response code, which
                    // is why extraId is the field that explains it.
                    BillingProductFailed failed = new BillingProductFailed();
                    failed.setErrorCode(billingResult.getResponseCode());

                    try
                    {
                        if(nxtProduct != null)
                            failed.setProductId(nxtProduct);

                        if(!signature.isEmpty())
                        {
                            String purchaseToken = purchaseItem.getPurchaseToken();
                            String orderId = purchaseItem.getOrderId();

                            // When no order ID is present the token stands in, so
                            // finishTransactionImplementation can match the entry by orderId.
                            if(orderId == null || orderId.isEmpty())
                                orderId = purchaseToken;

                            int purchaseState = purchaseItem.getPurchaseState();

                            // Entries need a non-empty product ID and token; without them nothing
                            // is recorded.
                            if(nxtProduct != null && !nxtProduct.isEmpty() && !purchaseToken.isEmpty())
                            {
                                PurchaseInfo info		= new PurchaseInfo();
                                info.orderId			= orderId;
                                info.productId			= nxtProduct;
                                info.receiptData		= purchaseItem.getOriginalJson();
                                info.signature		    = signature;
                                info.purchaseToken		= purchaseToken;
                                // Marked restored on both the query path and the live update path.
                                info.isRestored			= true;

                                // Products that fail isValidItem skip the state checks and are
                                // reported as failed with no extra ID.
                                if(isValidItem(nxtProduct))
                                {
                                    if (purchaseState == Purchase.PurchaseState.PURCHASED)
                                    {
                                        // The continue statements keep purchased and pending items
                                        // out of the failed list.
                                        purchases.add(info);
                                        continue;
                                    }
                                    else if (purchaseState == Purchase.PurchaseState.PENDING)
                                    {
                                        // Pending purchase.
                                        // If/when it completes later, it will return with onPurchasesUpdated
                                        billingProductPendingList.add(info);
                                        continue;
                                    }
                                    else if(purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE)
                                    {
                                        // Flags an unspecified state with a readable reason before
                                        // it is reported as failed.
                                        failed.setExtraId("Unspecified state");
                                    }
                                }

                                // Reached for invalid products and for valid ones in an
                                // unspecified or unknown state.
                                billingProductFailedList.add(failed);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        failed.setExtraId(e.getMessage());
                    }
                }
            }
        }
        else if(response == BillingResponseCode.USER_CANCELED)
        {
            // Purchase was canceled by the user.
            canceledList.add(pendingPurchaseSku);
        }
        else
        {
            // Other error codes are reported only for live updates; a failed restore query during
            // connection is dropped.
            if(purchaseUpdated)
            {
                BillingProductFailed failed = new BillingProductFailed();
                failed.setProductId(pendingPurchaseSku);
                failed.setExtraId(billingResult.getDebugMessage());
                failed.setErrorCode(response);
                billingProductFailedList.add(failed);
            }
        }

        if(purchaseUpdated)
        {
            // Each live update releases exactly one slot, whatever its result, matching the one
            // slot taken per buy.
            synchronized(this) { activeTransactionCount = Math.max(activeTransactionCount - 1, 0); }
        }
    }

    // ConsumeResponseListener - Handle Consume results
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        // Only an OK result removes the matching pending transaction.
        if(billingResult.getResponseCode() == BillingResponseCode.OK)
            removePendingTransaction(purchaseToken);
    }

    /**
     * Bumps the serial and captures it. The delayed runnable reports a timeout only if the serial
     * is still unchanged after 60 seconds. Example: arming makes it 1, the response disarms it to
     * 2, and at 60 s the runnable sees 1 != 2 and does nothing. A newer query's arm also cancels
     * an older pending timeout.
     */
    private void armProductQueryTimeout()
    {
        final int serial = ++productQuerySerial;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(serial != productQuerySerial)
                    return;

                // Every writer of productUpdates locks it, so a late timeout cannot interleave
                // with a response.
                synchronized(productUpdates)
                {
                    // The empty string stands for the product JSON.
                    productUpdates.assign("", "Product query timed out", ERROR_CODE_QUERY_TIMEOUT);
                }
            }
        }, PRODUCT_QUERY_TIMEOUT_MS);
    }

    /**
     * Any increment invalidates the serial captured by the runnable already posted.
     */
    private void disarmProductQueryTimeout()
    {
        productQuerySerial++;
    }

    /**
     * If building or sending the consume throws, no consume response follows and the pending
     * transaction stays in place.
     */
    private void consumeProduct(PurchaseInfo purchase)
    {
        if(!isGooglePlayConfig())
            return;

        if(billingClient != null)
        {
            try
            {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build();

                // The result comes back through onConsumeResponse with the same token.
                billingClient.consumeAsync(consumeParams, PurchaseManagerGoogle.this);
            }
            catch(Exception e)
            {

            }
        }
    }

    // Product details.
    @Override
    protected void updateDetailsImplementation()
    {
        // A product list request without a client fails at once with a bind or connection code.
        // Otherwise the work goes to listAvailableSKUs.
        if(!isGooglePlayConfig())
            return;

        if(null == billingClient)
        {
            // Example: if serviceConnected is false, the code is ERROR_CODE_FAILED_TO_BIND (-100);
            // if it is true, the code is -101.
            int err = serviceConnected ? ERROR_CODE_NO_CONNECTION : ERROR_CODE_FAILED_TO_BIND;
            synchronized (productUpdates)
            {
                productUpdates.assign("", "No Billing service available", err);
            }
            return;
        }

        listAvailableSKUs();
    }

    /**
     * Sends every registered SKU in one in-app product query and reports the outcome once through
     * productUpdates.
     */
    private void listAvailableSKUs()
    {
        if(!isGooglePlayConfig())
            return;

        List<String> skus;

        // Copies the SKUs under their lock, so changes to mSKUs during the async query do not
        // affect it.
        synchronized(mSKUs)
        {
            skus = new ArrayList<String>(mSKUs);
        }

        if(skus.isEmpty() || billingClient == null)
        {
            synchronized(productUpdates)
            {
                productUpdates.assign("", "No products to query", ERROR_CODE_NO_PRODUCTS);
            }
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for(String skuCode : skus)
        {
            // Every SKU is queried as an in-app product.
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuCode)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

        // Armed before sending. If it were armed after a fast response had already disarmed, the
        // new serial would stay current and a false timeout would fire.
        armProductQueryTimeout();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, detailsQueryResult) ->
        {
            // Disarmed first, so the error and exception paths below also cancel the timeout.
            disarmProductQueryTimeout();

            JSONArray productsJson = new JSONArray();

            final String errorMessage;
            final int errorCode;

            try
            {
                final int responseCode = billingResult.getResponseCode();

                if(responseCode == BillingClient.BillingResponseCode.OK)
                {
                    // Any OK response restores billingAvailable, including one made after
                    // doSignInAfterGoogleLogin.
                    billingAvailable = true;

                    List<ProductDetails> detailsList = detailsQueryResult.getProductDetailsList();

                    if(detailsList != null)
                    {
                        // Cache for getProductDetailsImplementation lookups.
                        productDetailsCache = detailsList;

                        // Products the store did not return are simply absent from the array.
                        for(ProductDetails p : detailsList)
                            productsJson.put(buildProductJSON(p));

                        errorMessage = "";
                        errorCode = 0;
                    }
                    else
                    {
                        errorMessage = "queryProductDetailsAsync returned no product list";
                        // Local code for an OK result that has no list.
                        errorCode = -3;
                    }
                }
                else
                {
                    // Only BILLING_UNAVAILABLE clears billingAvailable; other errors keep it as it
                    // was.
                    if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                        billingAvailable = false;

                    errorMessage = "BillingResult returned a non-zero value";
                    errorCode = responseCode;
                }
            }
            catch(JSONException e)
            {
                String message = e.getMessage();
                synchronized(productUpdates)
                {
                    // Reports whatever products were serialized before the failure, with code -2.
                    productUpdates.assign(productsJson.toString(), message != null ? message : "No description", -2);
                }
                return;
            }
            catch(Exception e)
            {
                String message = e.getMessage();
                synchronized(productUpdates)
                {
                    // Any other failure is reported the same way, with code -5.
                    productUpdates.assign(productsJson.toString(), message != null ? message : "No description", -5);
                }
                return;
            }

            synchronized(productUpdates)
            {
                // Exactly one report is made per response; the error paths above return early.
                productUpdates.assign(productsJson.toString(), errorMessage, errorCode);
            }
        });
    }

    /**
     * Reads the cache reference once and searches it in order. It returns an empty string if no
     * list has been cached, the ID is not found or the JSON cannot be built.
     */
    @Override
    public String getProductDetailsImplementation(String productId)
    {
        if(!isGooglePlayConfig())
            return "";

        List<ProductDetails> cached = productDetailsCache;

        if(cached == null)
            return "";

        for(ProductDetails nxt : cached)
        {
            if(nxt.getProductId().equals(productId))
            {
                try
                {
                    return buildProductJSON(nxt).toString();
                }
                catch(JSONException e)
                {
                    return "";
                }
            }
        }

        return "";
    }

    /**
     * Builds the object used both for the product list and for single lookups. The price keys are
     * present only when the product has a one-time offer.
     */
    private static JSONObject buildProductJSON(ProductDetails product) throws JSONException
    {
        JSONObject productJSON = new JSONObject();

        productJSON.put("productId", product.getProductId());
        productJSON.put("type", product.getProductType());
        productJSON.put("title", product.getTitle());
        productJSON.put("description", product.getDescription());

        // Price info is only present for one-time purchase offers.
        ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
        if(offer != null)
        {
            productJSON.put("price", offer.getFormattedPrice());
            // The amount is in micros, one millionth of the currency unit; for example, 990000
            // means 0.99.
            productJSON.put("price_amount_micros", offer.getPriceAmountMicros());
            productJSON.put("price_currency_code", offer.getPriceCurrencyCode());
        }

        return productJSON;
    }

    /**
     * Takes a transaction slot, queries the single product, then launches the billing flow. Every
     * failure before the flow starts releases the slot through abortPurchase.
     */
    @Override
    protected void buyProductImplementation(String productID)
    {
        if(!isGooglePlayConfig())
            return;

        if(null == billingClient)
        {
            // Without a client the request is only queued. No slot is taken, and
            // updateAfterConnection replays it.
            purchaseRequested = productID;
            return;
        }

        synchronized(this)
        {
            // Taken before the async work; it is released by abortPurchase or by a live purchase
            // update.
            activeTransactionCount++;
        }

        pendingPurchaseSku = productID;

        // Query the product first; launchBillingFlow requires a ProductDetails object.
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        final QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Lets exactly one of the timeout and the query callback proceed. Example: if the callback
        // arrives at 3 s, it wins the compareAndSet, and the runnable at 60 s finds the flag
        // already true and returns.
        final AtomicBoolean completed = new AtomicBoolean(false);

        // Timeout guard: if the product query never responds, abort with an error code.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Losing the race means the callback has already taken over, so there must be no
                // second abort.
                if(!completed.compareAndSet(false, true))
                    return;

                abortPurchase(productID, "Product query timed out", ERROR_CODE_QUERY_TIMEOUT);
            }
        }, PURCHASE_QUERY_TIMEOUT_MS);

        billingClient.queryProductDetailsAsync(queryParams, (queryResult, detailsQueryResult) ->
        {
            if(!completed.compareAndSet(false, true))
                return;

            final int queryCode = queryResult.getResponseCode();

            // Query errors abort with the store's own response code.
            if(queryCode != BillingResponseCode.OK)
            {
                abortPurchase(productID, "Failed to query product details", queryCode);
                return;
            }

            final List<ProductDetails> detailsList = detailsQueryResult.getProductDetailsList();

            // An empty result is reported as the product being unavailable.
            if(detailsList == null || detailsList.isEmpty())
            {
                abortPurchase(productID, "No product details for " + productID, BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }

            // Launch one billing flow per returned ProductDetails.
            for(int i = 0; i < detailsList.size(); i++)
            {
                // A launch result other than OK is reported and releases the slot here; an OK
                // launch leaves the release to onPurchasesUpdated.
                ProductDetails productDetails = detailsList.get(i);

                try
                {
                    final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());

                    final BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList);

                    // The account ID is attached only when one has been set.
                    if(accountID != null && !accountID.isEmpty())
                        paramsBuilder.setObfuscatedAccountId(accountID);

                    final BillingResult flowResult = billingClient.launchBillingFlow(gameApp, paramsBuilder.build());

                    if(flowResult.getResponseCode() != BillingResponseCode.OK)
                    {
                        abortPurchase(productDetails.getProductId(), "Failed to launch billing flow", flowResult.getResponseCode());
                    }
                }
                catch(Exception e)
                {
                    // Exceptions are reported with the generic ERROR code and the exception
                    // message as the extra ID.
                    abortPurchase(productDetails.getProductId(), e.getMessage(), BillingResponseCode.ERROR);
                }
            }
        });
    }

    /**
     * Consumes the first pending transaction whose orderId equals the given string; if none
     * matches, nothing happens. processPurchases sets orderId to the purchase token when no order
     * ID exists.
     */
    @Override
    protected void finishTransactionImplementation(String purchaseToken)
    {
        if(!isGooglePlayConfig())
            return;

        // Pending purchases
        for(int i=0; i<pendingTransactions.size(); i++)
        {
            PurchaseInfo pendingTransaction = pendingTransactions.get(i);
            if(purchaseToken.equals(pendingTransaction.orderId))
            {
                // The consume result is handled in onConsumeResponse()
                consumeProduct(pendingTransaction);
                // Only the first match is consumed.
                break;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        if(!isGooglePlayConfig())
            return;

        // The base class cleanup runs only for the Google Play configuration.
        super.onDestroy();
    }

    /**
     * Can be called more than once: an existing client is only reconnected when it reports
     * DISCONNECTED, and a new client is built only the first time.
     */
    @Override
    public void init()
    {
        if(!isGooglePlayConfig())
            return;

        if(null != billingClient)
        {
            // Reconnect if the existing client is disconnected.
            if(billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED)
                billingClient.startConnection(connectionListener);

            return;
        }

        // Payments stay unavailable until the setup callback reports OK.
        billingAvailable	= true;
        serviceConnected	= false;
        paymentsAvailable	= false;

        // Enables pending one-time purchases and automatic reconnection, and routes purchase
        // updates to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(gameApp)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .setListener(PurchaseManagerGoogle.this)
            .build();

        billingClient.startConnection(connectionListener);
    }

    @Override
    protected boolean arePaymentsAvailableImplementation()
    {
        // True only when setup succeeded, the service is still connected and billing has not been
        // marked unavailable.
        return paymentsAvailable && billingAvailable && serviceConnected && isGooglePlayConfig();
    }

    @Override
    public boolean isConnectionBindSuccessful()
    {
        return serviceConnected && isGooglePlayConfig();
    }

    @Override
    public boolean isBillingAvailable()
    {
        return billingAvailable && isGooglePlayConfig();
    }

    public int GetPurchaseRequestCode()
    {
        return PURCHASE_REQUEST_CODE;
    }

    /**
     * Repeats the post-connection work only when billing was marked unavailable and the client is
     * connected; otherwise it does nothing.
     */
    public void doSignInAfterGoogleLogin()
    {
        if(!isGooglePlayConfig())
            return;

        // Redo the post-connection update if billing was not available yet
        if(!billingAvailable)
        {
            if(serviceConnected && billingClient != null)
                updateAfterConnection();
        }
    }

    /**
     * Refreshes product details when SKUs are registered, restores owned in-app purchases through
     * onQueryPurchasesResponse and then replays a queued buy.
     */
    private void updateAfterConnection()
    {
        if(!isGooglePlayConfig())
            return;

        if(null != billingClient)
        {
            // Cache SKUs
            if(getSkuCount() > 0)
                updateDetailsImplementation();

            // Cache purchases
            // inapp items
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    PurchaseManagerGoogle.this);
        }

        if(!purchaseRequested.isEmpty())
        {
            if(null != billingClient)
            {
                // With a client present, buyProductImplementation does not touch
                // purchaseRequested, so clearing it afterwards cannot drop a new request.
                buyProductImplementation(purchaseRequested);
            }

            purchaseRequested = "";
        }
    }

    @Override
    protected void setAccountIdImplementation(String id)
    {
        // Only launches made after this call carry the new ID.
        accountID = id;
    }

    /**
     * Always returns true, so every guard in the class lets the call through.
     */
    private static boolean isGooglePlayConfig()
    {
        return true;
    }
}

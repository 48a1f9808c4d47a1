/*
 * Bridges platform billing to native game code. Subclasses do the store-specific work, while the
 * shared queues here collect purchases, failures, pending and canceled products, purchasing event
 * messages and product detail updates. The static entry points forward to the one manager stored
 * by the constructor, so they need a manager that has been constructed and not yet destroyed. Each
 * frame, updateBeforeFrame drains the queues into the native callbacks. Reported purchases stay in
 * pendingTransactions until removed or evicted, and they are queued again when transactions
 * restart after stopBillingTransactions.
 */
package com.evromex.utils;

import com.evromex.rumblestars.SmashActivity;

import java.util.Vector;

public abstract class PurchaseManager
{
    private static final String TAG = "PurchaseManager";
    
    protected static final int MAX_QUERY_SKU = 20;
    /**
     * Cap on pendingTransactions; past it the oldest entry is evicted.
     */
    private static final int MAX_PURCHASE_LIST_SIZE = 100;
    
    protected final SmashActivity gameApp;
    
    // multi-threaded members
    protected final Vector<String> purchasingEvents = new Vector<String>();
    /**
     * Vector methods are each synchronized, so other threads can append while updateBeforeFrame
     * removes from the front.
     */
    protected final Vector<PurchaseInfo> purchases = new Vector<PurchaseInfo>();
    protected final Vector<BillingProductFailed> billingProductFailedList = new Vector<BillingProductFailed>();
    protected final Vector<PurchaseInfo> billingProductPendingList = new Vector<PurchaseInfo>();
    protected final Vector<String> canceledList = new Vector<String>();
    /**
     * Guarded by its own monitor; the reset state ("", "", -1) means nothing to send.
     */
    protected final ProductUpdates productUpdates = new ProductUpdates();
    /**
     * While false, updateBeforeFrame leaves the purchase, failure, pending and cancel queues
     * untouched, so entries build up until transactions are started again.
     */
    private boolean transactionsEnabled = true;
    protected final Vector<String> mSKUs = new Vector<String>();
    
    // instance members
    protected final Vector<PurchaseInfo> pendingTransactions = new Vector<PurchaseInfo>();
    
    /**
     * Set by the constructor and cleared by onDestroy; every static entry point dereferences it.
     */
    private static PurchaseManager instance;

    public static void addProduct(String productID, String itemType, int tier, int quantity, String extra) { }

    /**
     * These native methods are implemented in native code through JNI; updateBeforeFrame calls
     * most of them each frame.
     */
    public static native void updateBillingProductDetails(String name, String description, int status);

    public static native void sendPurchasingEvent(String message);

    public static native void billingProductBought(String orderId, String productId, String signedData,
            String signature, String purchaseToken, boolean restored);

    public static native void billingProductFailed(String productId, String extra, int errorCode);

    public static native void billingProductPending(String productId);

    public static native void billingProductCanceled(String productId);

    public static native void billingSetMarketplace(String marketplace);

    public static native void billingKunlunPurchaseWindowClosed(String orderId, String productId, int restored);

    public static native boolean isCppBillingCreated(); // Tests whether the C++ billing manager has been created

    /**
     * Holds one detail update, which is written under this object's lock and copied and reset by
     * updateBeforeFrame.
     */
    protected static class ProductUpdates
    {
        private String productId;
        private String extraId;
        private int status;

        protected ProductUpdates()
        {
            reset();
        }
        
        protected ProductUpdates(final ProductUpdates other)
        {
            assign(other.productId, other.extraId, other.status);
        }
        
        protected int getStatus()
        {
            return status;
        }
        
        protected String getExtraId()
        {
            return extraId;
        }
        
        protected String getProductId()
        {
            return productId;
        }
        
        protected boolean hasStatus()
        {
            // Only 0 counts as no status, so the reset value -1 reports true here.
            return (status != 0);
        }
        
        protected boolean hasUpdates()
        {
            // False only in the reset state: both ids empty and status -1.
            return !productId.isEmpty() || !extraId.isEmpty() || (status != -1);
        }
        
        protected void assign(final String productId, final String extraId, final int status)
        {
            // Nulls become "" so that hasUpdates can call isEmpty without a null check.
            this.productId = (productId != null) ? productId : "";
            this.extraId = (extraId != null) ? extraId : "";
            this.status = status;
        }
        
        protected void reset()
        {
            assign("", "", -1);
        }
    } // ProductUpdates
    
    /**
     * The setters ignore null, so the getters never return null. As an inner class, it needs an
     * enclosing PurchaseManager to be created.
     */
    public class BillingProductFailed
    {
        private String productId = "";
        private String extraId = "";
        private int errorCode;

        public int getErrorCode()
        {
            return errorCode;
        }

        public String getExtraId()
        {
            return extraId;
        }

        public String getProductId()
        {
            return productId;
        }

        public void setErrorCode(int errorCode)
        {
            this.errorCode = errorCode;
        }

        public void setExtraId(String value)
        {
            if ( value != null )
            {
                extraId = value;
            }
        }

        public void setProductId(String value)
        {
            if ( value != null )
            {
                productId = value;
            }
        }
    } // class BillingProductFailed

    public class PurchaseInfo
    {
        public String orderId = "";
        public String productId = "";
        public String receiptData = "";
        public String signature = "";
        public String purchaseToken = "";
        /**
         * Defaults to true, so a purchase is reported as restored unless the producer clears the
         * flag.
         */
        public boolean isRestored = true;
    }
    
    protected PurchaseManager(SmashActivity app)
    {
        gameApp = app;
        // The last manager constructed replaces any earlier one.
        instance = this;
    }
    
    protected abstract void updateDetailsImplementation();
    protected abstract boolean arePaymentsAvailableImplementation();
    protected abstract String getProductDetailsImplementation(final String productID);
    protected abstract void buyProductImplementation(final String productID);
    
    public static boolean isWaitingForTransaction() 
    { 
        PurchaseManager manager;
        boolean active;
        // Locks on the manager itself so the count is read under that monitor.
        synchronized (instance) {
            manager = instance;
            active = manager.activeTransactionCount > 0;
        }
        // Non-short-circuit OR: true when purchases are still pending or a transaction is active.
        return !manager.pendingTransactions.isEmpty() | active;
    }
    
    protected int activeTransactionCount;
    protected boolean updateMarketplace;
    protected String marketPlace = "";

    public abstract void init();
    public abstract boolean isBillingAvailable();
    public abstract boolean isConnectionBindSuccessful();
    
    protected boolean removePendingTransaction(String purchaseToken)
    {
        for (PurchaseInfo info : pendingTransactions)
        {
            // Compares against the stored token, so a null argument matches nothing.
            if (info.purchaseToken.equals(purchaseToken))
            {
                // Returning at once after the removal stops the for-each from iterating the
                // changed Vector, which would throw. Only the first match is removed.
                pendingTransactions.remove(info);
                return true;
            }
        }
        
        return false;
    }
    
    protected void removePendingTransaction(int which)
    {
        pendingTransactions.remove(which);
    }
    
    private void addPendingTransaction(PurchaseInfo info)
    {
        // Drops the oldest entry first. For example, with 100 entries, index 0 is removed and the
        // new one appended, so the size stays 100.
        if (pendingTransactions.size() >= MAX_PURCHASE_LIST_SIZE)
        {
            pendingTransactions.remove(0);
        }
        
        pendingTransactions.add(info);
    }
    
    public void onDestroy() { instance = null; }

    public void onResume() { }

    public void updateBeforeFrame() {
        // sending purchasing events messages
        int size = purchasingEvents.size();
        
        // The size is taken before the loop, so events added during it wait for the next frame.
        // Events are sent even before native billing exists.
        for (int index = 0; index < size; ++index) {
            sendPurchasingEvent(purchasingEvents.remove(0));
        }
        
        // Returning here keeps the other queues intact until the native billing manager exists.
        if (!isCppBillingCreated()) {
            return;
        }
        
        // One-shot flag: the marketplace is pushed once per change.
        if (updateMarketplace) {
            updateMarketplace = false;
            billingSetMarketplace(marketPlace);
        }
        
        ProductUpdates update = null;
        
        // Copies and resets under the lock, so the native call runs outside it and writers are not
        // blocked.
        synchronized (productUpdates) {
            if (productUpdates.hasUpdates()) {
                update = new ProductUpdates(productUpdates);
                productUpdates.reset();
            }
        }
        
        if (update != null) {
            // Any nonzero status, including -1, is sent with a blank id; the product id is
            // forwarded only when status is 0.
            if (update.hasStatus()) {
                updateBillingProductDetails("", "", update.getStatus());
            } else {
                updateBillingProductDetails(update.getProductId(), "", update.getStatus());
            }
        }
        
        if (transactionsEnabled) {
            size = purchases.size();
            
            for (int index = 0; index < size; index++) {
                PurchaseInfo info = purchases.remove(0);
                
                if (info != null) {
                    billingProductBought(info.receiptData, info.productId, info.orderId, info.signature, info.purchaseToken, info.isRestored);
                    // A reported purchase is kept as pending, which makes isWaitingForTransaction
                    // true and lets startBillingTransactions queue it again.
                    addPendingTransaction(info);
                }
            }
            
            size = billingProductFailedList.size();
            
            for (int index = 0; index < size; index++) {
                BillingProductFailed failedProduct = billingProductFailedList.remove(0);
                
                if (failedProduct != null) {
                    billingProductFailed(failedProduct.getProductId(), failedProduct.getExtraId(), failedProduct.getErrorCode());
                }
            }
            
            size = billingProductPendingList.size();
            
            for (int index = 0; index < size; index++) {
                PurchaseInfo purchaseInfo = billingProductPendingList.remove(0);
                
                if (purchaseInfo != null) {
                    billingProductPending(purchaseInfo.productId);
                }
            }
            
            size = canceledList.size();
            
            for (int index = 0; index < size; index++) {
                String productId = canceledList.remove(0);
                billingProductCanceled(productId);
            }
        }
    }

    protected void setAccountIdImplementation(String accountId) { }
    
    protected void addSkuImplementation(String productID, String title, int tier, int productType, String description) { }
    
    protected boolean isValidItem(String purchaseItem)
    {
        if ((purchaseItem == null) || purchaseItem.isEmpty())
        {
            return false;
        }
        
        synchronized (mSKUs)
        {
            // An empty SKU list accepts any non-empty id; otherwise the id must be registered.
            return mSKUs.isEmpty() || mSKUs.contains(purchaseItem);
        }
    }
    
    public int getSkuCount()
    {
        return mSKUs.size();
    }
    
    protected boolean isTransactionsEnabled()
    {
        return transactionsEnabled;
    }
    
    public static void addSku(String skuName)
    {
        // Locks the same monitor as isValidItem, so the check and the add are atomic and
        // duplicates are ignored.
        synchronized (instance.mSKUs)
        {
            if (!instance.mSKUs.contains(skuName))
            {
                instance.mSKUs.add(skuName);
            }
        }
    }
    
    public static void setAccountId(String accountId) { instance.setAccountIdImplementation(accountId); }
    public static boolean arePaymentsAvailable() { return instance.arePaymentsAvailableImplementation(); }
    public static void updateDetails()  { instance.updateDetailsImplementation(); }
    public static String getProductDetails(final String productID) { return instance.getProductDetailsImplementation(productID); }
    
    public static void buyProduct(String purchaseItem)
    {
        instance.buyProductImplementation(purchaseItem);
    }
    
    protected abstract void finishTransactionImplementation(String purchaseToken);
    
    public static void finishTransaction(String purchaseToken)
    {
        instance.finishTransactionImplementation(purchaseToken);
    }
    
    public static void stopBillingTransactions()
    {
        // Only stops delivery in updateBeforeFrame; producers keep queuing.
        instance.transactionsEnabled = false;
    }
    
    public static void startBillingTransactions()
    {
        // The guard makes repeated starts harmless, because pending purchases are moved only on a
        // disabled-to-enabled change.
        if (!instance.transactionsEnabled)
        {
            instance.transactionsEnabled = true;
            instance.moveCompletedTransactions();
        }
    }
    
    private void moveCompletedTransactions()
    {
        // Purchases already reported but still pending are queued to be reported again next frame,
        // after which addPendingTransaction puts them back in the pending list.
        instance.purchases.addAll(instance.pendingTransactions);
        instance.pendingTransactions.clear();
    }
    
} // class PurchaseManager

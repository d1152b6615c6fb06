/*
 * Keeps the pro, ultimate and noads flags and a free-trial day count in default shared
 * preferences, using a Play Billing client for purchases. The billing constructor builds the
 * client and calls reset, which clears both flags and starts a connection. loadPurchasesAndDetails
 * runs only once ready is set and lock is still set. It then queries purchases and product
 * details, each query with its own BillingCallback and an int tag. handlePurchases checks and
 * stores each purchase, then calls refreshEntitlements to rewrite the flags from every stored
 * record. A second constructor puts a context, a lock object, a listener set and a TaskExecutor
 * into the same fields for updateState.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.ArraysKt;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are typed Object because the two constructors store different kinds in them. The
 * billing form uses AtomicBooleans, HashMaps and a BillingClient, while the second form uses a
 * Context, an Object, a LinkedHashSet and a TaskExecutor. Each method casts the fields to the
 * types its own form expects.
 */
public abstract class BillingManager {
   /**
    * Product IDs that refreshEntitlements counts as ultimate, matched by exact string equality,
    * and only when the ID is not already a pro ID.
    */
   public static final String[] ultimateSkus = new String[]{"ultimate", "ultimate_pro"};
   /**
    * In the billing form this is the connection-ready flag read by loadPurchasesAndDetails; in the
    * second form it holds the application context.
    */
   public final Object ready;
   /**
    * In the billing form this is a second flag, which must also be set before
    * loadPurchasesAndDetails will query. updateState synchronizes on whatever object this holds.
    */
   public final Object lock;
   public final Object client;
   /**
    * In the billing form this maps product ID to details and is the first place getProduct looks;
    * in the second form it is the listener set that updateState copies.
    */
   public final Object productCache;
   /**
    * getProduct looks in this map when productCache has no entry. In the second form it starts as
    * null, so the first updateState call always stores its state and notifies.
    */
   public Object currentState;

   /**
    * If AppContext.context is null, this logs and then runs throw null, which raises a
    * NullPointerException, so no instance is built.
    */
   public BillingManager() {
      this.ready = new AtomicBoolean(false);
      this.lock = new AtomicBoolean(false);
      this.productCache = new HashMap();
      this.currentState = new HashMap();
      Context context = AppContext.context;
      if (context == null) {
         AppLog.stateError("AppContext.get() should never return null");
         throw null;
      } else {
         BillingClient.Builder billingBuilder = BillingClient.newBuilder(context);
         billingBuilder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
         // The listener is this instance cast to AppBillingManager, so only instances of that type
         // get past this line without a ClassCastException.
         billingBuilder.setListener((AppBillingManager)this);
         Object billingClient = billingBuilder.build();
         this.client = billingClient;
         // reset leaves both flags false, so any load attempted before they are set again only
         // logs and returns.
         this.reset();
      }
   }

   // The "ftd" preference holds the number of trial days multiplied by 13.
   public static int getFreeTrialDays() {
      Context context = AppContext.context;
      if (context == null) {
         AppLog.stateError("AppContext.get() should never return null");
         return 0;
      } else {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         prefs.getClass();
         // The default of -1 marks a count never stored; zero or a negative value is handled the
         // same way and restarts the trial.
         int daysLeft = prefs.getInt("ftd", -1);
         if (daysLeft <= 0) {
            SharedPreferences.Editor editor = prefs.edit();
            // Stores 182 (14 × 13) and returns 14 right away.
            editor.putInt("ftd", 14 * 13);
            editor.apply();
            return 14;
         } else {
            // Integer division, so a stored 91 gives 7 and a stored 100 also gives 7.
            return daysLeft / 13;
         }
      }
   }

   /**
    * For a subscription, this returns the first offer's token only when that offer has at least
    * one pricing phase. Otherwise it returns the one-time offer token, and null when neither is
    * available.
    */
   public static String getOfferToken(ProductDetails product) {
      String token = null;
      if (TextUtils.equals(product.getProductType(), "subs")) {
         List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();
         if (offerDetails != null && !offerDetails.isEmpty()) {
            List phases = offerDetails.get(0).getPricingPhases().getPricingPhaseList();
            phases.getClass();
            if (!phases.isEmpty()) {
               token = offerDetails.get(0).getOfferToken();
            }
         }
      } else {
         ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
         if (pricing != null) {
            token = pricing.getOfferToken();
         }
      }

      return token;
   }

   /**
    * Returns false when the key is missing or when there is no context; isPro and isUltimate below
    * work the same way for their own keys.
    */
   public static boolean hasNoAds() {
      Context context = AppContext.context;
      if (context == null) {
         AppLog.stateError("AppContext.get() should never return null");
         return false;
      } else {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         prefs.getClass();
         return prefs.getBoolean("noads", false);
      }
   }

   public static boolean isPro() {
      Context context = AppContext.context;
      if (context == null) {
         AppLog.stateError("AppContext.get() should never return null");
         return false;
      } else {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         prefs.getClass();
         return prefs.getBoolean("pro", false);
      }
   }

   public static boolean isUltimate() {
      Context context = AppContext.context;
      if (context == null) {
         AppLog.stateError("AppContext.get() should never return null");
         return false;
      } else {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         prefs.getClass();
         return prefs.getBoolean("ultimate", false);
      }
   }

   /**
    * Zero or negative counts are ignored. For example, 7 is stored as 91, which getFreeTrialDays
    * turns back into 7.
    */
   public static void setFreeTrialDays(int freeTrialDays) {
      if (freeTrialDays <= 0) return;
      Context ctx = AppContext.context;
      if (ctx == null) {
         AppLog.stateError("AppContext.get() should never return null");
         return;
      }

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
      // Only stored when no positive value is present yet
      int cur = prefs.getInt("ftd", -1);
      if (cur <= 0) {
         SharedPreferences.Editor e = prefs.edit();
         e.putInt("ftd", freeTrialDays * 13);
         e.apply();
      }
   }

   /**
    * Rebuilds all three flags from the full list of records, so a product absent from the list
    * loses its flag. The flag values read before any writes decide whether an event is posted.
    */
   public static void refreshEntitlements(ArrayList purchases) {
      boolean wasPro = isPro();
      boolean wasUltimate = isUltimate();
      boolean hadNoAds = hasNoAds();
      boolean wasFree = !isPro() && !isUltimate();
      StringBuilder summary = new StringBuilder();
      // Records last seen more than an hour ago (3,600,000 ms) get a formatted timestamp in the
      // log summary.
      long ago = System.currentTimeMillis() - 3600000L;
      Iterator purchaseIterator = purchases.iterator();
      boolean hasNoAdsSku = false;
      boolean hasProSku = false;
      boolean hasUltimateSku = false;

      while(purchaseIterator.hasNext()) {
         PurchaseRecord purchase = (PurchaseRecord)purchaseIterator.next();
         String sku = purchase.productId();
         summary.append(sku);
         if (purchase.lastSeen() < ago) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
            summary.append("(last seen: ");
            summary.append(format.format(new Date(purchase.lastSeen())));
            summary.append(")");
         }

         summary.append(" ");
         // Each product ID is checked against the pro list first, then the ultimate list, then
         // "noads". An ID that appears in both lists counts only as pro.
         String[] proSkus = AppBillingManager.proProductIds;
         int count = proSkus.length;
         int index = 0;
         String proSku;

         while(true) {
            if (index >= count) {
               proSku = null;
               break;
            }

            proSku = proSkus[index];
            if (Intrinsics.areEqual(proSku, sku)) {
               break;
            }

            ++index;
         }

         if (proSku != null) {
            hasProSku = true;
         } else {
            boolean isUltimateSku = false;

            for(index = 0; index < ultimateSkus.length; ++index) {
               if (Intrinsics.areEqual(ultimateSkus[index], sku)) {
                  isUltimateSku = true;
                  break;
               }
            }

            if (isUltimateSku) {
               hasUltimateSku = true;
            } else if (Intrinsics.areEqual(sku, "noads")) {
               hasNoAdsSku = true;
            }
         }
      }

      Logger.debug("Known IAP purchases: {}", summary);
      SharedPreferences prefs;
      SharedPreferences.Editor editor;
      // Each flag is written in its own edit. If the context is null at any step, the later flags
      // stay unchanged and no event is posted.
      Context context = AppContext.context;
      if (context == null) {
         AppLog.stateError("AppContext.get() should never return null");
      } else {
         prefs = PreferenceManager.getDefaultSharedPreferences(context);
         prefs.getClass();
         editor = prefs.edit();
         if (hasUltimateSku) {
            editor.putBoolean("ultimate", true);
         } else {
            editor.remove("ultimate");
         }

         editor.apply();
         context = AppContext.context;
         if (context == null) {
            AppLog.stateError("AppContext.get() should never return null");
         } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.getClass();
            editor = prefs.edit();
            if (hasProSku) {
               editor.putBoolean("pro", true);
            } else {
               editor.remove("pro");
            }

            editor.apply();
            context = AppContext.context;
            if (context == null) {
               AppLog.stateError("AppContext.get() should never return null");
            } else {
               prefs = PreferenceManager.getDefaultSharedPreferences(context);
               prefs.getClass();
               editor = prefs.edit();
               if (hasNoAdsSku) {
                  editor.putBoolean("noads", true);
               } else {
                  editor.remove("noads");
               }

               editor.apply();
               // Only a newly gained flag posts the event. Losing a flag, or gaining nothing,
               // posts nothing.
               if (hasUltimateSku && !wasUltimate || hasProSku && !wasPro || hasNoAdsSku && !hadNoAds) {
                  // A move from free to pro or ultimate needs no settings refresh: the settings are
                  // read from preferences each time.
                  EventBus.getDefault().post(new EntitlementsChangedEvent());
               }
            }
         }
      }
   }

   /**
    * Each map is read under its own lock. The result is null when neither map has the ID.
    */
   public ProductDetails getProduct(String productId) {
      Object cache = this.productCache;
      synchronized ((HashMap)cache) {
         ProductDetails product = (ProductDetails)((HashMap)cache).get(productId);
         if (product != null) {
            return product;
         }
      }

      cache = this.currentState;
      synchronized ((HashMap)cache) {
         return (ProductDetails)((HashMap)cache).get(productId);
      }
   }

   /**
    * If ready is set but lock is not, this reconnects through reset and loads nothing, so the
    * caller has to call again later. When ready is false, it only logs.
    */
   public void loadPurchasesAndDetails() {
      BillingClient billingClient = (BillingClient)this.client;
      boolean isReady = ((AtomicBoolean)this.ready).get();
      if (isReady && !((AtomicBoolean)this.lock).get()) {
         this.reset();
         isReady = false;
      }

      if (!isReady) {
         Logger.debug("Not ready to load purchases and product details from Google");
      } else {
         Logger.debug("Loading purchases from Google");
         // The tags 0 and 1 go with the inapp and subs purchase queries; 2 and 3 go with the
         // product detail queries below.
         BillingCallback callback = new BillingCallback(this, 0);
         billingClient.getClass();
         // Purchases are queried through the library, which times out after 30,000 ms and then
         // still gives the callback a failure result with an empty list, so it runs exactly once.
         billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), callback);

         callback = new BillingCallback(this, 1);
         billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), callback);

         Logger.debug("Loading inapp product details from Google");
         ArrayList products = new ArrayList();
         String[] inAppIds = AppBillingManager.inAppProductIds;
         Iterator productIds = ((List<String>)ArraysKt.asList(Arrays.copyOf(inAppIds, inAppIds.length))).iterator();

         while(productIds.hasNext()) {
            String productId = (String)productIds.next();
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(productId);
            productBuilder.setProductType("inapp");
            products.add(productBuilder.build());
         }

         QueryProductDetailsParams.Builder inAppParams = QueryProductDetailsParams.newBuilder();
         inAppParams.setProductList(products);
         // An empty ID list logs an argument error instead of querying, and the subscription step
         // is then never reached.
         if (products.isEmpty()) {
            AppLog.argumentError("Product list must be set to a non empty list.");
         } else {
            billingClient.queryProductDetailsAsync(inAppParams.build(), new BillingCallback(this, 2));
            // This list is always empty, so the method returns right after the inapp detail query;
            // the subscription block below is reached only if this list has entries.
            List subsIds = EmptyList.INSTANCE;
            if (subsIds.isEmpty()) {
               return;
            }

            Logger.debug("Loading subs product details from Google");
            products = new ArrayList();
            productIds = subsIds.iterator();

            while(productIds.hasNext()) {
               String productId = (String)productIds.next();
               QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
               productBuilder.setProductId(productId);
               productBuilder.setProductType("subs");
               products.add(productBuilder.build());
            }

            QueryProductDetailsParams.Builder subsParams = QueryProductDetailsParams.newBuilder();
            subsParams.setProductList(products);
            if (products.isEmpty()) {
               AppLog.argumentError("Product list must be set to a non empty list.");
            } else {
               billingClient.queryProductDetailsAsync(subsParams.build(), new BillingCallback(this, 3));
            }
         }
      }
   }

   /**
    * Response codes -3, -2, -1, 2 and 3 post BillingUnavailableEvent. Code 0 with a non-null list
    * processes the purchases, and 1 and 7 are only logged. Codes 4, 5, 6 and any others are
    * ignored.
    */
   public void onPurchasesUpdated(BillingResult result, List purchases) {
      result.getClass();
      int responseCode = result.getResponseCode();
      Logger.debug("onPurchasesUpdated: responseCode={}", new Object[]{responseCode});
      switch(responseCode) {
         case -3:
         case -2:
         case -1:
         case 2:
         case 3:
            EventBus.getDefault().post(new BillingUnavailableEvent());
            break;
         case 0:
            if (purchases != null) {
               this.handlePurchases(purchases);
               // Posted after handlePurchases has run, so listeners read the flags as it left
               // them.
               EventBus.getDefault().post(new PurchasesUpdatedEvent(22));
            }
            break;
         case 1:
            Logger.info("onPurchasesUpdated: user canceled purchase flow");
            break;
         case 4:
         case 5:
         case 6:
         default:
            break;
         case 7:
            Logger.info("onPurchasesUpdated: item already owned");
      }
   }

   /**
    * Each purchase is skipped if its JSON does not parse, its signature check fails, its state is
    * not purchased or its order ID has the wrong prefix. A missing context in the loop returns
    * early without refreshing entitlements.
    */
   public void handlePurchases(List purchases) {
      Iterator purchaseIterator = purchases.iterator();

      while(purchaseIterator.hasNext()) {
         Purchase purchase = (Purchase)purchaseIterator.next();
         String signedData = purchase.getOriginalJson();
         JSONObject json;
         try {
            json = new JSONObject(signedData);
         } catch (JSONException ex) {
            continue;
         }
         signedData.getClass();
         String signature = purchase.getSignature();
         signature.getClass();

         boolean valid;
         try {
            if (false) {
               throw new IOException();
            }

            // The signature is checked against the raw purchase JSON, not against the parsed
            // object.
            valid = PurchaseVerifier.verify(signedData, signature);
         } catch (IOException ex) {
            Logger.info("Got an exception trying to validate a purchase: " + ex);
            valid = false;
         }

         if (!valid) {
            Logger.warn("Got a purchase but bad signature {}", new Object[]{purchase});
            continue;
         }

         // A missing "acknowledged" key counts as acknowledged, so no acknowledgement is sent.
         if (!json.optBoolean("acknowledged", true)) {
            Logger.debug("Got an unacknowledged purchase {}", new Object[]{purchase});
            // The token is read from "token", falling back to "purchaseToken".
            String token = json.optString("token", json.optString("purchaseToken"));
            if (token == null) {
               AppLog.argumentError("Purchase token must be set");
               return;
            }

            // The acknowledgement runs asynchronously, and the purchase is still recorded below
            // without waiting for it.
            AcknowledgePurchaseParams.Builder stub = AcknowledgePurchaseParams.newBuilder();
            stub.setPurchaseToken(token);
            ((BillingClient)this.client).acknowledgePurchase(stub.build(), new AcknowledgeCallback(purchase, 0));
         } else {
            Logger.trace("Got an acknowledged purchase {}", new Object[]{purchase});
         }

         // A raw purchaseState of 4 maps to 2, which is not treated as purchased
         int state = json.optInt("purchaseState", 1) != 4 ? 1 : 2;
         // A missing purchaseState defaults to 1 and counts as purchased.
         if (state != 1) {
            Logger.warn("Got a purchase but state is not PURCHASED {}", new Object[]{purchase});
            continue;
         }

         String orderId = json.optString("orderId");
         Charset charset = StandardCharsets.UTF_8;
         // An empty orderId becomes null, so the prefix check below is skipped and the purchase is
         // kept.
         if (TextUtils.isEmpty(orderId)) {
            orderId = null;
         }

         String expectedPrefix = new String(new byte[]{71, 80, 65, 46}, charset);
         String alternatePrefix = new String(new byte[]{49, 50, 57, 57, 57, 55}, charset);
         if (!TextUtils.isEmpty(orderId)) {
            orderId.getClass();
            // Purchases whose order ID matches neither prefix are skipped; the comparison is done
            // through StringsKt with false passed as its last argument.
            if (!StringsKt.startsWith(orderId, expectedPrefix, false) && !StringsKt.startsWith(orderId, alternatePrefix, false)) {
               Logger.warn("Got a purchase? {}", new Object[]{purchase});
               continue;
            }
         }

         ArrayList skus = new ArrayList();
         // The "productIds" array takes precedence over a single "productId"; with neither key, no
         // record is stored.
         if (json.has("productIds")) {
            JSONArray array = json.optJSONArray("productIds");
            if (array != null) {
               for(int i = 0; i < array.length(); ++i) {
                  skus.add(array.optString(i));
               }
            }
         } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
         }

         Iterator skuIterator = skus.iterator();

         while(skuIterator.hasNext()) {
            String sku = (String)skuIterator.next();
            // requireNonNull throws if an ID is null.
            PurchaseRecord record = new PurchaseRecord(Objects.requireNonNull(sku), purchase);
            Context context = AppContext.context;
            if (context == null) {
               AppLog.stateError("AppContext.get() should never return null");
               return;
            }

            // Records live in the private "purchases" preferences file under "foundPurchases" and
            // are read and rewritten once for each product ID.
            SharedPreferences prefs = context.getSharedPreferences("purchases", 0);
            ArrayList records = PurchaseStore.parse(prefs.getString("foundPurchases", (String)null));
            int index = 0;
            int count = records.size();

            // A record with the same product ID and the same keyOf value is replaced in place;
            // otherwise the new record is appended, so a purchase delivered twice does not
            // duplicate.
            while(true) {
               if (index >= count) {
                  records.add(record);
                  break;
               }

               PurchaseRecord existing = (PurchaseRecord)records.get(index);
               if (TextUtils.equals(existing.productId(), record.productId()) && TextUtils.equals(PurchaseRecord.keyOf(existing), PurchaseRecord.keyOf(record))) {
                  records.set(index, record);
                  break;
               }

               ++index;
            }

            GsonConfigBuilder gsonBuilder = new GsonConfigBuilder();
            gsonBuilder.excludeFieldsWithoutExpose();
            String serialized = gsonBuilder.create().toJson(records);
            prefs.edit().putString("foundPurchases", serialized).apply();
         }
      }

      // Entitlements are recomputed from every stored record, not just this batch, so earlier
      // purchases keep their flags.
      ArrayList purchaseResults = PurchaseStore.loadAll();
      refreshEntitlements(purchaseResults);
   }

   /**
    * Uses the second form's fields. A differing or first state replaces currentState, and a copy
    * of the listener set is handed to a notifier on the main thread. The copy is taken under the
    * lock, so the notifier iterates its own list.
    */
   public void updateState(Object state) {
      synchronized (this.lock) {
         Object current = this.currentState;
         if (current == null || !current.equals(state)) {
            this.currentState = state;
            List products = new ArrayList((LinkedHashSet)this.productCache);
            ((TaskExecutor)this.client).getMainThreadExecutor().execute(new ListenerNotifier(6, products, this));
         }
      }
   }

   /**
    * Both flags are cleared before the connection starts, so loads wait for the connection
    * callback to set them again.
    */
   public void reset() {
      ((AtomicBoolean)this.ready).set(false);
      ((AtomicBoolean)this.lock).set(false);
      BillingClient billingClient = (BillingClient)this.client;
      billingClient.startConnection(new RemoteEntryStore(this));
   }

   // Second form: keeps the application context, a plain lock object and a listener set.
   public BillingManager(Context context, TaskExecutor tasks) {
      // client holds the executor whose main-thread executor runs updateState's notifications, and
      // ready holds the application context.
      this.client = tasks;
      Context applicationContext = context.getApplicationContext();
      applicationContext.getClass();
      this.ready = applicationContext;
      this.lock = new Object();
      this.productCache = new LinkedHashSet();
   }

   public abstract Object getStateValue();

   public abstract void onStart();

   public abstract void onStop();
}

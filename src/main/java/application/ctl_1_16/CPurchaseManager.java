/*
 * Wraps the Play Billing client as a lazily created singleton that buys in-app and subscription
 * products, records which ones are owned, and tracks whether ads were removed. init must run
 * first: it builds the client and connects, and once setup reports OK it queries both product
 * types to set the two ad-removal flags. A purchase goes from buy, to a product-details query, to
 * a billing flow launched on the main activity. The store's answer arrives in the
 * updated-purchases listener, which marks the product in the shared settings.PURCHASINGS_INFO map,
 * reports to the finish callback and then acknowledges. Store ids are matched to map entries
 * through each entry's server_id, and the entry's key is the label reported to callers.
 */
package application.ctl_1_16;

import android.content.Context;

import application.ctl_1_16.utils.CLogManager;
import application.ctl_1_16.utils.ICustomEventListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CPurchaseManager {
	// "type" of a settings.PURCHASINGS_INFO entry
	public static final String PRODUCT_TYPE_DURABLE = BillingClient.ProductType.INAPP;
	public static final String PRODUCT_TYPE_SUBSCRIPTION = BillingClient.ProductType.SUBS;
	
	/**
	 * Created on the first getInstance call and kept afterwards, so its flags, current label and
	 * callback persist across purchases.
	 */
	private static CPurchaseManager instance;
	BillingClient billingClient;
	/**
	 * Receives a map with "label" and "success" for each finished or failed purchase; while it is
	 * null, results are dropped.
	 */
	ICustomEventListener _oFinishPurchaseCallback = null;
	
	private CTLMainActivity _oMainActivity;
	private Context _oContext;
	
	// SKU
	boolean _bAdsRemovedFromSubscription = false;
	/**
	 * Set independently by the subscription check, the in-app check and _setPurchased;
	 * userRemovedAds ORs them, so either source is enough.
	 */
	boolean _bAdsRemovedFromInApp = false;
	
	/**
	 * Set at the start of each buy and reported as "label" by _onFinishPurchaseCallback, so a
	 * later store update reports whichever product was bought last; null when no entry has that
	 * server_id.
	 */
	String _szCurrentLabel = null; // label of the product being bought
	
    /**
     * The billing client calls this for every purchase result it delivers; the work happens in
     * _onPurchasesUpdateListener.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			_onPurchasesUpdateListener( billingResult,  purchases);
        }
    };
	
	private CPurchaseManager(){}
	
    public static CPurchaseManager getInstance() {
	  if(instance == null) instance = new CPurchaseManager();
	  return instance;
    }
	
	/**
	 * Must run before any buy or check, because billingClient is only created here; the activity
	 * is later handed to launchBillingFlow and the context builds the client.
	 */
	public void init( CTLMainActivity oMainActivity , Context oContext){
		_oMainActivity = oMainActivity ; // per poter abilitare il purchase
		_oContext = oContext ; // per il billing
		_initializeBillingClient();
	}
	
	void _initializeBillingClient(){
        // Registering purchasesUpdatedListener here is the only way purchase results reach this
        // class.
        billingClient = BillingClient.newBuilder(_oContext)
            .setListener(purchasesUpdatedListener) 
			.enablePendingPurchases() // obbligatorio vedi doc
            .build();
	
		// The connection is asynchronous; the ad-removal check starts only after setup returns OK,
		// and a disconnection is only logged.
		billingClient.startConnection(new BillingClientStateListener() {
		    @Override
		    public void onBillingSetupFinished(BillingResult billingResult) {
		        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
		            CLogManager.getInstance().showLog("purchaser_log" , "The BillingClient is ready." );
					
					// Starts the subscription and in-app ownership queries, so userRemovedAds
					// stays false until their answers arrive.
					_checkForAdsRemoved();
					
		        }
		    }
		    @Override
		    public void onBillingServiceDisconnected() {
		        CLogManager.getInstance().showLog("purchaser_log" , "The BillingClient is onBillingServiceDisconnected." );
		    }
		});
	}
	
	// PRODUCTS -------------------------------------------------------------------------------------------------------
	void _queryForProducts(List<String> vSKUs ,String szTYPE , ICustomEventListener oCB ){
			// Every id gets the same product type, so one call covers a single type.
			List<QueryProductDetailsParams.Product> aQueryProduct = new ArrayList<>();
			for(String szSKU : vSKUs){
				QueryProductDetailsParams.Product oProductDetailsParams = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(szSKU)
                    .setProductType(szTYPE) 
                    .build();
				aQueryProduct.add( oProductDetailsParams );
			}
			
			CLogManager.getInstance().showLog("purchaser_log" , "showProductAvailable" );
		
			QueryProductDetailsParams queryProductDetailsParams =
		            QueryProductDetailsParams.newBuilder()
		                    .setProductList(aQueryProduct) 
		                    .build();
		
			// The response code is only logged; the callback receives the details list either way.
			billingClient.queryProductDetailsAsync(
				    queryProductDetailsParams,
				    new ProductDetailsResponseListener() {
				        @Override
				        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> aProductDetailsList) {
							if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
					            CLogManager.getInstance().showLog("purchaser_log" , "queryProductDetailsAsync OK" );
					        }else{
					            CLogManager.getInstance().showLog("purchaser_log" , "queryProductDetailsAsync ERROR" );
					        }
							
							if( oCB != null )oCB.call( aProductDetailsList);
				        }
				    }
				);	
		
		
			
		}
		
	// PURCHASE ---------------------------------------------------------------------------------------------
	
	// Buy InApp Item
	public void buyInApp(final String szItemID){
		_tryBuyItem(szItemID , BillingClient.ProductType.INAPP );
	}
	
	// Buy Subscription Item
	public void buySubscription(final String szItemID){
		_tryBuyItem(szItemID , BillingClient.ProductType.SUBS );
	}
	
	// 
	void _tryBuyItem(final String szItemID , String szINAPPorSUBS ){
		// Captured before the query so that failure reports also carry the label.
		_szCurrentLabel = _getLabel(szItemID);
		List<String> vSKUs = new ArrayList<String>() { { add(szItemID);  } }; // create a List with one element
		
		_queryForProducts( vSKUs , szINAPPorSUBS , new ICustomEventListener() {
			@Override
			public void call(Object oParams) {
				// Unchecked cast; the payload is the list passed straight from
				// queryProductDetailsAsync.
				List<ProductDetails> aProductDetailsList = (List<ProductDetails>)oParams;
				
				// An empty list ends the attempt with a false result; a non-empty list launches a
				// flow only for details whose id equals szItemID, and reports nothing if none
				// match.
				if( aProductDetailsList.size() > 0 ){
					for(ProductDetails oProductDetails: aProductDetailsList){
						CLogManager.getInstance().showLog("purchaser_log" , oProductDetails.getProductId() );
						if( oProductDetails.getProductId().equals(szItemID) )
							_purchase( oProductDetails );
					}
				}else{
					CLogManager.getInstance().showLog("purchaser_log" , "NO PRODUCTS AVAILABLE" );
					_onFinishPurchaseCallback(false);
				}
			}
		});
	}
	
	// LAUNCH THE BILLING FLOW -------------------------------------------------------
	void _purchase( ProductDetails oProductDetails ){
	    CLogManager.getInstance().showLog("purchaser_log" , "START PURCHASE FLOW" );
		try{
            
            // One ProductDetailsParams is built from the queried details, and the billing UI opens
            // over the activity stored by init.
            ImmutableList productDetailsParamsList =
                ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(oProductDetails)
						.setOfferToken("")
                        .build() );
			
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
			
			// Launch the billing flow
            billingClient.launchBillingFlow(_oMainActivity , billingFlowParams);
		}catch( Exception e){
			// An exception while building params or launching is logged and reported as a failed
			// purchase; the BillingResult returned by launchBillingFlow is not inspected.
			CLogManager.getInstance().showLog("purchaser_log" , e.getMessage() );
			_onFinishPurchaseCallback(false);
		}
	}
	
	// LISTENEER ------------------------------------------------------------------------------------------
	
	// Google Play calls PurchasesUpdatedListener.onPurchasesUpdated() when purchases are updated.
	public void _onPurchasesUpdateListener(BillingResult billingResult, List<Purchase> purchases) {
		CLogManager.getInstance().showLog("purchaser_log" , "onPurchasesUpdated" );
		
		// On OK each purchase goes through _handlePurchase, so a list of three purchases fires the
		// finish callback three times; any other code, such as a user cancel, reports one failure.
		if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
	        CLogManager.getInstance().showLog("purchaser_log" , "RESPONSE OK" );
			// now get the effectively item
			for (Purchase purchase : purchases){
			    _handlePurchase(purchase);
			 }
		}else{
	        CLogManager.getInstance().showLog("purchaser_log" , "RESPONSE ERROR" );
			_onFinishPurchaseCallback(false);
		}	
	}
	
	// OK FOR PURCHASE ---------------------------------------------------------
	void _handlePurchase(Purchase purchase) {
		CLogManager.getInstance().showLog("purchaser_log" , "_handlePurchase" );
        
        // Only the PURCHASED state delivers; other states, such as pending, report failure.
        // _setPurchased runs before the callback, so its handler already sees status "purchased"
        // and updated flags; the acknowledgement goes last and its outcome is only logged.
        if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ){
			CLogManager.getInstance().showLog("purchaser_log" , "Deliver item to user" );
			_setPurchased(purchase);
			_onFinishPurchaseCallback(true);
			_sendOKToGoogle(purchase);
        }else{
			_onFinishPurchaseCallback(false);
		}
	}
	
	// all products are durable or subscriptions: acknowledged, not consumed (a consumed one is no longer owned)
	void _sendOKToGoogle( Purchase purchase ){
		_subscribeOrDurableAcknowledge( purchase);
	}
	
	// TYPE COSUME // ITEM WHER USER CAN BUY IT MANY TIME--------------------------------------------------------------------------
	void _consumeAcknowledge( Purchase purchase){
        // Consuming releases ownership so the product can be bought again; the outcome is only
        // logged.
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
		
		ConsumeResponseListener listener = new ConsumeResponseListener() {
		    @Override
		    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
		            // Handle the success of the consume operation.
		            CLogManager.getInstance().showLog("purchaser_log" , "consume response OK" );
		        }else{
		            CLogManager.getInstance().showLog("purchaser_log" , "consume response ERROR" );
				}
		    }
		};
		
		billingClient.consumeAsync(consumeParams, listener);
	}
	
	// TYPE NON_CONSUMABLE (subscribes) // ITEM WHEN USER CAN BUY IT ONLY ONE TIME--------------------------------------------------------------------------
	// appena compro viene fatto l'aknowledge a google
	void _subscribeOrDurableAcknowledge( Purchase purchase){
		// only non isAcknowledged
		if (!purchase.isAcknowledged()) {
		  // Sent only for purchases not yet acknowledged, using the purchase token.
		  AcknowledgePurchaseParams acknowledgePurchaseParams =
		      AcknowledgePurchaseParams.newBuilder()
		          .setPurchaseToken(purchase.getPurchaseToken())
		          .build();
		  billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
				    CLogManager.getInstance().showLog("purchaser_log" , "subscribe or durable response OK" );
				}else{
				    CLogManager.getInstance().showLog("purchaser_log" , "subscribe or durable response ERROR" );
				}
			}
		  });
		}
	}
	
	// FETCH THE ITEM // per il Restore e per verificare che un item è presente ------------------------------------------------------------
	void _fetchPurchase(String szTYPE , ICustomEventListener oCB){
			    // Lists the purchases the store reports as owned for this type. The callback gets
			    // null on error and on an empty list, and the full list otherwise; each listed
			    // purchase also passes through _setPurchased, updating the map and flags.
			    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
			        .setProductType(szTYPE) 
			        .build();

				billingClient.queryPurchasesAsync(
				    queryPurchasesParams,
				    new PurchasesResponseListener() {
				        @Override
				        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> aPurchases) {
							List<Purchase> aResultValue = null ;
							if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
					            CLogManager.getInstance().showLog("purchaser_log" , "FETCH OK" );
								if( aPurchases.size() > 0 ) aResultValue = aPurchases ;
								// fill status and history of the products the store lists as owned
								for(Purchase oPurchase : aPurchases) _setPurchased(oPurchase);
							}else{
					            CLogManager.getInstance().showLog("purchaser_log" , "FETCH ERROR" );
					        }
							if( oCB != null)oCB.call( aResultValue);
				        }
				    }
				); 
	}
	
	/**
	 * Reports true if any owned purchase of this type lists szItemID among its products; a null
	 * list yields false.
	 */
	public void _checkItemPurchased(final String szItemID ,String szTYPE , ICustomEventListener oCB ){
		//
		_fetchPurchase( szTYPE, new ICustomEventListener() {
			@Override
			public void call(Object oParams) {
				boolean bIsPurchased = false;
				List<Purchase> aPurchases = (List<Purchase>)oParams;
				
				if( aPurchases != null ){
					for(Purchase oPurchase : aPurchases){
						for( String productId : oPurchase.getProducts()){
							if( productId.equals(szItemID)) bIsPurchased = true;
						}
					}
				}
				
				if( oCB != null ) oCB.call(bIsPurchased);
			}
		});
	}
	
	// CHECK FOR ADS REMOVED (SUBSCRIPTION AND IN APP)-----------------------------------------------------------------------------------
	void _checkForAdsRemoved(){
		// A label missing from the map gives a null id, and productId.equals(null) is false, so
		// that check reports false.
		final String szSubscriptionID = _getServerID(settings.LABEL_REMOVE_ADS_SUBSCRIPTION);
		final String szInAppID = _getServerID(settings.LABEL_REMOVE_ADS_DURABLE);
		_checkItemPurchased(szSubscriptionID , BillingClient.ProductType.SUBS , 
					new ICustomEventListener(){
						public void call(Object oParams){
							boolean bValue = (boolean)oParams ;
					        CLogManager.getInstance().showLog("purchaser_log" , szSubscriptionID + ":" + bValue );
							
							// Assigns rather than ORs, so the latest answer replaces a value set
							// earlier by _setPurchased.
							_bAdsRemovedFromSubscription = bValue ;
						}
		});
		
		_checkItemPurchased(szInAppID , BillingClient.ProductType.INAPP , 
					new ICustomEventListener(){
						public void call(Object oParams){
							boolean bValue = (boolean)oParams ;
					        CLogManager.getInstance().showLog("purchaser_log" , szInAppID + ":" + bValue );
							_bAdsRemovedFromInApp = bValue ;
						}
		});
	}
	public boolean userRemovedAds(){
		// For example, a lapsed subscription with the durable product still owned gives true.
		return _bAdsRemovedFromSubscription || _bAdsRemovedFromInApp ;
	}
	
	// PURCHASINGS INFO (label -> server_id, type, status, history) -----------------------------------------------------
	// mark the products of the purchase as purchased (and the ads as removed for the ads-free ones)
	void _setPurchased(Purchase purchase){
		// A purchase may hold several products; each id with a matching entry is updated, and ids
		// without one are skipped.
		for( String productId : purchase.getProducts()){
			String szLabel = _getLabel(productId);
			if( szLabel == null ) continue;
			// The label came from the map's keys, and the cast expects each value to be a
			// HashMap<String, Object>.
			HashMap<String, Object> oInfo = (HashMap<String, Object>)settings.PURCHASINGS_INFO.get(szLabel);
			oInfo.put("status", "purchased");
			// Keeps the store's raw JSON of the latest purchase, replacing any earlier one.
			oInfo.put("history", purchase.getOriginalJson());
			if( szLabel.equals(settings.LABEL_REMOVE_ADS_DURABLE) ) _bAdsRemovedFromInApp = true;
			if( szLabel.equals(settings.LABEL_REMOVE_ADS_SUBSCRIPTION) ) _bAdsRemovedFromSubscription = true;
		}
	}
	
	// label (the key itself) of the product with that server_id, null if none
	String _getLabel(String szServerID){
		// Linear scan in the map's iteration order; the first entry whose server_id equals
		// szServerID wins, and szServerID must not be null.
		for( String szLabel : settings.PURCHASINGS_INFO.keySet()){
			if( szServerID.equals(((HashMap<String, Object>)settings.PURCHASINGS_INFO.get(szLabel)).get("server_id")) ) return szLabel;
		}
		return null;
	}
	
	// server_id of the product with that label, null if none
	String _getServerID(String szLabel){
		HashMap<String, Object> oInfo = (HashMap<String, Object>)settings.PURCHASINGS_INFO.get(szLabel);
		return oInfo == null ? null : (String)oInfo.get("server_id");
	}
	
	// null when no product is configured
	public HashMap<String, Object> getPurchaseInfo(){
		// Returns the live shared map, so changes a caller makes are seen by the lookups here.
		if( settings.PURCHASINGS_INFO.isEmpty() ) return null;
		return settings.PURCHASINGS_INFO;
	}
	
	//CALBACKS -----------------------------------------------------------------------------------------------
	public void setFinishPurchaseCallback( ICustomEventListener oCB ){
		_oFinishPurchaseCallback = oCB ;
	}
	void _onFinishPurchaseCallback( boolean bResult ){
		// Built fresh for each call; "label" can be null when the product id matched no entry.
		HashMap<String, Object> oResult = new HashMap<String, Object>();
		oResult.put("label", _szCurrentLabel);
		oResult.put("success", bResult);
		if( _oFinishPurchaseCallback != null ) _oFinishPurchaseCallback.call(oResult);
	}
}

package com.skplanet.sdk.o2o.service.view;

import android.graphics.Bitmap;

import com.skplanet.sdk.o2o.core.O2OProperties;
import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.loader.BenefitLoadFailureException;
import com.skplanet.sdk.o2o.core.loader.BenefitLoader;
import com.skplanet.sdk.o2o.core.loader.DefaultBenefitLoader;
import com.skplanet.sdk.o2o.core.loader.LoadListener;
import com.skplanet.sdk.o2o.core.loader.LoadParameter;
import com.skplanet.sdk.o2o.core.model.Benefit;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.core.support.cache.DefaultCacheManager;
import com.skplanet.sdk.o2o.core.support.concurrent.SDKExecutors;
import com.skplanet.sdk.o2o.core.support.delivery.DefaultDeliveryResponseExtractor;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryCommunicator;
import com.skplanet.sdk.o2o.service.view.support.BenefitImageLoadListener;
import com.skplanet.sdk.o2o.service.view.support.BenefitImageLoader;

import java.util.List;

/**
 * O2OBenefitView 객체의 컨텐츠 로딩을 위한 싱글턴 클래스
 * {@link BenefitLoader} 사용자의 입장에서는 콜백 방식으로 처리를 하지만 <br/>
 * O2OBenefitView 위젯 객체에게는 Handler을 이용해 메시지를 전달하여 후속 처리를 담당한다. <br/>
 * {@link #load(O2OBenefitViewProperties, O2OBenefitView.BenefitViewContentLoadHandler)} 는
 * BenefitLoader에서 로딩된 BenefitInventoryGroup에 대해 매개변수로 받은 Property에 대응하는 BenefitInventory만 취급한다.<br/>
 * 
 */
class O2OBenefitViewContentLoader {
	
	/** 기본 Properties. */
	private O2OProperties properties;
	
	/** 로딩에 필요한 BenefitLoader 객체 */
	private BenefitLoader benefitLoader;
	
	/** 로딩에 필요한 BenefitImageLoader 객체. */
	private BenefitImageLoader benefitImageLoader;
	
	/** The unique instance. */
	private static O2OBenefitViewContentLoader uniqueInstance = null;
	
	/**
	 * Instantiates a new benefit view content loader.
	 *
	 * @param properties O2OProperties
	 * @param benefitLoader  BenefitLoader
	 * @param benefitImageLoader BenefitImageLoader
	 */
	private O2OBenefitViewContentLoader(
			O2OProperties properties,
			BenefitLoader benefitLoader,
			BenefitImageLoader benefitImageLoader) {
		// One loader and one image loader are shared by every O2OBenefitView through the
		// singleton.
		this.properties = properties;
		this.benefitLoader = benefitLoader;
		this.benefitImageLoader = benefitImageLoader;
	}
	
	/**
	 * Benefit Load Method
	 * 
	 * @param viewProperties the view properties
	 * @param handler the handler
	 */
	public void load(final O2OBenefitViewProperties viewProperties, final O2OBenefitView.BenefitViewContentLoadHandler handler) {
		loadView(viewProperties, handler, false);
	}
	
	/**
	 * Benefit Refresh Method
	 *
	 * @param viewProperties the view properties
	 * @param handler the handler
	 */
	public void refresh(final O2OBenefitViewProperties viewProperties, final O2OBenefitView.BenefitViewContentLoadHandler handler) {
		loadView(viewProperties, handler, true);
	}
	
	/**
	 * Benefit Load 없이 바로 Draw(그리는 것)
	 * 
	 * @param handler BenefitViewHandler
	 * @param benefitInventory Loading 된 BenefitInventory
	 * 			Adapter를 이용해 화면에 그릴 때 
	 */
	public void draw(final O2OBenefitView.BenefitViewContentLoadHandler handler, BenefitInventory benefitInventory) {
		drawView(handler,benefitInventory);
	}
	
	/**
	 * Loads the.
	 * 
	 * @param viewProperties the view properties
	 * @param handler the handler
	 * @param reload the reload
	 */
	void loadView(final O2OBenefitViewProperties viewProperties, 
				  final O2OBenefitView.BenefitViewContentLoadHandler handler,
				  boolean reload) {
		// The same group id is sent for every view. Each view then picks its own inventory out of
		// the shared group response.
		final LoadParameter loadParameter = new LoadParameter(viewProperties.getGroupId(), viewProperties.getExtraParams());
		LoadListener listener = new LoadListener() {
			
			@Override
			public void onSuccess(BenefitInventoryGroup response) {
				final BenefitInventory selectedInventory = findBenefitInventory(response, viewProperties.getInventoryId());
				// A group that has no inventory with this view's id is reported as an empty-result
				// failure, not as a success.
				if(selectedInventory == null) {
					SDKException e = new BenefitLoadFailureException.BenefitLoadEmptyResultException("요청한 BenefitInventory는 없습니다.");
					handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_FAILURE, e));
					return;
				}
				// The inventory message is posted before the image load starts. Messages to one
				// handler are handled in order, so the content view exists before any image
				// arrives.
				handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_SUCCESS_BENEFITINVENTORY, selectedInventory));
				// Each image callback carries its own benefit, and every call becomes a separate
				// message.
				benefitImageLoader.load(selectedInventory, new BenefitImageLoadListener() {

					@Override
					public void onSuccess(Benefit benefit, Bitmap image) {
						handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_SUCCESS_BENEFITIMAGE, new Object[]{benefit, image}));
					}

					@Override
					public void onFailure(Benefit benefit, Throwable t) {
						// An image failure goes through the same failure message as a load
						// failure. The view drops its content and shows the placeholder again,
						// even though the inventory loaded.
						SDKException e = new BenefitImageLoadFailureException(t);
						handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_FAILURE, e));
					}
				});
			}

			@Override
			public void onFailure(SDKException e) {
				handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_FAILURE, e));
			}
		};
		// The reload flag alone picks refresh over load. The listener and parameters are the same
		// either way.
		if(reload) {
			benefitLoader.refresh(loadParameter, listener);
		} else {
			benefitLoader.load(loadParameter, listener);
		}
	}
	
	/**
	 * Draw BenefitViewContentLoader
	 * (BenefitLoader없이 바로 그리는 Method)
	 * 
	 * @param handler the handler
	 * @param benefitInventory BenefitInventory
	 */
	void drawView(final O2OBenefitView.BenefitViewContentLoadHandler handler, final BenefitInventory benefitInventory) {
		// A null inventory is reported the same way as an inventory id missing from a loaded
		// group.
		if (benefitInventory == null) {
			SDKException e = new BenefitLoadFailureException.BenefitLoadEmptyResultException("요청한 BenefitInventory는 없습니다.");
			handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_FAILURE, e));
			return;
		}

		handler.sendMessage(handler.obtainMessage(O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_SUCCESS_BENEFITINVENTORY, benefitInventory));
		benefitImageLoader.load(benefitInventory, new BenefitImageLoadListener() {

			@Override
			public void onSuccess(Benefit benefit, Bitmap image) {
				handler.sendMessage(handler.obtainMessage(
						O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_SUCCESS_BENEFITIMAGE,
						new Object[] {benefit,image}));
			}

			@Override
			public void onFailure(Benefit benefit, Throwable t) {
				SDKException e = new BenefitImageLoadFailureException(t);
				handler.sendMessage(handler.obtainMessage(
						O2OBenefitView.BenefitViewContentLoadHandler.WHAT_ON_LOAD_FAILURE, e));
			}
		});
	}
	
	/**
	 * Find benefit inventory.
	 * 
	 * @param group the group
	 * @param inventoryId the inventory id
	 * @return the benefit inventory
	 */
	private BenefitInventory findBenefitInventory(BenefitInventoryGroup group, String inventoryId) {
		// The first inventory with an equal id wins. A null inventoryId never matches, so null is
		// returned.
		List<BenefitInventory> inventories = group.getInventories();
		for (BenefitInventory inventory : inventories) {
			if(inventory.getId().equals(inventoryId)) {
				return inventory;
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the single instance of BenefitViewContentLoader.
	 * 
	 * @return single instance of BenefitViewContentLoader
	 */
	public static O2OBenefitViewContentLoader getInstance() {
		//SDK 설정값 확인
		if(!O2OSDK.checkProperties())
			return null;
		
		//고유 객체 	
		if (uniqueInstance == null) {
			// Double-checked: the SDK-properties check runs on every call, but construction
			// happens at most once under the class lock.
			synchronized (O2OBenefitViewContentLoader.class) {
				if (uniqueInstance == null) {
					//Properties
					O2OProperties properties = O2OSDK.getProperties();
					//DeliveryCommunicator - Response Extracter
					DeliveryCommunicator deliveryCommunicator = new DeliveryCommunicator(
							properties,
							DefaultDeliveryResponseExtractor.EXTRACTOR);
					//CacheManager
					DefaultCacheManager cacheManager = DefaultCacheManager.getInstance(properties.getApplicationContext());
					//BenefitLoader
					DefaultBenefitLoader benefitLoader = new DefaultBenefitLoader(
							properties,
							SDKExecutors.serverProcessing(),
							deliveryCommunicator,
							cacheManager);
					//BenefitImageLoader 
					BenefitImageLoader benefitImageLoader = new BenefitImageLoader(
							SDKExecutors.imageProcessing(),
							cacheManager);
					// The executors and the cache manager are set at first creation and kept for
					// the life of the process.
					uniqueInstance = new O2OBenefitViewContentLoader(properties, benefitLoader, benefitImageLoader);
				}
			}
		}
		
		return uniqueInstance;
	}
}

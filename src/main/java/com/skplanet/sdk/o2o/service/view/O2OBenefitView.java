package com.skplanet.sdk.o2o.service.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.model.Benefit;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.ExceptionHandler;
import com.skplanet.sdk.o2o.core.support.ImageLoadOperation;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.RakeExceptionHandler;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.core.support.concurrent.ListenableFutureCallback;
import com.skplanet.sdk.o2o.core.support.concurrent.SDKExecutors;
import com.skplanet.sdk.o2o.service.view.content.BenefitContentViewConfigurer;
import com.skplanet.sdk.o2o.service.view.content.BenefitContentViewContext;
import com.skplanet.sdk.o2o.service.view.content.BenefitContentViewFactory;
import com.skplanet.sdk.o2o.service.view.support.ActivityOverCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * SK Open Mobile의 Benefit을 보여주는 위젯입니다.<br>
 * <p>
 * 위젯의 기본적인 사용 방법은 다음과 같습니다. 
 * 개발자 또는 기획자가 <code>정의한 Benefit이 노출될 영역</code>에 다음과 같이 layout.xml에 기록을 합니다.<br>
 * 
 * <pre class="prettyprint">{@code
 * <com.skplanet.sdk.o2o.service.view.O2OBenefitView
 *         xmlns:skpo="http://schemas.android.com/apk/res-auto"
 *         android:id="@+id/benefitview"
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         skpo:BenefitGroupId="CHRISTMAS_AR" />}
 * 			</pre>
 * 
 * Size(Width, Height) 속성의 기본값(match_parent, match_parent)은 Benefit View를 위한 적절한 크기가 아닙니다.<br>
 * match_parent는 부모 영역에 가득 채우는 의미이기 때문에 크기 속성값을 <code><b>wrap_content</b></code>로 변경하거나, 구체적인 값으로 변경하는 것을 권장합니다.
 * BenefitView를 사용하기 위해서는 반드시 BenefitGroupId를 입력해 주어야 하며,<br> BenefitGroupId를 생략하거나, 올바른 값이 입력되지 않았을 경우에는 Benefit이 표시되지 않아야 합니다.<br>
 * <code>layout.xml</code>에 입력한 후 다음과 같이 코드로 해당 객체에 <code>{@link #load()}</code>를 호출하면 됩니다. 
 * {@link #load()} 호출 시 SDK 설정값과 매칭되어 Benefit을 조회하고 화면상에 표시합니다.
 * <pre class="prettyprint">{@code
 * O2OBenefitView benefitView =  (O2OBenefitView) findViewById(R.id.benefitview);
 * benefitView.load();}
 * </pre>
 * 
 * Benefit 로딩이 완료되면 Benefit View에 표시되거나 필요 시 {@link #setOnClickListener(android.view.View.OnClickListener)}를 사용해 Benefit View를 선택(Touch)한 것을 감지할 수 있습니다.
 * Benefit은 다양한 형태로 표현될 수 있는데 이미지형(배너, 아이콘) 또는 이미지와 텍스트를 같이 표현해 주는 복합형이 있습니다. 
 * 확장적인 Benefit 사용자 경험을 위해 SDK를 사용하는 개발자 또는 기획자에 의해 호출되는 {@link #setOnClickListener(android.view.View.OnClickListener)} 콜백 메서드에<br>
 * 랜딩 페이지를 위한 Action이 제공되지 않도록 정책을 구성할 수도 있습니다.<br>
 * 따라서 이러한 경우를 대비해 {@link #setOnClickListener(android.view.View.OnClickListener)}도 개발자 또는 기획자가 원한다면 설정할 수 있게 해 줍니다.
 * </p>
 * 
 * @see BenefitContentViewContext#setOnClickListener(android.view.View.OnClickListener)
 * 
 */
public class O2OBenefitView extends RelativeLayout {
	
	/** 
	 * BenefitContentView 캐쉬 컨테이너
	 * 캐쉬의 Key는 DisplayType으로 한다.
	 */
	private Map<String, BenefitContentViewContext> contentViewCaches = new HashMap<String, BenefitContentViewContext>();
	
	/** 위젯의 속성값 객체 */
	private O2OBenefitViewProperties viewProperties;
	private O2OBenefitViewContentLoader viewContentLoader;
	
	/** 
	 * Benefit Loading 시 Thread Handler 클래스 
	 * BenefitLoader의 로딩 성공/실패 여부를 기반으로 
	 * 조건적인 메서드 호출이 일어날 수 있도록 구성 
	 */
	private BenefitViewContentLoadHandler contentViewHandler = new BenefitViewContentLoadHandler();
	
	/** 핸들러 */
	private ExceptionHandler exceptionHandler;

	/** BenefitView 를 구성하기 위해서 필요한 객체 */
	private BenefitContentViewConfigurer contentViewConfigurer = new DefaultBenefitContentViewConfigurer();
	
	/** The benefit view load listener. */
	private BenefitViewLoadListener benefitViewLoadListener = null;
	
	/** The on click listener. */
	private OnClickListener contentViewOnClickListener = new OpenMobileWebClickListener();

	/** 위젯의 기본 이미지 */
	private ImageView placeHolderView;
	
	/** 현재 표시 중인 BenefitContentView 컨텍스트 */
	private BenefitContentViewContext currentContentViewContext = null;

	/**
	 * 위젯 클래스 생성자
	 * 
	 * @param context the context
	 * @param viewProperties O2OBenefitViewProperties
	 */
	public O2OBenefitView(Context context, O2OBenefitViewProperties viewProperties) {
		// Android requires the View constructor to run first. initialize() then needs
		// getContext().
		super(context);
		this.initialize(context, viewProperties);
	}

	/**
	 * 위젯 클래스 생성자
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 */
	public O2OBenefitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize(context, attrs);
	}

	/**
	 * 위젯 클래스 생성자
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public O2OBenefitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize(context, attrs);
	}

	/**
	 * 위젯 클래스 생성자
	 * BenefitAdapter를 사용할 경우 생성자
	 *
	 * @param context the context
	 * @param benefitViewProperties the benefit view properties
	 * @param benefitInventoryGroup the benefit inventory group
	 */
	public O2OBenefitView(Context context, O2OBenefitViewProperties benefitViewProperties, BenefitInventoryGroup benefitInventoryGroup) {
		super(context);
		this.initialize(context, benefitViewProperties);
		
		// Only inventories whose id equals the properties' inventory id are drawn. Each match
		// sends its own set of handler messages.
		viewContentLoader = O2OBenefitViewContentLoader.getInstance();
		for (BenefitInventory benefitInventory : benefitInventoryGroup.getInventories()) {
			if (benefitInventory.getId().equals(benefitViewProperties.getInventoryId())) {
				viewContentLoader.draw(contentViewHandler, benefitInventory);
			}
		}
	}

	/**
	 * 위젯 클래스 생성자
	 * BenefitAdapter를 사용할 경우 생성자
	 *
	 * @param context the context
	 * @param benefitViewProperties the benefit view properties
	 * @param benefitInventory the benefit inventory
	 * 
	 */
	public O2OBenefitView(Context context, O2OBenefitViewProperties benefitViewProperties, BenefitInventory benefitInventory) {
		super(context);
		this.initialize(context, benefitViewProperties);
		
		viewContentLoader = O2OBenefitViewContentLoader.getInstance();
		// The inventory is already known, so no server load happens. drawView posts its results
		// straight to this view's handler.
		viewContentLoader.draw(contentViewHandler, benefitInventory);
	}

	/**
	 * Initialize.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	private void initialize(Context context, AttributeSet attrs) {
		this.initialize(context, new O2OBenefitViewProperties(context, attrs));
	}

	/**
	 * Initialize.
	 * 
	 * @param context the context
	 * @param viewProperties the view properties
	 */
	private void initialize(final Context context, final O2OBenefitViewProperties viewProperties) {
		// exceptionHandler is assigned before anything below can throw, so the catch block can
		// always use it.
		try {
			this.viewProperties = viewProperties;
			this.exceptionHandler = new RakeExceptionHandler(O2OSDK.getProperties());
			
			// Place Holder View 추가
			placeHolderView = new ImageView(this.getContext());
			placeHolderView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			placeHolderView.setImageBitmap(Resources.noImage());
			placeHolderView.setBackgroundColor(Color.TRANSPARENT);
			
			// Activity 객체 저장
			this.viewProperties.setTopActivityMemoryAddress(new ActivityOverCheck(context).getOverView());
			
			// The placeholder is the only child until a load succeeds. onLoadSuccess then swaps it
			// out for the content view.
			this.addView(placeHolderView);
			
			//BenefitLayoutParams가 널이 아닐경우 넣어주자
			if (this.getBenefitLayoutParams() != null) {
				this.setLayoutParams(this.getBenefitLayoutParams());
			}
		} catch (Exception e) {
			this.exceptionHandler.handle(e);
		}
	}

	/**
	 * Gets the content view context.
	 * 
	 * @param benefitInventory
	 *            the benefit inventory
	 * @return the content view context
	 */
	protected BenefitContentViewContext getContentViewContext(BenefitInventory benefitInventory) {
		// A cache miss builds a new context and gives it the click listener in effect at that
		// moment.
		BenefitContentViewContext contentViewContext = contentViewCaches.get(benefitInventory.getDisplayType());
		if(contentViewContext == null) {
			contentViewContext = BenefitContentViewFactory.newContentView(this, contentViewConfigurer, benefitInventory);
			contentViewContext.setOnClickListener(contentViewOnClickListener);
			contentViewCaches.put(benefitInventory.getDisplayType(), contentViewContext);
		}
		return contentViewContext;
	}

	/**
	 * 로딩 성공 시 - 먼저 성공한다.
	 * 
	 * @param inventory the inventory
	 */
	protected void onLoadSuccess(final BenefitInventory inventory) {
		// The inventory message always arrives before any image message for it. Image messages
		// need this context to exist.
		currentContentViewContext = getContentViewContext(inventory);
		currentContentViewContext.onLoadSuccess(inventory);
		// All children are removed, including the placeholder, before the content view is added.
		this.removeAllViews();
		this.addView(currentContentViewContext.getContentView());
		if(benefitViewLoadListener != null) {
			benefitViewLoadListener.onSuccess(inventory);
		}
	}
	
	/**
	 * 로딩 성공 시 - 이후에 동작한다
	 * 
	 * @param benefit the benefit
	 * @param image the image
	 */
	protected void onLoadSuccess(final Benefit benefit, final Bitmap image) {
		// Image results that arrive after a failure, or before any inventory, are dropped because
		// no context is current.
		if(currentContentViewContext != null) {
			currentContentViewContext.onLoadSuccess(benefit, image);
		}
	}

	/**
	 * 로딩 실패 시
	 * 
	 * @param exception
	 *            the exception
	 */
	protected void onLoadFailure(SDKException exception) {
		if(currentContentViewContext != null) {
			currentContentViewContext.onLoadFailure(exception);
		}
		// Clearing the context here makes any later image messages from the same load no-ops.
		currentContentViewContext = null;
		this.removeAllViews();
		this.addView(placeHolderView);
		exceptionHandler.handle(exception);
        if (benefitViewLoadListener != null) {
            // The placeholder view is handed to the listener so the caller can change what it
            // shows after a failure.
            benefitViewLoadListener.onFailure(exception, placeHolderView);
        }
	}

	/**
	 * 기본 이미지 정의를 위한 메서드
	 * 
	 * @param resourceId the new place holder image resource
	 */
	public void setPlaceHolderImageResource(int resourceId) {
		placeHolderView.setImageResource(resourceId);
	}

	/**
	 * 기본 이미지 정의를 위한 메서드
	 * 
	 * @param drawable the new place holder drawable
	 */
	public void setPlaceHolderDrawable(Drawable drawable) {
		placeHolderView.setImageDrawable(drawable);
	}

	/**
	 * 기본 이미지 정의를 위한 메서드
	 * 
	 * @param bitmap the new place holder image bitmap
	 */
	public void setPlaceHolderImageBitmap(Bitmap bitmap) {
		placeHolderView.setImageBitmap(bitmap);
	}

	/**
	 * 기본 이미지 정의를 위한 메서드
	 * 
	 * @param url the new place holder image url
	 */
	public void setPlaceHolderImageURL(String url) {
		try {
			// The image is fetched on the image-processing executor.
			SDKExecutors.imageProcessing().submitListenable(new ImageLoadOperation(url)).addCallback(new ListenableFutureCallback<Bitmap>() {

				@Override
				public void onSuccess(Bitmap result) {
					placeHolderView.setImageBitmap(result);
				}

				// On failure the placeholder keeps whatever image it already had.
				@Override
				public void onFailure(Throwable t) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the content view configurer.
	 * 
	 * @return the contentViewConfigurer
	 */
	public BenefitContentViewConfigurer getContentViewConfigurer() {
		return contentViewConfigurer;
	}

	/**
	 * Sets the content view configurer.
	 * 
	 * @param contentViewConfigurer the contentViewConfigurer to set
	 */
	public void setContentViewConfigurer(BenefitContentViewConfigurer contentViewConfigurer) {
		this.contentViewConfigurer = contentViewConfigurer;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#setOnClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		try {
			// The listener is stored for contexts created later, and also applied to the one now
			// shown.
			contentViewOnClickListener = l;
			if(currentContentViewContext != null) {
				currentContentViewContext.setOnClickListener(l);
			}
		} catch (Exception e) {
			exceptionHandler.handle(e);
		}
	}

	/**
	 * Sets the benefit load listener.
	 * 
	 * @param listener the new benefit view load listener
	 */
	public void setBenefitViewLoadListener(BenefitViewLoadListener listener) {
		this.benefitViewLoadListener = listener;
	}

	/**
	 * load() 함수를 이용하여 로딩이 시작된다.
	 */
	public void load() {
		this.load(new HashMap<String, String>());
	}

	/**
	 * load() 함수를 이용하여 로딩이 시작된다.
	 * 
	 * @param extraParams the extra params
	 */
	public void load(Map<String, String> extraParams) {
		try {

			// The extra params replace any earlier ones. load() with no arguments therefore clears
			// them to an empty map.
			this.viewProperties.setExtraParams(extraParams);
			// The top-activity address is captured again on every load.
			this.viewProperties.setTopActivityMemoryAddress(new ActivityOverCheck(O2OSDK.getProperties().getApplicationContext()).getOverView());
			
			// GetInstance
			this.viewContentLoader = O2OBenefitViewContentLoader.getInstance();

			//ViewContentLoader 널 체크
			if (this.viewContentLoader != null) {
				//ViewContentLoader 로딩 반응 형태 받는다. (Response 형식)
				viewContentLoader.load(this.viewProperties, contentViewHandler);
			}
		} catch (Exception e) {
			this.exceptionHandler.handle(e);
		}
	}

	/**
	 * Benefit 갱신을 위한 Refresh 함수 
	 */
	public void refresh() {
		this.refresh(new HashMap<String, String>());
	}

	/**
	 * Benefit 갱신을 위한 Refresh 함수
	 * 
	 * @param extraParams the extra params
	 */
	public void refresh(Map<String, String> extraParams) {
		try {
			this.viewProperties.setExtraParams(extraParams);

			//GetInstance
			this.viewContentLoader = O2OBenefitViewContentLoader.getInstance();
			
			if(this.viewContentLoader != null) {
				//ViewContentLoader 로딩 반응 형태 받는다. (Response 형식)
				this.viewContentLoader.refresh(this.viewProperties, this.contentViewHandler);
			}
		} catch (Exception e) {
			this.exceptionHandler.handle(e);
		}
	}

	/**
	 * Gets the content view handler.
	 * 
	 * @return the content view handler
	 */
	protected BenefitViewContentLoadHandler getContentViewHandler() {
		return contentViewHandler;
	}
	
	/**
	 * 로딩된 Benefit View의 파라메터를 가져온다.
	 * 
	 * @return the benefit layout params
	 */
	public ViewGroup.LayoutParams getBenefitLayoutParams() {
		return this.viewProperties.getLayoutParams();
	}
	
	/*
	 * 현재 위젯의 파라메터를 가져온다.
	 * Benefit Layout Param과 다르다.
	 * (non-Javadoc)
	 * @see android.view.View#getLayoutParams()
	 */
	@Override
	public android.view.ViewGroup.LayoutParams getLayoutParams() {
		return super.getLayoutParams();
	}

	/**
	 * Gets the benefit view properties.
	 * 
	 * @return the viewProperties
	 */
	public O2OBenefitViewProperties getViewProperties() {
		return viewProperties;
	}

	/**
	 * Sets the benefit view properties.
	 * 
	 * @param viewProperties the viewProperties to set
	 */
	public void setViewProperties(O2OBenefitViewProperties viewProperties) {
		this.viewProperties = viewProperties;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#setLayoutParams(android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// The params are also saved in the view properties, so getBenefitLayoutParams returns what
		// was last set here.
		this.viewProperties.setLayoutParams(params);
	}

	/**
	 * The Interface BenefitViewLoadListener.
	 */
	public static interface BenefitViewLoadListener {
		
		/**
		 * On success.
		 * 
		 * @param benefitInventory BenefitInventory
		 */
		public void onSuccess(BenefitInventory benefitInventory);
		
		/**
		 * On failure.
		 * 
		 * @param e the Exception
		 * @param imageView the ImageView
		 */
		public void onFailure(SDKException e, ImageView imageView);
		
	}
	
	/**
	 * 기본 BenefitContentViewConfigurer
	 * 
	 */
	class DefaultBenefitContentViewConfigurer implements BenefitContentViewConfigurer {
	}
	
	/**
	 * This is the default click behaviour. A benefit click opens the web-view activity named in
	 * the view properties.
	 */
	class OpenMobileWebClickListener extends BenefitContentViewContext.OnBenefitClickListener implements View.OnClickListener {
		
		/* 
		 * (non-Javadoc)
		 * @see com.skplanet.sdk.o2o.service.view.content.BenefitContentViewContext.OnBenefitClickListener#onClick(com.skplanet.sdk.o2o.core.model.Benefit)
		 */
		@Override
		public void onClick(Benefit benefit) {
			try {
				LogUtil.d("ActionUrl[" + benefit.getActionUrl() + "]을 사용해 MobileWeb을 엽니다.");
				
				Intent intent = new Intent(O2OBenefitView.this.getContext(), O2OBenefitView.this.getViewProperties().getWebViewActivity());
				// NEW_TASK is needed because the context used to start the activity may not be an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The target activity reads the action URL from the "url" extra.
				intent.putExtra("url", benefit.getActionUrl());
				O2OBenefitView.this.getContext().startActivity(intent);
			} catch (Exception e) {
				exceptionHandler.handle(e);
			}
		}
		
	}

	/**
	 * BenefitInventory이 담을 수 있는 메세지 객체 
	 * - BenefitLoad로부터 성공 결과를 받았을 때 
	 * - BenefitInventory에 존재하는 Benefit 리스트의 이미지를 Loading 했을 때 
	 * 위의 2가지 경우를 모두 동일하게 처리 
	 */
	class BenefitViewContentLoadHandler extends Handler {
		
		/** The Constant WHAT_ON_LOAD_SUCCESS_BENEFITINVENTORY. */
		static final int WHAT_ON_LOAD_SUCCESS_BENEFITINVENTORY = 100;
		
		/** The Constant WHAT_ON_LOAD_SUCCESS_BENEFITIMAGE. */
		static final int WHAT_ON_LOAD_SUCCESS_BENEFITIMAGE = 200;
		
		/** The Constant WHAT_ON_LOAD_FAILURE. */
		static final int WHAT_ON_LOAD_FAILURE = 999;

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// The type of msg.obj is fixed by msg.what. INVENTORY carries a BenefitInventory,
			// IMAGE carries Object[]{Benefit, Bitmap}, and FAILURE carries an SDKException.
			// Unknown codes are ignored.
			switch (msg.what) {
				case WHAT_ON_LOAD_SUCCESS_BENEFITINVENTORY: {
					onLoadSuccess((BenefitInventory)msg.obj);
					break;
				}
				case WHAT_ON_LOAD_SUCCESS_BENEFITIMAGE: {
					Object[] datas = (Object[]) msg.obj;
					onLoadSuccess((Benefit) datas[0], (Bitmap) datas[1]);
					break;
				}
				case WHAT_ON_LOAD_FAILURE: {
					onLoadFailure((SDKException)msg.obj);
					break;
				}
			}

		}
		
	}

}

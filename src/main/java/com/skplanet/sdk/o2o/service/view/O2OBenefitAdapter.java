package com.skplanet.sdk.o2o.service.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.cache.DefaultCacheManager;
import com.skplanet.sdk.o2o.core.support.concurrent.SDKExecutors;
import com.skplanet.sdk.o2o.service.view.support.BenefitImageLoader;
import com.skplanet.sdk.o2o.service.view.support.PxDp;

import java.util.ArrayList;
import java.util.List;

/**
 * SK Open Mobile의 Benefit을 AbsListView(ListView, GridView) 등에서
 * BaseAdapter를 이용해 보여줄 때 사용하는 Adapter 클래스입니다.<br>
 * 사용자는 Benefit이 표시될 위젯 {@link O2OBenefitView}의 그룹 ID(groupId)를 클래스 생성자에 넘겨주어
 * 해당 위젯을 출력할 수 있습니다.<br>
 * 
 */
public class O2OBenefitAdapter extends BaseAdapter {

	/**
	 * Only a GridView shifts positions; any other view gives a column offset of 0.
	 */
	private View view;
	private String groupId;
	private BenefitImageLoader benefitImageLoader;
	
	private List<BenefitInventory> benefitInventories = new ArrayList<BenefitInventory>();
	
	private AbsListView.LayoutParams layoutParams = null;
	private int placeHolderResId = 0;
	
	public O2OBenefitAdapter(View view, BenefitInventoryGroup benefitInventoryGroup) {
		this.view = view;
		
		groupId = benefitInventoryGroup.getGroupId();
		benefitImageLoader = new BenefitImageLoader(
				SDKExecutors.imageProcessing(),
				DefaultCacheManager.getInstance(O2OSDK.getProperties().getApplicationContext()));
		benefitInventories = benefitInventoryGroup.getInventories();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first row of a GridView is filled with zero-size cells, so real items start one full
		// row down. With 3 columns, positions 0 to 2 are empty and position 3 shows inventory 0.
		if( position < getGridViewColumns() ) {
			RelativeLayout noLayout = new RelativeLayout(parent.getContext());
			noLayout.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			
			return noLayout;
		} else {
			// The recycled convertView is never reused, so each call builds a new O2OBenefitView.
			BenefitInventory benefitInventory = benefitInventories.get(position - getGridViewColumns());
			// A null entry returns the recycled view unchanged, or an empty one when there is none.
			if (benefitInventory != null) {
				O2OBenefitViewProperties o2OBenefitViewProperties = new O2OBenefitViewProperties(groupId, benefitInventory.getId());
				O2OBenefitView o2OBenefitView = new O2OBenefitView(parent.getContext(), o2OBenefitViewProperties, benefitInventory);
		
				setAdapterPlaceHolder(o2OBenefitView, parent);
				
				if (layoutParams == null) {
					// These params are built once, from the first parent's density, and then
					// shared by every item view this adapter returns.
					layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)PxDp.dpToPx(parent.getContext(), 184.0F)); 
				}
				
				o2OBenefitView.setLayoutParams(layoutParams);
				
				return o2OBenefitView;
			} else {
				return convertView != null ? convertView : new RelativeLayout(parent.getContext());
			}
		}
	}
	
	/**
	 * Gets the grid view columns.
	 *
	 * @return the grid view columns
	 */
	@SuppressLint("NewApi")
	private int getGridViewColumns() {
		if (view instanceof GridView) {
			GridView gridView = (GridView) view;

			// Older versions estimate the column count from the grid width divided by the measured
			// width of its first child. For example, 720 / 240 gives 3. The count falls back to 1
			// when there is no child or the cell width is 0.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				return gridView.getNumColumns();
			} else {
				int children = gridView.getChildCount();
				int columns = 0;
				
				if (children > 0) {
					int cellWidth = gridView.getChildAt(0).getMeasuredWidth();
					if (cellWidth > 0) {
						columns = (gridView.getWidth() / cellWidth);
					}
				}
				
				return columns > 0 ? columns : 1;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Sets the benefit view place holder background.
	 * 
	 * @param view the benefit view
	 * @param parent the parent view
	 */
	@SuppressLint("NewApi")
	private void setAdapterPlaceHolder(O2OBenefitView view, ViewGroup parent) {
		// A resource id of 0 means no placeholder was set, so the SDK's default image is used as
		// the background.
		if (placeHolderResId == 0) {
			// setBackground exists only from JELLY_BEAN on, so older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(new BitmapDrawable(parent.getResources(), Resources.noImage()));
			} else {
				view.setBackgroundDrawable(new BitmapDrawable(parent.getResources(), Resources.noImage()));
			}
		} else {
			view.setBackgroundResource(placeHolderResId);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// This must agree with getView: the empty first-row cells are counted on top of the
		// inventories.
		return benefitInventories.size() + getGridViewColumns();
	}

	/*
	 * (non-Javadoc) 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public BenefitInventory getItem(int position) {
		// The empty first-row cells of a GridView hold no inventory.
		return position < getGridViewColumns() ? null : benefitInventories.get(position - getGridViewColumns());
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// GridView는 첫 줄의 빈 칸에도 id를 묻는다.
		return position < getGridViewColumns() ? position : benefitInventories.get(position - getGridViewColumns()).hashCode();
	}
	
	/**
	 * Sets the place holder res id.
	 * 
	 * @param placeHolderResId the placeHolderResId to set
	 */
	public void setPlaceHolderResId(int placeHolderResId) {
		this.placeHolderResId = placeHolderResId;
	}

}

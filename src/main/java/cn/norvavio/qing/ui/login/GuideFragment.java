/*
 * Plays a five-page swipe guide on an AbsoluteLayout, where each page is an array of GuideItem
 * image views. Each item has a resting x (fromIndex), off-screen distances (toIndex, currentIndex)
 * and a drag factor (offset). onCreateView runs its steps in a fixed order: measure the screen,
 * place the indicator dots, create items, set ranges, bind views and set starting x, then set y
 * and resting x from screen percentages. While a finger moves, dragPages shifts the current page
 * and its neighbours. On release, slidePage animates two pages, and pageIndex and the dots follow.
 */
package cn.norvavio.qing.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.reusable.UiHelper;

public class GuideFragment extends Fragment implements View.OnTouchListener {
	
	private final String TAG = "GuideFragment";
	/**
	 * Items of each guide page, page 0 first.
	 */
	GuideItem[] page0Items, page1Items, page2Items, page3Items, page4Items; 
	ImageView[] pageIndicators;
	
	/**
	 * Height kept free at the bottom: percentage y positions are taken of screenHeight minus this
	 * value, and the dots sit just above it.
	 */
	int bottomMargin = UiHelper.dpToPx(80);
	int screenWidth, screenHeight;
	/**
	 * Raw x of the touch-down and of the last move event; moveDelta holds the per-move step while
	 * dragging and the whole swipe on release.
	 */
	int lastX, downX, moveDelta;
	/**
	 * Page on screen, from 0 to 4; onTouch keeps it within that range.
	 */
	int pageIndex = 0;
	
	/**
	 * Each array length is the number of consecutive view ids that addItems binds for that page,
	 * counting from its base id.
	 */
	public GuideFragment() {
		pageIndicators = new ImageView[5];
		page0Items = new GuideItem[2];
		page1Items = new GuideItem[8];
		page2Items = new GuideItem[9];
		page3Items = new GuideItem[8];
		page4Items = new GuideItem[2];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final AbsoluteLayout rootView = (AbsoluteLayout)inflater.inflate(R.layout.fragment_guide, null, false);
		// The root takes every touch, and onTouch drives both dragging and paging.
		rootView.setOnTouchListener(this);

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		initPageIndicators(rootView);
		
		initItems();
		// Must run before addItems, because setupItem keeps any toIndex, currentIndex and offset
		// already set and fills only unset ones with defaults.
		setItemRanges();
		
		addItems(rootView, page0Items, R.id.view_guide1,true);
		addItems(rootView, page1Items, R.id.view_guide2,false);
		addItems(rootView, page2Items, R.id.view_guide3,false);
		addItems(rootView, page3Items, R.id.view_guide4,false);
		addItems(rootView, page4Items, R.id.view_guide5,false);
		
		// Runs after the views are bound, since it reads each item's image view and background.
		// Resting x set here for pages after the first only takes effect when a page slides,
		// because those pages were already placed at currentIndex.
		initPositions();
		return rootView;
	}
	
	private void initPositions() {
		// Later calls overwrite earlier ones for the same item; for example, page4Items[0] ends at
		// 13.6% height, set below.
		setItemYPercent(page0Items[1], 35);
		
		setItemYPercent(page1Items[7], 14);
		setItemYPercent(page2Items[8], 18);
		setItemYPercent(page3Items[7], 18);
		setItemYPercent(page4Items[0], 10);
		
		setItemYPercent(page0Items[0], 72);
		setItemYPercent(page1Items[6], 84);
		setItemYPercent(page2Items[7], 80);
		
		setItemCenteredXPercent(page1Items[6], 0);
		setItemCenteredXPercent(page1Items[7], 0);
		setItemCenteredXPercent(page2Items[7], 0);
		setItemCenteredXPercent(page2Items[8], 0);
		setItemCenteredXPercent(page3Items[7], 0);
		setItemCenteredXPercent(page4Items[0], 0);

		// page 1
		setItemXPercent(page1Items[0], 41.00);setItemYPercent(page1Items[0], 51);
		setItemXPercent(page1Items[1], 16.20);setItemYPercent(page1Items[1], 58.7);
		setItemXPercent(page1Items[2], 66.20);setItemYPercent(page1Items[2], 42.8);
		setItemXPercent(page1Items[3], 52.10);setItemYPercent(page1Items[3], 65.7);
		setItemXPercent(page1Items[4], 19.40);setItemYPercent(page1Items[4], 35.14);
		setItemXPercent(page1Items[5], 48.70);setItemYPercent(page1Items[5], 28.38);
		
		// page 2
		final int page2_circle_center_y = 49;
		setItemXPercent(page2Items[4], 37.50);setItemYPercent(page2Items[4], page2_circle_center_y);
		setItemXPercent(page2Items[3], 22.92);setItemYPercent(page2Items[3], page2_circle_center_y);
		setItemXPercent(page2Items[2], 60.55);setItemYPercent(page2Items[2], page2_circle_center_y);
		setItemXPercent(page2Items[1], 75.39);setItemYPercent(page2Items[1], page2_circle_center_y);
		setItemXPercent(page2Items[0], 12.34);setItemYPercent(page2Items[0], page2_circle_center_y);
		setItemXPercent(page2Items[5], 52.60);setItemYPercent(page2Items[5], 36.00);
		setItemXPercent(page2Items[6], 37.10);setItemYPercent(page2Items[6], 36.44);
		
		// page 3
		setItemYPercent(page3Items[6], 61);
		setItemXPercent(page3Items[0], 18.5);setItemYPercent(page3Items[0], 55.54);
		setItemXPercent(page3Items[3], 10.46);setItemYPercent(page3Items[3], 44.8);
		setItemXPercent(page3Items[1], 49.3);setItemYPercent(page3Items[1], 72.16);
		setItemXPercent(page3Items[4], 42);setItemYPercent(page3Items[4], 67.12);
		setItemXPercent(page3Items[2], 80);setItemYPercent(page3Items[2], 66.32);
		setItemXPercent(page3Items[5], 76.5);setItemYPercent(page3Items[5], 57.1);

		setItemCenteredXPercent(page4Items[0], 0);
		setItemYPercent(page4Items[0], 13.6);
		setItemCenteredXPercent(page4Items[1], 0);
		setItemYPercent(page4Items[1], 39);
	}
	
	private void initItems() {
		createItems(page0Items);
		createItems(page1Items);
		createItems(page2Items);
		createItems(page3Items);
		createItems(page4Items);
	}
	
	private void createItems(GuideItem[] items) {
		for(int i=0;i<items.length;i++){
			items[i] = new GuideItem(this);
		}
	}
	
	private void setItemRanges() {
		
		// toIndex is how far an item travels left when its page is left forward (slideOutItems),
		// and currentIndex is how far right it moves when its page is left backward
		// (slideInItems). setupItem gives screenWidth for both to items not set here.
		page1Items[0].toIndex = screenWidth * 1;
		page1Items[1].toIndex = screenWidth * 2;
		page1Items[2].toIndex = screenWidth * 3;
		page1Items[3].toIndex = screenWidth * 4;
		page1Items[4].toIndex = screenWidth * 5;
		
		page1Items[0].currentIndex = screenWidth * 5;
		page1Items[1].currentIndex = screenWidth * 4;
		page1Items[2].currentIndex = screenWidth * 3;
		page1Items[3].currentIndex = screenWidth * 2;
		page1Items[4].currentIndex = screenWidth * 1;
		
		// Drag factors: an item moves offset times the finger's step, so at 0.7 a 100 px move
		// shifts it 70 px; setupItem turns unset offsets into 0.5.
		page1Items[0].offset = 0.7;
		page1Items[1].offset = 0.1;
		page1Items[2].offset = 0.8;
		page1Items[3].offset = 0.5;
		page1Items[4].offset = 0.3;
		
		page2Items[0].toIndex = screenWidth * 1;
		page2Items[1].toIndex = screenWidth * 2;
		page2Items[2].toIndex = screenWidth * 3;
		page2Items[3].toIndex = screenWidth * 4;
		page2Items[4].toIndex = screenWidth * 5;
		
		page2Items[0].currentIndex = screenWidth * 5;
		page2Items[1].currentIndex = screenWidth * 4;
		page2Items[2].currentIndex = screenWidth * 3;
		page2Items[3].currentIndex = screenWidth * 2;
		page2Items[4].currentIndex = screenWidth * 1;
		
		page2Items[0].offset = 0.2;
		page2Items[1].offset = 0.7;
		page2Items[2].offset = 0.5;
		page2Items[3].offset = 0.6;
		page2Items[4].offset = 0.8;
		
		page3Items[0].toIndex = screenWidth * 1;
		page3Items[1].toIndex = screenWidth * 2;
		page3Items[2].toIndex = screenWidth * 3;
		
		page3Items[0].currentIndex = screenWidth * 3;
		page3Items[1].currentIndex = screenWidth * 2;
		page3Items[2].currentIndex = screenWidth * 1;
		
		page3Items[0].offset = 0.3;
		page3Items[1].offset = 0.8;
		page3Items[2].offset = 0.5;
		page3Items[3].offset = 0.4;
		page3Items[4].offset = 0.2;
		page3Items[5].offset = 0.5;
	}
	
	void placeDot(int index, View dot) {		
		final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) dot.getLayoutParams();
		// Dots are screenWidth / 18 apart starting from slot 7, so at 1080 px wide the five dots
		// sit at x = 420, 480, 540, 600 and 660.
		params.x = (screenWidth / 18) * index;
		params.y = screenHeight - bottomMargin - UiHelper.dpToPx(54);
		dot.setLayoutParams(params);
	}
	
	void setItemYPercent(GuideItem item, double y_percent) {
		final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) item.imageView.getLayoutParams();
		// Example: with screenHeight 1920 and a bottom margin of 240 px, 35% gives y = 1680 * 35 /
		// 100 = 588.
		params.y = (int) ((screenHeight - bottomMargin) * y_percent / 100);
		item.imageView.setLayoutParams(params);
	}

	void setItemXPercent(GuideItem item, double x_percent) {
		// Only records the resting x; the view moves there when a page slides to it.
		item.fromIndex = (int)(screenWidth * x_percent / 100);
	}
	
	void setItemCenteredXPercent(GuideItem item, double x_percent) {
		// Centring uses the background drawable's intrinsic width. Example: width 1080 and a 400
		// px drawable give (1080 - 400) / 2 = 340, plus any percentage shift.
		final int itemWidth = item.imageView.getBackground().getIntrinsicWidth();
		item.fromIndex = (int)((screenWidth - itemWidth) / 2 + screenWidth * x_percent / 100);
	}
	
	private void initPageIndicators(AbsoluteLayout rootView) {
		for(int i=0;i<5;i++){
			// Relies on the five indicator ids being consecutive from image_guide1.
			pageIndicators[i] = (ImageView)rootView.findViewById(R.id.image_guide1 + i);
			placeDot(7 + i, pageIndicators[i]);
		}
	}
	
	void updatePageIndicator(int current) {
		for(int i=0; i<pageIndicators.length; i++){
			// Every dot is reset to the normal drawable before the current one is highlighted, so
			// exactly one dot stays highlighted.
			pageIndicators[i].setBackgroundResource(R.drawable.indicator_point_n);
		}
		pageIndicators[current].setBackgroundResource(R.drawable.indicator_point);
	}

	private void addItems(AbsoluteLayout rootView, GuideItem[] items, Integer baseResourceId, Boolean current) {
		for(int i=0;i<items.length;i++) {
			// View ids are taken as baseResourceId + i, so each page's ids must be consecutive.
			setupItem(rootView, items, i, baseResourceId + i, current);
		}
	}
	
	void setupItem(View rootView, GuideItem[] items, Integer index, Integer resId, Boolean current) {
		items[index].imageView = (ImageView)rootView.findViewById(resId);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) items[index].imageView.getLayoutParams();

		// The two page-0 items are centred here, before the default below could copy the layout
		// file's x into fromIndex.
		if(R.id.view_guide1 == resId){
			setItemCenteredXPercent(page0Items[0], 0);
		}
		if(R.id.view_guide1 + 1 == resId){
			setItemCenteredXPercent(page0Items[1], 0);
		}
		
		// Only -1 in the index fields and 0 in offset are replaced, so values from setItemRanges
		// and the centring above are kept.
		items[index].fromIndex = items[index].fromIndex == -1 ? params.x : items[index].fromIndex;
		items[index].toIndex = items[index].toIndex == -1 ? screenWidth : items[index].toIndex;
		items[index].currentIndex = items[index].currentIndex == -1 ? screenWidth : items[index].currentIndex;
		items[index].offset = items[index].offset == 0 ? 0.5 : items[index].offset;
		// The first page starts at its resting x, and every other page starts at currentIndex, off
		// to the right.
		if(!current){
			params.x = items[index].currentIndex;
		}
		else{
			params.x = items[index].fromIndex;
		}
		items[index].imageView.setLayoutParams(params);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true below keeps the following move and up events of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getRawX();
			lastX = downX;
		} 
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A per-event step, so each drag moves views only by the distance since the previous
			// event.
			moveDelta = (int) event.getRawX() - lastX;
			dragPages();
			lastX = (int) event.getRawX();
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Release uses the whole swipe from touch-down: a positive value (rightward swipe)
			// goes back a page, a negative one goes forward. A zero swipe, or one past the first
			// or last page, does nothing.
			moveDelta = (int) event.getRawX() - downX;
			if (moveDelta > 0) {
				if (pageIndex != 0) {
					// slidePage gets the page index before it changes.
					slidePage(true, pageIndex);
					pageIndex--;
					updatePageIndicator(pageIndex);
				}
			} else if (moveDelta < 0) {
				if (pageIndex != 4) {
					slidePage(false, pageIndex);
					pageIndex++;
					updatePageIndicator(pageIndex);
				}
			}
		}
		return true;
	}

	void slideOutItems(GuideItem[] fromItems, GuideItem[] toItems) {
		for (int i = 0; i < fromItems.length; i++) {
			// Items of the page being left animate to fromIndex - toIndex, for example 442 - 1080
			// = -638 for a 41% item with a one-screen toIndex, while the next page's items come to
			// rest at fromIndex.
			animateViewTo(fromItems[i].imageView, fromItems[i].fromIndex - fromItems[i].toIndex);
		}
		for (int i = 0; i < toItems.length; i++) {
			animateViewTo(toItems[i].imageView, toItems[i].fromIndex);
		}
	}
	
	void slideInItems(GuideItem[] fromItems, GuideItem[] toItems) {
		for (int i = 0; i < fromItems.length; i++) {
			animateViewTo(fromItems[i].imageView, fromItems[i].fromIndex);
		}
		for (int i = 0; i < toItems.length; i++) {
			// Going back, the previous page returns to rest and the page being left moves right to
			// fromIndex + currentIndex, for example 442 + 5 * 1080 = 5842.
			animateViewTo(toItems[i].imageView, toItems[i].fromIndex+toItems[i].currentIndex);
		}
	}
	
	void slidePage(boolean toPreviousPage, int currentPageIndex) {

		// Each case pairs the page being left with its neighbour; an index outside a switch's
		// cases does nothing.
		if (toPreviousPage) {
			switch (currentPageIndex) {
			case 1:
				slideInItems(page0Items, page1Items);
				break;
			case 2:
				slideInItems(page1Items, page2Items);
				break;
			case 3:
				slideInItems(page2Items, page3Items);
				break;
			case 4:
				slideInItems(page3Items, page4Items);
				break;
			}
		} else {
			switch (currentPageIndex) {
			case 0:
				slideOutItems(page0Items, page1Items);
				break;
			case 1:
				slideOutItems(page1Items, page2Items);
				break;
			case 2:
				slideOutItems(page2Items, page3Items);
				break;
			case 3:
				slideOutItems(page3Items, page4Items);
				break;
			}
		}
	}
	
	void moveViewClamped(ImageView v, int objectDX, int rightX, int leftX) {
		// The view moves only if its new left edge stays within leftX..rightX; otherwise it does
		// not move at all for this step. layout() shifts the view without changing its layout
		// params.
		int left = v.getLeft() + objectDX;
		int right = v.getRight() + objectDX;
		if (left <= rightX && left >= leftX) {
			v.layout(left, v.getTop(), right, v.getBottom());
		}
	}
	
	void moveItems(GuideItem[] items, Boolean rightDirection, Boolean leftDirection){
		for (int i = 0; i < items.length; i++) {
			// rightDirection caps the left edge at the item's resting x, and leftDirection keeps
			// it at or right of page4Items[i].fromIndex. Unused bounds are the int extremes, which
			// do not limit the move.
			moveViewClamped(items[i].imageView, (int)(moveDelta * items[i].offset),
					(rightDirection? items[i].fromIndex : Integer.MAX_VALUE),
					(leftDirection? page4Items[i].fromIndex : Integer.MIN_VALUE));
		}		
	}

	void dragPages() {
		// The current page moves together with its neighbours. On page 0 its own items cannot go
		// right of rest, and on page 4 its items cannot go left of rest.
		switch(pageIndex) {
			case 0:
				moveItems(page0Items, true, false);
				moveItems(page1Items, false, false);
				break;
			case 1:
				moveItems(page0Items, false, false);
				moveItems(page1Items, false, false);
				moveItems(page2Items, false, false);
				break;
			case 2:
				moveItems(page1Items, false, false);
				moveItems(page2Items, false, false);
				moveItems(page3Items, false, false);
				break;
			case 3:
				moveItems(page2Items, false, false);
				moveItems(page3Items, false, false);
				moveItems(page4Items, false, false);
				break;
			case 4:
				moveItems(page3Items, false, false);
				moveItems(page4Items, false, true);
				break;
		}
	}
	
	void animateViewTo(ImageView v, int toX) {
		// Each slide starts from the view's current left edge, lasts 700 ms and slows towards its
		// end.
		SlideAnimation anim = new SlideAnimation(this, v, v.getLeft(), toX);
		anim.setDuration(700);
		anim.setInterpolator(new DecelerateInterpolator());
		v.startAnimation(anim);
	}

}

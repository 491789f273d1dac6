/*
 * Builds and shows a popup menu anchored to a view, with rows made from the MenuItems collected by
 * addItem and rebuilt on every show. show() applies the PopupHelper window settings, fills the
 * rows and measures the content. It centers the popup horizontally on screen and places it above
 * the anchor if it fits, otherwise below. It then shows one of the two arrows under the anchor's
 * center, picks an animation style from animationStyleIndex and the arrow position, and starts the
 * row animation when animate is set.
 */
package com.seltania.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltania.photosequence.AnimIds;
import com.seltania.photosequence.ViewIds;
import com.seltania.photosequence.LayoutIds;
import com.seltania.photosequence.StyleIds;

import java.util.ArrayList;

public final class ItemPopup extends PopupHelper
{

	/**
	 * Selects the style rule in show(): 1 is left, 2 is right, 3 is center, and 4 is chosen from
	 * the arrow's screen position. It starts at 4, and resetPosition restores 4.
	 */
	private int animationStyleIndex;
	private boolean animate;
	private final Animation animation;

	private ViewGroup itemContainer;
	private final View itemView;
	private final ImageView firstArrow, secondArrow;

	private final LayoutInflater inflater;
	private final Context context;

	/**
	 * Raw list that holds only MenuItem objects; populateItems casts each entry.
	 */
	private ArrayList items = new ArrayList();


	public ItemPopup(View anchor)
	{
		super(anchor);
		context = anchor.getContext();
		inflater =  (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		itemView = (ViewGroup) inflater.inflate(LayoutIds.popup, null);

		//arrows
		firstArrow = (ImageView) itemView.findViewById(ViewIds.arrowDown);
		secondArrow = (ImageView) itemView.findViewById(ViewIds.arrowUp);

		setContentView(itemView);
		animation =
				AnimationUtils.loadAnimation(anchor.getContext(), AnimIds.popupItems);
		animation.setInterpolator(new PopupInterpolator(this));

		itemContainer = (ViewGroup) itemView.findViewById(ViewIds.items);
		animationStyleIndex = 4;
		animate = true;
	}
	
	
	





	public final void resetPosition()
	{
		animationStyleIndex = 4;
	}


	public final void addItem(MenuItem item)
	{
		items.add(item);
	}


	public final void show()
	{
		preShow();
		
		int xPos = 0;
		int yPos = 0;
		int arrowPos;

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		Rect anchorLocation = new Rect(location[0], location[1],
				location[0] +anchorView.getWidth(), location[1]
				+ anchorView.getHeight());

		//showing onScreen so we gotta rule out window provided potential
		//unwieldy view
		itemView.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// Rows are inserted before measuring so the window opens with them and is placed by its
		// whole size.
		populateItems();

		itemView.measure(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = itemView.getMeasuredWidth();
		int rootHeight = itemView.getMeasuredHeight();

		//Display size
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// defaulting xPos to center of screen
		xPos = (screenWidth - rootWidth) / 2;

		//try above anchor
		yPos = anchorLocation.top - rootHeight;

		// The popup fits above when its height is no more than the anchor's top. Anchor top 300
		// and height 200 give yPos 100; height 350 moves it to the anchor's bottom.
		boolean requestedOnTop = rootHeight > anchorLocation.top ? false : true;
		if (!requestedOnTop)
		{
			//cannot fit on top so try bot
			yPos = anchorLocation.bottom;
		}
		// Above the anchor the arrowDown view (firstArrow) is shown, below it arrowUp
		// (secondArrow); the other is made invisible but keeps its layout space.
		arrowPos = requestedOnTop ? ViewIds.arrowDown : ViewIds.arrowUp;
		int anchorCenterX = anchorLocation.centerX();
		ImageView showArrow = (arrowPos == ViewIds.arrowUp) ?
				secondArrow : firstArrow;
		// Both arrows are centered using secondArrow's measured width.
		final int arrowWidth = secondArrow.getMeasuredWidth();
		ImageView hideArrow = (arrowPos == ViewIds.arrowUp) ?
				firstArrow : secondArrow;

		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param =
				(ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// Left margin, inside the popup, centers the arrow on the anchor's screen x center; e.g.
		// center 200, popup at x 50 and arrow width 40 give 130.
		param.leftMargin = anchorCenterX - xPos - arrowWidth / 2;
		hideArrow.setVisibility(View.INVISIBLE);

		// Arrow's left edge in screen coordinates, used only by style 4.
		final int arrowLoc = anchorLocation.centerX() - secondArrow.getMeasuredWidth() / 2;

		// Index values outside 1 to 4 set no animation style in this call.
		switch (animationStyleIndex)
		{
		case 1:
			popupWindow.setAnimationStyle(
					requestedOnTop ? StyleIds.popupAboveLeft : StyleIds.popupBelowLeft);
			break;

		case 2:
			popupWindow.setAnimationStyle(
					requestedOnTop ? StyleIds.popupAboveRight : StyleIds.popupBelowRight);
			break;

		case 3:
			popupWindow.setAnimationStyle(
					requestedOnTop ? StyleIds.popupAboveCenter : StyleIds.popupBelowCenter);
			break;

		case 4:
			// Screen width 480 gives thresholds 120 and 360. An arrowLoc of 100 picks the left
			// style, 240 picks center, and 400 picks right.
			if (arrowLoc <= screenWidth / 4)
			{
				popupWindow.setAnimationStyle(
						requestedOnTop ? StyleIds.popupAboveLeft : StyleIds.popupBelowLeft);
			}

			else if (arrowLoc > screenWidth / 4
					&& arrowLoc < screenWidth / 4 * 3)
			{
				popupWindow.setAnimationStyle(
						requestedOnTop ? StyleIds.popupAboveCenter : StyleIds.popupBelowCenter);
			}

			else
			{
				popupWindow.setAnimationStyle(
						requestedOnTop ? StyleIds.popupAboveRight : StyleIds.popupBelowRight);
			}
			break;
		}
		// With Gravity.NO_GRAVITY the window's top-left goes at the screen-absolute xPos, yPos
		// computed above.
		popupWindow.showAtLocation(
				anchorView, Gravity.NO_GRAVITY, xPos, yPos);
		if (animate)
			itemContainer.startAnimation(animation);
	}


	/**
	 * Container children after the first are owned by this method. An icon or title left null
	 * hides that view, and rows without a listener are still focusable and clickable.
	 */
	private final void populateItems()
	{
		// Rows go in from index 1, after the container's first child, in the order items were
		// added. Rows of an earlier showing are removed first.
		itemContainer.removeViews(1, itemContainer.getChildCount() - 1);
		int insertedPos = 1;
		for (int i = 0; i < items.size(); i++)
		{
			String title = ((MenuItem)items.get(i)).getTitle();
			Drawable icon = ((MenuItem)items.get(i)).getIcon();
			View.OnClickListener listener = ((MenuItem)items.get(i)).getListener();

			LinearLayout container = (LinearLayout) inflater.inflate(
					LayoutIds.popupItem, null);

			ImageView img = (ImageView) container.findViewById(ViewIds.icon);
			TextView text = (TextView) container.findViewById(ViewIds.title);

			if (icon != null)
				img.setImageDrawable(icon);
			else
				img.setVisibility(View.GONE);

			if (title != null)
				text.setText(title);
			else
				text.setVisibility(View.GONE);

			if (listener != null)
				container.setOnClickListener(listener);


			container.setFocusable(true);
			container.setClickable(true);

			itemContainer.addView(container, insertedPos);

			insertedPos++;
		}
	}

};

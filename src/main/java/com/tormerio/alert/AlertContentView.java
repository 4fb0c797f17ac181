/*
 * Builds the custom rate alert's content: a RelativeLayout sized to the pixel dimensions of the
 * custom_rate_background drawable, with a centered title, a scrolling body and one button per
 * configured action. Vertical positions come from ViewStyle objects that initStyles derives from
 * that size, so initStyles must run after width and height are read and before any child is added.
 * Each button's tag holds its action index. A click passes that action map to
 * AlertDialogView.handleAction and dismisses the owning dialog.
 */
package com.tormerio.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerio.util.ConfigReader;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class AlertContentView extends RelativeLayout implements View.OnClickListener
{
	private Context context;
	/**
	 * Pixel size of the decoded background bitmap. Every ratio below is multiplied by these, and
	 * onMeasure reports them as the view's size.
	 */
	private int width, height;
	private Dialog dialog;
	
	/**
	 * Raw maps from the Actions config list, kept so onClick can look up the map at a button's tag
	 * index.
	 */
	private List actions;
	private ViewStyle titleStyle;
	private ViewStyle bodyStyle;
	private ViewStyle firstButtonStyle;
	private ViewStyle secondButtonStyle;
	private ViewStyle thirdButtonStyle;
	
	/**
	 * drawable resource names and action keys.
	 */
	private final String backgroundResourceName = "custom_rate_background";
	private final String resourceType = "drawable";
	/**
	 * Keys inside each action map that name the drawables for the button's normal and pressed
	 * backgrounds.
	 */
	private final String normalStateKey = "NormalState";
	private final String highlightedStateKey = "HighlightedState";
	
	// title part
	private final float titleHeightRatio = 0.04f;
	/**
	 * With titleHeightRatio, the title's top margin is 4% of the background height (16 px for a
	 * 400 px background), and the title spans the full width.
	 */
	private final float titleWidthRatio = 1f;
	private final int titleColor = Color.rgb(0xff, 0xff, 0xff);
	private final int titleTextSize = 24;
	
	// body part
	private final float bodyHeightRatio = 0.454335f;
	/**
	 * bodyHeightRatio is used as the body's top margin, not its height: for a 400 px background
	 * the body starts at 181 px and is 90 px tall (0.225665 of the height).
	 */
	private final float bodyWidthRatio = 0.90801f;
	private final float bodyTopRatio = 0.68f;
	private final int bodyColor = Color.rgb(0x9a, 0x9a, 0x9a);
	private final int bodyTextSize = 16;
	
	// first button part
	private final float firstButtonHeightRatio = 0.71676f;
	/**
	 * The button height ratios are also top margins: for a 400 px background the first button
	 * starts at 286 px, and the second and third start at 335 px.
	 */
	private final int firstButtonColor = Color.rgb(0xff, 0xff, 0xff);
	private final int firstButtonTextSize = 18;
	
	// second button part
	private final float secondButtonHeightRatio = 0.839306f;
	private final int secondButtonColor = Color.rgb(0x91, 0x7f, 0x65);
	private final int secondButtonTextSize = 18;
	
	
	// thrid button part
	private final float thirdButtonHeightRatio = 0.839306f;
	private final int thirdButtonColor = Color.rgb(0xff, 0xff, 0xff);
	private final int thirdButtonTextSize = 18;
	
	
	
	public AlertContentView(Context context, Map conf, Dialog dialog, AlertListener2 listener)
	{
		super(context);
		
		this.context = context;
		
		// getIdentifier looks the drawable up by name in the app's own package. The bitmap is
		// decoded only to read its size.
		int bgresourceid = context.getResources().getIdentifier(backgroundResourceName, resourceType, context.getPackageName());
		width = BitmapFactory.decodeResource(context.getResources(), bgresourceid).getWidth();
		height = BitmapFactory.decodeResource(context.getResources(), bgresourceid).getHeight();
		
		setBackgroundResource(bgresourceid);
		// Sizing the layout to the bitmap keeps the ratio-based margins matched to the image.
		setLayoutParams(new LayoutParams(width, height));
		// Must follow the size lookup because every style multiplies by width or height.
		initStyles();
		
		actions = ConfigReader.getList(conf, "Actions");
		// assertEquals of 1 and 2 always fails, so a config without Actions stops construction
		// with an AssertionFailedError.
		if (actions == null) Assert.assertEquals("you must configure the alert actions", 1, 2);
		// Buttons are added before the title and body. The second and third buttons anchor to id
		// 1001, which the first button receives.
		addActionButtons(actions);
		
		addTitle(AlertManager.getLocalizedValue(conf, "Title"));
		String body = AlertManager.getLocalizedValue(conf, "Body");
		addBody(body);
		
		this.dialog = dialog;
	}
	
	/**
	 * init all the needed styles.
	 */
	private void initStyles()
	{
		// Arguments are top margin, width and left margin, truncated to int inside ViewStyle.
		titleStyle = new ViewStyle(this, titleHeightRatio * height, titleWidthRatio * width, 0, titleColor, titleTextSize);
		// the body's height is the gap between its top and the button area (0.68 - 0.454335).
		bodyStyle = new ViewStyle(this, bodyHeightRatio * height, bodyWidthRatio * width, height
				* 0.225665f, bodyColor, bodyTextSize);
		// Button styles pass zero width and left margin because each button's size comes from its
		// own drawable.
		firstButtonStyle = new ViewStyle(this, firstButtonHeightRatio * height, 0, 0, firstButtonColor, firstButtonTextSize);
		
		secondButtonStyle = new ViewStyle(this, secondButtonHeightRatio * height, 0, 0, secondButtonColor, secondButtonTextSize);
		// The second and third buttons take their left or right edge from the first button instead
		// of being centered.
		secondButtonStyle.anchorRule = RelativeLayout.ALIGN_LEFT;
		
		thirdButtonStyle = new ViewStyle(this, thirdButtonHeightRatio * height, 0, 0, thirdButtonColor, thirdButtonTextSize);
		thirdButtonStyle.anchorRule =RelativeLayout.ALIGN_RIGHT;
	}
	
	private void addActionButton(Context ctx, int resourceId, int highlightedResourceId, int i, String text)
	{
		Button btn = new Button(ctx);
		
		// pressed and normal background states.
		StateListDrawable states = new StateListDrawable();
		Drawable highlightedDrawable = highlightedResourceId <= 0 ? null : ctx.getResources().getDrawable(highlightedResourceId);
		// Pressed states go first because the empty state set matches every state and the list
		// picks the first match. An id of 0 or -1 leaves that state without a drawable.
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, highlightedDrawable);
		states.addState(new int[] { android.R.attr.state_pressed }, highlightedDrawable);
		Drawable normalDrawable = resourceId <= 0 ? null : ctx.getResources().getDrawable(resourceId);
		states.addState(new int[] {}, normalDrawable);
		btn.setBackgroundDrawable(states);
		
		// set click listener and tags.
		btn.setTag(i);
		// Ids start at 1001, so the first button's id is the anchor the other buttons use. The tag
		// holds the index into actions for onClick.
		btn.setId(1001 + i);
		btn.setText(text);
		btn.setOnClickListener(this);
		
		// the button size is taken from the highlighted image, or the normal one when there is none.
		int sizeResourceId = highlightedResourceId <= 0 ? resourceId : highlightedResourceId;
		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;
		// When neither drawable resolves, both sizes stay WRAP_CONTENT.
		if (sizeResourceId > 0) {
			width = BitmapFactory.decodeResource(ctx.getResources(), sizeResourceId).getWidth();
			height = BitmapFactory.decodeResource(ctx.getResources(), sizeResourceId).getHeight();
		}
		
		btn.setLayoutParams(new LayoutParams(width, height));
		LayoutParams params = new LayoutParams(width, height);
		ViewStyle style;
		int anchor = -1;
		if (i == 0)
		{
			style = firstButtonStyle;
			// Centers the first button: with a 300 px background and a 200 px button, the left
			// margin is 50.
			params.setMargins((this.width - width) / 2, 0, 0, 0);
		}
		else if (1 == i)
		{
			style = secondButtonStyle;
			// 1001 is the first button's id, so ALIGN_LEFT or ALIGN_RIGHT lines this button's edge
			// up with it. Every index from 2 on takes the third style, so such buttons share one
			// position.
			anchor  = 1001;
		}
		else
		{
			style = thirdButtonStyle;
			anchor = 1001;
		}
		
		// Keeps any left margin set above and replaces the top margin with the style's.
		params.setMargins(params.leftMargin, style.topMargin, 0, 0);
		params.addRule(style.alignRule);
		// For the first button the anchor stays -1, which RelativeLayout treats as TRUE for
		// CENTER_HORIZONTAL.
		params.addRule(style.anchorRule, anchor);
		
		addView(btn, params);

		// setTextSize with a single float takes scaled pixels (sp).
		btn.setTextSize(style.textSize);
		btn.setTextColor(style.textColor);
	}
	
	private void addTitle(String title)
	{
		// make title view and set style.
		TextView titleView = new TextView(context);
		titleView.setWidth(titleStyle.width);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(titleStyle.textColor);
		titleView.setTextSize(titleStyle.textSize);
		
		// The params wrap content, but setWidth above already fixes the text view to the full
		// background width.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(titleStyle.alignRule);
		// -1 is RelativeLayout.TRUE, which turns CENTER_HORIZONTAL on.
		params.addRule(titleStyle.anchorRule, -1);
		params.setMargins(0, titleStyle.topMargin, 0, 0);
		
		addView(titleView, params);
	}
	
	private void addActionButtons(List actions)
	{
		Resources res = context.getResources();
		
		for (int i = 0; i < actions.size(); i++)
		{
			// An unknown drawable name gives id 0, which addActionButton treats as no image.
			int resid = res.getIdentifier(ConfigReader.getString((Map) actions.get(i), normalStateKey), resourceType, context.getPackageName());
			int highlightedResid = res.getIdentifier(ConfigReader.getString((Map) actions.get(i), highlightedStateKey), resourceType, context.getPackageName());

			// Text may be a plain string or a map keyed by language, resolved by
			// getLocalizedValue.
			String text = AlertManager.getLocalizedValue((Map) actions.get(i), "Text");
			
			addActionButton(context, resid, highlightedResid, i, text);
		}
	}

	private void addBody(String body)
	{
		TextView bodyView = new TextView(context);
		bodyView.setText(body);
		bodyView.setGravity(Gravity.CENTER);
		
		bodyView.setTextColor(bodyStyle.textColor);
		bodyView.setTextSize(bodyStyle.textSize);
		
		// The layout height is bodyStyle.leftMargin, which initStyles sets to 0.225665 of the
		// background height. The ScrollView lets longer text scroll inside that box.
		LayoutParams params = new LayoutParams(bodyStyle.width, bodyStyle.leftMargin);
		params.addRule(bodyStyle.alignRule);
		params.addRule(bodyStyle.anchorRule, -1);
		params.setMargins(0, bodyStyle.topMargin, 0, 0);
		ScrollView scrv = new ScrollView(context);
		scrv.addView(bodyView);
		addView(scrv, params);
	}
	
	@Override
	public void onClick(View v)
	{
		// The tag set in addActionButton is the button's index in actions.
		int i = (Integer) v.getTag();
		AlertDialogView.handleAction((Map) actions.get(i));
		// The dialog is dismissed after every action, whatever its kind.
		dialog.dismiss();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever the parent measured, so the view always keeps the background's pixel
		// size.
		setMeasuredDimension(width, height);
	}
}

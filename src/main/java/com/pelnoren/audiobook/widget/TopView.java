/*
 * Title bar widget that inflates a layout holding a left back area, a centered title, a right area
 * and a bottom line, then keeps those child views in public fields for the setters and getters to
 * use. On each side an icon layout and a text view take turns being shown through setLeftTextMode
 * and setRightTextMode. Several setters and getters switch that mode as a side effect. The back
 * helpers bind the left icon layout and the left text so that a click closes the hosting activity.
 * In the layout editor only a placeholder text view is added, and every view field stays null.
 */
package com.pelnoren.audiobook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.mayday.readit.R;

import party.analytics.android.sdk.autotrack.Helper;

public class TopView extends RelativeLayout {
	/**
	 * Child views filled by initViews after inflation. In edit mode they all stay null, so only
	 * the setters that null-check are harmless there.
	 */
	public LayoutInflater inflater;
	public View rootView;
	public LinearLayout leftLayout;
	public ImageView leftImage;
	public TextView titleText;
	public View topView;

	public TextView leftText;
	public LinearLayout rightLayout;
	public ImageView rightImage;
	public TextView rightText;

	public View bottomLine;

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs, 0);
	}

	public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context, attrs, defStyleAttr);
	}

	public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
		if (this.isInEditMode()) {
			TextView textView = new TextView(context);
			// The placeholder takes the real bar's title height, so the editor preview keeps the
			// bar's size.
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.layout_title_height));
			textView.setLayoutParams(layoutParams);
			this.addView(textView);
		} else {
			inflater = LayoutInflater.from(context);
			// Inflating with attachToRoot true returns this view itself, so rootView is the bar
			// and the children are looked up inside it.
			rootView = inflater.inflate(R.layout.layout_top_title, this, true);
			// Must follow inflation, because the setters below all act on the fields that
			// initViews fills.
			initViews();
		}
	}

	/**
	 * Sets the title from a string resource and makes both left targets act as back. Setting the
	 * back icon also switches the left side to image mode, so the left text is hidden even though
	 * it has a listener.
	 */
	public void setTitleWithBackRes(@StringRes int resId) {
		setAppTitle(resId);
		bindBackClick();
		bindLeftTextClick();
		setLeftImageResource(R.drawable.public_back_48);
	}

	/**
	 * Same as setTitleWithBackRes, except that the given string itself becomes the title.
	 */
	public void setTitleWithBack(String backString) {
		setAppTitle(backString);
		bindBackClick();
		bindLeftTextClick();
		setLeftImageResource(R.drawable.public_back_48);
	}

	public final void initViews() {
		this.leftImage = rootView.findViewById(R.id.img_back);
		this.rightImage = rootView.findViewById(R.id.img_right);
		this.rightText = (TextView) rootView.findViewById(R.id.txt_right);
		this.titleText = rootView.findViewById(R.id.txt_title);
		this.leftText = (TextView) rootView.findViewById(R.id.txt_left);
		this.topView = rootView.findViewById(R.id.topview);
		this.leftLayout = rootView.findViewById(R.id.ll_back_layout);
		this.rightLayout = rootView.findViewById(R.id.ll_right_layout);
		this.bottomLine = rootView.findViewById(R.id.bottom_line);
	}

	/**
	 * 设置左文字显示,如不显示图标
	 */
	public final void setLeftTextMode(boolean enableTextMode) {
		// Text mode sets the whole icon layout to GONE, so it takes no space. The other mode does
		// the reverse, leaving exactly one of the two visible after the call.
		if (enableTextMode) {
			this.leftLayout.setVisibility(View.GONE);
			this.leftText.setVisibility(View.VISIBLE);
		} else {
			this.leftLayout.setVisibility(View.VISIBLE);
			this.leftText.setVisibility(View.GONE);
		}
	}

	public final void setRightTextMode(boolean enableTextMode) {
		if (enableTextMode) {
			this.rightLayout.setVisibility(View.GONE);
			this.rightText.setVisibility(View.VISIBLE);
		} else {
			this.rightLayout.setVisibility(View.VISIBLE);
			this.rightText.setVisibility(View.GONE);
		}
	}

	/**
	 * A BaseActivity gets onBackPressed so its own back handling runs, and any other Activity is
	 * finished. A context that is neither does nothing. The isFinishing check skips activities
	 * that are already closing.
	 */
	public void bindBackClick() {
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.trackViewOnClick(v);
				Context context = v.getContext();
				if (context instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) context;
					if (!activity.isFinishing()) {
						activity.onBackPressed();
					}
				} else if (context instanceof Activity) {
					Activity activity = (Activity) context;
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		});
	}

	/**
	 * Returns whatever text the title holds, including text set by resource id.
	 */
	public String getAppTitle() {
		return this.titleText.getText().toString();
	}

	public TextView getLeftTextView() {
		// Fetching the view also switches the left side to text mode and hides the icon layout.
		this.setLeftTextMode(true);
		return this.leftText;
	}

	public ImageView getRightImageView() {
		// Switches the right side to image mode before returning the icon, hiding the right text.
		this.setRightTextMode(false);
		return this.rightImage;
	}

	public TextView getRightTextView() {
		this.setRightTextMode(true);
		return this.rightText;
	}

	/**
	 * Same dispatch as bindBackClick but without the isFinishing check, so onBackPressed or finish
	 * runs even while the activity is finishing.
	 */
	public void bindLeftTextClick() {
		leftText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.trackViewOnClick(v);
				Context context = v.getContext();
				if (context instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) context;
					activity.onBackPressed();
				} else if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.finish();
				}

			}
		});
	}

	public void setBottomLineVisible(boolean show) {
		if (this.bottomLine != null) {
			// false uses INVISIBLE rather than GONE, so the line keeps its space and the bar
			// height does not change.
			this.bottomLine.setVisibility(show ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Takes a color resource id and resolves it here, whereas setLayoutBackgroundColor takes a
	 * ready color value.
	 */
	public void setAppBackgroundColor(int colorId) {
		this.topView.setBackgroundColor(this.topView.getResources().getColor(colorId));
	}

	public void setAppTitle(int resId) {
		this.titleText.setText(this.getContext().getResources().getString(resId));
	}

	public void setAppTitle(String value) {
		this.titleText.setText(value);
	}

	public void setAppTitleColor(int color) {
		if (this.titleText != null) {
			this.titleText.setTextColor(color);
		}
	}

	public void setLayoutBackgroundColor(int color) {
		if (this.topView != null) {
			this.topView.setBackgroundColor(color);
		}
	}

	/**
	 * Tints both side icons with the same color.
	 */
	public void setLayoutImageColorFilter(int filter) {
		if (this.leftImage != null) {
			this.leftImage.setColorFilter(filter);
		}
		if (this.rightImage != null) {
			this.rightImage.setColorFilter(filter);
		}
	}

	public void setLayoutTextColor(int color) {
		if (this.rightText != null) {
			this.rightText.setTextColor(color);
		}
		if (this.leftText != null) {
			this.leftText.setTextColor(color);
		}
		if (this.titleText != null) {
			this.titleText.setTextColor(color);
		}
	}

	public void setLeftImageDrawable(Drawable drawable) {
		this.setLeftTextMode(false);
		this.leftImage.setImageDrawable(drawable);
	}

	public void setLeftImageResource(@DrawableRes int resId) {
		this.setLeftTextMode(false);
		this.leftImage.setImageResource(resId);
	}

	public void setLeftImageVisibility(int visibility) {
		// Applies to the whole left layout, not only the icon, and leaves the text mode alone.
		// Passing VISIBLE while in text mode shows the icon layout next to the text.
		this.leftLayout.setVisibility(visibility);
	}

	/**
	 * 设置左文字
	 */
	public void setLeftTextViewText(@StringRes int resId) {
		this.setLeftTextMode(true);
		this.leftText.setText(this.getContext().getResources().getString(resId));
	}

	/**
	 * Takes a drawable resource id, while the overload below takes a Drawable. Both switch the
	 * right side to image mode.
	 */
	public void setRightImageDrawable(@DrawableRes int resId) {
		this.setRightTextMode(false);
		this.rightImage.setImageResource(resId);
	}

	public void setRightImageVisibility(int visibility) {
		this.rightLayout.setVisibility(visibility);
	}

	public void setRightTextViewEnable(boolean enable) {
		// Only changes the enabled state. The visible mode of the right side is left as it is.
		this.rightText.setEnabled(enable);
	}

	public void setRightTextViewText(@StringRes int resId) {
		this.setRightTextMode(true);
		this.rightText.setText(this.getContext().getResources().getString(resId));
	}

	public void setRightImageDrawable(Drawable drawable) {
		this.setRightTextMode(false);
		this.rightImage.setImageDrawable(drawable);
	}

	public void setRightTextViewText(String text) {
		this.setRightTextMode(true);
		this.rightText.setText(text);
	}

	public void setWidth(int width) {
		// Sets the width of the title text only, not of the bar.
		titleText.setWidth(width);
	}

	public TextView getAppTitleTextView() {
		return titleText;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public ImageView getLeftImg() {
		// Unlike getRightImg, this does not switch its side's mode.
		return leftImage;
	}

	public LinearLayout getLeftlayout() {
		return leftLayout;
	}

	public ImageView getRightImg() {
		this.setRightTextMode(false);
		return rightImage;
	}

	public View getRightLayout() {
		return rightLayout;
	}

	public View getTopview() {
		return topView;
	}
}

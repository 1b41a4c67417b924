/*
 * Turns text carrying link and font tags into a SpannableString. The tags are removed and spans
 * are laid over each tag's inner text, as the mode bits choose. Link tags are stripped first. Font
 * tags are then matched in the text that is left, and the link positions already recorded are
 * moved as each font tag is cut. Font attributes are Base64 text holding JSON, and buildSpans
 * reads color and size from it. format is the entry point, and it returns null for null text.
 */
package com.pelnoren.audiobook.widget.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.webintent.JsonUtils;

import link.LinkSpan;

/**
 * 富文本格式化工具
 * 
 */
public class RichTextFormatter {
	
	/**
	 * 缺省链接颜色#1d79c0
	 */
	public static final int linkColor = Color.parseColor("#1d79c0");
	/**
	 * Group 1 is the attribute string and group 2 the shown text. For example, [font
	 * attributes="abc"]Hi[/font] leaves just "Hi".
	 */
	public final static Pattern FONT_PATTERN = Pattern.compile("\\[font attributes=\"(.+?)\"\\](.+?)\\[/font\\]");
	public final static Pattern LINK_PATTERN = Pattern.compile("\\[link attributes=\"(.+?)\"\\](.+?)\\[/link\\]");
	public SparseArray imageCache;
	public ArrayList pendingSpans;
	public HashMap emoticonMap;
	public ArrayList spanTexts;
	public ArrayList spanRanges;


	public static RichTextFormatter instance;
	
	public static RichTextFormatter getInstance() {
		if (instance == null) {
			instance = new RichTextFormatter();
		}
		return instance;
	}
	
	public RichTextFormatter() {
		this.imageCache = new SparseArray(1024);
		this.pendingSpans = new ArrayList(1024);
		this.emoticonMap = new HashMap(128);
		this.spanTexts = new ArrayList(128);
		this.spanRanges = new ArrayList(64);
	}
	
	/**
	 * Link and font ranges share attrPositions and attrEndPositions. All link entries come first,
	 * so font entry idx sits at idx + linkAttrs.size().
	 */
	public final SpannableString buildSpans(CharSequence source, int mode, int textColor) {
		final SpannableStringBuilder builder = new SpannableStringBuilder(source);
		final ArrayList linkAttrs = new ArrayList();
		final ArrayList attrPositions = new ArrayList();
		final ArrayList attrEndPositions = new ArrayList();
		final ArrayList fontAttrs = new ArrayList();
		Matcher matcher = LINK_PATTERN.matcher(source);
		int offset = 0;
		while (matcher.find()) {
			String patten = matcher.group(0);
			// The matcher runs over the untouched source, so each match is pulled back by the tag
			// length already removed. For example, in a[link attributes="x"]bc[/link]d the match
			// spans 1..31, delta is 28 and "bc" ends up at 1..3.
			int start = matcher.start(0) - offset;
			int end = matcher.end(0) - offset;
			String attrs = matcher.group(1);
			String value = matcher.group(2);
			int delta = patten.length() - value.length();
			builder.replace(start, end, value);
			offset += delta;
			linkAttrs.add(attrs);
			attrPositions.add(start);
			attrEndPositions.add(end - delta);
		}
		// Font tags are matched against the text left after the link pass, and the link positions
		// already recorded are moved back by the tag length removed before or around them.
		matcher = FONT_PATTERN.matcher(builder.toString());
		offset = 0;
		while (matcher.find()) {
			String patten = matcher.group(0);
			int start = matcher.start(0) - offset;
			int end = matcher.end(0) - offset;
			String attrs = matcher.group(1);
			String value = matcher.group(2);
			int delta = patten.length() - value.length();
			// prefix is the opening tag's length, used to move positions that fall inside this
			// tag.
			int prefix = matcher.start(2) - matcher.start(0);
			builder.replace(start, end, value);
			offset += delta;
			for (int k = 0; k < linkAttrs.size(); ++k) {
				attrPositions.set(k, shiftPosition((Integer) attrPositions.get(k), start, end, prefix, delta));
				attrEndPositions.set(k, shiftPosition((Integer) attrEndPositions.get(k), start, end, prefix, delta));
			}
			fontAttrs.add(attrs);
			// Font ranges use builder coordinates after this cut. The link ranges were brought to
			// the same coordinates just above.
			attrPositions.add(start);
			attrEndPositions.add(end - delta);
		}
		final SpannableString ret = new SpannableString(builder);
		int pos = linkAttrs.size();
		JSONObject settings;

		// 1: 链接, 2: 链接下划线, 4: 字体颜色, 8: 字体大小
		if ((mode & 1) == 1) {
			boolean underline = (mode & 2) == 2;
			for (int idx = 0; idx < linkAttrs.size(); ++idx) {
				// 18 is SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge of a link joins the
				// link span.
				ret.setSpan(new LinkSpan(
						(String) linkAttrs.get(idx),
						textColor, underline),
						(Integer) attrPositions.get(idx),
						(Integer) attrEndPositions.get(idx), 18);
			}
		}
		if ((mode & 4) == 4) {
			pos = fontAttrs.size();
			for (int idx = 0; idx < pos; ++idx) {
				// A null JSON result skips the entry, and so does an empty color.
				settings = JsonUtils.parseJsonObject(new String(Base64.decode(
						(String) fontAttrs.get(idx), 0)));
				if (settings != null) {
					String color = settings.optString("color");
					if (!TextUtils.isEmpty(color)) {
						String c = color.trim();
						// A missing # is added, so "ff0000" and "#ff0000" parse alike, and a
						// colour that will not parse is dropped.
						if (!c.startsWith("#")) {
							c = "#" + c;
						}
						Integer dwColor = null;
						try {
							dwColor = Color.parseColor(c);
						} catch (Exception ex) {
							// just skip it
						}
						if (dwColor != null) {
							final int p = idx + linkAttrs.size();
							// 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of the
							// colour span stays outside it.
							ret.setSpan(new ForegroundColorSpan(dwColor),
									(Integer) attrPositions.get(p),
									(Integer) attrEndPositions.get(p), 33);
							// Size is applied only when a colour was parsed as well and the size
							// is positive. AbsoluteSizeSpan takes it as pixels.
							if ((mode & 8) == 8) {
								final int size = settings.optInt("size", 0);
								if (size > 0)
									ret.setSpan(new AbsoluteSizeSpan(size),
											(Integer) attrPositions.get(p),
											(Integer) attrEndPositions.get(p),
											33);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Maps a position recorded before the font tag at start..end was replaced by its value.
	 * Positions at or past end move back by the whole delta, positions inside move back by the
	 * opening tag length, and positions at or before start stay. With a tag at 5..40, prefix 20
	 * and delta 27: 50 becomes 23, 30 becomes 10 and 5 stays 5.
	 */
	private static int shiftPosition(int p, int start, int end, int prefix, int delta) {
		if (p >= end)
			return p - delta;
		if (p > start)
			return p - prefix;
		return p;
	}
	
	/**
	 * 格式化富文本
	 * 
	 * @param text
	 *            文本字符
	 * @return 返回的是Spannable
	 */
	public Spannable format(Context ctx, CharSequence text, int textColor,
			int flag, int mode) {
		// flag is passed on as the mode and textColor as the link colour; mode is not used.
		if (text == null)
			return null;
		// 拷贝一份
		return buildSpans(text, flag, textColor);
	}

	/**
	 * 清除所有图片
	 */
	public void clearImageSpans(Context ctx, Editable text, String path) {
		// Removes every ImageSpan found across the whole Editable, in place.
		ImageSpan[] spans = (ImageSpan[]) text.getSpans(0, (text.toString())
				.length(), ImageSpan.class);
		if (spans != null) {
			for (ImageSpan sp : spans)
				text.removeSpan(sp);
		}
	}

}

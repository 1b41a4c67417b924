/*
 * Row or page model with many int and boolean slots, built through two constructors, two
 * placeholder factories or a Parcel, and carrying TextPaint and StaticLayout objects for drawing.
 * Several accessors read a field under another name. setExpanded and isExpanded use highlighted,
 * setHighlighted and isHighlighted use highlighted2, and isUnlocked reads the separate expanded
 * field. getPageIndex, getPageCount, getContentHeight, getPageType and getUnitCount return
 * downloaded, total, fontSize, lockStatus and marginTop. equals compares the model state but not
 * the drawing objects, so two items with different layouts can still be equal.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;
import java.util.Objects;

import app.user.PlayLimit;

public class ChapterItemDetail implements Parcelable {

    public int chapterId;

    public String title;
    public String subtitle;
    public boolean visible;
    public int position;
    public int downloaded;
    public int total;
    public int status;
    public boolean playing;
    public int lockStatus;

    /**
     * Written by setExpanded and read by isExpanded and isEpilogue.
     */
    public boolean highlighted;

    /**
     * Raw list; the Parcel constructor rebuilds it with NovelInfo.CREATOR, so it must hold
     * NovelInfo items to survive parceling.
     */
    public List items;

    /**
     * Changed only by the Parcel constructor; setExpanded does not touch it. isUnlocked returns
     * its negation.
     */
    public boolean expanded = false;

    public float fontSize;

    /**
     * Written by setHighlighted and read by isHighlighted; createHighlightedPlaceholder sets it to
     * true.
     */
    public boolean highlighted2;

    /**
     * The paints, layouts, layoutInfo and timestamp are not written to the parcel, so they come
     * back null and must be set again after unparceling.
     */
    public TextPaint titlePaint;

    public TextPaint subtitlePaint;

    public StaticLayout titleLayout;

    public StaticLayout subtitleLayout;

    public int marginTop = 0;

    public int marginBottom = 0;

    /**
     * Parceled with writeTypedList and read back with BookmarkDataItem.CREATOR, so it must hold
     * BookmarkDataItem items.
     */
    public List bookmarks;

    public PlayLimit layoutInfo;

    /**
     * Boxed, so it may be null; nothing else in this class reads it.
     */
    public Long timestamp;

    /**
     * Leaves lockStatus 0, playing false, items and bookmarks null, and highlighted, highlighted2
     * and expanded false.
     */
    public ChapterItemDetail(int chapterId, String title, String subtitle, boolean visible, int position, int downloaded, int total, int status) {
        this.chapterId = chapterId;
        this.title = title;
        this.subtitle = subtitle;
        this.visible = visible;
        this.position = position;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
        this.lockStatus = 0;
        this.playing = false;
    }

    /**
     * Same as the shorter constructor, but also takes lockStatus and the items list, which is
     * stored by reference as given.
     */
    public ChapterItemDetail(int chapterId, String title, String subtitle, boolean visible, int position, int downloaded, int total, int status, int lockStatus, List items) {
        this.chapterId = chapterId;
        this.title = title;
        this.subtitle = subtitle;
        this.visible = visible;
        this.position = position;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
        this.lockStatus = lockStatus;
        this.items = items;
        this.playing = false;
    }

    /**
     * Builds a playing, visible entry with empty title and subtitle, position 0, status 3,
     * lockStatus 1 and downloaded equal to total. So isComplete and isLastChapter return true, and
     * with highlighted false, isEpilogue does too. For total 12, both downloaded and total are 12.
     */
    public static ChapterItemDetail createPlaceholderWithItems(int chapterId, int total, List items) {
        ChapterItemDetail chapterItemDetail =
                new ChapterItemDetail(chapterId, "", "", true, 0, total, total, 3, 1, items);
        chapterItemDetail.setPlaying(true);
        return chapterItemDetail;
    }

    /**
     * Same shape as createPlaceholderWithItems but without items. It also sets highlighted2
     * through setHighlighted, so isHighlighted is true while isExpanded stays false.
     */
    public static ChapterItemDetail createHighlightedPlaceholder(int chapterId, int total){
        ChapterItemDetail chapterItemDetail = new ChapterItemDetail(chapterId, "", "", true, 0, total, total, 3, 1, null);
        chapterItemDetail.setPlaying(true);
        chapterItemDetail.setHighlighted(true);
        return chapterItemDetail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBookmarks(List bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitlePaint(TextPaint subtitlePaint) {
        this.subtitlePaint = subtitlePaint;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setSubtitleLayout(StaticLayout subtitleLayout) {
        this.subtitleLayout = subtitleLayout;
    }

    /**
     * Stores into highlighted, the field isExpanded and isEpilogue read; the field named expanded
     * is left unchanged.
     */
    public void setExpanded(boolean expanded) {
        this.highlighted = expanded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Stores into highlighted2, which isHighlighted returns and equals compares.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted2 = highlighted;
    }

    public void setLayoutInfo(PlayLimit layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setTitlePaint(TextPaint titlePaint) {
        this.titlePaint = titlePaint;
    }

    public void setTitleLayout(StaticLayout titleLayout) {
        this.titleLayout = titleLayout;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public List getBookmarks() {
        return bookmarks;
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * There is no identity shortcut: any non-null object of exactly this class is compared field
     * by field, and subclasses never match because getClass must be equal. fontSize, marginBottom,
     * expanded, bookmarks, layoutInfo, timestamp and the paint and layout objects are left out,
     * and items is compared with the list's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChapterItemDetail that = (ChapterItemDetail) o;
        return chapterId == that.chapterId
                && visible == that.visible
                && position == that.position
                && playing == that.playing
                && downloaded == that.downloaded
                && total == that.total
                && lockStatus == that.lockStatus
                && status == that.status
                && highlighted == that.highlighted
                && highlighted2 == that.highlighted2
                && marginTop == that.marginTop
                && Objects.equals(title, that.title)
                && Objects.equals(subtitle, that.subtitle)
                && Objects.equals(items, that.items);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public TextPaint getSubtitlePaint() {
        return subtitlePaint;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public StaticLayout getSubtitleLayout() {
        return subtitleLayout;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public List getItems() {
        return items;
    }

    public int getStatus() {
        return status;
    }

    public PlayLimit getLayoutInfo() {
        return layoutInfo;
    }

    public float getFontSize() {
        return fontSize;
    }

    public TextPaint getTitlePaint() {
        return titlePaint;
    }

    public StaticLayout getTitleLayout() {
        return titleLayout;
    }

    public int getTotal() {
        return total;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    /** The chapter before this one; chapters count from 1, so 0 means there is none. */
    public int getPreviousChapterIdx() {
        // For example, chapterId 5 gives 4, while 1, 0 and any negative id give 0.
        return Math.max(chapterId - 1, 0);
    }

    /** 1 for a paid chapter (it has a price in position), 0 for a free one. */
    public int getChargeType() {
        // Any position above 0 counts as paid, so position 0 and negative values both give 0.
        return position > 0 ? 1 : 0;
    }

    /** A page whose text is not locked (the paginator marks locked pages as expanded). */
    public boolean isUnlocked() {
        return !expanded;
    }

    /** The page's text, which the paginator keeps in the subtitle. */
    public String getContent() {
        // A null subtitle comes back as an empty string, so callers never receive null here.
        return subtitle == null ? "" : subtitle;
    }

    /** Page 1 and the ones after it count in downloaded (the paginator numbers them from 1). */
    public int getPageIndex() {
        return downloaded;
    }

    /** The chapter's page count, kept in total. */
    public int getPageCount() {
        return total;
    }

    /** The laid-out height of the page, which the paginator keeps in fontSize. */
    public float getContentHeight() {
        return fontSize;
    }

    /** 1 for a recommendation page (lockStatus 1), which belongs to the novel, 0 for a text page. */
    public int getPageType() {
        return lockStatus;
    }

    /** The rating the reader gave the chapter, in stars; the rate callback keeps it in marginTop. */
    public int getUnitCount() {
        return marginTop;
    }

    /** A recommendation page after a chapter read in full, rather than after a locked preview. */
    public boolean isEpilogue() {
        // True only when lockStatus is exactly 1 and highlighted is false. A highlighted
        // recommendation page, or one set through setExpanded(true), is not an epilogue.
        return lockStatus == 1 && !isExpanded();
    }

    /** The last page of its chapter. */
    public boolean isLastChapter() {
        // Same test as isComplete: a page with downloaded 3 and total 5 gives false, and 5 of 5
        // gives true.
        return downloaded == total;
    }

    /**
     * Shows only chapterId and status, so two entries that differ elsewhere print alike.
     */
    @Override
    public String toString() {
        return "{" +
                "chapterId=" + chapterId +
                ", status=" + status +
                '}';
    }

    public boolean isComplete() {
        return downloaded == total;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return highlighted;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isHighlighted() {
        return highlighted2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eighteen values in a fixed order that the Parcel constructor mirrors. playing comes
     * last although it is declared earlier, and both sides must keep that position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterId);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeInt(this.downloaded);
        dest.writeInt(this.total);
        dest.writeInt(this.lockStatus);
        dest.writeInt(this.status);
        dest.writeByte(this.highlighted ? (byte) 1 : (byte) 0);
        // A null items list is written as a null marker and read back as null.
        dest.writeTypedList(this.items);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.fontSize);
        dest.writeByte(this.highlighted2 ? (byte) 1 : (byte) 0);
        dest.writeInt(this.marginTop);
        dest.writeInt(this.marginBottom);
        dest.writeTypedList(this.bookmarks);
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the booleans back as non-zero bytes and rebuilds items and bookmarks as ArrayLists
     * through their creators.
     */
    public ChapterItemDetail(Parcel in) {
        this.chapterId = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.visible = in.readByte() != 0;
        this.position = in.readInt();
        this.downloaded = in.readInt();
        this.total = in.readInt();
        this.lockStatus = in.readInt();
        this.status = in.readInt();
        this.highlighted = in.readByte() != 0;
        this.items = in.createTypedArrayList(NovelInfo.CREATOR);
        this.expanded = in.readByte() != 0;
        this.fontSize = in.readFloat();
        this.highlighted2 = in.readByte() != 0;
        this.marginTop = in.readInt();
        this.marginBottom = in.readInt();
        this.bookmarks = in.createTypedArrayList(BookmarkDataItem.CREATOR);
        this.playing = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChapterItemDetail> CREATOR = new Parcelable.Creator<ChapterItemDetail>() {
        @Override
        public ChapterItemDetail createFromParcel(Parcel source) {
            return new ChapterItemDetail(source);
        }

        @Override
        public ChapterItemDetail[] newArray(int size) {
            return new ChapterItemDetail[size];
        }
    };
}

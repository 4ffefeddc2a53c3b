/*
 * Tracks the page number of a paged list and turns each load result into listener callbacks. The
 * first page clears the data and then either adds items or reports empty; later pages just add
 * items. Failures report differently for the first page and later pages, and a no-more-data
 * callback fires once the page count derived from the reported total is passed. Every public
 * action except getCurrentPage first requires all six listeners to be set.
 */
package me.bravanex.android.devkit.page;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PageHelper<T> {
  public static final int START_ZERO = 0;
  public static final int START_ONE = 1;

  private OnAddDataListener<T> mOnAddDataListener;
  private PageListener mOnClearDataListener;
  private PageListener mOnEmptyListener;
  private PageListener mOnFirstFailListener;
  private PageListener mOnLoadMoreFailListener;
  private PageListener mOnNoMoreDataListener;

  private int mPage = START_ONE;
  @StartPage private int mStartPage;
  /**
   * Holds the number of items per page. It is used only to turn the reported item total into a
   * page count, so a size of 0 makes a successful load throw ArithmeticException.
   */
  private int mSize;

  /**
   * Page size 1 from page 1, so the total given to load() counts pages.
   */
  public PageHelper() {
    this(1, START_ONE);
  }

  public PageHelper(int preSize, @StartPage int startPage) {
    mSize = preSize;
    mStartPage = startPage;
    mPage = startPage;
  }

  public PageHelper<T> setOnFirstFailListener(PageListener listener) {
    this.mOnFirstFailListener = listener;
    return this;
  }

  public PageHelper<T> setOnLoadMoreFailListener(PageListener listener) {
    this.mOnLoadMoreFailListener = listener;
    return this;
  }

  public PageHelper<T> setOnEmptyListener(PageListener listener) {
    this.mOnEmptyListener = listener;
    return this;
  }

  public PageHelper<T> setOnNoMoreDataListener(PageListener listener) {
    this.mOnNoMoreDataListener = listener;
    return this;
  }

  public PageHelper<T> setClearDataListener(PageListener listener) {
    this.mOnClearDataListener = listener;
    return this;
  }

  public PageHelper<T> setOnAddDataListener(OnAddDataListener<T> listener) {
    this.mOnAddDataListener = listener;
    return this;
  }

  public void load(PageModel<T> model) {
    check();

    // A null data list counts as a failed request, while an empty list counts as a success.
    if (null == model.data) {
      fail();
    } else {
      succeed(model);
    }
  }

  public void error() {
    check();
    fail();
  }

  public int getCurrentPage() {
    return mPage;
  }

  @SuppressWarnings("unused")
  public void refresh() {
    check();
    // Only moves the page back to the start. The next successful load is then treated as a first
    // page and fires the clear listener.
    mPage = mStartPage;
  }

  /**
   * Throws NullPointerException for the first unset listener, checked in this order.
   */
  private void check() {
    if (null == mOnFirstFailListener) {
      throw new NullPointerException("未设置首屏失败监听");
    }
    if (null == mOnLoadMoreFailListener) {
      throw new NullPointerException("未设置加载更多失败监听");
    }
    if (null == mOnEmptyListener) {
      throw new NullPointerException("未设置首屏为空监听");
    }
    if (null == mOnNoMoreDataListener) {
      throw new NullPointerException("未设置无更多数据时监听");
    }
    if (null == mOnClearDataListener) {
      throw new NullPointerException("未设置清空数据监听");
    }
    if (null == mOnAddDataListener) {
      throw new NullPointerException("未设置新增数据监听");
    }
  }

  /**
   * The page is not advanced here, so the next load is for the same page.
   */
  private void fail() {
    if (mPage == mStartPage) {
      mOnFirstFailListener.callback();
    } else {
      mOnLoadMoreFailListener.callback();
    }
  }

  private void succeed(PageModel<T> model) {
    if (mPage == mStartPage) {
      mOnClearDataListener.callback();
      if (model.data.isEmpty()) {
        mOnEmptyListener.callback();
      } else {
        mOnAddDataListener.onAddData(model.data, true);
      }
    } else {
      mOnAddDataListener.onAddData(model.data, false);
    }

    mPage++;
    // For example, with a total of 25 and a size of 10, this computes (25+9)/10 = 3 pages.
    int total = (model.total + mSize - 1) / mSize;

    int add = 0;
    // Zero-based page numbers end one lower, so add shifts the comparison. Starting at 0, after
    // page 2 mPage is 3, and 3+1 > 3 ends the list; starting at 1, after page 3 mPage is 4, and 4
    // > 3 ends it.
    if (mStartPage == START_ZERO) {
      add = 1;
    }

    // With a total of 0, this also fires right after the empty listener, because mPage+add already
    // exceeds 0.
    if (mPage + add > total) {// no more data
      mOnNoMoreDataListener.callback();
    }
  }

  /**
   * Lint limits values annotated with StartPage to the two constants, and SOURCE retention keeps
   * the annotation out of class files.
   */
  @IntDef({ START_ZERO, START_ONE })
  @Retention(RetentionPolicy.SOURCE)
  public @interface StartPage {

  }
}

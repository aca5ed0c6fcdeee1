/*
 * ListView with a header at position 0 and a "load more" footer. When loading is enabled, the
 * listener's onLoadMore fires either when the footer is tapped or when scrolling stops with the
 * last row visible. pullLoading blocks repeat calls until the caller calls stopLoadMore or turns
 * loading off. The header's content can be hidden separately through setPullRefreshEnable.
 */
package com.ixvebex.fyt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvebex.fyt.R;

/**
 * 带头部（位置0）与“加载更多”底部的ListView：底部可见或被点击时，在允许加载更多的情况下回调onLoadMore
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private View headerContent;
	private View footerContent;
	private TextView footerHint;
	private IXListViewListener listener;
	/**
	 * Loading must be turned on explicitly; init turns it off.
	 */
	private boolean enablePullLoad = false;
	/**
	 * Set when onLoadMore fires; it blocks further calls until stopLoadMore or
	 * setPullLoadEnable(false) clears it.
	 */
	private boolean pullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The header is added before the footer and both before any adapter, so the header sits at
	 * position 0 and the footer is last.
	 */
	private void init(Context context) {
		View header = View.inflate(context, R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		addHeaderView(header);
		View footer = View.inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setOnScrollListener(this);
		// Starts with the footer content hidden and loading disabled.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		headerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turning loading off also clears pullLoading, so a request still pending does not block the
	 * next one after loading is turned back on.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			pullLoading = false;
		}
	}

	/**
	 * Callers must call this after each load, whether it succeeded or failed, or no further
	 * onLoadMore is sent.
	 */
	public void stopLoadMore() {
		pullLoading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * All three checks must hold, so a tap and a scroll stop that arrive close together still give
	 * one onLoadMore.
	 */
	private void startLoadMore() {
		if (enablePullLoad && !pullLoading && listener != null) {
			pullLoading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer: with 10
		// data rows the count is 12 and position 11 must be visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Only onLoadMore is called from this class.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}

package com.dalletia.peijia.entity;

/**
 * Paging state of a list screen: the page to load next, counted from 1, and the rows per page.
 */
public class PageList {
	private int curPage = 1;
	private int rowPerPage;

	public PageList(int rowPerPage) {
		this.rowPerPage = rowPerPage;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
}

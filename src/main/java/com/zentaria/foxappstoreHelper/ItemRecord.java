/*
 * Immutable holder for the downloaded length that DatabaseUtil.query reads from one row.
 */
package com.zentaria.foxappstoreHelper;

/**
 * 一条下载记录的已下载长度
 */
public class ItemRecord {
	private int downloadLength;

	public ItemRecord(int downloadLength) {
		this.downloadLength = downloadLength;
	}

	public int getDownloadLength() {
		return downloadLength;
	}
}

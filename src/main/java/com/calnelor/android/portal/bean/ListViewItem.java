package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * Item数据信息 此数据结构为每个item中所包含的数据结构
 */
public class ListViewItem implements Serializable {

	private static final long serialVersionUID = 6475859485895950569L;

    /**
     * A row holds up to two items; either side may be null.
     */
    private Data leftData;// 左边图信息
	private Data rightData;// 右边图信息
	
	
	
	/**
	 * @return the leftData
	 */
	public Data getLeftData() {
		return leftData;
	}

	/**
	 * @param leftData the leftData to set
	 */
	public void setLeftData(Data leftData) {
		this.leftData = leftData;
	}

	/**
	 * @return the rightData
	 */
	public Data getRightData() {
		return rightData;
	}

	/**
	 * @param rightData the rightData to set
	 */
	public void setRightData(Data rightData) {
		this.rightData = rightData;
	}

	/**
	 * This clears both sides and skips a null one; the references themselves stay set.
	 */
	public void clear() {
		if (leftData != null) {
			leftData.clear();
		}
		if (rightData != null) {
			rightData.clear();
		}
	}

}

package com.wiyun.game.data;

/**
 * Option flags. Options one to five map to the codes 1 to 5; code 6 is always enabled.
 */
public final class ScopeFlags {
	private boolean optionOne;
	private boolean optionTwo;
	private boolean optionThree;
	private boolean optionFour;
	private boolean optionFive;
	/**
	 * optionSix and optionSeven are only stored; they never affect getEnabledOptions.
	 */
	private boolean optionSix;
	private boolean optionSeven;

	public final void setOptionOne(boolean optionOne) {
		this.optionOne = optionOne;
	}
	/**
	 * @return the codes of the enabled options
	 */
	public final int[] getEnabledOptions() {
		// At most six codes are written, so eight slots never overflow; the result is then trimmed
		// to the written length.
		int[] r = new int[8];
		int i = 0;
		if (optionOne) {r[i++] = 1;}
		if (optionTwo) {r[i++] = 2;}
		if (optionThree) {r[i++] = 3;}
		if (optionFour) {r[i++] = 4;}
		if (optionFive) {r[i++] = 5;}
		r[i++] = 6;	// Option 6 is always enabled
		// Always true because i is at most 6. For example, options one and three set gives {1, 3,
		// 6}.
		if (i < r.length) {
			int[] t = new int[i];
			System.arraycopy(r, 0, t, 0, i);
			r = t;
		}
		return r;
	}
	public final void setOptionTwo(boolean optionTwo) {
		this.optionTwo = optionTwo;
	}
	public final void setOptionThree(boolean optionThree) {
		this.optionThree = optionThree;
	}
	public final void setOptionFour(boolean optionFour) {
		this.optionFour = optionFour;
	}
	public final void setOptionFive(boolean optionFive) {
		this.optionFive = optionFive;
	}
	public final boolean isOptionSix() {
		return optionSix;
	}
	public final void setOptionSix(boolean optionSix) {
		this.optionSix = optionSix;
	}
	public final boolean isOptionSeven() {
		return optionSeven;
	}
	public final void setOptionSeven(boolean optionSeven) {
		this.optionSeven = optionSeven;
	}

}
